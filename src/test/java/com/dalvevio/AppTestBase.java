package com.dalvevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalvevio.api.http.DalvevioApi;
import com.dalvevio.library.interfaces.ActivityStack;
import com.dalvevio.library.util.SP;
import com.dalvevio.match.MatchHelper;
import com.dalvevio.match.view.ViiMatchFloatView;
import com.dalvevio.netty.server.NettyBroadcastManager;
import com.dalvevio.netty.server.ViiNettyClient;
import com.dalvevio.server.StubServer;
import com.tencent.trtc.TRTCCloud;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Runs each test on a fresh ViiApplication against the stub server, with the singletons that
 * outlive an Application between tests put back to their first state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StubServer server;

    private static final AtomicInteger failing = new AtomicInteger();
    private static final Interceptor NETWORK_DOWN = chain -> {
        if (failing.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
            throw new IOException("网络不可用");
        }
        return chain.proceed(chain.request());
    };

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @Before
    public void cleanSingletons() throws Exception {
        ViiNettyClient.getInstance().roomOut();
        server.reset();
        failing.set(0);
        TRTCCloud.destroySharedInstance();
        setStatic(MatchHelper.class, "mInstance", null);
        setStatic(ViiMatchFloatView.class, "mInstance", null);
        setStatic(NettyBroadcastManager.class, "mInstance", null);
        setStatic(LocalBroadcastManager.class, "mInstance", null);
        ((List<?>) field(ActivityStack.class, "activities").get(ActivityStack.getAppStack())).clear();
    }

    @After
    public void unregisterApplication() {
        EventBus.getDefault().unregister(RuntimeEnvironment.getApplication());
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, waiting for the server's answers. */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The app's next n HTTP calls fail as when the network is down (its client throws). */
    protected static void failNextCalls(int n) throws Exception {
        Field client = field(DalvevioApi.class, "client");
        OkHttpClient current = (OkHttpClient) client.get(DalvevioApi.getInstance());
        if (!current.interceptors().contains(NETWORK_DOWN)) {
            client.set(DalvevioApi.getInstance(), current.newBuilder().addInterceptor(NETWORK_DOWN).build());
        }
        failing.set(n);
    }

    /** Whether every HTTP call the app has made so far is answered (its callback posted). */
    protected static boolean callsAnswered() {
        try {
            OkHttpClient client = (OkHttpClient) field(DalvevioApi.class, "client").get(DalvevioApi.getInstance());
            return client == null || client.dispatcher().runningCallsCount() == 0;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits, without running the main looper, until every HTTP call made so far is answered. */
    protected static void awaitCalls() throws Exception {
        while (!callsAnswered()) {
            Thread.sleep(10);
        }
    }

    /** Stores a session for a server user, as the login screen does. */
    protected static long loginAs(String phone) {
        long userId = server.createUser(phone, "用户" + phone.substring(7), 2, "1995-06-12");
        SP.apply("dalvevio_loginToken", server.login(userId));
        SP.apply("dalvevio_userId", userId);
        return userId;
    }

    /** Stores a session for a seeded server user (e.g. 10001, the one with follows, fans and sessions). */
    protected static void loginAs(long userId) {
        SP.apply("dalvevio_loginToken", server.login(userId));
        SP.apply("dalvevio_userId", userId);
    }

    /** The activity the app started last, checked for its class and brought up. */
    protected static <T extends Activity> T startedActivity(Class<T> type) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    protected static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        field(type, name).set(null, value);
    }
}

/*
 * Tests of login and logout against the stub server. SMS login reads the code the server issued,
 * and covers phone checks, consent and wrong codes. Each sign-in reads its account from system
 * properties named dalvevio.umeng.*. An account with a phone logs straight in, and one without
 * goes to the bind screen opened for result 101. Successful logins store the token, phone and user
 * id in SP and send a LOGINSUCCESS local broadcast, which the broadcasts list records. Logout
 * clears that state and disconnects the IM client. The @After method removes the sign-in
 * properties again.
 */
package com.dalvevio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalvevio.AppTestBase;
import com.dalvevio.bean.LoginModel;
import com.dalvevio.bean.UserInfoModel;
import com.dalvevio.library.util.ConstantUtil;
import com.dalvevio.library.util.SP;
import com.dalvevio.liveguo.ViiFillLoginInfoActivity;
import com.dalvevio.liveguo.ViiMainActivity;
import com.dalvevio.liveguo.ViiPreLoginActivity;
import com.dalvevio.netty.server.ViiNettyClient;
import com.dalvevio.user.UserInfoHelp;
import com.dalvevio.user.activity.ViiMeSettingActivity;
import com.dalvevio.user.activity.ViiMeSettlementProtocoltActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class LoginTest extends AppTestBase {

    /**
     * Actions of the local broadcasts received, in order. Comparing with a one-element list proves
     * exactly one was sent.
     */
    private final List<String> broadcasts = new ArrayList<>();

    @After
    public void noSignInAccounts() {
        // Tests set these properties to give the qq, weixin and sina sign-ins an account. Clearing
        // them after each test keeps one test's account out of the next.
        for (String key : new String[]{"qq.openid", "qq.accessToken", "weixin.openid", "weixin.accessToken", "sina.accessToken"}) {
            System.clearProperty("dalvevio.umeng." + key);
        }
    }

    private void listen(String action) {
        // Registers on the app's LocalBroadcastManager, so only broadcasts sent through it within
        // the app are recorded.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter(action));
    }

    private static ViiLoginActivity loginScreen() {
        ViiLoginActivity login = Robolectric.buildActivity(ViiLoginActivity.class).setup().get();
        // One simulated second passes before rr_login is required to be enabled, so every test
        // starts from a login screen ready for clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(login.findViewById(R.id.rr_login).isEnabled());
        return login;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after each click runs the work the click posted before the test looks at the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asks for a code with the given button and waits until the server accepted it. */
    private static String sendCode(Activity activity, int button, String phone) {
        type(activity, R.id.et_register_phone_number, phone);
        click(activity, button);
        TextView send = activity.findViewById(button);
        // The send button turns disabled once the request is accepted and its countdown starts,
        // with text such as 59秒, which \d+秒 matches.
        idleUntil(() -> !send.isEnabled());
        assertTrue(send.getText().toString().matches("\\d+秒"));
        // The code the stub server issued for this phone. It is null when no request for the phone
        // reached the server.
        return server.lastSmsCode(phone);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void waitABit() {
        // About 300 ms of wall-clock time while idling, so a request that should not happen would
        // have had time to reach the server or to finish.
        long end = System.currentTimeMillis() + 300;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void smsLoginStoresSessionThenOpensFillInfoForANewPhoneElseMain() {
        // Listening starts before the login so the broadcast it sends is caught.
        listen(ConstantUtil.LOGINSUCCESS);
        ViiLoginActivity login = loginScreen();
        type(login, R.id.et_register_code, sendCode(login, R.id.tv_send_code, "13912345678"));
        click(login, R.id.rr_login);
        idleUntil(login::isFinishing);
        assertFalse(SP.readString("dalvevio_loginToken", "").isEmpty());
        assertEquals("13912345678", SP.readString("dalvevio_phone", ""));
        assertTrue(SP.readLong("dalvevio_userId", 0) > 0);
        assertEquals(List.of(ConstantUtil.LOGINSUCCESS), broadcasts);
        // Waits for the IM client to connect before checking which screen login started.
        idleUntil(() -> ViiNettyClient.getInstance().getConnectStatus());
        Intent fill = nextStarted();
        assertEquals(ViiFillLoginInfoActivity.class.getName(), fill.getComponent().getClassName());
        LoginModel model = fill.getParcelableExtra("login_model");
        // A phone the server has not seen yields a model with isFillUserInfo 1 and the stored user
        // id, so the fill-info screen opens.
        assertEquals(1, model.isFillUserInfo());
        assertEquals(SP.readLong("dalvevio_userId", 0), model.getUserId());

        ViiLoginActivity again = loginScreen();
        // 13800000001 is known to the server as user 10001, so this login goes straight to main.
        type(again, R.id.et_register_code, sendCode(again, R.id.tv_send_code, "13800000001"));
        click(again, R.id.rr_login);
        idleUntil(again::isFinishing);
        assertEquals(10001, SP.readLong("dalvevio_userId", 0));
        assertEquals(ViiMainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void smsLoginFromPreLoginLeavesOnlyTheMainScreenWhichCachesTheProfile() {
        ViiPreLoginActivity preLogin = Robolectric.buildActivity(ViiPreLoginActivity.class).setup().get();
        click(preLogin, R.id.tv_prelogin_login);
        assertEquals(ViiLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        ViiLoginActivity login = loginScreen();
        type(login, R.id.et_register_code, sendCode(login, R.id.tv_send_code, "13800000001"));
        click(login, R.id.rr_login);
        idleUntil(login::isFinishing);
        // Logging in from pre-login also finishes the pre-login screen, leaving only main.
        assertTrue(preLogin.isFinishing());
        startedActivity(ViiMainActivity.class);
        // Main fetches and caches the profile. The nick name 小鹿 appears once that fetch has
        // arrived.
        idleUntil(() -> "小鹿".equals(UserInfoHelp.getInstance().getUserInfo().getNickName()));
        assertEquals(10001, UserInfoHelp.getInstance().getUserInfo().getUserId());
    }

    @Test
    public void sendCodeRefusesEmptyOrInvalidPhoneAndLoginNeedsConsentAndTheRightCode() {
        ViiLoginActivity login = loginScreen();
        // With an empty phone the send button only toasts.
        click(login, R.id.tv_send_code);
        assertEquals("手机号不能为空", toast());
        // A 7-digit number is refused before any request: the server has no code for it and the
        // button stays enabled.
        type(login, R.id.et_register_phone_number, "1380000");
        click(login, R.id.tv_send_code);
        assertEquals("请输入正确手机号", toast());
        waitABit();
        assertNull(server.lastSmsCode("1380000"));
        TextView send = login.findViewById(R.id.tv_send_code);
        assertTrue(send.isEnabled());

        String code = sendCode(login, R.id.tv_send_code, "13912345678");
        // Sixty simulated seconds run the code countdown out, re-enabling the button with its
        // original text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(send.isEnabled());
        assertEquals("获取验证码", send.getText().toString());
        // Picks a wrong code that differs from the real one: 111111 when the real code is 000000,
        // else 000000.
        type(login, R.id.et_register_code, code.equals("000000") ? "111111" : "000000");
        click(login, R.id.rr_login);
        idleUntil(() -> "验证码错误".equals(toast()));

        type(login, R.id.et_register_code, code);
        // Consent starts given, so this click withdraws it. Login is then refused with a toast and
        // no token is stored; the click further down gives consent back.
        click(login, R.id.rr_protocol_select);
        click(login, R.id.rr_login);
        assertEquals("请选择同意用户协议和隐私协议", toast());
        waitABit();
        assertFalse(login.isFinishing());
        assertEquals("", SP.readString("dalvevio_loginToken", ""));

        click(login, R.id.rr_protocol_select);
        click(login, R.id.rr_login);
        idleUntil(login::isFinishing);
    }

    @Test
    public void protocolLinksOpenTheirPagesServedByTheServer() throws Exception {
        ViiLoginActivity login = loginScreen();
        // Each link's page title paired with the URL the protocol page must load.
        String[][] links = {{"用户协议", ConstantUtil.USER_PROTOCOL}, {"隐私政策", ConstantUtil.PRIVATE_PROTOCOL}};
        int[] ids = {R.id.tv_protocol2, R.id.tv_protocol4};
        for (int i = 0; i < 2; i++) {
            click(login, ids[i]);
            ViiMeSettlementProtocoltActivity page = startedActivity(ViiMeSettlementProtocoltActivity.class);
            assertEquals(links[i][0], ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
            WebView web = page.findViewById(R.id.web_protocol);
            assertEquals(links[i][1], shadowOf(web).getLastLoadedUrl());
            // Fetches the same URL from the server and checks its page contains the title, proving
            // the server serves it.
            try (InputStream in = new URL(links[i][1]).openStream()) {
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(links[i][0]));
            }
        }
    }

    @Test
    public void weChatAccountWithPhoneLogsStraightIn() {
        // A weixin account that has a phone logs straight in as user 10029 and opens main.
        System.setProperty("dalvevio.umeng.weixin.accessToken", "wx-token");
        System.setProperty("dalvevio.umeng.weixin.openid", "wx-openid-10029");
        listen(ConstantUtil.LOGINSUCCESS);
        ViiLoginActivity login = loginScreen();
        click(login, R.id.img_login_weixin);
        idleUntil(login::isFinishing);
        assertEquals(10029, SP.readLong("dalvevio_userId", 0));
        assertEquals(List.of(ConstantUtil.LOGINSUCCESS), broadcasts);
        assertEquals(ViiMainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Signs in with an account that has no phone and returns the bind screen opened for 101. */
    private static ViiBindActivity bindScreen(ViiLoginActivity login, int button, int source, String openId) {
        // Signing in with an account that has no phone leaves login open and starts the bind
        // screen for result 101. The intent carries the sign-in source code and the account's
        // openid.
        click(login, button);
        ShadowActivity shadow = shadowOf(login);
        idleUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
        assertEquals(101, forResult.requestCode);
        assertEquals(source, forResult.intent.getIntExtra("source", 0));
        assertEquals(openId, forResult.intent.getStringExtra("openid"));
        assertFalse(login.isFinishing());
        // The bind screen is built from that very intent, so it sees the same source and openid.
        return Robolectric.buildActivity(ViiBindActivity.class, forResult.intent).setup().get();
    }

    @Test
    public void qqAccountWithoutPhoneBindsOneAfterItsChecksAndCloses() {
        System.setProperty("dalvevio.umeng.qq.accessToken", "qq-token");
        System.setProperty("dalvevio.umeng.qq.openid", "qq-openid-10028");
        ViiLoginActivity login = loginScreen();
        ViiBindActivity bind = bindScreen(login, R.id.img_login_qq, 2, "qq-openid-10028");
        click(bind, R.id.tv_bind);
        assertEquals("手机号不能为空", toast());
        // Ten digits starting with 2 are refused as an invalid phone.
        type(bind, R.id.et_register_phone_number, "2391234567");
        click(bind, R.id.tv_bind);
        assertEquals("请输入正确手机号", toast());
        type(bind, R.id.et_register_phone_number, "13912345670");
        click(bind, R.id.tv_bind);
        assertEquals("验证码不能为空", toast());

        listen(ConstantUtil.LOGINSUCCESS);
        // On the bind screen the send-code button has the id tv_balance_tv.
        type(bind, R.id.et_register_code, sendCode(bind, R.id.tv_balance_tv, "13912345670"));
        click(bind, R.id.tv_bind);
        idleUntil(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertEquals(10028, SP.readLong("dalvevio_userId", 0));
        assertEquals("13912345670", SP.readString("dalvevio_phone", ""));
        assertEquals(List.of(ConstantUtil.LOGINSUCCESS), broadcasts);
        // Delivering the bind screen's RESULT_OK back to login makes login finish too.
        shadowOf(login).receiveResult(bind.getIntent(), Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void weiboSignInFindsItsAccountByTokenAndSkippingBindMakesANewUser() {
        // Only a token is given. The test expects the openid wb-openid-unbound, so the account is
        // found by its token.
        System.setProperty("dalvevio.umeng.sina.accessToken", "wb-token-unbound");
        ViiBindActivity bind = bindScreen(loginScreen(), R.id.img_login_weibo, 3, "wb-openid-unbound");
        click(bind, R.id.tv_skip);
        // Skipping asks for confirmation. tv_left confirms, and a new user without a phone is
        // created and logged in.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_left).performClick();
        idleUntil(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertTrue(server.userInfo(SP.readLong("dalvevio_userId", 0)).contains("\"maskPhone\":\"\""));
        assertFalse(SP.readString("dalvevio_loginToken", "").isEmpty());
        // The default "-" shows the phone key was written, and written as an empty string.
        assertEquals("", SP.readString("dalvevio_phone", "-"));
    }

    @Test
    public void logoutFromSettingsClearsTheSessionAndLeavesTheImRoom() {
        loginAs("13912345678");
        // The anchor flag, a cached profile and a live IM connection are set up so the test can
        // check that logout clears every one.
        SP.apply("dalvevio_is_anchor", true);
        UserInfoModel user = new UserInfoModel();
        user.setNickName("小明");
        UserInfoHelp.getInstance().setUserInfo(user);
        ViiNettyClient.getInstance().reconnect();
        idleUntil(() -> ViiNettyClient.getInstance().getConnectStatus());
        listen(ConstantUtil.LOGINOUT);

        ViiMeSettingActivity setting = Robolectric.buildActivity(ViiMeSettingActivity.class).setup().get();
        click(setting, R.id.tv_logout);
        // Logout finishes settings, clears the login and user id, resets the anchor flag and
        // cached profile, and sends one LOGINOUT broadcast. It also leaves the IM client
        // disconnected.
        assertTrue(setting.isFinishing());
        assertFalse(DalvevioLogin.isLogin());
        assertEquals(0, DalvevioLogin.getUserId());
        assertFalse(SP.readBoolean("dalvevio_is_anchor", false));
        assertNull(UserInfoHelp.getInstance().getUserInfo().getNickName());
        assertEquals(List.of(ConstantUtil.LOGINOUT), broadcasts);
        assertFalse(ViiNettyClient.getInstance().getConnectStatus());
    }
}

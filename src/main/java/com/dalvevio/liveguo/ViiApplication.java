/*
 * Application entry that, on creation, records itself as the app-wide instance and registers
 * itself with AppMaster and ModuleMaster. It then starts image loading, the HTTP API, Umeng, map
 * location, the live room SDK and emoji support. A foreground/background listener reconnects the
 * netty client and restores the two float windows when the app comes to the front, and destroys
 * those windows when it goes to the back. Login, home-back and match events arrive over EventBus
 * and are turned into activity launches or a float-window call. The module getters build each
 * module implementation on first request and return that same object afterwards.
 */
package com.dalvevio.liveguo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.dalvevio.amap.DalvevioMap;
import com.dalvevio.api.http.DalvevioApi;
import com.dalvevio.bean.event.HomeBackEvent;
import com.dalvevio.bean.event.MatchEvent;
import com.dalvevio.image.glide.XLImageView;
import com.dalvevio.library.base.BaseApplication;
import com.dalvevio.library.interfaces.ActivityStack;
import com.dalvevio.library.module.AppMaster;
import com.dalvevio.library.module.AppModule;
import com.dalvevio.library.module.IApp;
import com.dalvevio.library.module.IModuleMaster;
import com.dalvevio.library.module.LiveModule;
import com.dalvevio.library.module.LoginModule;
import com.dalvevio.library.module.MessageModule;
import com.dalvevio.library.module.ModuleMaster;
import com.dalvevio.library.module.NearModule;
import com.dalvevio.library.module.PayModule;
import com.dalvevio.library.module.UserModule;
import com.dalvevio.library.module.VerificationModule;
import com.dalvevio.library.module.VideoModule;
import com.dalvevio.library.util.AppFrontBackHelper;
import com.dalvevio.library.view.MyRefreshLottieHeader;
import com.dalvevio.live.ViiLivePlayerActivity;
import com.dalvevio.live.ViiLivePusherActivity;
import com.dalvevio.live.floatwindow.ViiFloatView;
import com.dalvevio.liveguo.module.AppModuleImp;
import com.dalvevio.liveguo.module.LiveModuleImp;
import com.dalvevio.liveguo.module.LoginModuleImp;
import com.dalvevio.liveguo.module.MessageModuleImp;
import com.dalvevio.liveguo.module.NearModuleImp;
import com.dalvevio.liveguo.module.PayModuleImp;
import com.dalvevio.liveguo.module.UserModuleImp;
import com.dalvevio.liveguo.module.VerificationModuleImp;
import com.dalvevio.liveguo.module.VideoModuleImp;
import com.dalvevio.login.LoginEvent;
import com.dalvevio.match.DalvevioMatchActivity;
import com.dalvevio.match.MatchHelper;
import com.dalvevio.match.view.ViiMatchFloatView;
import com.dalvevio.netty.server.ViiNettyClient;
import com.dalvevio.tencent.live.ViiLiveRoomImpl;
import com.dalvevio.umeng.DalvevioUmeng;
import com.dalvevio.widget.keyboard.EmojiManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ViiApplication extends BaseApplication implements IModuleMaster, IApp {
    private static final String TAG = ViiApplication.class.getSimpleName();
    /**
     * Set in onCreate, so getInstance and getAppContext return null until then.
     */
    private static ViiApplication instance;

    public static ViiApplication getInstance() {
        return instance;
    }

    static {
        // Runs once when the class loads, ahead of onCreate, so every SmartRefreshLayout that asks
        // the default creator for a header gets a MyRefreshLottieHeader.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                return new MyRefreshLottieHeader(context);
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that the helper registration, initMap and initAVSdk, which all pass
        // instance, see this object rather than null.
        instance = this;
        AppMaster.getInstance().setApp(this);
        AppFrontBackHelper mAppStatusHelper = new AppFrontBackHelper();
        mAppStatusHelper.register(instance, new AppFrontBackHelper.OnAppStatusListener() {
            @Override
            public void onFront() {
                // Reconnects only when the client reports no connection, so a live connection is
                // left as it is.
                if (!ViiNettyClient.getInstance().getConnectStatus()) {
                    ViiNettyClient.getInstance().reconnect();
                }
                Activity currentActivity = ActivityStack.getAppStack().currentActivity();
                // Float windows come back only when the top screen is neither a live player nor a
                // pusher; a null current activity also passes, since instanceof is false for null.
                if (!((currentActivity instanceof ViiLivePlayerActivity) || (currentActivity instanceof ViiLivePusherActivity))) {
                    ViiFloatView.getInstance().back2Front();
                    ViiMatchFloatView.getInstance().back2Front();
                }
            }

            @Override
            public void onBack() {
                // Both windows are torn down on going to the back; onFront's back2Front is the
                // path that brings them back.
                ViiFloatView.getInstance().destroy();
                ViiMatchFloatView.getInstance().destroy();
            }
        });
        XLImageView.init(this);//网络图片
        ModuleMaster.getInstance().setModuleMaster(this);
        DalvevioApi.getInstance().initApi(this);
        initUmeng();//初始化友盟
        initMap();//初始化地图
        initAVSdk();//初始化腾讯直播
        EmojiManager.init(this);//初始化emoji
        // Registers the @Subscribe handlers below, all of which run on the main thread.
        EventBus.getDefault().register(this);
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HomeBackEvent event) {
        // Started from the application context, which is not an activity, so Android requires
        // FLAG_ACTIVITY_NEW_TASK for the launch.
        startActivity(ViiMainActivity.createIntent(getBaseContext()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        // A value of 1 sends the user to the Flutter profile screen, with the LoginModel under
        // "login_model", the key that screen reads back when Flutter reports loaded; any other
        // value goes straight to the main screen. Both routes clear the activities above the
        // target.
        if (event.data.isFillUserInfo() == 1) {
            final Intent intent = new Intent(this, ViiFillLoginInfoActivity.class);
            intent.putExtra("login_model", event.data);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_NEW_TASK);
            ViiApplication.this.startActivity(intent);
        } else {
            startActivity(ViiMainActivity.createIntent(getBaseContext()).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MatchEvent event) {
        // A pairing while the match screen is not showing is joined here and goes on in the float
        // window, as a call left with 返回 does; without the overlay permission the call is ended.
        final Activity currentActivity = ActivityStack.getAppStack().currentActivity();
        // Nothing happens when the stack has no current activity or when the match screen itself
        // is on top.
        if (currentActivity != null && !(currentActivity instanceof DalvevioMatchActivity)) {
            // The call is joined before the permission check, so a denied permission has to tear
            // it down again through destroy.
            MatchHelper.getInstance().trtcCloudHelper(MatchHelper.getInstance().getMatchSuccessMessage());
            // The current activity is handed to the permission check; its callback either shows
            // the float window with the same success message or ends the match through
            // MatchHelper.
            ViiMatchFloatView.getInstance().havaFloatPermission(currentActivity, new ViiMatchFloatView.FloatPermission() {
                @Override
                public void confirmResult(boolean yesNo) {
                    if (yesNo) {
                        ViiMatchFloatView.getInstance().show(MatchHelper.getInstance().getMatchSuccessMessage());
                    } else {
                        MatchHelper.getInstance().destroy();
                    }
                }
            });
        }
    }


    private void initUmeng() {
        DalvevioUmeng.init(this, false);//真实环境false
    }

    private void initMap() {
        // Passes instance, already set by onCreate, and starts location right away.
        DalvevioMap.getInstance(instance).startMapLocation();
    }

    private void initAVSdk() {
        ViiLiveRoomImpl.initViiLiveRoom(instance);
    }

    /**
     * Each of the nine module getters below follows the same rule: create the implementation the
     * first time it is asked for, keep it in its field, and return that same object on every later
     * call.
     */
    AppModule appModule;

    @Override
    public AppModule getAppModule() {
        if (appModule == null) {
            appModule = new AppModuleImp();
        }
        return appModule;
    }

    LoginModule loginModule;

    @Override
    public LoginModule getLoginModule() {
        if (loginModule == null) {
            loginModule = new LoginModuleImp();
        }
        return loginModule;
    }

    MessageModule messageModule;

    @Override
    public MessageModule getMessageModule() {
        if (messageModule == null) {
            messageModule = new MessageModuleImp();
        }
        return messageModule;
    }

    NearModule nearModule;

    @Override
    public NearModule getNearModule() {
        if (nearModule == null) {
            nearModule = new NearModuleImp();
        }
        return nearModule;
    }

    PayModule payModule;

    @Override
    public PayModule getPayModule() {
        if (payModule == null) {
            payModule = new PayModuleImp();
        }
        return payModule;
    }

    UserModule userModule;

    @Override
    public UserModule getUserModule() {
        if (userModule == null) {
            userModule = new UserModuleImp();
        }
        return userModule;
    }

    LiveModule liveModule;

    @Override
    public LiveModule getLiveModule() {
        if (liveModule == null) {
            liveModule = new LiveModuleImp();
        }
        return liveModule;
    }

    VideoModule videoModule;

    @Override
    public VideoModule getVideoModule() {
        if (videoModule == null) {
            videoModule = new VideoModuleImp();
        }
        return videoModule;
    }

    VerificationModule verificationModule;

    @Override
    public VerificationModule getVerificationModule() {
        if (verificationModule == null) {
            verificationModule = new VerificationModuleImp();
        }
        return verificationModule;
    }

    @Override
    public Context getAppContext() {
        // Returns the static instance, so it is null if called before onCreate has run.
        return instance;
    }

    @Override
    public String getApplicationId() {
        // Returns the generated constant for this build, the same string as the package declared
        // in BuildConfig.
        return BuildConfig.APPLICATION_ID;
    }
}

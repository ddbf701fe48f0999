/*
 * Runs the login screen: a phone number with an SMS code, or QQ, WeChat and Weibo authorization
 * through DalvevioUmeng, each gated on the agreement state in isSelectProtocol. Each completed
 * login ends the same way: token and user id go into SP, the keyboard hides, LOGINSUCCESS is
 * broadcast locally, the socket client reconnects, the screen finishes, and a LoginEvent is posted
 * on EventBus. A third-party account the server marks as needing binding goes to ViiBindActivity
 * with request code 101 instead, and this screen closes when that returns RESULT_OK. A 60-second
 * countdown limits code requests and is cancelled on a new send and in onDestroy.
 */
package com.dalvevio.login;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalvevio.api.ApiCallBack;
import com.dalvevio.api.LoginApi;
import com.dalvevio.api.UserApi;
import com.dalvevio.api.http.ViiApiResponse;
import com.dalvevio.bean.LoginModel;
import com.dalvevio.library.base.BaseActivity;
import com.dalvevio.library.module.ModuleMaster;
import com.dalvevio.library.module.UserModule;
import com.dalvevio.library.util.ConstantUtil;
import com.dalvevio.library.util.SP;
import com.dalvevio.library.util.StringUtil;
import com.dalvevio.library.util.ToastUtil;
import com.dalvevio.library.util.Utils;
import com.dalvevio.netty.server.ViiNettyClient;
import com.dalvevio.umeng.DalvevioUmeng;
import com.dalvevio.umeng.login.AuthCallback;
import com.dalvevio.umeng.login.QQInfo;
import com.dalvevio.umeng.login.SinaInfo;
import com.dalvevio.umeng.login.WeixinInfo;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ViiLoginActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ViiLoginActivity.class.getSimpleName();
    private RelativeLayout im_back;
    private TextView tv_onelogin;
    /**
     * Set to false when the switch animation ends.
     */
    boolean isOneLogin = true;
    private LinearLayout ll_login_input;
    private TextView tv_switch;
    private TextView tv_login;
    private RelativeLayout rr_usernike;
    private RelativeLayout rr_login;
    private TextView tv_protocol2;
    private TextView tv_protocol4;

    private RelativeLayout rr_protocol_select;
    private ImageView img_login_qq;
    private ImageView img_login_weixin;
    private ImageView img_login_weibo;

    private TextView tv_send_code;
    private EditText et_register_phone_number;
    private EditText et_register_code;
    private ImageView img_protocol_select;
    /**
     * Starts true, so the agreement box is ticked by default; each login path checks it before
     * making its network call.
     */
    private boolean isSelectProtocol = true;

    /**
     * Animation length in milliseconds for a tap-triggered switch; the first switch in initView
     * passes 0 instead.
     */
    int time = 700;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, ViiLoginActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int initLayout() {
        return R.layout.login_activity;
    }

    @Override
    protected CharSequence setTitle() {
        return null;
    }

    @Override
    protected void initView() {
        im_back = findViewById(R.id.im_back);
        im_back.setOnClickListener(this);
        tv_onelogin = findViewById(R.id.tv_onelogin);

        rr_login = findViewById(R.id.rr_login);
        rr_usernike = findViewById(R.id.rr_usernike);
        ll_login_input = findViewById(R.id.ll_login_input);
        tv_switch = findViewById(R.id.tv_switch);
        tv_login = findViewById(R.id.tv_login);

        tv_protocol2 = findViewById(R.id.tv_protocol2);
        tv_protocol4 = findViewById(R.id.tv_protocol4);
        rr_protocol_select = findViewById(R.id.rr_protocol_select);
        rr_protocol_select.setOnClickListener(this);
        tv_protocol2.setOnClickListener(this);
        tv_protocol4.setOnClickListener(this);
        img_protocol_select = findViewById(R.id.img_protocol_select);

        // Stays disabled until the switch animation's end listener enables it.
        rr_login.setEnabled(false);
        // Zero duration switches to the phone-and-code layout at once, so the screen opens in that
        // mode.
        switchLogin(0);
        tv_onelogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchLogin(time);
            }
        });

        tv_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchLogin(time);
            }
        });

        rr_login.setOnClickListener(this);
        img_login_qq = findViewById(R.id.img_login_qq);
        img_login_qq.setOnClickListener(this);
        img_login_weixin = findViewById(R.id.img_login_weixin);
        img_login_weixin.setOnClickListener(this);
        img_login_weibo = findViewById(R.id.img_login_weibo);
        img_login_weibo.setOnClickListener(this);

        tv_send_code = findViewById(R.id.tv_send_code);
        tv_send_code.setOnClickListener(this);
        et_register_phone_number = findViewById(R.id.et_register_phone_number);
        et_register_phone_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isSelectProtocol = true;
                img_protocol_select.setImageResource(R.drawable.login_selected_circle);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_register_code = findViewById(R.id.et_register_code);
    }

    /**
     * Slides the login button down by qb_px_110 while fading out the nickname row, the one-click
     * text and the switch link, and fading in the title and the input fields, all over the same
     * duration. When the slide ends, the faded views are set to GONE so they stop taking taps, and
     * the login button is enabled.
     */
    private void switchLogin(int duration) {
        tv_onelogin.setEnabled(false);
        int marginPxTop = getResources().getDimensionPixelSize(R.dimen.qb_px_110);
        ObjectAnimator animatorSwitchLogin = ObjectAnimator.ofFloat(rr_login, "translationY", 0f,
                marginPxTop);
        animatorSwitchLogin.setDuration(duration).start();
        animatorSwitchLogin.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isOneLogin = false;
                rr_login.setEnabled(true);
                tv_onelogin.setEnabled(false);
                tv_switch.setEnabled(false);
                tv_switch.setVisibility(View.GONE);
                tv_onelogin.setVisibility(View.GONE);
                rr_usernike.setVisibility(View.GONE);
                super.onAnimationEnd(animation);
            }
        });


        ObjectAnimator animatorLoginFadeOut = ObjectAnimator.ofFloat(rr_usernike, "alpha", 1.0f,
                0.0f);
        animatorLoginFadeOut.setDuration(duration).start();
        ObjectAnimator animatorOneLoginFadeOut = ObjectAnimator.ofFloat(tv_onelogin, "alpha", 1.0f,
                0.000f);
        animatorOneLoginFadeOut.setDuration(duration).start();
        tv_switch.setEnabled(false);
        ObjectAnimator animatorSwitchFadeOut = ObjectAnimator.ofFloat(tv_switch, "alpha", 1.0f,
                0.000f);
        animatorSwitchFadeOut.setDuration(duration).start();

        // Made visible before fading up from alpha 0, so they appear gradually instead of popping
        // in.
        tv_login.setVisibility(View.VISIBLE);
        ObjectAnimator animatorFadeLogin = ObjectAnimator.ofFloat(tv_login, "alpha", 0f, 1f);
        animatorFadeLogin.setDuration(duration).start();
        ll_login_input.setVisibility(View.VISIBLE);
        ObjectAnimator animatorFadeInput = ObjectAnimator.ofFloat(ll_login_input, "alpha", 0f, 1f);
        animatorFadeInput.setDuration(duration).start();
    }

    @Override
    protected void initData() {
    }

    /**
     * The running code countdown, or null when none is running.
     */
    CountDownTimer timer;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.im_back) {
            finish();
        } else if (v.getId() == R.id.img_login_qq) {
            Map<String, String> map = new HashMap<>();
            map.put("source", "qq");
            // The event is logged before the agreement check, so attempts blocked by an unticked
            // box are still counted.
            DalvevioUmeng.onEvent("dalvevio_login", map);
            if (!isSelectProtocol) {
                ToastUtil.showToastCenter(this, "请选择同意用户协议和隐私协议");
                return;
            }
            DalvevioUmeng.loginByQQ(this, new AuthCallback<QQInfo>() {
                @Override
                public void onComplete(int platform, QQInfo qqInfo) {
                    if (qqInfo != null) {
                        // Type 2 is sent for QQ; WeChat uses 1 and Weibo 3, each with that
                        // platform's access token.
                        bindAccount(2, qqInfo.accessToken, qqInfo.openid);
                    }
                }

                @Override
                public void onCancel(int platform) {
                    // Cancel and error only log the platform number; the user sees no message.
                    Log.e("dd", "" + platform);
                }

                @Override
                public void onError(int platform, Throwable throwable) {
                    Log.e("dd", "" + platform);
                }
            });
        } else if (v.getId() == R.id.img_login_weixin) {
            Map<String, String> map = new HashMap<>();
            map.put("source", "wechat");
            DalvevioUmeng.onEvent("dalvevio_login", map);
            if (!isSelectProtocol) {
                ToastUtil.showToastCenter(this, "请选择同意用户协议和隐私协议");
                return;
            }
            DalvevioUmeng.loginByWeixin(this, new AuthCallback<WeixinInfo>() {
                @Override
                public void onComplete(int platform, WeixinInfo weixinInfo) {
                    if (weixinInfo != null) {
                        bindAccount(1, weixinInfo.accessToken, weixinInfo.openid);
                    }
                }

                @Override
                public void onCancel(int platform) {

                }

                @Override
                public void onError(int platform, Throwable throwable) {

                }
            });
        } else if (v.getId() == R.id.img_login_weibo) {
            Map<String, String> map = new HashMap<>();
            map.put("source", "sina");
            DalvevioUmeng.onEvent("dalvevio_login", map);
            if (!isSelectProtocol) {
                ToastUtil.showToastCenter(this, "请选择同意用户协议和隐私协议");
                return;
            }
            DalvevioUmeng.loginBySina(this, new AuthCallback<SinaInfo>() {
                @Override
                public void onComplete(int platform, SinaInfo authInfo) {
                    if (authInfo != null) {
                        // No openid is taken from the Weibo result, so an empty string is sent.
                        bindAccount(3, authInfo.accessToken, "");
                    }
                }

                @Override
                public void onCancel(int platform) {

                }

                @Override
                public void onError(int platform, Throwable throwable) {

                }
            });
        } else if (v.getId() == R.id.tv_send_code) {
            final String phone = et_register_phone_number.getText().toString().trim();
            // The trimmed number is checked for empty first, then checked for format with
            // Utils.isMobile; either failure shows a toast and sends no request.
            if (StringUtil.isEmpty(phone)) {
                showToast("手机号不能为空");
            } else if (!Utils.isMobile(phone)) {
                showToast("请输入正确手机号");
            } else {
                UserApi.sendSmsCode(this, phone, 6, new ApiCallBack() {
                    @Override
                    public void apiSuccess(ViiApiResponse response) {
                        // Disabled only after the server accepts the request; on failure the
                        // button stays tappable and the server's message is shown.
                        tv_send_code.setEnabled(false);
                        CountTimer();
                    }

                    @Override
                    public void apiFailed(String errorMsg) {
                        showToast(errorMsg);
                    }
                });
            }
        } else if (v.getId() == R.id.rr_login) {
            Map<String, String> map = new HashMap<>();
            map.put("source", "sms");
            DalvevioUmeng.onEvent("dalvevio_login", map);
            if (isSelectProtocol) {
                final String phone = et_register_phone_number.getText().toString().trim();
                final String smsCode = et_register_code.getText().toString().trim();
                LoginApi.authLogin(this, phone, smsCode, new ApiCallBack<LoginModel>() {
                    @Override
                    public void apiSuccess(ViiApiResponse<LoginModel> response) {
                        LoginModel model = response.data;
                        if (model != null) {
                            // The keys are written only when data is non-null, but the rest of the
                            // success sequence runs either way. Unlike the third-party path, this
                            // path also saves the phone number.
                            SP.apply("dalvevio_loginToken", model.getToken());
                            SP.apply("dalvevio_userId", model.getUserId());
                            SP.apply("dalvevio_phone", phone);
                        }
                        hideSoftInput();
                        LocalBroadcastManager.getInstance(ViiLoginActivity.this).sendBroadcast(new
                                Intent(ConstantUtil.LOGINSUCCESS));
                        // Reconnects the socket client after the session keys have been applied.
                        ViiNettyClient.getInstance().reconnect();
                        finish();
                        // Posted after finish(), and its data may be null when the response
                        // carried none.
                        LoginEvent loginEvent = new LoginEvent();
                        loginEvent.data = response.data;
                        EventBus.getDefault().post(loginEvent);
                    }

                    @Override
                    public void apiFailed(String errorMsg) {
                        ToastUtil.showShort(ViiLoginActivity.this, errorMsg);
                    }
                });
            } else {
                ToastUtil.showToastCenter(this, "请选择同意用户协议和隐私协议");
            }
        } else if (v.getId() == R.id.tv_protocol2) {
            UserModule userModule = ModuleMaster.getInstance().getUserModule();
            if (userModule != null) {
                userModule.goProtocolActivity(ViiLoginActivity.this, "用户协议", ConstantUtil.USER_PROTOCOL);
            }
        } else if (v.getId() == R.id.tv_protocol4) {
            UserModule userModule = ModuleMaster.getInstance().getUserModule();
            if (userModule != null) {
                userModule.goProtocolActivity(ViiLoginActivity.this, "隐私政策", ConstantUtil.PRIVATE_PROTOCOL);
            }
        } else if (v.getId() == R.id.rr_protocol_select) {
            if (!isSelectProtocol) {
                isSelectProtocol = true;
                img_protocol_select.setImageResource(R.drawable.login_selected_circle);
            } else {
                isSelectProtocol = false;
                img_protocol_select.setImageResource(R.drawable.login_select_circle);
            }
        }
    }

    /**
     * Starts a 60-second countdown that ticks once per second. The label shows whole seconds left
     * through integer division, e.g. 42 300 ms remaining displays "42秒". When the countdown
     * finishes, the original label returns and the button is enabled again.
     */
    private void CountTimer() {
        // A countdown still running from an earlier send is replaced, not left behind.
        closeTimer();
        timer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                tv_send_code.setText(millisUntilFinished / 1000 + "秒");
            }

            public void onFinish() {
                tv_send_code.setText("获取验证码");
                tv_send_code.setEnabled(true);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super.onDestroy so no further tick updates a view of a destroyed
        // activity.
        closeTimer();
        super.onDestroy();
        DalvevioUmeng.onDestroy(this);
    }

    /**
     * A second call finds timer null and does nothing, so onDestroy and CountTimer can both call
     * it.
     */
    public void closeTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to DalvevioUmeng first. Only request 101 with RESULT_OK, the bind
        // screen finishing successfully, closes this screen.
        DalvevioUmeng.onActivityResult(this, requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Exchanges a third-party access token and openid for a session on the server; type tells the
     * server which platform issued them.
     */
    private void bindAccount(final int type, String accessToken, final String openId) {
        LoginApi.authThirdParty(this, type, accessToken, openId, new ApiCallBack<LoginModel>() {
            @Override
            public void apiSuccess(ViiApiResponse<LoginModel> response) {
                LoginModel model = response.data;
                if (model != null && model.isNeedBind()) {
                    // Nothing is saved on this path. The server's openId and the platform type go
                    // to the bind screen, whose result arrives in onActivityResult.
                    startActivityForResult(ViiBindActivity.createIntent(context, type, model.getOpenId()).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 101);
                } else {
                    // A null model also reaches this branch, so the screen broadcasts success and
                    // finishes without storing a token.
                    if (model != null) {
                        SP.apply("dalvevio_loginToken", model.getToken());
                        SP.apply("dalvevio_userId", model.getUserId());
                    }
                    hideSoftInput();
                    LocalBroadcastManager.getInstance(ViiLoginActivity.this).sendBroadcast(new
                            Intent(ConstantUtil.LOGINSUCCESS));
                    ViiNettyClient.getInstance().reconnect();
                    finish();
                    LoginEvent loginEvent = new LoginEvent();
                    loginEvent.data = response.data;
                    EventBus.getDefault().post(loginEvent);
                }
            }

            @Override
            public void apiFailed(String errorMsg) {
                ToastUtil.showShort(ViiLoginActivity.this, errorMsg);
            }
        });
    }

}

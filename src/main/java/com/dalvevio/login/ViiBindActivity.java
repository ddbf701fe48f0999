/*
 * Screen where a user who signed in through a third-party account either binds a phone number or
 * skips binding. createIntent packs the source and openid, and initData reads them back. The code
 * button requests an SMS code and runs a 60-second countdown. The bind button checks the inputs,
 * logs an analytics event and calls authThirdPartyBind with true. The skip button opens
 * ViiBindSkipDialog, whose left action calls authThirdPartyBind with false and empty strings. Both
 * success paths end in loginSuccess, which saves the session, broadcasts login success, returns
 * RESULT_OK and finishes.
 */
package com.dalvevio.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalvevio.api.ApiCallBack;
import com.dalvevio.api.LoginApi;
import com.dalvevio.api.UserApi;
import com.dalvevio.api.http.ViiApiResponse;
import com.dalvevio.bean.LoginModel;
import com.dalvevio.library.base.BaseActivity;
import com.dalvevio.library.util.ConstantUtil;
import com.dalvevio.library.util.SP;
import com.dalvevio.library.util.StringUtil;
import com.dalvevio.library.util.ToastUtil;
import com.dalvevio.library.util.Utils;
import com.dalvevio.umeng.DalvevioUmeng;

import java.util.HashMap;
import java.util.Map;

public class ViiBindActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ViiBindActivity";
    private TextView tv_balance_tv;
    //绑定手机号来源 ： 1 微信  2 qq
    private int source;
    private TextView tv_bind;
    private TextView tv_skip;
    private EditText et_register_phone_number;
    private EditText et_register_code;
    private String openId;

    /**
     * The extra keys "source" and "openid" must match the keys read back in initData.
     */
    public static Intent createIntent(Context context, int source, String openId) {
        Intent intent = new Intent(context, ViiBindActivity.class);
        intent.putExtra("source", source);
        intent.putExtra("openid", openId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected CharSequence setTitle() {
        return null;
    }

    @Override
    protected int initLayout() {
        return R.layout.bind_activity;
    }

    @Override
    protected void initView() {
        tv_balance_tv = findViewById(R.id.tv_balance_tv);
        tv_balance_tv.setOnClickListener(this);
        tv_bind = findViewById(R.id.tv_bind);
        tv_bind.setOnClickListener(this);
        tv_skip = findViewById(R.id.tv_skip);
        tv_skip.setOnClickListener(this);

        et_register_phone_number = findViewById(R.id.et_register_phone_number);
        et_register_code = findViewById(R.id.et_register_code);

    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        // Expects both extras written by createIntent; source comes back as a boxed Integer and is
        // unboxed by the cast.
        source = (int) bundle.get("source");
        openId = (String) bundle.get("openid");
    }


    //取消倒计时
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops later onTick and onFinish callbacks from writing to tv_balance_tv after
        // the activity is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    //开始计时
    private CountDownTimer timer;

    /**
     * Any running countdown is cancelled first, so two timers never update the label at the same
     * time.
     */
    private void CountTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Runs for 60000 ms with a tick every 1000 ms; integer division shows whole seconds, e.g.
        // 45300 ms left displays "45秒".
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_balance_tv.setText(millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                // Restores the label and re-enables the button that apiSuccess disabled, so a new
                // code can be requested.
                tv_balance_tv.setText("获取验证码");
                tv_balance_tv.setEnabled(true);
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_balance_tv) {
            String phoneNum = et_register_phone_number.getText().toString().trim();
            if (StringUtil.isEmpty(phoneNum)) {
                showToast("手机号不能为空");
                return;
            }
            if (!Utils.isMobile(phoneNum)) {
                showToast("请输入正确手机号");
                return;
            }

            // The button is disabled and the countdown started only after the server accepts the
            // request, so a failed send leaves it enabled for a retry.
            UserApi.sendSmsCode(this, phoneNum, 6, new ApiCallBack() {
                @Override
                public void apiSuccess(ViiApiResponse apiResponse) {
                    tv_balance_tv.setEnabled(false);
                    CountTimer();
                }

                @Override
                public void apiFailed(String errorMsg) {
                    showToast(errorMsg);
                }
            });
        }else if(v.getId() ==R.id.tv_bind){
            String phoneNum = et_register_phone_number.getText().toString().trim();
            String registerCode = et_register_code.getText().toString().trim();

            // Checks run in a fixed order (phone empty, phone format, code empty); the first
            // failure shows a toast and stops the bind.
            if (StringUtil.isEmpty(phoneNum)) {
                showToast("手机号不能为空");
                return;
            }
            if (!Utils.isMobile(phoneNum)) {
                showToast("请输入正确手机号");
                return;
            }
            if (StringUtil.isEmpty(registerCode)) {
                showToast("验证码不能为空");
                return;
            }
            // A source other than 1 or 2 still logs the event, but with an empty map.
            Map<String, String> profileMap = new HashMap<>();
            if (source == 1) {//微信
                profileMap.put("source", "wechat");
            } else if (source == 2) {//qq
                profileMap.put("source", "qq");
            }
            DalvevioUmeng.onEvent("dalvevio_bind_phone", profileMap);
            // true marks a real bind with phone and code; the callback captures the validated
            // phoneNum, so that number is what loginSuccess saves.
            LoginApi.authThirdPartyBind(this, true, source, phoneNum, openId,registerCode, new ApiCallBack<LoginModel>() {
                @Override
                public void apiSuccess(ViiApiResponse<LoginModel> response) {
                    LoginModel data = response.data;
                    loginSuccess(data,phoneNum);
                }

                @Override
                public void apiFailed(String errorMsg) {
                    ToastUtil.showShort(ViiBindActivity.this, errorMsg);
                }
            });
        }else if(v.getId() ==R.id.tv_skip){
            ViiBindSkipDialog viiBindSkipDialog = new ViiBindSkipDialog(this);
            viiBindSkipDialog.setLeftAction(new ViiBindSkipDialog.ActionCallback() {
                @Override
                public void onAction() {
                    // false marks a skip, so empty strings are sent in place of the phone number
                    // and the code.
                    LoginApi.authThirdPartyBind(ViiBindActivity.this, false, source, "", openId,"", new ApiCallBack<LoginModel>() {
                        @Override
                        public void apiSuccess(ViiApiResponse<LoginModel> response) {
                            LoginModel data = response.data;
                            // After a skip, an empty string is stored as dalvevio_phone.
                            loginSuccess(data,"");
                        }

                        @Override
                        public void apiFailed(String errorMsg) {
                            ToastUtil.showShort(ViiBindActivity.this, errorMsg);
                        }
                    });
                }
            });
            viiBindSkipDialog.show();
        }
    }


    /**
     * If loginModel is null, nothing is saved, but the broadcast, RESULT_OK and finish still
     * happen, so the caller sees success either way.
     */
    private void loginSuccess(LoginModel loginModel,String phoneNum) {
        if (loginModel != null) {
            SP.apply("dalvevio_loginToken", loginModel.getToken());
            SP.apply("dalvevio_userId", loginModel.getUserId());
            SP.apply("dalvevio_phone",phoneNum);

        }
        hideSoftInput();
        // LocalBroadcastManager delivers only inside this app process, to receivers registered for
        // ConstantUtil.LOGINSUCCESS.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ConstantUtil.LOGINSUCCESS));
        setResult(RESULT_OK);
        finish();
    }
}

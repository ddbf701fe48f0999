/*
 * A settings screen whose one action logs the user out through DalvevioLogin and closes the
 * screen.
 */
package com.dalvevio.user.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dalvevio.library.base.BaseActivity;
import com.dalvevio.login.DalvevioLogin;
import com.dalvevio.user.R;

/**
 * Settings: log out.
 */
public class ViiMeSettingActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, ViiMeSettingActivity.class);
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_me_setting;
    }

    @Override
    protected void initView() {
        findViewById(R.id.tv_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs out before finishing. This screen does not clear anything else itself.
                DalvevioLogin.logout();
                finish();
            }
        });
    }

    /**
     * Has nothing to load, since the only control is wired in initView.
     */
    @Override
    protected void initData() {
    }

    @Override
    protected CharSequence setTitle() {
        return "设置";
    }
}

package com.dalvevio.liveguo;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dalvevio.library.base.BaseActivity;
import com.dalvevio.login.DalvevioLogin;
import com.dalvevio.login.LoginEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shown to a logged-out user after the splash: log in, or look around first.
 */
public class ViiPreLoginActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, ViiPreLoginActivity.class);
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_prelogin;
    }

    @Override
    protected void initView() {
        findViewById(R.id.tv_prelogin_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DalvevioLogin.toLogin(ViiPreLoginActivity.this);
            }
        });
        findViewById(R.id.tv_prelogin_look).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goMain();
            }
        });
    }

    @Override
    protected void initData() {
        EventBus.getDefault().register(this);
    }

    /**
     * The application opens the next screen for a login posted here; this one is done, so back
     * from the main screen leaves the app.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected CharSequence setTitle() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A user who has logged in meanwhile without a LoginEvent (bind, skip) goes straight on.
        if (DalvevioLogin.isLogin()) {
            goMain();
        }
    }

    private void goMain() {
        startActivity(ViiMainActivity.createIntent(this));
        finish();
    }
}

package com.dalvevio.liveguo;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dalvevio.library.base.BaseActivity;
import com.dalvevio.login.DalvevioLogin;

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
    }

    @Override
    protected CharSequence setTitle() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A user who has logged in meanwhile goes straight on.
        if (DalvevioLogin.isLogin()) {
            goMain();
        }
    }

    private void goMain() {
        startActivity(ViiMainActivity.createIntent(this));
        finish();
    }
}

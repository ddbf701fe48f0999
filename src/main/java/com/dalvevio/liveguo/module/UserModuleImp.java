/*
 * Implements UserModule by opening user-related screens and by storing and reading the current
 * user through the UserInfoHelp singleton. Each go method builds its intent with the target
 * activity's createIntent factory, sets FLAG_ACTIVITY_CLEAR_TOP, and starts it from the caller's
 * context. setUserInfo and getUserInfo pass straight through to the singleton, so whatever model
 * was last stored is the one that goUserInfoEditActivity hands to the edit screen.
 */
package com.dalvevio.liveguo.module;

import android.content.Context;
import android.content.Intent;

import com.dalvevio.bean.UserInfoModel;
import com.dalvevio.library.module.UserModule;
import com.dalvevio.user.UserInfoHelp;
import com.dalvevio.user.activity.ViiLiveAnchorCenterActivity;
import com.dalvevio.user.activity.ViiMeSettlementProtocoltActivity;
import com.dalvevio.user.activity.ViiMeUserInfoActivity;
import com.dalvevio.user.activity.ViiMeYouthInputPasswordActivity;
import com.dalvevio.user.activity.ViiMeYouthModeActivity;

public class UserModuleImp extends UserModule {


    @Override
    public void goExitProtection(Context context) {
        // setFlags replaces, rather than adds to, any flags the factory set on the intent, which
        // leaves FLAG_ACTIVITY_CLEAR_TOP as the only flag.
        context.startActivity(ViiMeYouthInputPasswordActivity.createIntent(context).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Override
    public void goProtection(Context context) {
        context.startActivity(ViiMeYouthModeActivity.createIntent(context).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Override
    public void setUserInfo(UserInfoModel userInfo) {
        UserInfoHelp.getInstance().setUserInfo(userInfo);
    }

    @Override
    public UserInfoModel getUserInfo() {
        return  UserInfoHelp.getInstance().getUserInfo();
    }

    @Override
    public void goProtocolActivity(Context context , String titleName,String urlName) {
        context.startActivity(ViiMeSettlementProtocoltActivity.createIntent(context,titleName,urlName).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Override
    public void goAnchorCenterActivity(Context context) {
        context.startActivity(ViiLiveAnchorCenterActivity.createIntent(context).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Override
    public void goUserInfoEditActivity(Context context) {
        // The user model is read from the singleton at call time, not cached here, so the latest
        // value passed to setUserInfo is what the edit screen receives.
        context.startActivity(ViiMeUserInfoActivity.createIntent(context,UserInfoHelp.getInstance().getUserInfo()).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
}

/*
 * User screens opened from a context, plus a setter and getter for the current UserInfoModel, all
 * implemented by the app.
 */
package com.dalvevio.library.module;

import android.content.Context;

import com.dalvevio.bean.UserInfoModel;

public abstract class UserModule {
    public abstract void goExitProtection(Context context);

    public abstract void goProtection(Context context);

    public abstract void setUserInfo(UserInfoModel userInfo);

    public abstract UserInfoModel getUserInfo();

    public abstract void goProtocolActivity(Context context, String titleName, String urlName);

    public abstract void goAnchorCenterActivity(Context context);

    public abstract void goUserInfoEditActivity(Context context);
}

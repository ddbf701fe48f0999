/*
 * Keeps the signed-in session in SP and treats a non-empty stored token as the only sign of being
 * logged in; isLogin, getLoginModel and getToken all read the same token key that the login screen
 * writes after a successful login. Logout undoes this: it deletes the session keys, clears the
 * user module's cached info, broadcasts LOGINOUT locally and tells the socket client to leave its
 * room. A privacy flag and a default sex value are stored alongside.
 */
package com.dalvevio.login;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalvevio.bean.LoginModel;
import com.dalvevio.library.module.AppMaster;
import com.dalvevio.library.module.LoginModule;
import com.dalvevio.library.module.ModuleMaster;
import com.dalvevio.library.module.UserModule;
import com.dalvevio.library.util.ConstantUtil;
import com.dalvevio.library.util.SP;
import com.dalvevio.library.util.StringUtil;
import com.dalvevio.netty.server.ViiNettyClient;
import com.dalvevio.umeng.DalvevioUmeng;

/**
 * Static accessors for the login state kept in SP under the "dalvevio_*" keys.
 */
public class DalvevioLogin {
    /**
     * Volatile so the double-checked lock in getInstance never hands another thread a partly built
     * instance.
     */
    private static volatile DalvevioLogin mInstance;

    public static DalvevioLogin getInstance() {
        if (mInstance == null) {
            synchronized (DalvevioLogin.class) {
                if (mInstance == null) {
                    mInstance = new DalvevioLogin();
                }
            }
        }
        return mInstance;
    }

    /**
     * A missing key reads as "", so both never-logged-in and logged-out states return false here.
     */
    public static boolean isLogin() {
        return !StringUtil.isEmptyOrNullStr(getToken());
    }

    public static void logout() {
        DalvevioUmeng.onEvent("dalvevio_logout");
        SP.delete("dalvevio_loginUserInfo");
        SP.delete("dalvevio_loginToken");
        SP.delete("dalvevio_userId");
        SP.delete("dalvevio_is_anchor");
        UserModule userModule = ModuleMaster.getInstance().getUserModule();
        if (userModule != null) {
            userModule.setUserInfo(null);
        }
        // A local broadcast, so only receivers in this app registered for LOGINOUT are told.
        LocalBroadcastManager.getInstance(AppMaster.getInstance().getActivity()).sendBroadcast(new
                Intent(ConstantUtil.LOGINOUT));
        ViiNettyClient.getInstance().roomOut();
    }

    /**
     * Null when no token is stored; otherwise a model that carries only the token, with no user
     * id.
     */
    public static LoginModel getLoginModel() {
        String loginToken = SP.readString("dalvevio_loginToken", "");
        if (!StringUtil.isEmptyOrNullStr(loginToken)) {
            LoginModel loginModel = new LoginModel();
            loginModel.setToken(loginToken);
            return loginModel;
        }
        return null;
    }
    public static String getToken() {
        return SP.readString("dalvevio_loginToken", "");
    }

    /**
     * 0 when no user id was ever saved.
     */
    public static long getUserId() {
        return SP.readLong("dalvevio_userId", 0l);
    }

    /**
     * Does nothing when no login module is registered.
     */
    public static void toLogin(Context context) {
        LoginModule loginModule = ModuleMaster.getInstance().getLoginModule();
        if (loginModule != null) {
            loginModule.Login(context);
        }
    }

    public static boolean isPrivacyStatus() {
        return SP.readBoolean("vii_privacy", false);
    }

    public static void setIsFirstEnter(boolean isFirstEnter) {
        // Writes the same key that isPrivacyStatus reads.
        SP.apply("vii_privacy", isFirstEnter);
    }

    public static void setGeneralSex(int sex) {
        SP.write("dalvevio_generalSex", sex);
    }

    public static int getGeneralSex() {
        // 1 when the value was never set.
        return SP.readInt("dalvevio_generalSex", 1);
    }
}

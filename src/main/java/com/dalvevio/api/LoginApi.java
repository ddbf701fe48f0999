/*
 * Wraps the login endpoints. Each method packs its arguments into a JSON body through
 * DalvevioApi.params and posts it, and the LoginModel parsed from data reaches the callback on the
 * main thread. The Context parameters are neither sent nor used.
 */
package com.dalvevio.api;

import android.content.Context;

import com.dalvevio.api.http.DalvevioApi;
import com.dalvevio.bean.LoginModel;

public class LoginApi {

    /**
     * 手机号验证码登录
     */
    public static void authLogin(Context context, String phone, String code, ApiCallBack<LoginModel> callBack) {
        DalvevioApi.getInstance().post("auth/login", DalvevioApi.params("phone", phone, "code", code), callBack);
    }

    /**
     * 第三方登录，账号未绑定手机时返回 needBind
     */
    public static void authThirdParty(Context context, int type, String accessToken, String openId, ApiCallBack<LoginModel> callBack) {
        DalvevioApi.getInstance().post("auth/thirdParty",
                DalvevioApi.params("type", type, "accessToken", accessToken, "openId", openId), callBack);
    }

    /**
     * 第三方账号绑定手机号，isBind 为 false 时跳过绑定
     */
    public static void authThirdPartyBind(Context context, boolean isBind, int source, String phone, String openId, String code, ApiCallBack<LoginModel> callBack) {
        // isBind is sent as a JSON boolean and the ints as numbers; a null phone or code is left
        // out of the body.
        DalvevioApi.getInstance().post("auth/thirdPartyBind", DalvevioApi.params("isBind", isBind, "source", source,
                "phone", phone, "openId", openId, "code", code), callBack);
    }
}

/*
 * Sends the account requests. Most post their arguments as a JSON body, while upLoadUserIcon sends
 * the file as a multipart upload and reports progress to the listener. Callbacks typed with
 * UserInfoModel get data parsed into it, and untyped ones get plain JSON values. The Context
 * parameters are unused.
 */
package com.dalvevio.api;

import android.content.Context;

import com.dalvevio.api.http.DalvevioApi;
import com.dalvevio.bean.UserInfoModel;
import com.dalvevio.library.interfaces.ProgressListener;

import java.io.File;

public class UserApi {

    /**
     * 发送短信验证码
     */
    public static void sendSmsCode(Context context, String phone, int type, ApiCallBack callBack) {
        DalvevioApi.getInstance().post("user/sendSmsCode", DalvevioApi.params("phone", phone, "type", type), callBack);
    }

    public static void getUserInfo(Context context, ApiCallBack<UserInfoModel> callBack) {
        DalvevioApi.getInstance().post("user/info", DalvevioApi.params(), callBack);
    }

    /**
     * 上传头像，data 为新头像地址
     */
    public static void upLoadUserIcon(Context context, File file, ProgressListener progressListener, ApiCallBack callBack) {
        // Progress arrives on the main thread as a value from 0 to 1, at most once per whole
        // percent.
        DalvevioApi.getInstance().upload("user/uploadIcon", file, progressListener, callBack);
    }

    public static void profile(Context context, String birthday, int cityCode, int sex, int showBirthday, ApiCallBack<UserInfoModel> callBack) {
        DalvevioApi.getInstance().post("user/profile", DalvevioApi.params("birthday", birthday, "cityCode", cityCode,
                "sex", sex, "showBirthday", showBirthday), callBack);
    }

    public static void nickName(Context context, String nickName, ApiCallBack<UserInfoModel> callBack) {
        DalvevioApi.getInstance().post("user/nickName", DalvevioApi.params("nickName", nickName), callBack);
    }
}

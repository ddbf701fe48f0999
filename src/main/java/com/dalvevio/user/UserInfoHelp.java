package com.dalvevio.user;

import com.dalvevio.bean.UserInfoModel;
import com.dalvevio.library.util.GsonUtils;
import com.dalvevio.library.util.SP;
import com.dalvevio.library.util.StringUtil;

/**
 * The logged-in user's info, kept as JSON in SP under "dalvevio_loginUserInfo".
 */
public class UserInfoHelp {
    private static final String KEY = "dalvevio_loginUserInfo";
    private static final UserInfoHelp instance = new UserInfoHelp();

    public static UserInfoHelp getInstance() {
        return instance;
    }

    /**
     * null forgets the stored user.
     */
    public void setUserInfo(UserInfoModel userInfo) {
        if (userInfo == null) {
            SP.delete(KEY);
        } else {
            SP.write(KEY, GsonUtils.toJson(userInfo));
        }
    }

    /**
     * Never null: an empty model when none is stored.
     */
    public UserInfoModel getUserInfo() {
        String json = SP.readString(KEY, "");
        UserInfoModel model = StringUtil.isEmpty(json) ? null : GsonUtils.fromJson(json, UserInfoModel.class);
        return model == null ? new UserInfoModel() : model;
    }
}

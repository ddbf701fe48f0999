/*
 * Posts follow and unfollow requests by userId, and fetches pages of follow relations parsed into
 * FollowListModel. userId is a String in the first two calls and a long in relations. Gson
 * therefore sends it as a JSON string in the first two and as a JSON number in relations.
 */
package com.dalvevio.api;

import android.content.Context;

import com.dalvevio.api.http.DalvevioApi;
import com.dalvevio.bean.FollowListModel;

public class UserFollowApi {

    public static void follow(Context context, String userId, ApiCallBack callBack) {
        DalvevioApi.getInstance().post("follow/add", DalvevioApi.params("userId", userId), callBack);
    }

    public static void followCancel(Context context, String userId, ApiCallBack callBack) {
        DalvevioApi.getInstance().post("follow/cancel", DalvevioApi.params("userId", userId), callBack);
    }

    /**
     * isFollow 为 true 时是 userId 关注的人，否则是 userId 的粉丝
     */
    public static void relations(Context context, boolean isFollow, int pageNo, int pageSize, long userId, ApiCallBack<FollowListModel> callBack) {
        DalvevioApi.getInstance().post("follow/relations", DalvevioApi.params("isFollow", isFollow, "pageNo", pageNo,
                "pageSize", pageSize, "userId", userId), callBack);
    }
}

/*
 * Requests pages of the message lists, each page chosen by pageNo and pageSize. The answer's data
 * is parsed into MessagePrivateChatModel or MessageHomeModel, depending on the callback's type.
 * The Context parameters are neither sent nor used.
 */
package com.dalvevio.api;

import android.content.Context;

import com.dalvevio.api.http.DalvevioApi;
import com.dalvevio.bean.MessageHomeModel;
import com.dalvevio.bean.MessagePrivateChatModel;

public class MessageApi {

    /**
     * 私聊会话列表
     */
    public static void getImSessionList(int type, int pageNo, int pageSize, ApiCallBack<MessagePrivateChatModel> callBack) {
        DalvevioApi.getInstance().post("im/sessionList", DalvevioApi.params("type", type, "pageNo", pageNo,
                "pageSize", pageSize), callBack);
    }

    /**
     * 系统消息会话列表
     */
    public static void getMessageList(Context context, int pageNo, int pageSize, ApiCallBack<MessageHomeModel> callBack) {
        DalvevioApi.getInstance().post("message/list", DalvevioApi.params("pageNo", pageNo, "pageSize", pageSize), callBack);
    }

    /**
     * 系统消息详情列表
     */
    public static void getMessageDetailList(Context context, int pageNo, int pageSize, String sessionId, String sessionType, ApiCallBack<MessageHomeModel> callBack) {
        // The detail list adds sessionId and sessionType to pick the session whose messages are
        // listed.
        DalvevioApi.getInstance().post("message/detailList", DalvevioApi.params("pageNo", pageNo, "pageSize", pageSize,
                "sessionId", sessionId, "sessionType", sessionType), callBack);
    }
}

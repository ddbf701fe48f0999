/*
 * Posts the voice-matching requests. Most send an empty JSON object as the body, while audioReady
 * and audioStop send the chatId. A callback declared without a type argument gets data as plain
 * JSON values (maps, lists, strings, Double numbers). getPutUp's typed callback gets a MatchPutup
 * instead.
 */
package com.dalvevio.api;

import com.dalvevio.api.http.DalvevioApi;
import com.dalvevio.bean.match.MatchPutup;

/**
 * 语音匹配
 */
public class MatchApi {

    public static void audioCancel(ApiCallBack callBack) {
        DalvevioApi.getInstance().post("match/cancel", DalvevioApi.params(), callBack);
    }

    public static void audioPutup(ApiCallBack callBack) {
        DalvevioApi.getInstance().post("match/putup", DalvevioApi.params(), callBack);
    }

    public static void getPutUp(ApiCallBack<MatchPutup> callBack) {
        DalvevioApi.getInstance().post("match/getPutUp", DalvevioApi.params(), callBack);
    }

    public static void audioMatch(ApiCallBack callBack) {
        DalvevioApi.getInstance().post("match/audioMatch", DalvevioApi.params(), callBack);
    }

    public static void audioReady(String chatId, ApiCallBack callBack) {
        DalvevioApi.getInstance().post("match/audioReady", DalvevioApi.params("chatId", chatId), callBack);
    }

    public static void audioStop(String chatId, ApiCallBack callBack) {
        DalvevioApi.getInstance().post("match/audioStop", DalvevioApi.params("chatId", chatId), callBack);
    }
}

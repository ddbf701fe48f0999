/*
 * Fetches pages of users for the meet lists. Both methods post pageNo and pageSize and parse data
 * into MeetNearbyModel; they differ only in the server path.
 */
package com.dalvevio.api;

import com.dalvevio.api.http.DalvevioApi;
import com.dalvevio.bean.MeetNearbyModel;

public class PassportApi {

    /**
     * 附近的人
     */
    public static void meetNearby(int pageNo, int pageSize, ApiCallBack<MeetNearbyModel> callBack) {
        DalvevioApi.getInstance().post("meet/nearby", DalvevioApi.params("pageNo", pageNo, "pageSize", pageSize), callBack);
    }

    /**
     * 新人
     */
    public static void meetFresh(int pageNo, int pageSize, ApiCallBack<MeetNearbyModel> callBack) {
        DalvevioApi.getInstance().post("meet/fresh", DalvevioApi.params("pageNo", pageNo, "pageSize", pageSize), callBack);
    }
}

/*
 * One recently viewed anchor, parsed by Gson from JSON keys that match the field names; there are
 * no setters, so parsing is the only way to change it.
 */
package com.dalvevio.bean;

/**
 * 最近看过的主播
 */
public class RecentPlayModel {
    private String userIcon;
    private String nickName;
    /**
     * 1 = 正在直播
     */
    private int liveStatus;
    private String viewHistoryTime;

    public String getUserIcon() {
        return userIcon;
    }

    public String getNickName() {
        return nickName;
    }

    public int getLiveStatus() {
        return liveStatus;
    }

    public String getViewHistoryTime() {
        return viewHistoryTime;
    }
}

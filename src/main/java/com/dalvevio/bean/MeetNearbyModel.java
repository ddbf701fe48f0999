/*
 * One page of users for the meet lists. Its public fields are filled by Gson by matching JSON keys
 * to field names, and absent keys leave null, 0 or false.
 */
package com.dalvevio.bean;

import java.util.List;

/**
 * 附近的人 / 新人 列表的一页
 */
public class MeetNearbyModel {
    public List<ItemsBean> items;
    public PageInfo pageInfo;

    public static class ItemsBean {
        public long userId;
        public String userIcon;
        public String nickName;
        public int isLive;
        public int isOnline;
        public String lastActive;
        public boolean verified;
        public String location;
        public int age;
        public String constellation;
        public String dist;
        public List<String> userTags;
    }
}

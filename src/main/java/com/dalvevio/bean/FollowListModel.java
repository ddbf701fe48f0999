/*
 * Holds one page of the follow relations answer. Gson fills the private fields by matching JSON
 * keys to field names, and keys without a field are ignored. ItemsBean is one user row, and
 * PageInfoBean reuses PageInfo's totalPage.
 */
package com.dalvevio.bean;

import java.util.List;

/**
 * 关注 / 粉丝 列表的一页
 */
public class FollowListModel {
    /**
     * Null when the answer had no items key; Gson does not replace it with an empty list.
     */
    private List<ItemsBean> items;
    private PageInfoBean pageInfo;

    public List<ItemsBean> getItems() {
        return items;
    }

    public PageInfoBean getPageInfo() {
        return pageInfo;
    }

    public static class PageInfoBean extends PageInfo {
    }

    public static class ItemsBean {
        private long userId;
        private String userIcon;
        private String nickName;
        private int followSize;
        /**
         * 1 = 相互关注
         */
        private int isFriend;
        private int isLive;

        public long getUserId() {
            return userId;
        }

        public String getUserIcon() {
            return userIcon;
        }

        public String getNickName() {
            return nickName;
        }

        public int getFollowSize() {
            return followSize;
        }

        public int getIsFriend() {
            return isFriend;
        }

        public int getIsLive() {
            return isLive;
        }
    }
}

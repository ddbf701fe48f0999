/*
 * One page of private chat sessions. Gson fills the public fields by JSON key, and pageInfo gives
 * totalPage for paging.
 */
package com.dalvevio.bean;

import java.util.List;

/**
 * 私聊会话列表的一页
 */
public class MessagePrivateChatModel {
    public List<ItemsBean> items;
    public PageInfo pageInfo;

    public static class ItemsBean {
        public int groupId;
        public int toUserId;
        public String icon;
        public String title;
        public String content;
        public String time;
    }
}

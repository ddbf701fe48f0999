/*
 * Holds one page of system messages, filled by Gson from the answer's data. ItemsBean is
 * Parcelable, so a single message can be handed on. Its parcel constructor must read the fields in
 * the order and types that writeToParcel writes them.
 */
package com.dalvevio.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Map;

/**
 * 系统消息（会话或详情）列表的一页
 */
public class MessageHomeModel {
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

    public static class ItemsBean implements Parcelable {
        private int actionType;
        /**
         * Parsed by Gson, so numbers are Double.
         */
        private Map<String, Object> actionParams;
        private String icon;
        private String nickName;
        private String content;
        private String time;

        public ItemsBean() {
        }

        /**
         * Covers the unchecked assignment of readHashMap's raw HashMap to the typed field.
         */
        @SuppressWarnings("unchecked")
        protected ItemsBean(Parcel in) {
            actionType = in.readInt();
            // Restores the map written by writeMap. Nested Gson maps come back as HashMap and
            // numbers stay Double. A null map is written as length -1 and read back as null.
            actionParams = in.readHashMap(ItemsBean.class.getClassLoader());
            icon = in.readString();
            nickName = in.readString();
            content = in.readString();
            time = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(actionType);
            // writeMap throws at runtime if a value is of a type the parcel cannot write; Gson's
            // parsed values (maps, lists, strings, Double, Boolean) are all writable.
            dest.writeMap(actionParams);
            dest.writeString(icon);
            dest.writeString(nickName);
            dest.writeString(content);
            dest.writeString(time);
        }

        public static final Creator<ItemsBean> CREATOR = new Creator<ItemsBean>() {
            @Override
            public ItemsBean createFromParcel(Parcel in) {
                return new ItemsBean(in);
            }

            @Override
            public ItemsBean[] newArray(int size) {
                return new ItemsBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        public int getActionType() {
            return actionType;
        }

        public Map<String, Object> getActionParams() {
            return actionParams;
        }

        public String getIcon() {
            return icon;
        }

        public String getNickName() {
            return nickName;
        }

        public String getContent() {
            return content;
        }

        public String getTime() {
            return time;
        }
    }
}

/*
 * A private chat message pushed by the server as a "chat" frame. Gson fills it from the frame's
 * data by field name, and it is then parcelled into the "CMD_ACTION_CHAT" broadcast.
 */
package com.dalvevio.netty.client.bean;

import android.os.Parcel;

/**
 * 私聊消息
 */
public class ChatMessage extends BaseMessage {
    public long groupId;
    public long fromUserId;
    public long toUserId;
    public String content;
    public String time;

    public ChatMessage() {
    }

    /**
     * Three longs and then two strings, matching the order in writeToParcel. A mismatch would
     * misread every later field.
     */
    protected ChatMessage(Parcel in) {
        groupId = in.readLong();
        fromUserId = in.readLong();
        toUserId = in.readLong();
        content = in.readString();
        time = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(groupId);
        dest.writeLong(fromUserId);
        dest.writeLong(toUserId);
        dest.writeString(content);
        dest.writeString(time);
    }

    public static final Creator<ChatMessage> CREATOR = new Creator<ChatMessage>() {
        @Override
        public ChatMessage createFromParcel(Parcel in) {
            return new ChatMessage(in);
        }

        @Override
        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };
}

/*
 * Holds what a screen needs to enter a matched voice call: the room and stream ids, the SDK app id
 * and user signature, and the other user. ViiNettyClient fills it from a "push" frame of type
 * "audioMatchSuccess" by matching JSON keys to field names. It is then sent as a Parcelable in a
 * local broadcast.
 */
package com.dalvevio.netty.client.bean;

import android.os.Parcel;

import com.dalvevio.bean.UserInfoModel;

/**
 * 语音匹配成功：通话房间与对方用户
 */
public class AudioMatchSuccessMessage extends BaseMessage {
    public String chatId;
    public String sdkAppId;
    public String userSig;
    /**
     * numeric string
     */
    public String tencentChatRoomId;
    public String trtcStreamId;
    public UserInfoModel otherUser;

    public AudioMatchSuccessMessage() {
    }

    /**
     * The five strings and then the user are read in exactly the order writeToParcel writes them.
     * Reordering either side shifts every field after the change.
     */
    protected AudioMatchSuccessMessage(Parcel in) {
        chatId = in.readString();
        sdkAppId = in.readString();
        userSig = in.readString();
        tencentChatRoomId = in.readString();
        trtcStreamId = in.readString();
        // Passes UserInfoModel's class loader so the nested Parcelable can be rebuilt. A null
        // otherUser comes back as null.
        otherUser = in.readParcelable(UserInfoModel.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(chatId);
        dest.writeString(sdkAppId);
        dest.writeString(userSig);
        dest.writeString(tencentChatRoomId);
        dest.writeString(trtcStreamId);
        dest.writeParcelable(otherUser, flags);
    }

    public static final Creator<AudioMatchSuccessMessage> CREATOR = new Creator<AudioMatchSuccessMessage>() {
        @Override
        public AudioMatchSuccessMessage createFromParcel(Parcel in) {
            return new AudioMatchSuccessMessage(in);
        }

        @Override
        public AudioMatchSuccessMessage[] newArray(int size) {
            return new AudioMatchSuccessMessage[size];
        }
    };
}

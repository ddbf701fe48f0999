/*
 * Carries the chat id of a voice call that has ended. ViiNettyClient builds it from a "push" frame
 * of type "audioMatchStop", and it reaches screens as a Parcelable inside a local broadcast
 * Intent.
 */
package com.dalvevio.netty.client.bean;

import android.os.Parcel;

/**
 * 语音通话结束
 */
public class AudioMatchStopMessage extends BaseMessage {
    public String chatId;

    public AudioMatchStopMessage() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them.
     */
    protected AudioMatchStopMessage(Parcel in) {
        chatId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(chatId);
    }

    public static final Creator<AudioMatchStopMessage> CREATOR = new Creator<AudioMatchStopMessage>() {
        @Override
        public AudioMatchStopMessage createFromParcel(Parcel in) {
            return new AudioMatchStopMessage(in);
        }

        @Override
        public AudioMatchStopMessage[] newArray(int size) {
            return new AudioMatchStopMessage[size];
        }
    };
}

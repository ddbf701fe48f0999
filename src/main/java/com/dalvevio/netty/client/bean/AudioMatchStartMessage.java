/*
 * Carries the chat id of a voice call that has started. ViiNettyClient builds it from a "push"
 * frame of type "audioMatchStart", and it reaches screens as a Parcelable inside a local broadcast
 * Intent.
 */
package com.dalvevio.netty.client.bean;

import android.os.Parcel;

/**
 * 语音通话开始
 */
public class AudioMatchStartMessage extends BaseMessage {
    public String chatId;

    public AudioMatchStartMessage() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them.
     */
    protected AudioMatchStartMessage(Parcel in) {
        chatId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(chatId);
    }

    public static final Creator<AudioMatchStartMessage> CREATOR = new Creator<AudioMatchStartMessage>() {
        @Override
        public AudioMatchStartMessage createFromParcel(Parcel in) {
            return new AudioMatchStartMessage(in);
        }

        @Override
        public AudioMatchStartMessage[] newArray(int size) {
            return new AudioMatchStartMessage[size];
        }
    };
}

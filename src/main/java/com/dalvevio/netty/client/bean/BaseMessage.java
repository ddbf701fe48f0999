package com.dalvevio.netty.client.bean;

import android.os.Parcelable;

/**
 * A message pushed by the IM server, broadcast in the extra "CMD_DATA".
 */
public abstract class BaseMessage implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }
}

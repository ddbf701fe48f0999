/*
 * Holds the login answer. Gson fills the private fields by name from data, and the Parcelable code
 * lets the object travel between screens. The parcel constructor must read the fields in exactly
 * the order and types that writeToParcel writes them; a mismatch shifts every later value.
 */
package com.dalvevio.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 登录结果
 */
public class LoginModel implements Parcelable {
    private String token;
    private long userId;
    /**
     * 1 = the profile still has to be filled in
     */
    private int isFillUserInfo;
    /**
     * Tells that a third-party login still needs a phone bound; openId is then kept for the bind
     * request.
     */
    private boolean needBind;
    private String openId;

    public LoginModel() {
    }

    protected LoginModel(Parcel in) {
        token = in.readString();
        userId = in.readLong();
        isFillUserInfo = in.readInt();
        // Booleans travel as one byte, 1 for true and 0 for false, to match writeToParcel.
        needBind = in.readByte() != 0;
        openId = in.readString();
    }

    public static final Creator<LoginModel> CREATOR = new Creator<LoginModel>() {
        @Override
        public LoginModel createFromParcel(Parcel in) {
            return new LoginModel(in);
        }

        @Override
        public LoginModel[] newArray(int size) {
            return new LoginModel[size];
        }
    };

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * Only fastjson reads this annotation; Gson fills and reads the field isFillUserInfo directly.
     */
    @JSONField(name = "isFillUserInfo")
    public int isFillUserInfo() {
        return isFillUserInfo;
    }

    public boolean isNeedBind() {
        return needBind;
    }

    public String getOpenId() {
        return openId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        dest.writeLong(userId);
        dest.writeInt(isFillUserInfo);
        dest.writeByte((byte) (needBind ? 1 : 0));
        dest.writeString(openId);
    }
}

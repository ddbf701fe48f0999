/*
 * Holds the user profile that the user/info, user/profile and user/nickName calls parse from data.
 * Gson fills the private fields by name, and Parcelable lets the profile be passed between
 * screens. The parcel constructor and writeToParcel must list the fields in the same order and
 * with the same types, since a mismatch shifts every later value. Only nickName and userIcon have
 * setters, so the other fields change only through parsing or unparceling.
 */
package com.dalvevio.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户资料
 */
public class UserInfoModel implements Parcelable {
    private long userId;
    private String nickName;
    private String userIcon;
    /**
     * sex, showBirthday and cityCode are the same int fields that UserApi.profile posts.
     */
    private int sex;
    /**
     * yyyy-MM-dd
     */
    private String birthday;
    private String constellation;
    private String maskPhone;
    private boolean verified;
    private int showBirthday;
    private int cityCode;
    /**
     * 省|市|区
     */
    private String regionFullName;
    /**
     * Counts default to 0 when the answer leaves the key out.
     */
    private int followMeNum;
    private int myFollowNum;
    private int reads;
    private int liveInMyFollow;
    private int completeRate;

    public UserInfoModel() {
    }

    /**
     * Reads userId as a long, then nickName, userIcon, sex, birthday, constellation and maskPhone,
     * then verified as a byte, then the remaining ints with regionFullName between cityCode and
     * followMeNum. A new field must go into the same place in both methods.
     */
    protected UserInfoModel(Parcel in) {
        userId = in.readLong();
        nickName = in.readString();
        userIcon = in.readString();
        sex = in.readInt();
        birthday = in.readString();
        constellation = in.readString();
        maskPhone = in.readString();
        // verified travels as one byte, 1 for true and 0 for false.
        verified = in.readByte() != 0;
        showBirthday = in.readInt();
        cityCode = in.readInt();
        regionFullName = in.readString();
        followMeNum = in.readInt();
        myFollowNum = in.readInt();
        reads = in.readInt();
        liveInMyFollow = in.readInt();
        completeRate = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeString(nickName);
        dest.writeString(userIcon);
        dest.writeInt(sex);
        dest.writeString(birthday);
        dest.writeString(constellation);
        dest.writeString(maskPhone);
        dest.writeByte((byte) (verified ? 1 : 0));
        dest.writeInt(showBirthday);
        dest.writeInt(cityCode);
        dest.writeString(regionFullName);
        dest.writeInt(followMeNum);
        dest.writeInt(myFollowNum);
        dest.writeInt(reads);
        dest.writeInt(liveInMyFollow);
        dest.writeInt(completeRate);
    }

    /**
     * CREATOR is the static field the Parcel framework looks up by name to rebuild the object;
     * newArray serves typed arrays of it.
     */
    public static final Creator<UserInfoModel> CREATOR = new Creator<UserInfoModel>() {
        @Override
        public UserInfoModel createFromParcel(Parcel in) {
            return new UserInfoModel(in);
        }

        @Override
        public UserInfoModel[] newArray(int size) {
            return new UserInfoModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    public long getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * nickName and userIcon are the only fields that can change after parsing.
     */
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public int getSex() {
        return sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getConstellation() {
        return constellation;
    }

    public String getMaskPhone() {
        return maskPhone;
    }

    public boolean isVerified() {
        return verified;
    }

    public int getShowBirthday() {
        return showBirthday;
    }

    public int getCityCode() {
        return cityCode;
    }

    public String getRegionFullName() {
        return regionFullName;
    }

    public int getFollowMeNum() {
        return followMeNum;
    }

    public int getMyFollowNum() {
        return myFollowNum;
    }

    public int getReads() {
        return reads;
    }

    public int getLiveInMyFollow() {
        return liveInMyFollow;
    }

    public int getCompleteRate() {
        return completeRate;
    }
}

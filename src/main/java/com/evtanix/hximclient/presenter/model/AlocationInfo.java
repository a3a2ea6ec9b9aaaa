/*
 * Holds the allocation details that requestAllocationUser parses from the server's JSON reply and
 * hands to its view. It implements both Parcelable and Serializable, so it can go into a Bundle
 * either way. Most fields are strings. The exceptions are zanNum, an int, and starNum, a float,
 * and the Parcel code writes and reads these with the matching typed calls.
 */
package com.evtanix.hximclient.presenter.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class AlocationInfo implements Parcelable, Serializable {
    /**
     * The Parcel is read strictly in the order writeToParcel writes it. A field added, removed or
     * moved in only one of the two places shifts every later value, and a typed read can then land
     * on the wrong kind of data.
     */
    protected AlocationInfo(Parcel in) {
        userId = in.readString();
        type = in.readString();
        name = in.readString();
        avatar = in.readString();
        greeting = in.readString();
        desc = in.readString();
        workZhiWei = in.readString();
        // The int must be read with readInt, in the same slot writeInt uses.
        zanNum = in.readInt();
        workTime = in.readString();
        zhengShuTypes = in.readString();
        introduction = in.readString();
        // The float is likewise read in its own slot, and that slot sits between introduction and
        // showName.
        starNum = in.readFloat();
        showName = in.readString();
        customerNikeName = in.readString();
    }

    /**
     * Static factory the Parcelable contract looks up by name to rebuild instances and arrays.
     */
    public static final Creator<AlocationInfo> CREATOR = new Creator<AlocationInfo>() {
        @Override
        public AlocationInfo createFromParcel(Parcel in) {
            return new AlocationInfo(in);
        }

        @Override
        public AlocationInfo[] newArray(int size) {
            return new AlocationInfo[size];
        }
    };

    /**
     * Returns 0 because the object carries only strings and numbers, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order defines the layout the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(type);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeString(greeting);
        dest.writeString(desc);
        dest.writeString(workZhiWei);
        dest.writeInt(zanNum);
        dest.writeString(workTime);
        dest.writeString(zhengShuTypes);
        dest.writeString(introduction);
        dest.writeFloat(starNum);
        dest.writeString(showName);
        dest.writeString(customerNikeName);
    }


    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getGreeting() {
        return greeting;
    }

    public void setGreeting(String greeting) {
        this.greeting = greeting;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getWorkZhiWei() {
        return workZhiWei;
    }

    public void setWorkZhiWei(String workZhiWei) {
        this.workZhiWei = workZhiWei;
    }

    public int getZanNum() {
        return zanNum;
    }

    public void setZanNum(int zanNum) {
        this.zanNum = zanNum;
    }

    public String getWorkTime() {
        return workTime;
    }

    public void setWorkTime(String workTime) {
        this.workTime = workTime;
    }

    public String getZhengShuTypes() {
        return zhengShuTypes;
    }

    public void setZhengShuTypes(String zhengShuTypes) {
        this.zhengShuTypes = zhengShuTypes;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public float getStarNum() {
        return starNum;
    }

    public void setStarNum(float starNum) {
        this.starNum = starNum;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getCustomerNikeName() {
        return customerNikeName;
    }

    public void setCustomerNikeName(String customerNikeName) {
        this.customerNikeName = customerNikeName;
    }

    /**
     * None of the fields are transient, so Java serialization writes all fourteen.
     */
    private String userId;

    private String type;
    private String name;
    private String avatar;
    private String greeting;
    private String desc;
    private String workZhiWei;
    /**
     * zanNum is 0 until it is set or read from a Parcel.
     */
    private int zanNum;
    private String workTime;
    private String zhengShuTypes;
    private String introduction;
    /**
     * starNum is 0.0 until it is set or read from a Parcel.
     */
    private float starNum;
    private String showName;
    private String customerNikeName;

    /**
     * Sets only the first six fields. The rest stay null, or 0 for the two numbers, until their
     * setters are called.
     */
    public AlocationInfo(String userId, String type, String name, String avatar, String greeting, String desc) {
        this.userId = userId;
        this.type = type;
        this.name = name;
        this.avatar = avatar;
        this.greeting = greeting;
        this.desc = desc;
    }

    /**
     * Lists every field, so the text changes whenever a field is added.
     */
    @Override
    public String toString() {
        return "AlocationInfo{" +
                "userId='" + userId + '\'' +
                ", type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", avatar='" + avatar + '\'' +
                ", greeting='" + greeting + '\'' +
                ", desc='" + desc + '\'' +
                ", workZhiWei='" + workZhiWei + '\'' +
                ", zanNum=" + zanNum +
                ", workTime='" + workTime + '\'' +
                ", zhengShuTypes='" + zhengShuTypes + '\'' +
                ", introduction='" + introduction + '\'' +
                ", starNum=" + starNum +
                ", showName='" + showName + '\'' +
                ", customerNikeName='" + customerNikeName + '\'' +
                '}';
    }
}

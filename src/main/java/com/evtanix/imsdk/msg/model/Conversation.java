/*
 * Holds one conversation's state as a plain mutable bean: user, channel and receiver ids, receiver
 * display details, draft, extras, the top and unremind flags, unread count, last time and status.
 * It crosses process boundaries as a Parcelable: writeToParcel flattens it, and CREATOR rebuilds
 * it through the protected Parcel constructor. It can also go through Java serialization. Getters
 * and setters use short names instead of the field names, such as getUid for userId and getRdevice
 * for receiverDevice.
 */
package com.evtanix.imsdk.msg.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Conversation implements Parcelable, Serializable {

    /**
     * String fields default to an empty string, so toString and writeToParcel see empty values for
     * any field never set. A setter given null stores null, and the Parcel writes and reads it
     * back as null.
     */
    private long conversationId = 0L;        // id
    private String userId = "";              // user id
    private String channelId = "";
    private String receiverId = "";          // message receiver id
    private String receiverType = "";        // message receiver type
    private String receiverName = "";        // receiver name
    private String receiverAvatar = "";      // receiver avatar
    private String receiverDevice = "";      // receiver device
    private String draft = "";               // draft
    private String extras = "";              // extras data
    private boolean top = false;             // top
    private boolean unremind = false;        // un-remind
    private int unreadCount = 0;             // un-read count
    private long lastTime = 0L;
    /**
     * status starts at 1 here, while Message's status starts at 0.
     */
    private int status = 1;

    /**
     * Leaves every field at the defaults above; callers fill the object through the setters.
     */
    public Conversation(){

    }

    @Override
    public String toString() {
        // Labels each value with the short getter-style key (uid, cid, rid, ...) rather than the
        // field name, so log output matches the accessor names.
        return "Conversation{" +
                "id=" + conversationId +
                ", uid='" + userId + '\'' +
                ", cid='" + channelId + '\'' +
                ", rid='" + receiverId + '\'' +
                ", rtype='" + receiverType + '\'' +
                ", rname='" + receiverName + '\'' +
                ", ravatar='" + receiverAvatar + '\'' +
                ", rdevice='" + receiverDevice + '\'' +
                ", draft='" + draft + '\'' +
                ", extras='" + extras + '\'' +
                ", top=" + top +
                ", unremind=" + unremind +
                ", unread=" + unreadCount +
                ", lasttime=" + lastTime +
                ", status=" + status +
                '}';
    }

    public void setId(long conversationId) {
        this.conversationId = conversationId;
    }

    public String getUid() {
        return userId;
    }

    public void setUid(String userId) {
        this.userId = userId;
    }

    public String getCid() {
        return channelId;
    }

    public void setCid(String channelId) {
        this.channelId = channelId;
    }

    public String getRid() {
        return receiverId;
    }

    public void setRid(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getRtype() {
        return receiverType;
    }

    public void setRtype(String receiverType) {
        this.receiverType = receiverType;
    }

    public String getRname() {
        return receiverName;
    }

    public void setRname(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getRavatar() {
        return receiverAvatar;
    }

    public void setRavatar(String receiverAvatar) {
        this.receiverAvatar = receiverAvatar;
    }

    public String getRdevice() {
        return receiverDevice;
    }

    public void setRdevice(String receiverDevice) {
        this.receiverDevice = receiverDevice;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public boolean isUnremind() {
        return unremind;
    }

    public void setUnremind(boolean unremind) {
        this.unremind = unremind;
    }

    public int getUnread() {
        return unreadCount;
    }

    public void setUnread(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public long getLasttime() {
        return lastTime;
    }

    public void setLasttime(long lastTime) {
        this.lastTime = lastTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed order that the Parcel constructor reads back one to one.
     * Adding, removing or reordering a field here without the same change there shifts every later
     * read. Each boolean is one byte, 1 for true and 0 for false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.conversationId);
        dest.writeString(this.userId);
        dest.writeString(this.channelId);
        dest.writeString(this.receiverId);
        dest.writeString(this.receiverType);
        dest.writeString(this.receiverName);
        dest.writeString(this.receiverAvatar);
        dest.writeString(this.receiverDevice);
        dest.writeString(this.draft);
        dest.writeString(this.extras);
        dest.writeByte(this.top ? (byte) 1 : (byte) 0);
        dest.writeByte(this.unremind ? (byte) 1 : (byte) 0);
        dest.writeInt(this.unreadCount);
        dest.writeLong(this.lastTime);
        dest.writeInt(this.status);
    }

    /**
     * Reads in exactly the order writeToParcel wrote; any nonzero byte counts as true, so 1 gives
     * true and 0 gives false.
     */
    protected Conversation(Parcel in) {
        this.conversationId = in.readLong();
        this.userId = in.readString();
        this.channelId = in.readString();
        this.receiverId = in.readString();
        this.receiverType = in.readString();
        this.receiverName = in.readString();
        this.receiverAvatar = in.readString();
        this.receiverDevice = in.readString();
        this.draft = in.readString();
        this.extras = in.readString();
        this.top = in.readByte() != 0;
        this.unremind = in.readByte() != 0;
        this.unreadCount = in.readInt();
        this.lastTime = in.readLong();
        this.status = in.readInt();
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild Conversation objects
     * from a Parcel; newArray returns an array of the given size filled with nulls.
     */
    public static final Creator<Conversation> CREATOR = new Creator<Conversation>() {
        @Override
        public Conversation createFromParcel(Parcel source) {
            return new Conversation(source);
        }

        @Override
        public Conversation[] newArray(int size) {
            return new Conversation[size];
        }
    };
}

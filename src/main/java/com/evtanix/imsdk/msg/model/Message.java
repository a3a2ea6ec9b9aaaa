/*
 * Models one chat message as a mutable bean with an optional nested Body that carries content and
 * ext strings. Both Message and Body implement Parcelable and Serializable, so a message can
 * travel inside an Intent extra or be serialized whole together with its body. writeToParcel and
 * the protected Parcel constructor mirror each other field for field. Body is written as a nested
 * Parcelable between receiveTime and chatIndex and is read back with its own CREATOR.
 */
package com.evtanix.imsdk.msg.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Message implements Parcelable, Serializable {

    /**
     * Strings start empty and body starts null. Until setBody is called, toString prints body=null
     * and writeToParcel writes a null parcelable.
     */
    private long recordId = 0L;                 // record id
    private String userId = "";                 // user id
    private String messageId = "";              // message id
    private String messageType = "";            // message type
    private String senderId = "";               // sender id
    private String senderName = "";             // sender name
    private long sendTime = 0L;                 // send time
    private String receiverId = "";             // receiver id
    private String receiverType = "";           // receiver type
    private long receiveTime = 0L;              // receive time
    private Body body = null;                   // body
    private String chatIndex = "";              // chat index
    /**
     * A new message counts as unread and not received until a setter changes it.
     */
    private boolean unread = true;                     // unread
    private boolean received = false;                 // is received
    private int status = 0;                     // status

    /**
     * Leaves all fields at their defaults, including a null body.
     */
    public Message(){

    }

    @Override
    public String toString() {
        // The body is appended through Body.toString, so its content and ext appear nested inside
        // this output; a null body prints as "null".
        return "Message{" +
                "id=" + recordId +
                ", uid='" + userId + '\'' +
                ", mid='" + messageId + '\'' +
                ", mtype='" + messageType + '\'' +
                ", sid='" + senderId + '\'' +
                ", sname='" + senderName + '\'' +
                ", stime=" + sendTime +
                ", rid='" + receiverId + '\'' +
                ", rtype='" + receiverType + '\'' +
                ", rtime=" + receiveTime +
                ", body=" + body +
                ", cindex='" + chatIndex + '\'' +
                ", unread=" + unread +
                ", received=" + received +
                ", status=" + status +
                '}';
    }

    public void setId(long recordId) {
        this.recordId = recordId;
    }

    public String getUid() {
        return userId;
    }

    public void setUid(String userId) {
        this.userId = userId;
    }

    public String getMid() {
        return messageId;
    }

    public void setMid(String messageId) {
        this.messageId = messageId;
    }

    public String getMtype() {
        return messageType;
    }

    public void setMtype(String messageType) {
        this.messageType = messageType;
    }

    public String getSid() {
        return senderId;
    }

    public void setSid(String senderId) {
        this.senderId = senderId;
    }

    public String getSname() {
        return senderName;
    }

    public void setSname(String senderName) {
        this.senderName = senderName;
    }

    public long getStime() {
        return sendTime;
    }

    public void setStime(long sendTime) {
        this.sendTime = sendTime;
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

    public long getRtime() {
        return receiveTime;
    }

    public void setRtime(long receiveTime) {
        this.receiveTime = receiveTime;
    }

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public String getCindex() {
        return chatIndex;
    }

    public void setCindex(String chatIndex) {
        this.chatIndex = chatIndex;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public boolean isReceived() {
        return received;
    }

    public void setReceived(boolean received) {
        this.received = received;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns 0 because neither this object nor Body holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the Parcel constructor exactly. writeParcelable records the
     * Body class name before Body's own fields, and a null body is written as a null marker. The
     * same flags are passed down to Body.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.recordId);
        dest.writeString(this.userId);
        dest.writeString(this.messageId);
        dest.writeString(this.messageType);
        dest.writeString(this.senderId);
        dest.writeString(this.senderName);
        dest.writeLong(this.sendTime);
        dest.writeString(this.receiverId);
        dest.writeString(this.receiverType);
        dest.writeLong(this.receiveTime);
        dest.writeParcelable(this.body, flags);
        dest.writeString(this.chatIndex);
        dest.writeByte(this.unread ? (byte) 1 : (byte) 0);
        dest.writeByte(this.received ? (byte) 1 : (byte) 0);
        dest.writeInt(this.status);
    }

    /**
     * Reads in the same order writeToParcel wrote. Body's class loader is passed so readParcelable
     * can load the class named in the parcel and use its CREATOR; a null marker comes back as a
     * null body. Any nonzero byte reads as true.
     */
    protected Message(Parcel in) {
        this.recordId = in.readLong();
        this.userId = in.readString();
        this.messageId = in.readString();
        this.messageType = in.readString();
        this.senderId = in.readString();
        this.senderName = in.readString();
        this.sendTime = in.readLong();
        this.receiverId = in.readString();
        this.receiverType = in.readString();
        this.receiveTime = in.readLong();
        this.body = in.readParcelable(Body.class.getClassLoader());
        this.chatIndex = in.readString();
        this.unread = in.readByte() != 0;
        this.received = in.readByte() != 0;
        this.status = in.readInt();
    }

    /**
     * Android finds this field by name to rebuild Message objects and arrays from a Parcel.
     */
    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {
            return new Message(source);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    /**
     * The payload of a message: a content string and an ext string, both empty by default. A
     * Message holds at most one Body and parcels it as a nested Parcelable.
     */
    public static class Body implements Parcelable, Serializable {

        private String content = "";
        private String ext = "";

        public Body(){

        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getExt() {
            return ext;
        }

        public void setExt(String ext) {
            this.ext = ext;
        }

        public String toString() {
            return "Body{" +
                    "content='" + content + '\'' +
                    ", ext='" + ext + '\'' +
                    '}';
        }

        public int describeContents() {
            return 0;
        }

        /**
         * Writes content then ext; the Parcel constructor below reads them in the same order.
         */
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.content);
            dest.writeString(this.ext);
        }

        protected Body(Parcel in) {
            this.content = in.readString();
            this.ext = in.readString();
        }

        /**
         * Used by Message's Parcel constructor, through readParcelable, to rebuild the nested
         * body.
         */
        public static final Creator<Body> CREATOR = new Creator<Body>() {
            @Override
            public Body createFromParcel(Parcel source) {
                return new Body(source);
            }

            @Override
            public Body[] newArray(int size) {
                return new Body[size];
            }
        };
    }

}

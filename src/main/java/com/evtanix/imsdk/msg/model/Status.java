/*
 * Carries a connection status code and an optional Throwable giving its cause, and is sent to
 * receivers as a Parcelable inside an Intent. Only the code is written to a Parcel, so a Status
 * rebuilt from a Parcel has a null throwable.
 */
package com.evtanix.imsdk.msg.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Status implements Parcelable, Serializable {

    private int code = -1;
    private Throwable throwable = null;

    public Status(int code, Throwable throwable) {
        this.code = code;
        this.throwable = throwable;
    }

    public int getCode() {
        return code;
    }

    /** The connection dropped without being closed on purpose (30003, HXIMConnection's DISCONNECTED). */
    public boolean isDisconnected() {
        return code == 30003;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
    }

    /**
     * Only code is read back; throwable stays at its null initializer because writeToParcel never
     * writes it.
     */
    protected Status(Parcel in) {
        this.code = in.readInt();
    }

    public static final Creator<Status> CREATOR = new Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel source) {
            return new Status(source);
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };

    @Override
    public String toString() {
        return "Status{" +
                "code=" + code +
                ", throwable=" + throwable +
                '}';
    }
}

package com.zenvivo.android.b2c.hxpatch.data;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped envelope of the patch config server's answer: {"code", "msg", "data"}.
 */
public class BaseResponse<T> {
    @SerializedName("code")
    private int code;
    @SerializedName("msg")
    private String msg;
    @SerializedName("data")
    private T data;

    public T getData() {
        return data;
    }
}

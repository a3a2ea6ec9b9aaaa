package com.zenvivo.android.b2c.hxpatch.data;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped patch config of the config server (the data of BaseResponse), also stored as
 * currentPatchInfo.json in the patch directory; each JSON key equals its field name.
 * type 0 with subType "2" marks a patch; channel and phoneType are comma lists, empty for all.
 */
public class PatchConfig {
    @SerializedName("id")
    private String id;
    @SerializedName("type")
    private int type;
    @SerializedName("subType")
    private String subType;
    @SerializedName("url")
    private String url;
    @SerializedName("fileMd5")
    private String fileMd5;
    @SerializedName("softVer")
    private String softVer;
    @SerializedName("innerver")
    private String innerver;
    @SerializedName("pName")
    private String pName;
    @SerializedName("channel")
    private String channel;
    @SerializedName("phoneType")
    private String phoneType;
    @SerializedName("flag")
    private String flag;

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getSubType() {
        return subType;
    }

    public String getUrl() {
        return url;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public String getSoftVer() {
        return softVer;
    }

    public String getInnerver() {
        return innerver;
    }

    public String getpName() {
        return pName;
    }

    public String getChannel() {
        return channel;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public String getFlag() {
        return flag;
    }
}

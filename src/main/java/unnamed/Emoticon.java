/*
 * Describes one emoticon, either as a bundled resource id or as a downloadable image with a text
 * description. Gson maps the fields by the given keys, and equals and hashCode both cover all four
 * fields, so the two stay consistent.
 */
package unnamed;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class Emoticon {

    //是否是资源文件
    @SerializedName("isDefault")
    private boolean isDefault;
    //模型对应的资源文件
    @SerializedName("resId")
    private int resId;
    //emoji文字描述
    @SerializedName("emojiDesc")
    private String emojiDesc;
    //emoji下载路径
    @SerializedName("emojiUrl")
    private String emojiUrl;

    public Emoticon() {

    }

    /**
     * Always marks the entry as non-default and leaves resId at 0; the description comes from
     * value and the url from src.
     */
    public Emoticon(EmoticonSource source){
        this.isDefault = false;
        this.emojiDesc = source.value;
        this.emojiUrl = source.src;
    }
    public boolean isDefault() {
        return isDefault;
    }

    public int getResId() {
        return resId;
    }

    public String getEmojiDesc() {
        return emojiDesc;
    }

    public String getEmojiUrl() {
        return emojiUrl;
    }

    /**
     * Returns the same value as getEmojiDesc.
     */
    public String getDescription() {
        return emojiDesc;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof Emoticon) {
            Emoticon other = (Emoticon) o;
            // TextUtils.equals treats two null strings as equal, which matches hashCode mapping a
            // null string to 0.
            return (other.resId == this.resId && other.isDefault == this.isDefault
                    && TextUtils.equals(other.emojiDesc, this.emojiDesc)
                    && TextUtils.equals(other.emojiUrl, this.emojiUrl));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the usual 17/31 combination over the same fields equals compares, so equal
        // emoticons always hash alike.
        int result = 17;
        result = 31 * result + (isDefault ? 1 : 0);
        result = 31 * result + resId;
        result = 31 * result + (emojiDesc == null ? 0 : emojiDesc.hashCode());
        result = 31 * result + (emojiUrl == null ? 0 : emojiUrl.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "Emoticon{"
                + "isDefault=" + isDefault
                + ", resId=" + resId
                + ", emojiDesc='" + (emojiDesc == null ? "null" : emojiDesc) + '\''
                + ", emojiUrl='" + (emojiUrl == null ? "null" : emojiUrl) + '\''
                + '}';
    }
}

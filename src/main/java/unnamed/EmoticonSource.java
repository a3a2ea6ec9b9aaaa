/*
 * Gson-mapped pair of a text value and an image src, from which Emoticon builds a non-default
 * entry.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class EmoticonSource {

    @SerializedName("value")
    String value;

    @SerializedName("src")
    String src;

    public EmoticonSource(String value, String src) {
        this.value = value;
        this.src = src;
    }

}

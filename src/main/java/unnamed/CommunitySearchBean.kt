/*
 * Holds one search suggestion that Gson parses from the keys code, name, img and countid. The
 * getters turn a null code, name or img into an empty string, and isValid needs both code and name
 * to be non-empty.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class CommunitySearchBean(
    @SerializedName("code")
    private val _code: String?,
    @SerializedName("name")
    private val _name: String?,
    @SerializedName("img")
    private val _img: String?,
    @SerializedName("countid")
    private val countid: String?,
) {
    fun getCountId(): String? {
        return countid
    }

    fun getCode(): String {
        return _code ?: ""
    }

    fun getName(): String {
        return _name ?: ""
    }

    fun getImg(): String {
        return _img ?: ""
    }

    fun isValid(): Boolean {
        return getCode().isNotEmpty() && getName().isNotEmpty()
    }
}

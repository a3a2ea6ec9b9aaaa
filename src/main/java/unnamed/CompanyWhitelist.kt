/*
 * Holds the Gson-mapped whitelist map. getWhitelist returns only its values, and a null or empty
 * map gives an empty list.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class CompanyWhitelist{

    @SerializedName("whitelist")
    private var whitelist: Map<String, String>? = null

    fun getWhitelist(): List<String> {
        return whitelist?.takeUnless { it.isEmpty() }?.values?.toMutableList() ?: emptyList()
    }
}

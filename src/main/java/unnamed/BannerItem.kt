/*
 * Gson model of one banner entry: its display window, id, title, image, jump target, in-app
 * webview flag and frequency, keyed by the JSON names. Private setters leave filling the fields to
 * deserialization, and absent keys keep the 0 or empty-string defaults.
 */
package unnamed

import com.google.gson.annotations.SerializedName

open class BannerItem {
    companion object {
        // banner type codes
        @JvmField var TYPE_ONE: String = "1";
        @JvmField var TYPE_TWO: String = "2";
        @JvmField var TYPE_THREE: String = "3";
        @JvmField var TYPE_FOUR = "4";
    }

    @SerializedName("start_time")
    var startTime: Long = 0
        private set

    @SerializedName("end_time")
    var endTime: Long = 0
        private set

    @SerializedName("id")
    var itemId: String = ""
        private set

    @SerializedName("title")
    var title: String = ""
        private set

    @SerializedName("image_url")
    var imageUrl: String = ""
        private set

    @SerializedName("jump_url")
    var jumpUrl: String = ""
        private set

    @SerializedName("is_open_inner_webview")
    var openInnerWebview: String = ""
        private set

    @SerializedName("frequency")
    var frequency: String = ""
        private set
}

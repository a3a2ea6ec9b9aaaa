/*
 * Gson-mapped banner item for an account-opening ad that adds a game id, a list of SimulateAdRule
 * periods and a web id; the private setters mean only this class or reflection such as Gson's can
 * change them.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class SimulateAdOpenAccountBean : BannerItem() {

    @SerializedName("gameid")
    var gameId:String = ""
        private set

    @SerializedName("period")
    var period:ArrayList<SimulateAdRule> = arrayListOf()
        private set

    override fun toString(): String {
        return "SimulateAdOpenAccountBean(gameId='$gameId',id='$itemId',startTime='$startTime',endTime='$endTime',title='$title',imageUrl='$imageUrl','isOpenInnerWebView='$openInnerWebview',frequency='$frequency')"
    }


    companion object {
        private val TAG = javaClass.simpleName
        /**
         * Exposed as a static field for Java callers.
         */
        @JvmField
        val TYPE_CODE = "2"
    }

    @SerializedName("webid")
    var webId: String = ""
        private set

}

/*
 * Holds the settings a custom browser page is opened with: title, url, font zoom, layout and
 * selection indexes, display flags and an optional PageExtra callback. The companion create builds
 * an instance in one call, with defaults that match the field defaults.
 */
package unnamed

/**
 * 自定义浏览器接收的数据存储entity
 *
 * */
class BrowserEntity {

    var title: String? = null

    var url: String? = null

    var fontZoom: String? = null

    var layoutId = -1

    var selectPos = -1

    var isShowOtherTitle = false

    var isHardwareAccelerated = false

    /** True when the page is a risk statement; the browser then titles it so. */
    var isRiskUrl = false

    var sourceCallBack: PageExtra? = null

    override fun toString(): String {
        return "CommonBrowserEnity(title=$title, url=$url, fontZoom=$fontZoom, layoutId=$layoutId, selectPos=$selectPos, sourceCallBack=$sourceCallBack, isHardwareAccelerated=$isHardwareAccelerated, isShowOtherTitle=$isShowOtherTitle)"
    }


    companion object {
        /**
         * 创建CommonBrowserEnity
         */
        @JvmStatic
        @JvmOverloads
        fun create( title: String? = null,
                    url: String? = null,
                    fontZoom: String? = null,
                    isHardwareAccelerated: Boolean = false,
                    isShowOtherTitle: Boolean = false,
                    layoutId: Int = -1,
                    selectPos: Int = -1,
                    sourceCallBack: PageExtra? = null ): BrowserEntity {
            // isRiskUrl is not a parameter, so it stays false here and must be set on the result
            // afterwards.
            return BrowserEntity().apply {
                this.title = title
                this.url = url
                this.fontZoom = fontZoom
                this.layoutId = layoutId
                this.selectPos = selectPos
                this.isHardwareAccelerated = isHardwareAccelerated
                this.isShowOtherTitle = isShowOtherTitle
                this.sourceCallBack = sourceCallBack
            }
        }
    }

}

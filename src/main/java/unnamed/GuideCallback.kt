package unnamed

/**
 * 操作引导
 */
interface GuideCallback {

    /**
     * 显示下一步引导
     */
    fun  showNextGuide()

    /**
     * 关闭整个引导
     */
    fun closeGuide()
}

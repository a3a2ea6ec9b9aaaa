package unnamed

/**
 * 代码变化时,回调
 */
interface StockCodeListener {

    /**
     * 代码有变化
     *
     * @param stockCode 目标代码
     */
    fun onCodesChange(stockCode: String?)
}

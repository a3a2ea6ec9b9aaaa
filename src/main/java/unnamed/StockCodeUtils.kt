/*
 * Helpers for futures codes and names: membership in a fixed variety set, letter-prefix extraction
 * and trimming of display names.
 */
package unnamed

import java.util.regex.Pattern

object StockCodeUtils {

    /**
     * Exact, case-sensitive match, so "sc" is true but "SC" is false.
     */
    @JvmStatic
    fun isVarietyCode(varietyCode: String): Boolean = SHANG_NENG_YUAN_VARIETY_CODE.contains(varietyCode)

    private val SHANG_NENG_YUAN_VARIETY_CODE: Array<String> by lazy {
        arrayOf("lu", "sc", "nr", "bc")
    }

    @JvmStatic
    fun toMarketCategory(currentStockCode: String): String = SymbolUtils.extractLetterPrefix(currentStockCode)


    /**
     * 清除名称中不在页面展示的部分
     *
     * 比如 SC128OF => SC
     * SC连续 => SC
     */
    @JvmStatic
    fun cleanStockName(stockName: String?): String {
        if (stockName == null) {
            return ""
        }
        //期货命名 开头到第一个数字之前的所有字符
        val sb =  StringBuilder()
        loop@ for (it in stockName.toCharArray()) {
          when(it){
              in '0'..'9' -> break@loop
              else -> { sb.append(it) }
          }
        }
        val name = sb.toString()
        // Empty when the name starts with a digit or is itself empty; the original string is
        // returned then.
        if (name.isEmpty()){
            return  stockName
        }
        // "SC128OF" becomes "SC" in the loop and matches no suffix. "SC连续" has no digit, so group
        // 1 drops 连续 and gives "SC".
        val pattern = Pattern.compile("(.+)(连续|指数|主连|当月|下月|下季|隔季)")
        return pattern.matcher(name).takeIf { it.find() }?.group(1) ?: name
    }

}

/*
 * Formats a size with one decimal and a unit letter, dividing by 1024 and moving up one unit, as
 * far as T, while the quotient exceeds 1.
 */
package unnamed

/**
 * 自动代号:  FileSizeFormatter
 * 功能: 格式话文件大小
 */
@Suppress("LightClassBuildingException")
object FileSizeFormatter {
    @JvmStatic
    fun formatSize(
            size: Double,
            sUnitName: String
    ): String {
        val ds = String.format("%.1f$sUnitName", size)
        var st = ds
        val ss = size / 1024
        // Example: 1536.0 with "B" gives ss 1.5 and recurses to "1.5K", while exactly 1024.0 gives
        // ss 1.0, which is not above 1, so the result is "1024.0B"; units other than B, K, M and G
        // are never scaled.
        st = when (sUnitName) {
            "B" -> if (ss > 1) {
                formatSize(ss, "K")
            } else {
                ds
            }
            "K" -> if (ss > 1) {
                formatSize(ss, "M")
            } else {
                ds
            }
            "M" -> if (ss > 1) {
                formatSize(ss, "G")
            } else {
                ds
            }
            "G" -> if (ss > 1) {
                formatSize(ss, "T")
            } else {
                ds
            }
            else -> ds
        }
        return st
    }
}

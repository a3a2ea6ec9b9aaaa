/*
 * Mutable holder for a single visibility flag, false by default.
 */
package unnamed

data class AccountAnalysisVisibleEvent(
    var visible: Boolean = false
)

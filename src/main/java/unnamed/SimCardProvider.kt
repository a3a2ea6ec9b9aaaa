/*
 * Card-info contract extending CardInfoBase with a carrier-type query that takes a refresh flag.
 */
package unnamed

interface SimCardProvider : CardInfoBase {
    fun getCardType(refresh: Boolean): Int

    companion object
}

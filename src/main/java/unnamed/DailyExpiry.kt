/*
 * Refresh becomes due once a full day has passed since the base time that subclasses supply.
 */
package unnamed

abstract class DailyExpiry: RefreshController {

    private val oneDayMillis = 24*60*60*1000

    constructor() : super(false)

    constructor(useServerTime: Boolean): super(useServerTime)

    override fun shouldRefresh(time: Long): Boolean {
        // Inclusive: with base time 0, refresh is due from 86,400,000 onward.
        return time >= getBaseTime() + oneDayMillis
    }

    abstract fun getBaseTime(): Long
}

/*
 * Data class whose dispatch reports the event timestamp for one fixed event ID only. Any other ID
 * does nothing.
 */
package unnamed

data class ServerEvent(
    private val eventID: String,
    private val eventData: EventData
) {
    fun dispatch() {
        if (eventID != "00000002") return
        SignalStrengthReporter().reportSignal(eventData.timeStamp)
    }
}

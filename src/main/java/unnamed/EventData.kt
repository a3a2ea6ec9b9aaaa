/*
 * Holds the timestamp string that parseEvents reads from an event's "eventData" object and that
 * dispatch reports.
 */
package unnamed

class EventData(val timeStamp: String)

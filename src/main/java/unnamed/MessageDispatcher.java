/*
 * Template for message delivery: dispatch hands each message to onMessage unless a subclass's
 * filter returns true.
 */
package unnamed;

public abstract class MessageDispatcher {
    public void dispatch(final ReceivedMessage message) {
        if (!filter(message)) {
            onMessage(message);
        }
    }

    protected boolean filter(final ReceivedMessage message) {
        return false;
    }

    protected abstract void onMessage(ReceivedMessage message);
}

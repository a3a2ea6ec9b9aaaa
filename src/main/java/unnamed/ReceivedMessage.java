package unnamed;

/**
 * Carries the topic and message as received to MessageDispatcher.
 */
public class ReceivedMessage {
    private String topic = "";
    private String origin = "";
    private Message2 message;

    public ReceivedMessage(String clientId, String topic, final Message2 message) {
        this.topic = topic;
        this.message = message;
    }

    public String getTopic() {
        return topic;
    }

    public Message2 getMessage() {
        return message;
    }

}

package unnamed;

/**
 * Turns a trade server's error (code and text) into the message reply the pages already handle,
 * so an error takes the same path as a server message.
 */
public final class ErrorStructFactory {

    private ErrorStructFactory() {
    }

    public static MessageStruct createDialog(int code, String message) {
        MessageStruct struct = new MessageStruct(1);
        struct.setId(code);
        struct.setContent(message);
        return struct;
    }
}

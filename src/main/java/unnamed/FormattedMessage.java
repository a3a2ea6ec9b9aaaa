/*
 * Holds the result of MessageFormatter: the expanded text, the arguments that were used, and any
 * throwable taken off the argument list.
 */
package unnamed;

public class FormattedMessage {
    /**
     * Shared instance whose message, arguments and throwable are all null.
     */
    public static FormattedMessage EMPTY = new FormattedMessage(null);
    private String message;
    private Throwable throwable;
    private Object[] argArray;

    public FormattedMessage(String message) {
        this(message, null, null);
    }

    public FormattedMessage(String message, Object[] argArray, Throwable throwable) {
        this.message = message;
        this.throwable = throwable;
        this.argArray = argArray;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}

/*
 * Holds a pre-number lookup outcome. The number and error code are fixed by the constructor, while
 * message and detail are set afterwards. toString prints the number, code and message but leaves
 * out detail, and message has no getter.
 */
package unnamed;

public class PreNumberResult {
    private String preNumber;
    private String errorCode;
    private String message;
    private String detail;

    public PreNumberResult(String preNumber, String errorCode) {
        this.preNumber = preNumber;
        this.errorCode = errorCode;
    }

    public String getPreNumber() {
        return preNumber;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    @Override
    public String toString() {
        return "PreNumber{" +
                "preNumber='" + preNumber + '\'' +
                ", errorCode='" + errorCode + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}

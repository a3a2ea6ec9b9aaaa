package unnamed;

/**
 * Why a QQ share or login failed, as TencentApi reports it to a TencentUiListener.
 */
public class QqUiError {

    public int errorCode;

    public String errorMessage;

    public String errorDetail;

    public QqUiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}

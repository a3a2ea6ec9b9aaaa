package unnamed;

/**
 * The outcome of a QQ share or login started through TencentApi.
 */
public interface TencentUiListener {

    void onComplete(Object response);

    void onError(QqUiError error);

    void onCancel();
}

package unnamed;

/**
 * Result of one upload of ELK records.
 */
public interface UploadCallback {
    void onSuccess();

    void onFailure(Exception e);
}

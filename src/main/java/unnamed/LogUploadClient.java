/*
 * Sends one body for an app id and reports the outcome to the callback.
 */
package unnamed;

public interface LogUploadClient {

    void upload(String appId, boolean batchLimitExceeded, String body, UploadCallback callback);
}

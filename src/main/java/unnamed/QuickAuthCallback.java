package unnamed;

/**
 * Told by DeviceSupportUtils how a quick authorisation ended.
 */
public interface QuickAuthCallback {

    /** The authorising app answered; result is null when it returned no account. */
    void onAuthResult(int errorCode, String errorMsg, QuickAuthResult result);

    /** The authorisation could not run or was refused. */
    void onAuthFailed(int errorCode, String errorMsg);
}

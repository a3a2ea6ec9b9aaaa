package unnamed;

/**
 * What a news image view reports to its page: a tap that closes the viewer, a long press, and the
 * start, success and failure of its image load.
 */
public interface ClickToExitCallback {
    void onClickToExit();

    void onLongPress();

    void onLoadStart();

    void onLoadSuccess();

    void onLoadFailed();
}

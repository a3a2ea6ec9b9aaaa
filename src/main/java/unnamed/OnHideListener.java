package unnamed;

/**
 * Told when the investor-education guide page is closed.
 */
public interface OnHideListener {
    void onHide();
}

package unnamed;

/**
 * Told by {@link CustomPopup}; see there for when.
 */
public interface OnPopupCancelListener {
    void onCancel(CustomPopup popup);
}

package unnamed;

/**
 * Told by {@link CustomPopup}; see there for when.
 */
public interface OnPopupDismissListener {
    void onDismiss(CustomPopup popup);
}

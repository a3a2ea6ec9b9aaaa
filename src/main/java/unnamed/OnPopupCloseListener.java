package unnamed;

/**
 * Told by {@link CustomPopup}; see there for when.
 */
public interface OnPopupCloseListener {
    void onClose(CustomPopup popup);
}

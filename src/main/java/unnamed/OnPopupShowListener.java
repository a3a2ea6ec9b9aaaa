package unnamed;

import android.view.View;

/**
 * Told by {@link CustomPopup}; see there for when.
 */
public interface OnPopupShowListener {
    void onShow(CustomPopup popup, View anchor);
}

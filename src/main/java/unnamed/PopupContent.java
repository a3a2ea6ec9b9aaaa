package unnamed;

import android.view.View;

/**
 * The view a {@link CustomPopup} shows.
 */
public class PopupContent {
    private final View view;

    public PopupContent(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}

package unnamed;

import androidx.fragment.app.DialogFragment;

/**
 * A page shown as a dialog fragment above the main activity. When the floating window closes
 * all pages back to the root, a resumed one is refreshed: once its view allows it
 * (forbidRefresh(false)), a refresh closes the page.
 */
public abstract class Refreshable2 extends DialogFragment {
    private boolean refreshForbidden = true;

    public void forbidRefresh(boolean forbidden) {
        refreshForbidden = forbidden;
    }

    public void refresh() {
        if (!refreshForbidden) {
            closePage();
        }
    }

    public void closePage() {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }
}

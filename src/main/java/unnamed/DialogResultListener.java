package unnamed;

/**
 * Told when a dialog page (DialogComponent) is dismissed, with that page's id; the page stack
 * takes the dialog off its list.
 */
public interface DialogResultListener {

    void onDialogResult(int pageId);
}

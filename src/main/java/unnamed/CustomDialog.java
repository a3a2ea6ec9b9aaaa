package unnamed;

import android.content.Context;

/**
 * The plain dialog that DialogFactory and the page dialogs fill with their own content view. It
 * keeps BaseDialog's guarded show and dismiss.
 */
public class CustomDialog extends BaseDialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public void showDialog() {
        show();
    }
}

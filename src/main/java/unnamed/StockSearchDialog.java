package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Confirm dialog of the search page (clearing the search history): a title, OK and Cancel. OK runs
 * the callback given by setOkCallback; Cancel only closes the dialog.
 */
public class StockSearchDialog {
    private final AlertDialog dialog;
    private Runnable okCallback;

    public StockSearchDialog(Activity activity) {
        dialog = new AlertDialog.Builder(activity)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (okCallback != null) {
                            okCallback.run();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public void setOkCallback(Runnable okCallback) {
        this.okCallback = okCallback;
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setTitle(CharSequence title) {
        dialog.setTitle(title);
    }

    public AlertDialog getDialog() {
        return dialog;
    }
}

/*
 * Sets up a wrap-content, non-focusable popup with an empty bitmap background and the platform
 * dialog animation; the caller supplies the content and the position.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class TipPopupWindow extends PopupWindow {
    private Context context;

    public TipPopupWindow(Context context) {
        super(context);
        this.context = context;
        initPopup();
    }

    private void initPopup() {
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(false);
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(android.R.style.Animation_Dialog);
    }

}

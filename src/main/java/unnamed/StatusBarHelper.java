package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * The status bar's icon mode: dark icons on a light bar, or light icons on a dark bar.
 */
public class StatusBarHelper {

    public static void setStatusBarMode(Activity activity, boolean darkIcons) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (darkIcons) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}

/*
 * Declares what a host offers for a window's overflow menu: showing, hiding and querying it, and
 * setting its menu, title, window callback and features, plus dismissing popups.
 */
package unnamed;

import android.view.Menu;
import android.view.Window;

public interface WindowMenuHost {
    boolean showOverflowMenu();

    boolean hideOverflowMenu();

    boolean isOverflowMenuShowing();

    boolean isOverflowMenuShowPending();

    boolean canShowOverflowMenu();

    void setMenu(Menu menu, TradeCallback.TradeListener tradeListener);

    void setMenuPrepared();

    void setWindowTitle(CharSequence title);

    void dismissPopups();

    void setWindowCallback(Window.Callback cb);

    void initFeature(int featureId);
}

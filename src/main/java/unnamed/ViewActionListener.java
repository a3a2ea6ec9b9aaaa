package unnamed;

import android.view.View;

/**
 * Callback fired when a view triggers an action, identified by resource id.
 */
public interface ViewActionListener {
    /**
     * @param view             触发事件的视图
     * @param actionResourceId 触发的事件ID
     */
    void onViewAction(View view, int actionResourceId);

}

/*
 * Declares what a toolbar must support: loading toolbar data, theme changes, index-change and
 * tab-news listeners, and focus changes in the page queue.
 */
package unnamed;

import com.evtanix.android.component.ZiXunToolBar;
import com.evtanix.android.view.ParamSettingToolBar;

import java.util.ArrayList;

public interface ToolBarView {
    void initToolBarModel(ArrayList toolBarData);

    void changeTheme();

    void addStateChangeListener(ParamSettingToolBar.IndexChangeListener listener);

    void addTabExitsNewsCallBack(ZiXunToolBar.TabNewsCallback callback);

    void pageQueueFocusPageChange(int versionInter, int curDataIndex, int curIndex);
}

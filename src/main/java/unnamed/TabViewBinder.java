/*
 * Binds tab content page by page. Items grouped by page index in a SparseArray are bound to views,
 * updates for a single page arrive through updateTabItems, and scrollable views are registered as
 * NestedScrollCallback entries keyed by page.
 */
package unnamed;

import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.List;

public interface TabViewBinder {
    /**
     * 第pageIndex页的tab数据发生了变化，groupedItems为更新后的数据
     */
    public void updateTabItems(int pageIndex, List<ComponentLifecycle> groupedItems);
    
    /**
     * 绑定第pageIndex页的view
     * @param pageIndex 要绑定组数据所对应的页
     */
    public void bindTabViews(ViewGroup parent, int pageIndex, SparseArray<List<ComponentLifecycle>> groupedItems);
    
    /**
     * 绑定具有滚动能力的view
     */
    public void bindScrollViews(ViewGroup payerview, int pageIndex, SparseArray<NestedScrollCallback> mScrollEventable);
}

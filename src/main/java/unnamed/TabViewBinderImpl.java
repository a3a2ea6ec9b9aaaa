/*
 * Walks a tab page's view tree to gather its components and stores them in the caller's
 * SparseArray under the page index. It then fans numbered page events out to each stored
 * component. bindTabViews collects the components and sends event 7 at once, bindScrollViews keeps
 * the first scroll callback found for the page, and updateTabItems delivers every later event to a
 * stored list.
 */
package unnamed;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds the components of a tab page: collects the ComponentLifecycle views of a tab view, hands
 * them the page events and finds the tab's scrollable view.
 * Events: 1 background, 2 foreground, 3 remove, 4 lock, 5 unlock, 6 request data,
 * 7 page finished inflating, 9 activity.
 */
public class TabViewBinderImpl implements TabViewBinder {

    @Override
    public void updateTabItems(int pageIndex, List<ComponentLifecycle> groupedItems) {
        // A null list is ignored and no event is sent.
        if (groupedItems == null) {
            return;
        }
        int size = groupedItems.size();
        for (int i = 0; i < size; i++) {
            ComponentLifecycle component = groupedItems.get(i);
            // Event 8 and any other unlisted number fall to default and do nothing.
            switch (pageIndex) {
                case 1:
                    component.onBackground();
                    break;
                case 2:
                    component.onForeground();
                    break;
                case 3:
                    component.onRemove();
                    break;
                case 4:
                    component.lock();
                    break;
                case 5:
                    component.unlock();
                    break;
                case 6:
                    // Only components that also implement DataRequester respond to event 6; the
                    // others skip it.
                    if (component instanceof DataRequester) {
                        ((DataRequester) component).request();
                    }
                    break;
                case 7:
                    component.onPageFinishInflate();
                    break;
                case 9:
                    component.onActivity();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void bindTabViews(ViewGroup parent, int pageIndex, SparseArray<List<ComponentLifecycle>> groupedItems) {
        List<ComponentLifecycle> components = new ArrayList<ComponentLifecycle>();
        collectComponents(parent, components);
        // An earlier list for the same page index is replaced, not merged.
        groupedItems.put(pageIndex, components);
        updateTabItems(7, components);
    }

    @Override
    public void bindScrollViews(ViewGroup payerview, int pageIndex, SparseArray<NestedScrollCallback> mScrollEventable) {
        NestedScrollCallback callback = findScrollCallback(payerview);
        // When the tree has no scroll callback, any entry already stored for this page is left as
        // it was.
        if (callback != null) {
            mScrollEventable.put(pageIndex, callback);
        }
    }

    /** Pre-order walk that does not descend into a component. */
    private static void collectComponents(View view, List<ComponentLifecycle> out) {
        // A component's children are not searched, so a component holding two child components
        // yields one entry.
        if (view instanceof ComponentLifecycle) {
            out.add((ComponentLifecycle) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectComponents(group.getChildAt(i), out);
            }
        }
    }

    private static NestedScrollCallback findScrollCallback(View view) {
        // The parent is checked before its children, so the first match in child order wins and
        // later ones are ignored.
        if (view instanceof NestedScrollCallback) {
            return (NestedScrollCallback) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                NestedScrollCallback callback = findScrollCallback(group.getChildAt(i));
                if (callback != null) {
                    return callback;
                }
            }
        }
        return null;
    }
}

/*
 * Base for list-style menu popups: subclasses supply anchoring, offset, width and menu setters,
 * while this class turns a list click into a menu action. It also offers static helpers that
 * measure item width, unwrap a header-wrapped adapter and check a menu for icons. init is empty,
 * and checkOrder and checkCancel both return false.
 */
package unnamed;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuBuilder;
import android.content.Context;
import android.graphics.Rect;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

public abstract class ListPopupBase implements AdapterView.OnItemClickListener, TradeCallback, PopupController {
    private Rect bounds;

    ListPopupBase() {
    }

    @Override
    public void init(Context context, MenuBuilder menu) {
    }

    public abstract void setAnchorView(View anchor);

    public abstract void setVerticalOffset(int offset);

    public abstract void setContentWidth(int width);

    public abstract void setHorizontalOffset(int offset);

    public abstract void setOverlapAnchor(boolean overlapAnchor);

    public abstract void setOnDismissListener(PopupWindow.OnDismissListener listener);

    public abstract void setMenu(MenuBuilder menu);

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    public Rect getBounds() {
        return this.bounds;
    }

    @Override
    public boolean checkOrder(MenuBuilder menu, MenuItemImpl item) {
        return false;
    }

    @Override
    public boolean checkCancel(MenuBuilder menu, MenuItemImpl item) {
        return false;
    }

    public abstract void setModal(boolean modal);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With headers the list's adapter is a HeaderViewListAdapter; unwrapAdapter reaches the
        // MenuAdapter for its menu, while the item comes from the outer adapter so the clicked
        // position, which counts headers, still matches.
        ListAdapter adapter = (ListAdapter) parent.getAdapter();
        MenuAdapter menuAdapter = unwrapAdapter(adapter);

        MenuItem item = (MenuItem) adapter.getItem(position);
        // The flag is 0 when isItemVisible returns true and 4 otherwise; subclasses override
        // isItemVisible to switch it.
        menuAdapter.menu.performItemAction(item, this, this.isItemVisible() ? 0 : 4);
    }

    protected boolean isItemVisible() {
        return true;
    }

    /**
     * Measures each item with unspecified specs and returns the widest, or maxWidth once any item
     * reaches it. Example: widths 120 then 300 with maxWidth 250 returns 250 at the second item.
     * An empty adapter returns 0.
     */
    protected static int measureContentWidth(ListAdapter adapter, ViewGroup parent, Context context, int maxWidth) {
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int count = adapter.getCount();
        int itemType = 0;
        View itemView = null;
        int maxItemWidth = 0;

        for (int position = 0; position < count; ++position) {
            int viewType = adapter.getItemViewType(position);
            // a recycled view can only be reused for the same view type
            if (viewType != itemType) {
                itemView = null;
                itemType = viewType;
            }

            // A parent is created once, and only if the adapter has items.
            if (parent == null) {
                parent = new FrameLayout(context);
            }

            itemView = adapter.getView(position, itemView, parent);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            int itemWidth = itemView.getMeasuredWidth();
            if (itemWidth >= maxWidth) {
                return maxWidth;
            }

            if (itemWidth > maxItemWidth) {
                maxItemWidth = itemWidth;
            }
        }

        return maxItemWidth;
    }

    protected static MenuAdapter unwrapAdapter(ListAdapter adapter) {
        // Any adapter that is neither a HeaderViewListAdapter nor a MenuAdapter fails the cast
        // with ClassCastException.
        return adapter instanceof HeaderViewListAdapter ? (MenuAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter() : (MenuAdapter) adapter;
    }

    protected static boolean hasVisibleIcons(MenuBuilder menu) {
        // Returns true at the first item that is visible and has an icon, and false otherwise,
        // including for an empty menu.
        boolean hasIcons;
        search:
        {
            int size = menu.size();
            int index = 0;

            while (true) {
                boolean noIcons = false;
                if (index < size) {
                    MenuItem item = menu.getItem(index);
                    if (!item.isVisible() || item.getIcon() == null) {
                        ++index;
                        continue;
                    }

                    hasIcons = true;
                    break search;
                }

                hasIcons = noIcons;
                break;
            }
        }

        return hasIcons;
    }
}

/*
 * Shows the non-action items of a MenuBuilder as one list. getMenuView inflates an
 * ExpandedMenuView, attaches the inner MenuItemAdapter and registers this object as its click
 * listener. A click hands the chosen item back to the menu through performItemAction. The adapter
 * reads the menu's non-action items on every call, leaving out the first expandedIndexOffset
 * entries and the item the menu reports as expanded. init must supply the menu before getMenuView
 * or getAdapter first runs, because the adapter constructor queries it at once; sub-menus open in
 * a MenuDialogHelper dialog and events go to the listener from setListener.
 */
package unnamed;

import androidx.appcompat.view.menu.MenuDialogHelper;
import androidx.appcompat.view.menu.SubMenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuBuilder;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import androidx.appcompat.R;
import androidx.appcompat.view.menu.ExpandedMenuView;

import java.util.ArrayList;

/**
 * Presenter that shows a fully-expanded menu.
 */
public class ExpandedMenuPresenter implements AdapterView.OnItemClickListener, TradeCallback {
    Context context;
    LayoutInflater inflater;
    MenuBuilder menu;
    int themeRes;
    int itemLayoutRes;

    ExpandedMenuPresenter.MenuItemAdapter adapter;
    ExpandedMenuView menuView;
    int expandedIndexOffset;

    /**
     * @param context The themed context to use for views within the menu
     */
    public ExpandedMenuPresenter(Context context, int itemLayoutRes) {
        // Passes themeRes 0, so init will not build a ContextThemeWrapper; init then swaps this
        // context for its argument but keeps the inflater made here.
        this(itemLayoutRes, 0);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public ExpandedMenuPresenter(int itemLayoutRes, int themeRes) {
        this.itemLayoutRes = itemLayoutRes;
        this.themeRes = themeRes;
    }

    @Override
    public void init(Context ctx, MenuBuilder menu) {
        // A theme resource takes priority: the given context is wrapped and a fresh inflater is
        // built from the wrapper, so item views pick up that theme.
        if (themeRes != 0) {
            this.context = new ContextThemeWrapper(ctx, themeRes);
            inflater = LayoutInflater.from(context);
        } else if (context != null) {
            this.context = ctx;
            if (inflater == null) {
                inflater = LayoutInflater.from(context);
            }
        }
        this.menu = menu;

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public MenuView getMenuView(ViewGroup root) {
        if (menuView == null) {
            menuView = (ExpandedMenuView) inflater.inflate(R.layout.abc_expanded_menu_layout, root,
                    false);
            if (adapter == null) {
                adapter = new ExpandedMenuPresenter.MenuItemAdapter();
            }
            menuView.setAdapter(adapter);
            menuView.setOnItemClickListener(this);
        }
        return menuView;
    }

    public ListAdapter getAdapter() {
        if (adapter == null) {
            adapter = new ExpandedMenuPresenter.MenuItemAdapter();
        }
        return adapter;
    }

    @Override
    public void setEnabled(boolean currentItem) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private TradeCallback.TradeListener callback;

    @Override
    public void setListener(TradeCallback.TradeListener listener) {
        this.callback = listener;
    }

    @Override
    public boolean acceptEvent(SubMenuBuilder subMenu) {
        // A sub-menu with no visible items is refused with false and nothing is shown; otherwise
        // the dialog opens first and the listener is told afterwards.
        if (!subMenu.hasVisibleItems()) {
            return false;
        }
        new MenuDialogHelper(subMenu).show(null);
        if (this.callback != null) {
            this.callback.onResult(subMenu);
        }
        return true;
    }

    @Override
    public void notifyStatus(MenuBuilder menuBuilder, boolean allowExitAnimation) {
        if (this.callback != null) {
            callback.onResult(menuBuilder, allowExitAnimation);
        }
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public boolean checkOrder(MenuBuilder menuBuilder, MenuItemImpl menuItem) {
        return false;
    }

    @Override
    public boolean checkCancel(MenuBuilder menu, MenuItemImpl item) {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Adapter positions differ from menu indexes, so the item is looked up through getItemAt,
        // which applies the offset and skips the expanded item.
        menu.performItemAction(adapter.getItemAt(position), this, 0);
    }

    class MenuItemAdapter extends BaseAdapter {

        /**
         * Index of the expanded item within the full non-action list, or -1 when there is none;
         * that item is left out of the rows.
         */
        private int expandedIndex = -1;

        @Override
        public Object getItem(int i) {
            return getItemAt(i);
        }

        public MenuItemAdapter() {
            updateExpandedIndex();
        }

        @Override
        public int getCount() {
            // Example: 6 non-action items, offset 1 and an expanded item give 6 - 1 - 1 = 4 rows.
            int count = menu.getNonActionItems().size() - expandedIndexOffset;
            if (expandedIndex < 0) {
                return count;
            }
            return count - 1;
        }

        public MenuItemImpl getItemAt(int position) {
            ArrayList<MenuItemImpl> items = menu.getNonActionItems();
            // Example with offset 0 and expandedIndex 2: positions 0 and 1 map to items 0 and 1,
            // and position 2 maps to item 3, so item 2 is never shown.
            position += expandedIndexOffset;
            if (expandedIndex >= 0 && position >= expandedIndex) {
                position++;
            }
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the item ID
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Reuses the recycled row when one is given; the item layout's root must implement
                // MenuView.ItemView or the cast below fails.
                convertView = inflater.inflate(itemLayoutRes,
                        parent, false);
            }

            MenuView.ItemView itemView = (MenuView.ItemView) convertView;
            itemView.initialize(getItemAt(position), 0);
            return convertView;
        }

        void updateExpandedIndex() {
            MenuItemImpl expandedItem = menu.getExpandedItem();
            if (expandedItem != null) {
                ArrayList<MenuItemImpl> items = menu.getNonActionItems();
                final int count = items.size();
                for (int i = 0; i < count; i++) {
                    MenuItemImpl item = items.get(i);
                    // Compares by reference, so only the very object returned by getExpandedItem
                    // matches.
                    if (item == expandedItem) {
                        expandedIndex = i;
                        return;
                    }
                }
            }

            expandedIndex = -1;
        }

        @Override
        public void notifyDataSetChanged() {
            // Recomputes the expanded index before notifying, so the getCount and getItemAt calls
            // that observers make next already use it.
            updateExpandedIndex();
            super.notifyDataSetChanged();
        }
    }
}

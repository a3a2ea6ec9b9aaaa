/*
 * Builds a menu view from a layout and keeps its child views in step with the visible items of a
 * MenuBuilder, reusing existing child views where it can. Call init first to store the menu.
 * getMenuView inflates the view once and then runs setEnabled(true), which does the sync.
 * Subclasses supply bindItemView, and may narrow the items through shouldIncludeItem or change how
 * children are attached and removed. Results and sub-menu events go to the TradeListener set
 * through setListener, and are dropped or refused when none is set.
 */
package unnamed;

import androidx.appcompat.view.menu.SubMenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuBuilder;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class AbstractMenuPresenter implements TradeCallback {

    /**
     * context comes from the constructor and feeds inflater; menuContext comes from init and feeds
     * menuInflater.
     */
    protected Context context;
    protected Context menuContext;

    protected LayoutInflater inflater;
    protected LayoutInflater menuInflater;

    public MenuBuilder menu;

    /**
     * Null until the first getMenuView call and kept after that; setEnabled does nothing while it
     * is null.
     */
    public MenuView menuView;

    private int menuLayoutId;
    private int itemLayoutId;

    private TradeCallback.TradeListener callback;

    private int checkedItemId;

    /**
     * The two layout ids are inflated later, menuLayoutId by getMenuView and itemLayoutId by
     * createItemView, both through the constructor's inflater.
     */
    public AbstractMenuPresenter(Context context, int menuLayoutId, int itemLayoutId) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.menuLayoutId = menuLayoutId;
        this.itemLayoutId = itemLayoutId;
    }

    /**
     * getMenuView passes the stored menu to the new view, so this should run before the first
     * getMenuView call.
     */
    @Override
    public void init(Context context, MenuBuilder menu) {
        menuContext = context;
        menuInflater = LayoutInflater.from(menuContext);
        this.menu = menu;
    }

    /**
     * Inflates only on the first call; later calls return the same view whatever root is passed.
     * With attachToRoot false, root only supplies layout params and the caller must add the view.
     */
    public MenuView getMenuView(ViewGroup root) {
        if (menuView == null) {
            menuView = (MenuView) inflater.inflate(menuLayoutId, root, false);
            menuView.initialize(menu);
            setEnabled(true);
        }
        return menuView;
    }


    /**
     * These defaults refuse every order and cancel and report nothing running; subclasses override
     * them as needed.
     */
    @Override
    public boolean checkOrder(MenuBuilder menu, MenuItemImpl item) {
        return false;
    }

    @Override
    public boolean checkCancel(MenuBuilder menu, MenuItemImpl item) {
        return false;
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    /**
     * The enabled flag is not read; each call rebuilds the children. childIndex counts only
     * included items, so child n always shows the n-th included item. Example: 3 visible items
     * with one excluded and 4 existing children: children 0 and 1 are rebound, then children 2 and
     * 3 are removed.
     */
    @Override
    public void setEnabled(boolean enabled) {

        ViewGroup parent = (ViewGroup) menuView;
        if (parent == null) return;

        int childIndex = 0;
        if (menu != null) {
            // Refreshes the menu's action-item flags before the visible list is read.
            menu.flagActionItems();
            ArrayList<MenuItemImpl> visibleItems = menu.getVisibleItems();
            int itemCount = visibleItems.size();

            for (int i = 0; i < itemCount; i++) {
                MenuItemImpl item = visibleItems.get(i);
                if (shouldIncludeItem(childIndex, item)) {
                    View convertView = parent.getChildAt(childIndex);
                    MenuItemImpl oldMenuItem =
                            convertView instanceof MenuView.ItemView ? ((MenuView.ItemView) convertView)
                                    .getItemData() : null;
                    View itemView = getItemView(item, convertView, parent);
                    // A reused view that held a different item is cleared of its pressed state and
                    // drawable animation, so the old item's look does not carry over.
                    if (item != oldMenuItem) {
                        itemView.setPressed(false);
                        itemView.jumpDrawablesToCurrentState();
                    }
                    // A reused child already sits at childIndex; only a newly inflated view is
                    // attached.
                    if (itemView != convertView) attachItemView(itemView, childIndex);
                    childIndex++;
                }
            }
        }
        // Trims children past the last included item. After a removal the next child moves into
        // the same index, so the index only advances when removeItemView keeps the child; without
        // that, the loop would not end.
        while (childIndex < parent.getChildCount()) {
            if (!removeItemView(parent, childIndex)) {
                childIndex++;
            }
        }

    }

    protected void attachItemView(View itemView, int childIndex) {
        // addView throws if the view still has a parent, so the view is detached from any current
        // parent first.
        ViewGroup currentParent = (ViewGroup)itemView.getParent();
        if (currentParent != null) {
            currentParent.removeView(itemView);
        }
        ((ViewGroup) menuView).addView(itemView, childIndex);
    }

    /**
     * Returns whether the child was removed; an override that returns false keeps it, and
     * setEnabled then steps past it.
     */
    protected boolean removeItemView(ViewGroup parent, int childIndex) {
        parent.removeViewAt(childIndex);
        return true;
    }

    public boolean shouldIncludeItem(int childIndex, MenuItemImpl item) {
        return true;
    }

    @Override
    public void setListener(TradeCallback.TradeListener listener) {
        callback = listener;
    }

    public TradeCallback.TradeListener getCallback() {
        return callback;
    }

    public MenuView.ItemView createItemView(ViewGroup parent) {
        return (MenuView.ItemView) inflater.inflate(itemLayoutId, parent, false);
    }

    public abstract void bindItemView(MenuItemImpl item, MenuView.ItemView itemView);

    /**
     * A convertView that is an ItemView is reused, and any other view (or null) leads to a new
     * inflation; either way the item is bound before return.
     */
    public View getItemView(MenuItemImpl item, View convertView, ViewGroup parent) {
        MenuView.ItemView itemView;
        if (convertView instanceof MenuView.ItemView) {
            itemView = (MenuView.ItemView) convertView;
        } else {
            itemView = createItemView(parent);
        }
        bindItemView(item, itemView);
        return (View) itemView;
    }

    @Override
    public void notifyStatus(MenuBuilder menu, boolean allowedToExit) {
        if (callback != null) {
            callback.onResult(menu, allowedToExit);
        }
    }

    /**
     * A null subMenu stands for the root menu. Returns false when no listener is set.
     */
    @Override
    public boolean acceptEvent(SubMenuBuilder subMenu) {
        if (callback != null) {
            return callback.shouldHandle(subMenu != null ? subMenu : menu);
        }
        return false;
    }

    public void setCheckedItemId(int id) {
        this.checkedItemId = id;
    }
}

/*
 * List adapter over a MenuBuilder's alternate or visible items that leaves out the checked item,
 * shifting every row after it by one. updateCheckedPosition records where that item sits, and
 * getCount and getItem both rely on it. notifyDataSetChanged refreshes it before notifying.
 * getView reuses or inflates a ListMenuItemView, turns on a group divider where the group id
 * changes from the previous row, and binds the item.
 */
package unnamed;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.view.menu.ListMenuItemView;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {
    /**
     * -1 means no row is hidden; otherwise it is the list index of the item that is skipped.
     */
    private int checkedPosition = -1;
    private boolean forceShowIcon;
    private final LayoutInflater inflater;
    private final int itemLayout;
    MenuBuilder menu;
    private final boolean useAltItems;

    public MenuAdapter(MenuBuilder menu, LayoutInflater inflater, boolean useAltItems, int itemLayout) {
        this.useAltItems = useAltItems;
        this.inflater = inflater;
        this.menu = menu;
        this.itemLayout = itemLayout;
        updateCheckedPosition();
    }

    public void setForceShowIcon(boolean forceShow) {
        this.forceShowIcon = forceShow;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        ArrayList<MenuItemImpl> items = this.useAltItems ? this.menu.getAltItems() : this.menu.getVisibleItems();
        int size = items.size();
        // For example, 5 items with one of them checked gives 4 rows.
        return this.checkedPosition >= 0 ? size - 1 : size;
    }

    public MenuBuilder getMenu() {
        return this.menu;
    }

    @Override // android.widget.Adapter
    public MenuItemImpl getItem(int position) {
        ArrayList<MenuItemImpl> items = this.useAltItems ? this.menu.getAltItems() : this.menu.getVisibleItems();
        // Rows before the checked index map straight through and later rows shift by one: with
        // checkedPosition 2, rows 0 and 1 map to indexes 0 and 1, and rows 2 and 3 map to indexes
        // 3 and 4.
        return items.get((this.checkedPosition < 0 || position < this.checkedPosition) ? position : position + 1);
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        return position;
    }

    @Override // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.inflater.inflate(this.itemLayout, parent, false);
        }
        MenuItemImpl item = getItem(position);
        int curGroupId = item.getGroupId();
        int previousPosition = position - 1;
        // The first row has no previous row and uses its own group id, so it never gets a divider.
        int previousGroupId = previousPosition >= 0 ? getItem(previousPosition).getGroupId() : curGroupId;
        ((ListMenuItemView) convertView).setGroupDividerEnabled(this.menu.isGroupDividerEnabled() && curGroupId != previousGroupId);
        MenuView.ItemView itemView = (MenuView.ItemView) convertView;
        if (this.forceShowIcon) {
            ((ListMenuItemView) convertView).setForceShowIcon(true);
        }
        itemView.initialize(getItem(position), 0);
        return convertView;
    }

    /**
     * Finds the checked item in the alternate items by identity (==), not equals, and stops at the
     * first match. If nothing is checked or no match is found, it resets to -1.
     */
    void updateCheckedPosition() {
        MenuItemImpl checkedItem = this.menu.getCheckedItem();
        if (checkedItem != null) {
            ArrayList<MenuItemImpl> items = this.menu.getAltItems();
            int count = items.size();
            for (int i = 0; i < count; i++) {
                MenuItemImpl item = items.get(i);
                if (item == checkedItem) {
                    this.checkedPosition = i;
                    return;
                }
            }
        }
        this.checkedPosition = -1;
    }

    @Override // android.widget.BaseAdapter, android.widget.Adapter
    public void notifyDataSetChanged() {
        // Recomputed before the super call, so observers that query again see the new count and
        // mapping.
        updateCheckedPosition();
        super.notifyDataSetChanged();
    }
}

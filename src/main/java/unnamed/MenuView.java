/*
 * Contract for menu views: the container binds to a MenuBuilder, each item view to one
 * MenuItemImpl and menu type.
 */
package unnamed;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;

public interface MenuView {

    void initialize(MenuBuilder menu);

    public interface ItemView {

        void initialize(MenuItemImpl itemData, int menuType);

        boolean prefersCondensedTitle();

        MenuItemImpl getItemData();
    }
}

/*
 * Keeps one wrapper per support menu item and per support submenu, so repeated lookups of the same
 * object return the same wrapper; other MenuItem and SubMenu objects are returned as they are.
 * Both caches are created on first use. clearCaches and the two removal methods drop entries, so
 * later lookups build new wrappers.
 */
package unnamed;

import androidx.core.internal.view.SupportSubMenu;
import androidx.core.internal.view.SupportMenuItem;
import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

abstract class MenuWrapper {
    final Context context;
    private IndexedMap<SupportMenuItem, MenuItem> menuItemCache;
    private IndexedMap<SupportSubMenu, SubMenu> subMenuCache;

    MenuWrapper(Context context) {
        this.context = context;
    }

    final MenuItem wrapMenuItem(MenuItem item) {
        if (item instanceof SupportMenuItem) {
            SupportMenuItem supportMenuItem = (SupportMenuItem) item;
            if (this.menuItemCache == null) {
                this.menuItemCache = new IndexedMap();
            }

            // A cache miss builds a MenuItemWrapperICS and stores it under the support item.
            MenuItem wrapped = this.menuItemCache.get(item);
            if (wrapped == null) {
                wrapped = new androidx.appcompat.view.menu.MenuItemWrapperICS(this.context, supportMenuItem);
                this.menuItemCache.put(supportMenuItem, wrapped);
            }

            return wrapped;
        } else {
            return item;
        }
    }

    final SubMenu wrapSubMenu(SubMenu subMenu) {
        if (subMenu instanceof SupportSubMenu) {
            SupportSubMenu supportSubMenu = (SupportSubMenu) subMenu;
            if (this.subMenuCache == null) {
                this.subMenuCache = new IndexedMap();
            }

            SubMenu wrapped = this.subMenuCache.get(supportSubMenu);
            if (wrapped == null) {
                wrapped = new SubMenuWrapper(this.context, supportSubMenu);
                this.subMenuCache.put(supportSubMenu, wrapped);
            }

            return wrapped;
        } else {
            return subMenu;
        }
    }

    /**
     * Both caches are emptied but kept, so the next wrap call reuses them.
     */
    final void clearCaches() {
        if (this.menuItemCache != null) {
            this.menuItemCache.clear();
        }

        if (this.subMenuCache != null) {
            this.subMenuCache.clear();
        }

    }

    final void removeItemsByGroup(int groupToRemove) {
        if (this.menuItemCache != null) {
            int i = 0;

            while (i < this.menuItemCache.size()) {
                SupportMenuItem supportMenuItem = this.menuItemCache.keyAt(i);
                if (supportMenuItem.getGroupId() == groupToRemove) {
                    this.menuItemCache.removeAt(i);
                    // Stepping i back makes the following ++i revisit this index, so an entry
                    // moved into it by the removal is still checked and every item of the group is
                    // removed.
                    --i;
                }

                ++i;
            }
        }

    }

    final void removeItemById(int idToRemove) {
        if (this.menuItemCache != null) {
            for (int i = 0; i < this.menuItemCache.size(); ++i) {
                SupportMenuItem supportMenuItem = this.menuItemCache.keyAt(i);
                if (supportMenuItem.getItemId() == idToRemove) {
                    this.menuItemCache.removeAt(i);
                    // Only the first cached item with this id is removed.
                    break;
                }
            }
        }

    }
}

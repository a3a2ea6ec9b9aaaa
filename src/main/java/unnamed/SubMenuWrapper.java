/*
 * Adapts an androidx SupportSubMenu to the framework SubMenu interface, building on MenuWrapper.
 * Each header and icon setter forwards to the wrapped submenu and returns this wrapper rather than
 * the wrapped object, so chained calls stay on the framework type. getItem passes the submenu's
 * own item through the inherited getMenuItemWrapper helper.
 */
package unnamed;

import androidx.core.internal.view.SupportSubMenu;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

class SubMenuWrapper extends MenuWrapper implements SubMenu {
    /**
     * Kept with its SupportSubMenu type so the header methods can be called without a cast.
     */
    private final SupportSubMenu mSubMenu;

    SubMenuWrapper(Context context, SupportSubMenu subMenu) {
        super(context, subMenu);
        this.mSubMenu = subMenu;
    }

    @Override
    public SubMenu setHeaderTitle(int titleRes) {
        this.mSubMenu.setHeaderTitle(titleRes);
        return this;
    }

    @Override
    public SubMenu setHeaderTitle(CharSequence title) {
        this.mSubMenu.setHeaderTitle(title);
        return this;
    }

    @Override
    public SubMenu setHeaderIcon(int iconRes) {
        this.mSubMenu.setHeaderIcon(iconRes);
        return this;
    }

    @Override
    public SubMenu setHeaderIcon(Drawable icon) {
        this.mSubMenu.setHeaderIcon(icon);
        return this;
    }

    @Override
    public SubMenu setHeaderView(View view) {
        this.mSubMenu.setHeaderView(view);
        return this;
    }

    @Override
    public void clearHeader() {
        this.mSubMenu.clearHeader();
    }

    @Override
    public SubMenu setIcon(int iconRes) {
        this.mSubMenu.setIcon(iconRes);
        return this;
    }

    @Override
    public SubMenu setIcon(Drawable icon) {
        this.mSubMenu.setIcon(icon);
        return this;
    }

    @Override
    public MenuItem getItem() {
        return this.getMenuItemWrapper(this.mSubMenu.getItem());
    }
}

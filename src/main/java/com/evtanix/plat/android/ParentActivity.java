package com.evtanix.plat.android;

import android.view.Menu;

/**
 * Base of the app's page-hosting activities (the tab activity and the landscape activity): the
 * status-bar handling and activity state of TranStatusParentActivity plus the system options menu
 * the pages fill.
 */
public abstract class ParentActivity extends TranStatusParentActivity {

    protected Menu hexinSystemMenu;

    public Menu getHexinSystemMenu() {
        return hexinSystemMenu;
    }

    public void setHexinSystemMenu(Menu menu) {
        hexinSystemMenu = menu;
    }
}

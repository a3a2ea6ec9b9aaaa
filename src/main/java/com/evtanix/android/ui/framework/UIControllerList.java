package com.evtanix.android.ui.framework;

import java.util.ArrayList;
import java.util.Collection;

import unnamed.BaseTabPage;

/**
 * Only add(Object) inserts. Index inserts and addAll do nothing, and every element must be a
 * BaseTabPage.
 */
public class UIControllerList extends ArrayList {

    /**
     * UIControllerList default constructor
     */
    public UIControllerList() {

    }

    /**
     * UIControllerList constructor
     *
     * @param capacity
     */
    public UIControllerList(int capacity) {
        super(capacity);
    }

    /**
     * Add new UIController to this list.
     *
     * @param controller
     *
     * @return
     */
    public boolean addController(BaseTabPage controller) {
        if (controller == null) {
            return false;
        }
        // The controller is listed before its view is inflated.
        boolean ret = super.add(controller);
        //some view inflated. delay inflate
        if (controller.getContentView() == null) {
            controller.inflateContentView();
            // Re-applies the stored pending action now that a content view exists to receive it.
            controller.trySetPendingAction(controller.getPendingAction());
        }
        return ret;
    }

    @Override
    public boolean add(Object object) {
        // Anything other than a BaseTabPage throws ClassCastException here. Null returns false.
        return addController((BaseTabPage) object);
    }

    /**
     * Return UIController with specific index.
     *
     * @param index
     *
     * @return
     */
    public BaseTabPage getController(int index) {
        BaseTabPage con = null;
        // Out-of-range indexes yield null instead of throwing.
        if (index < this.size() && index >= 0) {
            con = (BaseTabPage) super.get(index);
        }
        return con;
    }

    @Override
    public Object get(int index) {
        return getController(index);
    }

    /**
     * Insert UIController to a specific index; inserting is not supported and does nothing.
     *
     * @param index
     * @param controller
     */
    public void insertController(int index, BaseTabPage controller) {
    }

    @Override
    public void add(int index, Object object) {
        insertController(index, (BaseTabPage) object);
    }

    @Override
    public boolean addAll(Collection c) {
        return false;
    }

    @Override
    public boolean addAll(int index, Collection c) {
        return false;
    }

}

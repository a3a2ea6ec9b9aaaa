/*
 * Stand-in for LitePal's org.litepal.crud.LitePalSupport (not served): base of the model classes.
 * save() inserts the row (or updates it once saved) and writes the association ids.
 */
package org.litepal.crud;

import org.litepal.tablemanager.Connector;

public class LitePalSupport {

    long baseObjId;

    public LitePalSupport() {
    }

    protected long getBaseObjId() {
        return baseObjId;
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    public boolean save() {
        try {
            ModelTable.of(Connector.getDatabase(), getClass()).save(Connector.getDatabase(), this);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}

/*
 * Batches rows for one table: the put methods add ContentValues to a pending list and return the
 * same object for chaining, and commit inserts the whole list through the table's data handler and
 * then empties it.
 */
package com.evtanix.hximclient.database;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

public class DataBatchInser {
    private List<ContentValues> contentValues = new ArrayList<>();

    private DataTable mDataTable;

    public DataBatchInser(DataTable dataTable) {
        this.mDataTable = dataTable;
    }

    public DataBatchInser put(DataModel dataModel) {
        if (dataModel == null) {
            return this;
        }
        contentValues.add(dataModel.getValues());
        return this;
    }

    public DataBatchInser put(ContentValues values) {
        if (values == null) {
            return this;
        }
        contentValues.add(values);
        return this;
    }

    public DataBatchInser putAll(List<ContentValues> list) {
        if (list == null) {
            return this;
        }
        contentValues.addAll(list);
        return this;
    }

    public long commit() {
        long result = mDataTable.getDataHandler().insertListByContentValues(contentValues);
        // Removing the list from itself empties it, so the builder can collect a new batch; if the
        // insert throws, this line is skipped and the rows stay pending.
        contentValues.removeAll(contentValues);
        return result;
    }
}

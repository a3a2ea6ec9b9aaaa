/*
 * Stand-in for LitePal's org.litepal.FluentQuery (not served): select(...).where(...).find(Class).
 * Associations are not loaded (a lazy find, as in LitePal).
 */
package org.litepal;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.crud.ModelTable;
import org.litepal.tablemanager.Connector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FluentQuery {

    private String[] columns;
    private String[] conditions;

    public FluentQuery select(String... columns) {
        this.columns = columns;
        return this;
    }

    public FluentQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        SQLiteDatabase db = Connector.getDatabase();
        ModelTable table = ModelTable.of(db, modelClass);
        String selection = null;
        String[] args = null;
        if (conditions != null && conditions.length > 0) {
            selection = conditions[0];
            args = Arrays.copyOfRange(conditions, 1, conditions.length);
        }
        String[] queryColumns = null;
        if (columns != null && columns.length > 0) {
            queryColumns = new String[columns.length + 1];
            queryColumns[0] = "id";
            System.arraycopy(columns, 0, queryColumns, 1, columns.length);
        }
        List<T> result = new ArrayList<>();
        // This stub always orders rows by id, while LitePal applies no ordering unless order() was
        // called.
        Cursor cursor = db.query(table.name, queryColumns, selection, args, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                result.add(modelClass.cast(table.read(cursor)));
            }
        } finally {
            cursor.close();
        }
        return result;
    }
}

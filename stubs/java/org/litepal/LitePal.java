/*
 * Stand-in for the LitePal ORM (org.litepal, not served on Maven Central): a small working
 * replacement on Android's SQLite with the members the app calls. One table per model class
 * (lower-case simple name), one column per plain field, associations kept as <table>_id columns.
 */
package org.litepal;

import android.content.Context;

import org.litepal.crud.LitePalSupport;
import org.litepal.tablemanager.Connector;

import java.util.Collection;

public class LitePal {

    public static void initialize(Context context) {
        Connector.init(context);
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    public static FluentQuery select(String... columns) {
        return new FluentQuery().select(columns);
    }

    /** Saves every model of the collection in one transaction. */
    public static <T extends LitePalSupport> void saveAll(Collection<T> collection) {
        if (collection == null || collection.isEmpty()) {
            return;
        }
        android.database.sqlite.SQLiteDatabase db = Connector.getDatabase();
        db.beginTransaction();
        try {
            for (T model : collection) {
                model.save();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}

package com.evtanix.imsdk.msg.persistence.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Table access shared by the IM DAOs: each subclass names its database through getHelper, and
 * reads and writes rows of a table through a Converter between its objects and rows. The calls
 * are synchronized on the class, so the DAOs of one process do not write at once.
 */
public abstract class OrmDAO {

    protected abstract SQLiteOpenHelper getHelper(Context context);

    /**
     * Turns one thing into another: a row (Cursor) into an object, or an object into the
     * ContentValues of its row. The read helpers give a column's value, or the type's empty value
     * when the column is absent or null.
     */
    public abstract static class Converter<R, S> {

        public abstract R convert(S source);

        protected String readString(String column, Cursor cursor) {
            int index = cursor.getColumnIndex(column);
            return index < 0 || cursor.isNull(index) ? "" : cursor.getString(index);
        }

        protected int readInt(String column, Cursor cursor) {
            int index = cursor.getColumnIndex(column);
            return index < 0 || cursor.isNull(index) ? 0 : cursor.getInt(index);
        }

        protected long readLong(String column, Cursor cursor) {
            int index = cursor.getColumnIndex(column);
            return index < 0 || cursor.isNull(index) ? 0L : cursor.getLong(index);
        }

        protected byte[] readBytes(String column, Cursor cursor) {
            int index = cursor.getColumnIndex(column);
            return index < 0 || cursor.isNull(index) ? null : cursor.getBlob(index);
        }
    }

    /** Returns the new row's id, or -1 when the insert fails. */
    protected <T> long insertData(Context context, String table, T data, Converter<ContentValues, T> converter) {
        synchronized (OrmDAO.class) {
            SQLiteOpenHelper helper = getHelper(context);
            try {
                return helper.getWritableDatabase().insert(table, null, converter.convert(data));
            } finally {
                helper.close();
            }
        }
    }

    protected <T> int updateData(Context context, String table, T data, Converter<ContentValues, T> converter, String where) {
        return updateData(context, table, converter.convert(data), where);
    }

    /** A null where updates every row. Returns the number of rows changed. */
    protected int updateData(Context context, String table, ContentValues values, String where) {
        return updateData(context, table, values, where, null);
    }

    protected int updateData(Context context, String table, ContentValues values, String where, String[] whereArgs) {
        synchronized (OrmDAO.class) {
            SQLiteOpenHelper helper = getHelper(context);
            try {
                return helper.getWritableDatabase().update(table, values, where, whereArgs);
            } finally {
                helper.close();
            }
        }
    }

    /** The first row that where and orderBy give, or null. */
    protected <T> T getData(Context context, String table, String where, String orderBy, Converter<T, Cursor> converter) {
        List<T> list = getDataList(context, table, where, orderBy, "0,1", converter);
        return list.isEmpty() ? null : list.get(0);
    }

    /** limit is SQLite's "offset,count"; null gives every row. */
    protected <T> List<T> getDataList(Context context, String table, String where, String orderBy, String limit, Converter<T, Cursor> converter) {
        List<T> list = new ArrayList<T>();
        synchronized (OrmDAO.class) {
            SQLiteOpenHelper helper = getHelper(context);
            Cursor cursor = null;
            try {
                SQLiteDatabase db = helper.getReadableDatabase();
                cursor = db.query(table, null, where, null, null, null, orderBy, limit);
                while (cursor.moveToNext()) {
                    list.add(converter.convert(cursor));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                helper.close();
            }
        }
        return list;
    }

    protected int getCount(Context context, String table, String where) {
        synchronized (OrmDAO.class) {
            SQLiteOpenHelper helper = getHelper(context);
            Cursor cursor = null;
            try {
                cursor = helper.getReadableDatabase().query(table, new String[]{"count(*)"}, where, null, null, null, null);
                return cursor.moveToFirst() ? cursor.getInt(0) : 0;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                helper.close();
            }
        }
    }

    /** A null where deletes every row. Returns the number of rows deleted. */
    protected int deleteData(Context context, String table, String where) {
        synchronized (OrmDAO.class) {
            SQLiteOpenHelper helper = getHelper(context);
            try {
                return helper.getWritableDatabase().delete(table, where, null);
            } finally {
                helper.close();
            }
        }
    }

    protected boolean hasData(Context context, String table, String where) {
        return getCount(context, table, where) > 0;
    }
}

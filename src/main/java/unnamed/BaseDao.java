/*
 * Base class for SQLite data-access classes. A subclass supplies the helper for a context and the
 * row mappers. Each method opens a database, runs one insert, update, existence check or
 * single-row query, and then closes it. Every method catches its exceptions, passes them to
 * handleError and returns a default (null, 0 or false), so a failure looks like an empty result.
 * Selections arrive as finished SQL text, with no argument binding.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class BaseDao {

    /**
     * Converts one value into another: a cursor row into a model object when reading, or a model
     * object into ContentValues when writing.
     */
    public interface RowMapper<D, T> {
        D map(T row);
    }

    protected void handleError(Exception ex) {
        ex.printStackTrace();
    }

    protected abstract SQLiteOpenHelper getHelper(Context context);

    /**
     * Maps only the first row of the result, so orderBy decides which row is returned. Returns
     * null when no row matches or any step throws. The cursor and database are closed in the
     * finally block, so the mapper must copy out of the cursor everything it needs.
     */
    protected <D> D queryOne(Context context, String table, String selection, String orderBy, RowMapper<D, Cursor> mapper) {
        D result = null;

        try {
            SQLiteOpenHelper helper = getHelper(context);
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor mCursor = null;
            try {
                mCursor = db.query(false, table, null, selection, null, null, null, orderBy, null);
                while (mCursor.moveToNext()) {
                    result = mapper.map(mCursor);
                    break;
                }
            } finally {
                if (mCursor != null && !mCursor.isClosed()) {
                    mCursor.close();
                }
                db.close();
            }
        } catch (Exception e) {
            handleError(e);
        }
        return result;
    }

    /**
     * Returns the number of rows changed, or 0 when the selection matches nothing or the call
     * throws.
     */
    protected <D> int update(Context context, String table, D row, RowMapper<ContentValues, D> mapper, String selection) {
        int rows = 0;

        try {
            SQLiteOpenHelper helper = getHelper(context);
            SQLiteDatabase db = helper.getWritableDatabase();
            try {
                rows = db.update(table, mapper.map(row), selection, null);
            } finally {
                db.close();
            }
        } catch (Exception e) {
            handleError(e);
        }
        return rows;
    }


    /**
     * Returns the new row ID. SQLiteDatabase.insert gives -1 when the row is rejected, and a
     * thrown exception leaves 0.
     */
    protected <D> long insert(Context context, String table, D row, RowMapper<ContentValues, D> mapper) {
        long rowId = 0;
        try {
            SQLiteOpenHelper helper = getHelper(context);
            SQLiteDatabase db = helper.getWritableDatabase();
            try {
                rowId = db.insert(table, null, mapper.map(row));
            } finally {
                db.close();
            }
        } catch (Exception e) {
            handleError(e);
        }
        return rowId;
    }

    /**
     * Counts every row that matches the selection. Returns true when at least one exists, and
     * false on failure too.
     */
    protected boolean exists(Context context, String table, String selection) {
        int count = 0;
        try {
            SQLiteOpenHelper helper = getHelper(context);
            SQLiteDatabase db = helper.getWritableDatabase();
            Cursor mCursor = null;
            try {
                mCursor = db.query(false, table, null, selection, null, null, null, null, null);
                count = mCursor.getCount();
            } finally {
                if (mCursor != null && !mCursor.isClosed()) {
                    mCursor.close();
                }
                db.close();
            }
        } catch (Exception e) {
            handleError(e);
        }
        return count > 0;
    }

    /**
     * A column absent from the cursor makes getColumnIndex return -1 and the read throw. The
     * exception is swallowed, so the default comes back: "" here, 0 in the numeric variants.
     */
    protected String getStringColumn(String name, Cursor row) {
        String value = "";
        try {
            value = row.getString(row.getColumnIndex(name));
        } catch (Exception e) {
        }
        return value;
    }

    protected int getIntColumn(String name, Cursor row) {
        int value = 0;
        try {
            value = row.getInt(row.getColumnIndex(name));
        } catch (Exception e) {
        }
        return value;
    }

    protected long getLongColumn(String name, Cursor row) {
        long value = 0;
        try {
            value = row.getLong(row.getColumnIndex(name));
        } catch (Exception e) {
        }
        return value;
    }
}

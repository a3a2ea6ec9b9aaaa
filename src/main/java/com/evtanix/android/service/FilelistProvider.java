/*
 * Exposes two SQLite tables, "filelist" and "version", through a `ContentProvider`. A `UriMatcher`
 * turns each URI into code 1 (all file rows), 2 (one file row by numeric id) or 3 (the version
 * table). One writable database is opened in `onCreate` and reused by every operation. Each
 * delete, update and insert notifies observers of the affected URI. Each query cursor watches its
 * URI, so observers and cursors see changes made through this provider.
 */
package com.evtanix.android.service;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import unnamed.FileListDbHelper;

public class FilelistProvider extends ContentProvider {



    private FileListDbHelper dbHelper;
    private SQLiteDatabase database;

    /**
     * Base for the row URIs returned by `insert`.
     */
    public final static Uri FILE_URI = Uri.parse("content://com.evtanix.plat.android.file/file");
    public final static Uri VERSION_URI = Uri.parse("content://com.evtanix.plat.android.file/file/version");

    private static final UriMatcher URI_MATCHER = new UriMatcher(
            UriMatcher.NO_MATCH);

    // 1: 文件列表, 2: 单个文件, 3: 版本
    static {

        // files
        URI_MATCHER.addURI("com.evtanix.plat.android.file", "file",
                1);
        // "#" matches only numeric segments, so "file/version" resolves to code 3 and not to a row
        // id.
        URI_MATCHER.addURI("com.evtanix.plat.android.file", "file/#",
                2);


        URI_MATCHER.addURI("com.evtanix.plat.android.file", "file/version",
                3);

    }

    @Override
    public boolean onCreate() {
        dbHelper = new FileListDbHelper(getContext());
        database = dbHelper.getWritableDatabase();
        // Returning false reports a failed provider start when no database could be opened.
        return database != null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        String id = null;
        int match = URI_MATCHER.match(uri);
        switch (match) {
            case 1:
                count = database.delete("filelist",
                        selection, selectionArgs);
                break;
            case 2:
                id = uri.getPathSegments().get(1);
                count = database.delete("filelist",
                        "_id"
                                + "="
                                + id
                                + (!TextUtils.isEmpty(selection) ? " AND ("
                                + selection + ')' : ""), selectionArgs);
                break;


            case 3:
                count = database.delete("version", selection, selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        // Observers are notified after any matched delete, even when no row was removed.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    /**
     * This is generally used together with ContentUris.withAppendedId.For
     * example, if the given content URI were content://contacts/people, this
     * method should return vnd.android.cursor.dir/person. If the content URI
     * were content://contacts/people/22, this method should return
     * vnd.android.cursor.item/person.
     *
     * @param uri
     */
    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) //match the declare format
        {
            case 1:
                return "vnd.android.cursor.dir/vnd.hexin.file";
            case 2:
                return "vnd.android.cursor.item/vnd.hexin.file";


            case 3 :
                // The version URI is reported with the directory type, like the full file list.
                return "vnd.android.cursor.dir/vnd.hexin.file";

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    /**
     * insert a record into the database
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Inserts are only accepted on the file list URI; single rows and the version table cannot
        // be inserted through here.
        if (URI_MATCHER.match(uri) != 1) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        ContentValues values = (initialValues != null) ? new ContentValues(
                initialValues) : new ContentValues();

        long rowId = database.insert("filelist", null,
                values);
        if (rowId > 0) {
            Uri filelistUri = ContentUris.withAppendedId(FILE_URI, rowId);
            getContext().getContentResolver().notifyChange(filelistUri, null);
            return filelistUri;
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * query the database
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Strict mode makes the builder check the caller's selection before running the query.
        qb.setStrict(true);

        int match = URI_MATCHER.match(uri);
        switch (match) {
            case 2:
                qb.setTables("filelist");
                // `appendWhere` ANDs this id test with any caller selection passed to `query`.
                qb.appendWhere("_id" + "="
                        + uri.getPathSegments().get(1));

                break;
            case 1:
                qb.setTables("filelist");
                break;


            case 3:
                qb.setTables("version");
                break;

        }

        // If no sort order is specified use the default
        String orderBy;
        // Example: a null or empty sort order sorts by "_id" ascending.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = "_id";
        } else {
            orderBy = sortOrder;
        }


        Cursor c = qb.query(database, projection, selection, selectionArgs,
                null, null, orderBy);
        // register to watch a content URI for changes
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    /**
     * update database
     *
     * @param uri
     * @param values
     * @param selection
     * @param selectionArgs
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int count;
        String segment;
        switch (URI_MATCHER.match(uri)) {
            case 1:
                count = database.update("filelist", values,
                        selection, selectionArgs);
                break;
            case 2:
                // Same id extraction and clause building as in `delete`, so /file/17 limits the
                // update to row 17.
                segment = uri.getPathSegments().get(1);
                count = database.update("filelist", values,
                        "_id"
                                + "="
                                + segment
                                + (!TextUtils.isEmpty(selection) ? " AND ("
                                + selection + ')' : ""), selectionArgs);
                break;


            case 3:
                count = database.update("version", values, selection, selectionArgs);
                break;


            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        // Notification happens whatever the count, matching `delete`.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}

/*
 * Exposes the SQLite table "logos" through content URIs. Match code 1 is the whole table; code 2
 * is "logos/#", one row whose _id is the second path segment. onCreate opens one writable
 * database, and every call uses it. insert and update wrap their writes in a transaction and print
 * any exception instead of throwing. Every successful insert, and every delete or update, notifies
 * observers. query registers its cursor for change notifications on the requested URI.
 */
package com.evtanix.plat.android.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import unnamed.LogoDbHelper;

public class EQLogosProvider extends ContentProvider {

	/**
	 * Shares its authority with the matcher entries below; insert builds the returned row URIs
	 * from it.
	 */
	public static final Uri contentUri = Uri.parse("content://com.tonghuashun.stocktrade.gtjaqh.logo/logos");

	/**
	 * 当为单条记录时返回的MIME类型.
	 */
	private static final String LOGOS_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.hexin.logos";

	/**
	 * 当为多条记录时返回的MIME类型.
	 */
	private static final String LOGOS_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.hexin.logos";

	/**
	 * 自定义的Uri和Id的匹配关系.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {

		uriMatcher.addURI("com.tonghuashun.stocktrade.gtjaqh.logo", "logos", 1);
		uriMatcher.addURI("com.tonghuashun.stocktrade.gtjaqh.logo", "logos/#", 2);

	}
	/**
	 * 数据库表信息.
	 */

	private SQLiteDatabase database;

	private LogoDbHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = new LogoDbHelper(getContext());
		database = dbHelper.getWritableDatabase();
		// Reports failure to the platform only when no database could be opened.
		return (database == null) ? false : true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		String currentId = "";
		switch (uriMatcher.match(uri)) {

		case 1:
			count = database.delete("logos", selection, selectionArgs);
			break;
		case 2:
			// For "logos/5" the segments are ["logos","5"], giving "5"; the # pattern guarantees
			// it is numeric.
			currentId = uri.getPathSegments().get(1);
			// The caller's selection is wrapped in parentheses and ANDed, so id 5 with "name=?"
			// becomes "_id=5 AND (name=?)".
			count = database.delete(
					"logos",
					"_id=" + currentId
							+ (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ')'), selectionArgs);

			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);

		}
		// Observers are notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {

		case 1:
			return LOGOS_CONTENT_TYPE;
		case 2:
			return LOGOS_CONTENT_ITEM_TYPE;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);

		}
	}

	@Override
	public Uri insert(Uri id, ContentValues contentValues) {
		// Only the table URI is accepted; a single-row URI throws.
		if (uriMatcher.match(id) != 1) {
			throw new IllegalArgumentException("Unknown URI " + id);
		}

		ContentValues values;
		if (contentValues != null) {
			values = new ContentValues(contentValues);
		} else {
			values = new ContentValues();
		}
		Uri newId = null;
		long rowId = 0;
		try {
			database.beginTransaction();
			// SQLiteDatabase.insert returns -1 on failure, so the check below leaves newId null.
			rowId = database.insert("logos", null, values);
			database.setTransactionSuccessful();
			if (rowId > 0) {
				newId = ContentUris.withAppendedId(contentUri, rowId);
				getContext().getContentResolver().notifyChange(newId, null);
			}
		} catch (Exception e) {
			// Errors are swallowed, and the caller receives null.
			e.printStackTrace();
		} finally {
			try {
				database.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return newId;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("logos");

		switch (uriMatcher.match(uri)) {

		case 2:
			// Only code 2 narrows the query. Any other URI, including one that does not match,
			// queries the whole table.
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		default:
			break;

		}

		// Results default to _id order when no sort is given.
		sortOrder = (TextUtils.isEmpty(sortOrder)) ? "_id" : sortOrder;

		Cursor cursor = qb.query(database, projection, selection, selectionArgs, null, null, sortOrder);
		// Lets the cursor be refreshed by the notifyChange calls that the write methods make.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = 0;
		switch (uriMatcher.match(uri)) {

		case 1:
			database.beginTransaction();
			try {
				// If the update throws, count stays 0 and the transaction ends without success.
				count = database.update("logos", values, selection, selectionArgs);
				database.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					database.endTransaction();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 2:
			String currentId = uri.getPathSegments().get(1);
			database.beginTransaction();
			try {
				count = database
						.update("logos", values,
								"_id=" + currentId +
										(TextUtils.isEmpty(selection) ? "" : (" AND (" + selection) + ')'),
								selectionArgs);
				database.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					database.endTransaction();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		// Runs for both match codes even when count is 0 or an exception was swallowed.
		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}
}

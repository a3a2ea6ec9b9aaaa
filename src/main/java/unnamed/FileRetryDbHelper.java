/*
 * Creates the fileretrylist table that FileRetryDbController reads and writes. It exposes the
 * table and column names as constants, so the queries and the schema use the same names. A version
 * change drops the table and recreates it empty.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * SQLite数据库创建类
 * 
 */
public class FileRetryDbHelper extends SQLiteOpenHelper implements BaseColumns {

	public static final String DATABASE_NAME = "fileretry.db";

	public static final int DATABASE_VERSION = 1;

	// ------------ table config----------------------//
	public static final String RETRYFILES_TABLE = "fileretrylist";

	public static final String COLUMN_NAME_FILE_NAME = "filename";

	public static final String COLUMN_NAME_PATH = "path";

	public static final String COLUMN_SITEURL = "siteurl";

	public static final String COLUMN_RETRYTIMES = "retrytimes";

	public static final String COLUMN_LASTDOWNLOADTIME = "lastdownloadtime";

	public static final String COLUMN_DOWNLOAD_STATUS = "downloadstatus";
	
	public static final String COLUMN_NETWORK_TYPE = "networktype";
	
	public static final String COLUMN_NOTIFICATION_NAME = "notificationname";
	
	public static final String COLUMN_NOTIFICATION_PIC = "notificationpic";
	// ---------------------------------------------//

	public FileRetryDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _ID comes from BaseColumns as an autoincrement key. Retry count, network type, download
		// status and last download time all default to 0, so an insert that leaves out the retry
		// count starts it at 0.
		db.execSQL("CREATE TABLE " + RETRYFILES_TABLE + " (" + _ID
				+ " integer primary key autoincrement," + COLUMN_NAME_FILE_NAME
				+ " text," + COLUMN_NAME_PATH + " text," + COLUMN_SITEURL
				+ " text," + COLUMN_NOTIFICATION_NAME + " text,"
				+ COLUMN_NOTIFICATION_PIC + " text," + COLUMN_RETRYTIMES
				+ " integer default 0 ," + COLUMN_NETWORK_TYPE
				+ " integer default 0," + COLUMN_DOWNLOAD_STATUS
				+ " integer default 0," + COLUMN_LASTDOWNLOADTIME
				+ " integer default 0" + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading discards all stored retry rows instead of migrating them.
		db.execSQL("DROP TABLE IF EXISTS " + RETRYFILES_TABLE);
		onCreate(db);
	}

}

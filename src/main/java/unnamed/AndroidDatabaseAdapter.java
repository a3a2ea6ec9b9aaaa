/*
 * Installs a prebuilt SQLite database by copying a bundled asset into the app's databases
 * directory, then opens it and checks that it holds the expected tables. initDatabase derives
 * dbPath, copies the file when it is missing or the stored version marker is below 5, and opens it
 * through a helper whose create and upgrade callbacks do nothing. If the table check fails, it
 * closes the helper, copies the asset over the file again and reopens it. The query and exec
 * methods all use the handle that initDatabase stores, so it must run before them, and close
 * releases that handle.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 数据库对外的接口, 封装数据库功能
 */

public class AndroidDatabaseAdapter {

    /**
     * checkTables counts these names in sqlite_master, and all four must be present for an opened
     * database to be accepted.
     */
    public static final String[] tableNames = new String[]{"hx_searchlog", "hx_stocklist",
            "hx_version", "hx_newslog"};
    private Context context;
    /**
     * Directory of the database file, ending with a separator. It stays null until initDatabase
     * derives it, and both copyDatabaseFromAssets and the DatabaseHelper wrapper read it.
     */
    String dbPath;
    /**
     * Handle used by every query and exec method. It is null until initDatabase assigns it.
     */
    private SQLiteDatabase database;
    private String dbName;


    public AndroidDatabaseAdapter(Context context, String dbName) {
        dbPath = null;
        this.dbName = dbName;
        this.context = context;
    }

    /**
     * Returns 0 when the first open passes the table check, and 1 when the file had to be copied
     * again and reopened.
     */
    public int initDatabase() {
        int initDbCode = 0;
        boolean initDbFlag = false;

        String filePath = context.getFilesDir().getAbsolutePath();
        // Cuts the files directory path at its last "files" and appends "databases". For example,
        // "/data/data/pkg/files" becomes "/data/data/pkg/databases/".
        dbPath = filePath.substring(0, filePath.lastIndexOf("files")) + "databases" + File.separator;

        // The default -1 applies when no marker has been stored yet, so the first run always takes
        // the copy branch below.
        int versionCode = SharedPrefs.getInt("sp_name_database","sp_key_database_version",-1);

        boolean fileExist = databaseFileExists(dbPath);
        // Once the marker 5 is written, later runs copy again only if the file has disappeared.
        if (!fileExist || versionCode < 5) {
            copyDatabaseFromAssets(dbPath);
            SharedPrefs.putInt("sp_name_database","sp_key_database_version",5);
        }

        SQLiteOpenHelper databaseHelper;
        // API level 7 and below use DatabaseHelper, whose wrapped context opens the file itself;
        // later levels give the full path to a plain helper.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
            databaseHelper = new DatabaseHelper(context);
        } else {

            // The callbacks are empty, so this helper never builds or migrates a schema and every
            // table comes from the copied asset.
            databaseHelper = new SQLiteOpenHelper(context, dbPath + dbName, null, 5) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }

        SQLiteDatabase sqliteDatabase = databaseHelper.getWritableDatabase();
        if (sqliteDatabase != null) {
            // The handle is stored even when the check fails; the recovery branch below replaces
            // it.
            initDbFlag = checkTables(sqliteDatabase);
            database = sqliteDatabase;
        }
        // When tables are missing, this reads the names of the tables that do exist, joined with
        // commas (for example "a,b"), and then rebuilds the file.
        if (!initDbFlag) {
            if (sqliteDatabase != null) {
                Cursor cursor = null;
                StringBuilder stringbuilder = new StringBuilder();
                cursor = sqliteDatabase.rawQuery("select name from sqlite_master where type='table'",
                        null);
                if (cursor != null && cursor.moveToFirst()) {
                    stringbuilder.append(cursor.getString(0));

                    while (cursor.moveToNext()) {
                        stringbuilder.append(',');
                        stringbuilder.append(cursor.getString(0));
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            initDbCode = 1;
            // The helper's connection is closed before the file beneath it is overwritten, and the
            // same helper reopens the file afterwards.
            databaseHelper.close();
            copyDatabaseFromAssets(dbPath);
            // No second table check is made, so the method returns 1 whatever the new file holds.
            database = databaseHelper.getWritableDatabase();
        }
        return initDbCode;
    }


    /**
     * The name is appended directly, so s must already end with a separator, as dbPath does.
     */
    private boolean databaseFileExists(String s) {
        s += dbName;
        File file = new File(s);
        return file.exists();
    }

    /**
     * Used on old API levels. Its ContextWrapper overrides openOrCreateDatabase to create dbPath
     * if needed and open a fixed file name there instead of the name argument.
     */
    public class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(new ContextWrapper(context) {

                @Override
                public SQLiteDatabase openOrCreateDatabase(String s, int i, SQLiteDatabase.CursorFactory cursorfactory) {
                    File file = new File(dbPath);
                    String dbFile;
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    dbFile = dbPath + "/" + "hexin.db";
                    // 0x10000000 is the value of SQLiteDatabase.CREATE_IF_NECESSARY, so the file
                    // is created when absent.
                    return SQLiteDatabase.openDatabase(dbFile, null, 0x10000000);
                }

            }, dbPath + dbName, null, 5);

        }

        @Override
        public void onCreate(SQLiteDatabase sqlitedatabase) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqlitedatabase, int i, int j) {
        }
    }

    /**
     * Always returns 0. Close failures are printed and swallowed, and the field keeps pointing at
     * the closed handle.
     */
    public int close() {
        if (database != null) {
            try {
                database.close();
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return 0;
        }
        return 0;
    }

    /**
     * Unlike rawQuery, this fails with a message that includes the SQL when initDatabase has not
     * set the handle.
     */
    public Cursor query2(String as) {
        if (database == null) {
            throw new NullPointerException("AndroidDatabaseAdapter query() db==null sql=" + as);
        }
        return database.rawQuery(as, null);
    }

    public Cursor rawQuery(String sql) {
        return database.rawQuery(sql, null);
    }

    public Cursor rawQuery(String sql, String[] args) {
        return database.rawQuery(sql, args);
    }

    /**
     * An empty argument array is passed, so the SQL must contain no ? placeholders.
     */
    public int execSql(String sql) {
        return execSql(sql, new Object[0]);
    }

    /**
     * As execSql, with args bound to the ? slots in order.
     */
    public int execSql(String sql, Object[] args) {
        // Only disk I/O errors are caught and logged; other SQLite exceptions reach the caller.
        // The return value is 0 either way.
        try {
            database.execSQL(sql, args);
        } catch (SQLiteDiskIOException e) {
            e.printStackTrace();
            AppLog.logError("DatabaseAdapter", "SQLiteDiskIOException:" + e.getMessage());
        }
        return 0;
    }

    /**
     * Builds "... name in ('hx_searchlog', 'hx_stocklist', 'hx_version', 'hx_newslog')", counts
     * the matching rows and returns true only when the count equals tableNames.length, which is 4.
     */
    private boolean checkTables(SQLiteDatabase sqlitedatabase) {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder
                .append("select count(type) from sqlite_master where type='table' and name in (");
        // i is the last index; it closes the list with "')" instead of a comma.
        int i = tableNames.length - 1;
        for (int j = 0; j < tableNames.length; j++) {
            (stringbuilder.append("'")).append(tableNames[j]);
            if (j < i) {
                (stringbuilder).append("', ");
            } else {
                (stringbuilder).append("')");
            }
        }

        Cursor cursor = null;
        int k = 0;
        boolean flag = true;

        try {
            cursor = sqlitedatabase.rawQuery(stringbuilder.toString(), null);
            // A null cursor or an empty result counts as 0 tables, which makes the result false.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    k = cursor.getInt(0);
                } else {
                    k = 0;
                }
                cursor.close();
            } else {
                k = 0;
            }
            if (k != tableNames.length) {
                flag = false;
            }

            return flag;
        } catch (NullPointerException e) {
            throw new NullPointerException("AndroidDatabaseAdapter checkTables" + " dataBase="
                    + sqlitedatabase + ",c=" + cursor + ", count=" + k
                    + ", equalFlag=false");
        }
    }

    /**
     * Copies the asset into s plus dbName, overwriting any existing file. Returns true only when
     * the whole stream was written, and false for an empty or null path or any IOException.
     */
    private boolean copyDatabaseFromAssets(String s) {
        if (s == null || s.length() == 0) {
            return false;
        }

        File file;
        InputStream inputStream;
        OutputStream outPutStream;
        boolean flag;

        file = new File(s);
        if (!file.exists()) {
            // mkdir creates only the last directory level, so the parent must already exist.
            file.mkdir();
        }

        outPutStream = null;
        inputStream = null;

        int length = 0;
        // errorType records the last step reached: 0 while opening the asset, 1 once it is open, 2
        // once the output file is open, and 3 after the first chunk was read.
        int errorType = 0;
        flag = false;

        try {
            AssetManager assetManage = context.getAssets();
            inputStream = assetManage.open("hexin.gif");
            errorType = 1;

            outPutStream = new BufferedOutputStream(new FileOutputStream(s + dbName));
            errorType = 2;
            byte buffer[] = new byte[1024];
            length = 0;
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            while ((length = inputStream.read(buffer)) > 0) {
                errorType = 3;
                outPutStream.write(buffer, 0, length);
            }

            flag = true;

        } catch (IOException ioexception) {

            StringBuilder stringbuilder = new StringBuilder();
            (stringbuilder.append("DB copyDataFromAsset error step=") )
                    .append(errorType).append(",");
            // The message names the target file when opening the output failed, and otherwise
            // gives the last read length.
            if (errorType != 0) {
                if (errorType == 1) {
                    stringbuilder.append(s + dbName);
                } else {
                    (stringbuilder.append("length=")).append(length);
                }
            }
            (stringbuilder.append(",")).append(ioexception.toString());
            flag = false;

            ioexception.printStackTrace();

        } finally {
            // flush and close are nested so that close runs even if flush throws, and the input
            // stream is closed in the outer finally whatever happened to the output.
            try {
                if (outPutStream != null) {
                    try {
                        outPutStream.flush();
                    } finally {
                        outPutStream.close();
                    }
                }
            } catch (IOException ioexception1) {
                ioexception1.printStackTrace();
            } finally {
                try {
                    if (inputStream != null)
                        inputStream.close();
                } catch (IOException ioexception2) {
                    ioexception2.printStackTrace();
                }
            }
        }
        return flag;
    }

}

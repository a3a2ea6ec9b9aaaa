/*
 * Wraps one SQLiteDatabase that holds a search log, a news log and a recently used broker list.
 * The constructor first renames an older record.db file to record_new.db when only the old file
 * exists, so the helper opened later finds the existing data under the new name. open must be
 * called before query3 or execute; close can be called at any time and logs any error instead of
 * throwing it.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * 数据库工具类
 */
public class RecordDatabase {
    private SQLiteDatabase database;
    private Context context;

    public RecordDatabase(Context context) {
        this.context = context;
        changeDatabaseLocation();
    }

    //处理数据库名称修改后需要迁移原来数据库的问题
    private void changeDatabaseLocation() {
        if (this.context == null) {
            return;
        }
        //获得app数据库路径
        String files_path = this.context.getFilesDir().getAbsolutePath();
        // Derives the databases directory from the files directory by cutting at the last
        // occurrence of "files", so /x/files becomes /x/databases/.
        String databases_path = files_path.substring(0, files_path.lastIndexOf("files")) + "databases" + File.separator;
        // 新名称数据库存在
        if (isFileExit(databases_path + "record_new.db")) {
            return;
        }
        //旧名称数据库存在
        if (isFileExit(databases_path + "record.db")) {
            renameOldDatabase(databases_path);
        }
    }

    // 重命名
    private void renameOldDatabase(String databases_path) {
        File oldPath = new File(databases_path + "record.db");
        if (oldPath.exists()) {
            oldPath.renameTo(new File(databases_path + "record_new.db"));
        }
    }

    /**
     * 判断文件是否存在
     */
    private boolean isFileExit(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * 打开连接
     */
    public void open() {
        // Each call builds a new helper. getWritableDatabase creates the tables on first use, or
        // runs onUpgrade when the stored version is below 4.
        RecordDbHelper helper = new RecordDbHelper(context);
        database = helper.getWritableDatabase();
    }

    /**
     * 关闭连接
     */
    public void close() {

        if (null != database) {
            try {
                database.close();
            } catch (SQLiteException ee) {
                AppLog.logThrowable(ee);
            } catch (Exception ee) {
                AppLog.logThrowable(ee);
            }
        }
    }

    /**
     * 数据库查询操作
     * 抛出异常
     *
     * @param sql 查询sql语句
     */
    public Cursor query3(String sql) {
        if (database == null) {
            // Fails fast with the sql in the message when open has not been called. The caller
            // owns the returned cursor and must close it.
            throw new NullPointerException("RecordDatabaseAdapter query() db==null sql=" + sql);
        }
        return database.rawQuery(sql, null);
    }

    /**
     * 数据库操作，拓展操作
     *
     * @param sql 数据库sql语句
     * @return 整型
     */
    public int execute(String sql) {
        // Returns -1 only for a disk I/O failure. Other SQLite exceptions reach the caller, and
        // calling this before open throws NullPointerException.
        try {
            database.execSQL(sql);
        } catch (SQLiteDiskIOException e) {
            return -1;
        }
        return 0;
    }


    public class RecordDbHelper extends SQLiteOpenHelper {

        // 数据库名称，注意后缀是.db
        private static final String DB_NAME = "record_new.db";
        // 更新数据库时需要更新此记录
        private static final int VERSION = 4;

        public RecordDbHelper(Context context) {

            super(context, DB_NAME, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops all three tables and recreates them empty, so stored rows
            // are lost on upgrade.
            dropTables(db);
            createTables(db);
        }

        /**
         * 创建表结构
         */
        private void createTables(SQLiteDatabase db) {
            String sql;
            sql = "CREATE TABLE hx_searchlog (  _id INTEGER PRIMARY KEY  AUTOINCREMENT, "
                    + "  code TEXT NOT NULL , "
                    + "  market INTEGER NOT NULL , "
                    + " last_time INTEGER NOT NULL DEFAULT 0 , "
                    + " name TEXT NOT NULL , "
                    + " pinyin TEXT NOT NULL , "
                    + " showcode TEXT NOT NULL , "
                    + " gnw TEXT NOT NULL , "
                    + " label TEXT NOT NULL"
                    + ")";
            db.execSQL(sql);

            sql = "CREATE TABLE hx_newslog(_id INTEGER PRIMARY KEY  AUTOINCREMENT, "
                    + "seq INTEGER, "
                    + "part TEXT, "
                    + "time TEXT, "
                    + "flag INTEGER)";
            db.execSQL(sql);

            //券商列表，最近使用
            sql = "CREATE TABLE hx_broker_list("
                    + "_id INTEGER PRIMARY KEY  AUTOINCREMENT, "
                    + "last_time INTEGER NOT NULL DEFAULT 0 ,"
                    + "id TEXT)";
            db.execSQL(sql);
        }

        /**
         * 删除表操作
         */
        private void dropTables(SQLiteDatabase db) {
            String sql;
            sql = "DROP TABLE IF EXISTS hx_searchlog";
            db.execSQL(sql);

            sql = "DROP TABLE IF EXISTS hx_newslog";
            db.execSQL(sql);

            // 券商列表
            sql = "DROP TABLE IF EXISTS hx_broker_list";
            db.execSQL(sql);
        }

    }
}

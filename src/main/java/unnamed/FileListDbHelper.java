/*
 * Creates the SQLite database "file.db" at schema version 1, holding a filelist table of download
 * records and a version table seeded with one row (version 0, protocol 1).
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class FileListDbHelper extends SQLiteOpenHelper implements BaseColumns {
    public FileListDbHelper(Context context) {
        // Raising this version number is what triggers onUpgrade on existing installs.
        super(context, "file.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String createTableStr = "CREATE TABLE filelist " + "(_id integer primary key autoincrement," + "filename text,"
                + "path text," + "type text," + "option text," + "purpose text," + "url text,"
                + "tip text," + "state text," + "appversion text)";
        db.execSQL(createTableStr);

        String createVersionTableStr = "CREATE TABLE version " + "(_id integer primary key autoincrement," + "version text,"
                + "protocol text)";
        db.execSQL(createVersionTableStr);
        String initVersion = "INSERT INTO version(version,protocol) VALUES( 0,1)";
        db.execSQL(initVersion);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops only the filelist table and then runs onCreate again.
        String dropTableStr = "DROP TABLE IF EXISTS filelist";
        db.execSQL(dropTableStr);
        onCreate(db);
    }

}

/*
 * Opens a separate SQLite file for each user. When the file is first created, it builds the
 * property, message, conversation and receiver tables, each with an index on its lookup column.
 * The version is fixed at 1 and onUpgrade does nothing, so these statements run only when a new
 * file is created.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context, String userId) {
        // The user ID is part of the file name, so each user's data lives in its own database
        // file.
        super(context, "hxim__" + userId + "_message.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS property (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT NOT NULL,property TEXT, timestamp INTEGER);");
        db.execSQL("CREATE INDEX IF NOT EXISTS PROPERTY_CINDEX ON property(key);");

        db.execSQL("CREATE TABLE IF NOT EXISTS message (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT NOT NULL,mid TEXT NOT NULL,mtype TEXT NOT NULL,sid TEXT NOT NULL,sname TEXT NOT NULL,stime TEXT NOT NULL,rid TEXT NOT NULL,rtype TEXT NOT NULL,rtime TEXT NOT NULL,content TEXT NOT NULL,ext TEXT NOT NULL,cindex TEXT NOT NULL,unread INTEGER NOT NULL,received INTEGER NOT NULL,status INTEGER NOT NULL,timestamp INTEGER);");
        // Message lookups select by cindex together with mid; this index covers the cindex part.
        db.execSQL("CREATE INDEX IF NOT EXISTS MESSAGE_CINDEX ON message(cindex);");

        db.execSQL("CREATE TABLE IF NOT EXISTS conversation (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT NOT NULL,cid TEXT NOT NULL,rid TEXT NOT NULL,rtype TEXT NOT NULL,rname TEXT NOT NULL,ravatar TEXT NOT NULL,rdevice TEXT NOT NULL,draft TEXT NOT NULL,extras TEXT NOT NULL,top INTEGER NOT NULL,unremind INTEGER NOT NULL,unread INTEGER NOT NULL,lasttime INTEGER NOT NULL,status INTEGER NOT NULL,timestamp INTEGER);");
        // cid is indexed because every conversation load, existence check and update selects by
        // it.
        db.execSQL("CREATE INDEX IF NOT EXISTS CONVERSATION_CINDEX ON conversation(cid);");

        db.execSQL("CREATE TABLE IF NOT EXISTS receiver (_id INTEGER PRIMARY KEY AUTOINCREMENT, rid INTEGER NOT NULL,payload BLOB NOT NULL,time INTEGER NOT NULL,timestamp INTEGER);");
        db.execSQL("CREATE INDEX IF NOT EXISTS RECEIVER_CINDEX ON receiver(rid);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

/*
 * Opens one SQLite file per user, named hxim_ followed by the uid, so each user's messages stay
 * apart, and creates four tables the first time the file is opened. Every table has an
 * autoincrement _id and a timestamp column.
 */
package com.evtanix.imsdk.msg.persistence.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The IM database of one user (hxim_<uid>.db): messages, conversations, properties and the
 * receiver cache, with the columns the DAOs' converters read and write.
 */
public class MessageHelper extends SQLiteOpenHelper {

    /**
     * onCreate runs only when the file is new; existing files see a schema change only when this
     * number rises and onUpgrade acts.
     */
    private static final int VERSION = 1;

    public MessageHelper(Context context, String uid) {
        // A null uid maps to the same file name as an empty one.
        super(context, "hxim_" + (uid == null ? "" : uid) + ".db", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS leaves any table already present untouched.
        db.execSQL("CREATE TABLE IF NOT EXISTS message (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, mid TEXT,"
                + " mtype TEXT, sid TEXT, sname TEXT, stime INTEGER, rid TEXT, rtype TEXT, rtime INTEGER, content TEXT,"
                + " ext TEXT, cindex TEXT, unread INTEGER, received INTEGER, status INTEGER, timestamp INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS conversation (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, cid TEXT,"
                + " rid TEXT, rtype TEXT, rname TEXT, ravatar TEXT, rdevice TEXT, draft TEXT, extras TEXT, top INTEGER,"
                + " unremind INTEGER, unread INTEGER, lasttime INTEGER, status INTEGER, timestamp INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS property (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT,"
                + " property TEXT, timestamp INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS receiver (_id INTEGER PRIMARY KEY AUTOINCREMENT, rid TEXT,"
                + " payload BLOB, time INTEGER, timestamp INTEGER)");
    }

    /**
     * Empty, so raising VERSION alone keeps the old tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

/*
 * Stores received push messages in the push_message table of the SQLite database push.db (schema
 * version 4) and reads them back by row id or pushid. open must be called first; every other
 * method checks the handle and returns -1, 0, null or nothing while it is closed. The time column
 * holds System.currentTimeMillis as text, which updateDayRange uses to delete messages from before
 * the previous midnight and getTodayMessageCount uses to count today's rows. Most SQL is built by
 * string concatenation of numbers; getIdByPushId binds pushid as a parameter.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Calendar;

/**
 * 推送消息数据库操作
 */
public class PushMessageDb {
    /**
     * Null until open runs and again after close; isDatabaseOpen checks it.
     */
    private SQLiteDatabase database;
	/**
	 * Both start at zero, so the first updateDayRange call always recomputes them.
	 */
	private long dayStart, dayEnd;	//表示当天的时间边界
	
	public void open(Context context){
		// At version 4, onUpgrade drops push_message and rebuilds it, so every stored message is
		// lost on a version change.
		SQLiteOpenHelper helper = new SQLiteOpenHelper(context, "push.db", null, 4) {

			@Override
			public void onCreate(SQLiteDatabase db) {

				createPushTable(db);
				
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
					db.execSQL("DROP TABLE IF EXISTS" + " push_message");

					createPushTable(db);
				
			}

			private void createPushTable(SQLiteDatabase db) {
				// The array order defines the CREATE statement; queryMessage selects columns by
				// name, and getMessage's indices follow queryMessage, not this array.
				final String[][] columns = {
					{"_id", "INTEGER PRIMARY KEY AUTOINCREMENT"},
					{"content", "TEXT"},
					{"appid", "TEXT"},
					{"appmsg", "TEXT"},
					{"act", "TEXT"},
					{"pushid", "TEXT"},
					{"flag", "INTEGER"},
					{"time", "TEXT"},//接收到消息的时间
					{"pushtitle", "TEXT"},//消息标题
					{"tiptype", "TEXT"},//消息类型
					{"uid", "TEXT"},
					{"notifyId", "INTEGER"},//通知id
				};
			
				StringBuilder builder = new StringBuilder();
				builder.append("CREATE TABLE");
				builder.append(" ");
				builder.append("push_message");
				builder.append(" ");
				builder.append("(");
				// The flag keeps a comma off the first column, giving "CREATE TABLE push_message
				// (_id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT, ...)".
				boolean first = true;
				for (int i = 0; i < columns.length; i++) {
					if (first) {
						first = false;
					} else {
						builder.append(", ");
					}
					builder.append(columns[i][0]); //Column Name
					builder.append(" ");
					builder.append(columns[i][1]); //Column Type (Such as TEXT)
				}
				builder.append(")");
			
				db.execSQL(builder.toString());
			}
		};
		// getWritableDatabase runs onCreate or onUpgrade as needed; if the table is still absent,
		// a table named sanMessage is dropped and onCreate is called directly.
		database = helper.getWritableDatabase();
		// 消息表不存在时删除旧表并重新建表
		if (!hasPushTable(database)) {
			dropOldTable(database);
			helper.onCreate(database);
		}
	}

	private boolean hasPushTable(final SQLiteDatabase db){
		StringBuilder builder = new StringBuilder();
		// Counts sqlite_master entries of type table named push_message, so a result of exactly 1
		// means the table exists.
		builder.append("select count(type) from sqlite_master where type='table' and name in (");
		builder.append("'");
		builder.append("push_message");
		builder.append("')");

		Cursor c = db.rawQuery(builder.toString(), null);
		if (c != null) {
			int count = 0;
			if (c.moveToFirst()) {
				count = c.getInt(0);
			}

			c.close();

			return count == 1;
		}

		return false;
	}

	private void dropOldTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS" + " sanMessage");
	}
	
	private boolean isDatabaseOpen(){
		if(database == null || !database.isOpen()){
			return false;
		}
		return true;
	}

	/**
	 * 删除指定时间之前的消息
	 * @param timeBefore
	 */
	public void deleteMessagesBefore(long timeBefore) {
		// Any exception, including a closed database, is swallowed and nothing is deleted.
		try {
			if(!isDatabaseOpen()){
				return;
			}
			StringBuilder sql = new StringBuilder();

			sql.append("DELETE FROM");
			sql.append(' ');
			sql.append("push_message");
			sql.append(' ');
			sql.append("WHERE");
			sql.append(' ');
			sql.append("time");
			sql.append(' ');
			sql.append("<=");
			sql.append(' ');
			// The bound is quoted, so it is compared against the text stored by insertPushMessage.
			sql.append('\'');
			sql.append(timeBefore);
			sql.append('\'');

            // When the database is locked by this or another thread the delete is skipped without
            // retry.
            if (!database.isDbLockedByCurrentThread() && !database.isDbLockedByOtherThreads()) {
                try {
                	database.execSQL(sql.toString());
                } catch (SQLException e) {
                	e.printStackTrace();
                }
            }
		} catch (Exception e) {
		}
	}
	
	/**
     * 按id查询消息
     * @param msgid 
     */
    public Cursor queryMessage(int msgid) {
    	// The caller must close the returned cursor; the select order content, appid, appmsg, act,
    	// pushid, flag, time, pushtitle, tiptype, uid, notifyId is what getMessage reads by index.
    	if(!isDatabaseOpen()){
    		return null;
    	}
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT");
        builder.append(' ');
        builder.append("content");
        builder.append(", ");
        builder.append("appid");
        builder.append(", ");
        builder.append("appmsg");
        builder.append(", ");
        builder.append("act");
        builder.append(", ");
        builder.append("pushid");
        builder.append(", ");
        builder.append("flag");
        builder.append(", ");
        builder.append("time");
        builder.append(", ");
        builder.append("pushtitle");
        builder.append(", ");
        builder.append("tiptype");
        builder.append(", ");
        builder.append("uid");
        builder.append(", ");
        builder.append("notifyId");
        builder.append(" ");
        builder.append("FROM");
        builder.append(" ");
        builder.append("push_message");
        builder.append(" ");
        builder.append("WHERE");
        builder.append(" ");
        builder.append("_id");
        builder.append(" = ");
        builder.append(msgid);
        
        return database.rawQuery(builder.toString(), null);
    }

    /**
     * Clearing the field makes isDatabaseOpen false, so later calls return early until open runs
     * again.
     */
    public void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }
    
    /**
     * 更新当天的时间范围，并删除前一天零点之前的消息
     */
    public void updateDayRange(){
    	// Returns early while now lies within the cached day; otherwise it recomputes today's
    	// bounds and deletes rows up to the previous midnight. Example: at 10:00 on day D,
    	// dayStart becomes D 00:00, dayEnd D 23:59:59, and rows with time up to D−1 00:00 are
    	// deleted, keeping yesterday and today.
    	long currentTime = System.currentTimeMillis();
    	if(currentTime >= dayStart && currentTime <= dayEnd){
    		return;
    	}
    	Calendar calendar = Calendar.getInstance();
    	calendar.set(Calendar.HOUR_OF_DAY, 00);
    	calendar.set(Calendar.MINUTE, 00);
    	calendar.set(Calendar.SECOND, 00);
    	calendar.set(Calendar.MILLISECOND, 0);
    	dayStart = calendar.getTimeInMillis();
    	
    	calendar.set(Calendar.HOUR_OF_DAY, 23);
    	calendar.set(Calendar.MINUTE, 59);
    	calendar.set(Calendar.SECOND, 59);
    	calendar.set(Calendar.MILLISECOND, 99);
    	dayEnd = calendar.getTimeInMillis();
    	
    	// The calendar still holds today's late time, so moving back one day and zeroing the clock
    	// gives the previous midnight.
    	calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR)-1);
    	calendar.set(Calendar.HOUR_OF_DAY, 00);
    	calendar.set(Calendar.MINUTE, 00);
    	calendar.set(Calendar.SECOND, 00);
    	calendar.set(Calendar.MILLISECOND, 00);
    	
    	deleteMessagesBefore(calendar.getTimeInMillis());
    }
    public int getTodayMessageCount(){
    	if(!isDatabaseOpen()){
    		return 0;
    	}
    	// Computes its own bounds on each call instead of using dayStart and dayEnd; BETWEEN
    	// includes both ends.
    	Calendar calendar = Calendar.getInstance();
    	calendar.set(Calendar.HOUR_OF_DAY, 00);
    	calendar.set(Calendar.MINUTE, 00);
    	calendar.set(Calendar.SECOND, 00);
    	calendar.set(Calendar.MILLISECOND, 0);
    	long start=calendar.getTimeInMillis();
    	
    	calendar.set(Calendar.HOUR_OF_DAY, 23);
    	calendar.set(Calendar.MINUTE, 59);
    	calendar.set(Calendar.SECOND, 59);
    	calendar.set(Calendar.MILLISECOND, 999);
		long end=calendar.getTimeInMillis();
    	
    	StringBuilder builder = new StringBuilder();
        builder.append("SELECT COUNT(");
        builder.append("_id");
        builder.append(")");
        builder.append(" ");
        builder.append("FROM");
        builder.append(" ");
        builder.append("push_message");
        builder.append(" ");
        builder.append("where");
        builder.append(" ");
        builder.append("time");
        builder.append(" ");
        builder.append("BETWEEN");
        builder.append(" ");
        builder.append("'");
		builder.append(start);
        builder.append("'");
        builder.append(" ");
        builder.append("AND");
        builder.append(" ");
        builder.append("'");
		builder.append(end);
        builder.append("'");
        // Any query error yields 0, the same as an empty day.
        try{
	        Cursor c = database.rawQuery(builder.toString(), null);

			if (c != null) {
				if (c.moveToFirst()) {
					int count = c.getInt(0);

					c.close();

		        	return count;
				}

				c.close();
			}
        }catch (Exception e) {
			
		}
        
        return 0;
    }

    /**
     * 插入一条推送消息
     * @param contents 消息内容
     * @param appid
     * @param appmsg
     * @param act
     * @param pushid
     * @param flag
     * @param pushtitle 消息标题
     * @param tiptype 消息类型
     * @param uid
     * @param notifyId 通知id
     * @return 插入行的rowId，数据库未打开时返回-1
     */
    public int insertPushMessage(String contents, String appid, String appmsg, String act, String pushid, int flag, String pushtitle, String tiptype, String uid,int notifyId) {
    	// Returns -1 when the database is closed; otherwise the result of SQLiteDatabase.insert,
    	// which is -1 on failure, cast to int.
    	if(!isDatabaseOpen()){
    		AppLog.logError("AM_PUSH", "PushDboperate_insertPushMessage:db is closed!");
    		return -1;
    	}
        ContentValues cv = new ContentValues();
        
        cv.put("content", contents);
        cv.put("appid", appid);
        cv.put("appmsg", appmsg);
        cv.put("act", act);
        cv.put("pushid", pushid);
        cv.put("flag", flag);
        // The receive time is stamped here as text, the form the time queries compare against.
        cv.put("time", System.currentTimeMillis() + "");
        cv.put("pushtitle", pushtitle);
        cv.put("tiptype", tiptype);
        cv.put("uid", uid);
        cv.put("notifyId",notifyId);
        return (int) database.insert("push_message", "content", cv);
    }

    /**
     * 更新消息状态
     * @param msgid 
     * @param flag
     */
    public void updateFlag(int msgid,int flag) {
    	// An id with no row changes nothing; SQL errors are swallowed.
    	if(!isDatabaseOpen()){
    		return;
    	}
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE");
        sql.append(' ');
        sql.append("push_message");
        sql.append(" ");
        sql.append("SET");
        sql.append(' ');
        sql.append("flag");
        sql.append(" ");
        sql.append("=");
        sql.append(" ");
        sql.append(flag);
        sql.append(" ");
        sql.append("WHERE");
        sql.append(" ");
        sql.append("_id");
        sql.append(" ");
        sql.append("=");
        sql.append(" ");
        sql.append(msgid);
        
        try {
			database.execSQL(sql.toString());
		} catch (SQLException e) {
		}
    }
    
    /**
     * 通过推送ID查询
     * @param pushid
     * @return
     */
    public int getIdByPushId(String pushid) {
        // Returns the _id of the first matching row, or -1 when there is none or the database is
        // closed.
        int appMsgId = -1;
        if(!isDatabaseOpen()){
        	return appMsgId;
        }
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT");
        sql.append(' ');
        sql.append("_id");
        sql.append(" ");
        sql.append("FROM");
        sql.append(" ");
        sql.append("push_message");
        sql.append(" ");
        sql.append("where");
        sql.append(" ");
        sql.append("pushid");
        sql.append(" ");
        sql.append("=");
        sql.append(" ");
        sql.append('?');
        Cursor mCancel = database.rawQuery(sql.toString(), new String[]{String.valueOf(pushid)});
        if (mCancel != null) {
            if (mCancel.moveToFirst()) {
                appMsgId = mCancel.getInt(0);
            }
        }
        mCancel.close();
        return appMsgId;
    }
    
    /**
     * 按id读取消息
     * @param msgid 消息id
     * @return 
     */
    public AppPushMessage getMessage(int msgid) {
        // Returns null when the database is closed, no row has the id, or reading throws; the
        // indices follow queryMessage's select order, so adding a column means changing both.
        AppPushMessage appMsg = null;

        try {
            Cursor cursor = queryMessage(msgid);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                	appMsg = new AppPushMessage();

                    // Message id
                    appMsg.setId(msgid);
                    // Message desc
                    appMsg.setDesc(cursor.getString(0));
                    // Message appid
                    appMsg.setAppId(cursor.getString(1));
                    // Message appmsg
                    appMsg.setAppMsg(cursor.getString(2));
                    // Message action
                    appMsg.setAction(cursor.getString(3));
                    //pushid
                    appMsg.setPushId(cursor.getString(4));
                    //flag
                    appMsg.setFlag(cursor.getInt(5));
                    //time
                    appMsg.setTime(cursor.getString(6));
                    //pushtitle
                    appMsg.setPushTitle(cursor.getString(7));
                    //tiptype
                    appMsg.setTipType(cursor.getString(8));
                    //uid
                    appMsg.setUid(cursor.getString(9));
                    //notifyid
                    appMsg.setNotifyId(cursor.getInt(10));
                }

                cursor.close();
            }
        } catch (Exception e) {
            AppLog.logError("AM_PUSH","PushDbOperate_getMessage():e="+e);
        }

        return appMsg;
    }
}

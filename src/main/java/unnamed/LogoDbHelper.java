/*
 * An SQLiteOpenHelper for logo.db at schema version 5, holding one logos table of name, version,
 * begin and end dates and a blob. onCreate builds the table inside a transaction. onUpgrade drops
 * the table and rebuilds it, so any version change discards every stored row.
 */
package unnamed;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class LogoDbHelper extends SQLiteOpenHelper implements BaseColumns {

    public LogoDbHelper(Context context) {
        super(context, "logo.db", null, 5);
    }

    @Override
    public void onCreate(SQLiteDatabase db) { // 创建logo表
        db.beginTransaction();
        try {
            db.execSQL("CREATE TABLE " + "logos" + " ("
                    + "_id" + " integer primary key autoincrement,"
                    + "logoname" + " text," + "logoversion" + " integer," + "begindate"
                    + " date," + "enddate" + " date," + "logocontext" + " blob);");
            db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
        } catch (SQLException e) {
            // A failed CREATE is only printed, so the database can be left with no logos table and
            // no error reaches the caller.
            e.printStackTrace();
        } finally {
            db.endTransaction(); // 处理完成
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + "logos");
        onCreate(db);
    }
}

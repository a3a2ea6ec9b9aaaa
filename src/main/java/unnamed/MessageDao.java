/*
 * Stores messages in the per-user database, with one cached instance per user ID. A message is
 * identified by its chat index (cindex) together with its message ID (mid). saveMessage inserts
 * only when that pair is absent, and updateMessage rewrites only when it is present. The two
 * mappers translate between the message table's columns and the Message model, flattening its body
 * into the content and ext columns.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteOpenHelper;

import com.evtanix.imsdk.msg.model.Message;

import java.util.HashMap;
import java.util.Map;

public class MessageDao extends BaseDao {

    private final static Map<String, MessageDao> instances = new HashMap<String, MessageDao>();

    public static MessageDao forUser(String userId) {
        if (instances.containsKey(userId)) {
            return instances.get(userId);
        } else {
            MessageDao dao = new MessageDao(userId);
            instances.put(userId, dao);
            return dao;
        }
    }

    private String userId;


    /* 转换映射 */
    private RowMapper<Message, Cursor> readMapper = new RowMapper<Message, Cursor>() {
        @Override
        public Message map(Cursor row) {
            // A new Body is always built, holding "" for missing content or ext. unread and
            // received become true only when the stored value is 1.
            Message sc = new Message();

            sc.setRecordId(getLongColumn("_id", row));
            sc.setUserId(getStringColumn("uid", row));
            sc.setMessageId(getStringColumn("mid", row));
            sc.setMessageType(getStringColumn("mtype", row));

            sc.setSenderId(getStringColumn("sid", row));
            sc.setSenderName(getStringColumn("sname", row));
            sc.setSendTime(getLongColumn("stime", row));

            sc.setReceiverId(getStringColumn("rid", row));
            sc.setReceiverType(getStringColumn("rtype", row));
            sc.setReceiveTime(getLongColumn("rtime", row));

            Message.Body body = new Message.Body();
            body.setContent(getStringColumn("content", row));
            body.setExt(getStringColumn("ext", row));
            sc.setBody(body);

            sc.setChatIndex(getStringColumn("cindex", row));
            sc.setUnread(getIntColumn("unread", row) == 1);
            sc.setReceived(getIntColumn("received", row) == 1);

            sc.setStatus(getIntColumn("status", row));
            return sc;
        }
    };

    /**
     * A null body becomes empty content and ext, because the table declares both NOT NULL. The
     * other text columns are NOT NULL too, so their getters must not return null for the insert to
     * succeed. timestamp records the write time, and _id is left to AUTOINCREMENT.
     */
    private RowMapper<ContentValues, Message> writeMapper = new RowMapper<ContentValues, Message>() {
        @Override
        public ContentValues map(Message sc) {
            ContentValues values = new ContentValues();
            values.put("uid", sc.getUserId());
            values.put("mid", sc.getMessageId());
            values.put("mtype", sc.getMessageType());

            values.put("sid", sc.getSenderId());
            values.put("sname", sc.getSenderName());
            values.put("stime", sc.getSendTime());

            values.put("rid", sc.getReceiverId());
            values.put("rtype", sc.getReceiverType());
            values.put("rtime", sc.getReceiveTime());

            values.put("content", sc.getBody() != null?sc.getBody().getContent():"");
            values.put("ext", sc.getBody() != null?sc.getBody().getExt():"");
            values.put("cindex", sc.getChatIndex());

            values.put("unread", sc.isUnread()?1:0);
            values.put("received", sc.isReceived()?1:0);

            values.put("status", sc.getStatus());
            values.put("timestamp", System.currentTimeMillis());
            return values;
        }
    };

    private MessageDao(String userId) {
        this.userId = userId;
    }

    @Override
    protected SQLiteOpenHelper getHelper(Context context) {
        // Creates a new helper on each call; each BaseDao operation opens and closes its database
        // through it.
        return new DatabaseHelper(context, userId);
    }

    /**
     * Returns 0 for a null message or for a cindex/mid pair that is already stored, and leaves
     * that row as it is. Otherwise it returns the insert result, which is also written into sc as
     * its record ID and is -1 when the row is rejected.
     */
    public long saveMessage(Context context, Message sc) {
        if (sc == null) {
            return 0;
        }

        if (existsMessage(context, sc.getChatIndex(), sc.getMessageId())) {
            return 0;
        }

        long recordId = insert(context, "message", sc, writeMapper);
        sc.setRecordId(recordId);
        return recordId;
    }

    /**
     * Overwrites every mapped column of the row matching the message's cindex and mid, and returns
     * the number of rows changed. Returns 0 when the message is null or no such row exists.
     */
    public int updateMessage(Context context, Message sc) {
        if (sc == null) {
            return 0;
        }

        if (!existsMessage(context, sc.getChatIndex(), sc.getMessageId())) {
            return 0;
        }

        return update(context, "message", sc, writeMapper, "cindex = " + DatabaseUtils.sqlEscapeString(String.valueOf(sc.getChatIndex()))
                + " and mid = " + DatabaseUtils.sqlEscapeString(String.valueOf(sc.getMessageId())));
    }

    /**
     * Both values are quoted by sqlEscapeString: cindex single_u2 with mid m1 gives cindex =
     * 'single_u2' and mid = 'm1'. A null argument is matched as the text 'null'.
     */
    public boolean existsMessage(Context context, String cindex, String mid) {
        return exists(context, "message", "cindex = " + DatabaseUtils.sqlEscapeString(String.valueOf(cindex))
                + " and mid = " + DatabaseUtils.sqlEscapeString(String.valueOf(mid)));
    }
}

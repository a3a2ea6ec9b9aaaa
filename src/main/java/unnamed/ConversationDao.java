/*
 * Stores and reads conversation rows in the per-user database, with one cached instance per user
 * ID. A conversation is identified by its cid, the channel ID. Saving and updating first check
 * existsConversation, so insert only adds new channels and update only touches existing ones.
 * readMapper and writeMapper translate between the conversation table's columns and the
 * Conversation model, keeping booleans as 1 or 0.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteOpenHelper;

import com.evtanix.imsdk.msg.model.Conversation;

import java.util.HashMap;
import java.util.Map;

public class ConversationDao extends BaseDao {

    /**
     * Keyed by user ID. Once forUser creates an entry, it is never removed, so each user always
     * gets the same DAO.
     */
    private final static Map<String, ConversationDao> instances = new HashMap<String, ConversationDao>();

    public static ConversationDao forUser(String userId) {
        if (instances.containsKey(userId)) {
            return instances.get(userId);
        } else {
            ConversationDao dao = new ConversationDao(userId);
            instances.put(userId, dao);
            return dao;
        }
    }

    private String userId;


    /* 转换映射 */
    private RowMapper<Conversation, Cursor> readMapper = new RowMapper<Conversation, Cursor>() {
        @Override
        public Conversation map(Cursor row) {
            // Missing columns fall back to "" or 0 through the BaseDao getters. top and unremind
            // are true only when the stored value is 1.
            Conversation sc = new Conversation();

            sc.setConversationId(getLongColumn("_id", row));
            sc.setUserId(getStringColumn("uid", row));
            sc.setChannelId(getStringColumn("cid", row));

            sc.setReceiverId(getStringColumn("rid", row));
            sc.setReceiverType(getStringColumn("rtype", row));
            sc.setReceiverName(getStringColumn("rname", row));
            sc.setReceiverAvatar(getStringColumn("ravatar", row));
            sc.setReceiverDevice(getStringColumn("rdevice", row));
            sc.setDraft(getStringColumn("draft", row));
            sc.setExtras(getStringColumn("extras", row));

            sc.setTop(getIntColumn("top", row) == 1);
            sc.setUnremind(getIntColumn("unremind", row) == 1);
            sc.setUnreadCount(getIntColumn("unread", row));
            sc.setLastTime(getLongColumn("lasttime", row));
            sc.setStatus(getIntColumn("status", row));
            return sc;
        }
    };

    /**
     * Leaves out _id so the table's AUTOINCREMENT assigns it on insert, and stamps timestamp with
     * the write time. The table declares these text columns NOT NULL, so a Conversation whose
     * getters return null here has its insert rejected.
     */
    private RowMapper<ContentValues, Conversation> writeMapper = new RowMapper<ContentValues, Conversation>() {
        @Override
        public ContentValues map(Conversation sc) {
            ContentValues values = new ContentValues();
            values.put("cid", sc.getChannelId());
            values.put("uid", sc.getUserId());
            values.put("rid", sc.getReceiverId());
            values.put("rtype", sc.getReceiverType());
            values.put("rname", sc.getReceiverName());
            values.put("ravatar", sc.getReceiverAvatar());
            values.put("rdevice", sc.getReceiverDevice());
            values.put("draft", sc.getDraft());
            values.put("extras", sc.getExtras());

            values.put("top", sc.isTop() ? 1 : 0);
            values.put("unremind", sc.isUnremind() ? 1 : 0);
            values.put("unread", sc.getUnreadCount());
            values.put("lasttime", sc.getLastTime());
            values.put("status", sc.getStatus());
            values.put("timestamp", System.currentTimeMillis());
            return values;
        }
    };

    private ConversationDao(String userId) {
        this.userId = userId;
    }

    @Override
    protected SQLiteOpenHelper getHelper(Context context) {
        // Creates a new helper on each call; each BaseDao operation opens and closes its database
        // through it.
        return new DatabaseHelper(context, userId);
    }

    /**
     * Returns 0 for a null conversation or for a cid that is already stored, and leaves the
     * existing row untouched. Otherwise it returns the insert result, which is also written into
     * sc as its conversation ID.
     */
    public long saveConversation(Context context, Conversation sc) {
        if (sc == null) {
            return 0;
        }

        if (existsConversation(context, sc.getChannelId())) {
            return 0;
        }

        long recordId = insert(context, "conversation", sc, writeMapper);
        sc.setConversationId(recordId);
        return recordId;
    }

    /**
     * Rewrites every column that writeMapper produces for the row with this cid, so fields left
     * unset on sc overwrite the stored values. Returns the number of rows changed, or 0 when the
     * cid is unknown.
     */
    public int updateConversation(Context context, Conversation sc) {
        if (sc == null) {
            return 0;
        }

        if (!existsConversation(context, sc.getChannelId())) {
            return 0;
        }

        // Opens the database twice: once for the existence check above and once for this update.
        return update(context, "conversation", sc, writeMapper, "cid = " + DatabaseUtils.sqlEscapeString(String.valueOf(sc.getChannelId())));
    }


    public Conversation loadConversation(Context context, String cid) {
        // sqlEscapeString quotes the value: channel group_g9 gives the selection cid = 'group_g9'.
        // String.valueOf turns a null cid into the text null, which is then matched as 'null'.
        return queryOne(context, "conversation", "cid = " + DatabaseUtils.sqlEscapeString(String.valueOf(cid)), null, readMapper);
    }

    public boolean existsConversation(Context context, String cid) {
        return exists(context, "conversation", "cid = " + DatabaseUtils.sqlEscapeString(String.valueOf(cid)));
    }
}

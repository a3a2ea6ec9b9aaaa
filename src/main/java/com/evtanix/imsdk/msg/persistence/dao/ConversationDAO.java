/*
 * Stores Conversation objects in the "conversation" table of a MessageHelper tied to one uid, and
 * keeps one cached DAO per uid. A row is identified by its cid. insertConversation and
 * updateConversation both call hasConversation first, so an insert only happens for a new cid and
 * an update only for an existing one. Two converters move data in each direction: one builds a
 * Conversation from a Cursor row, and the other builds ContentValues for writes, storing booleans
 * as 1 or 0 and stamping the current time. Lists are sorted with pinned rows first, then by
 * lasttime, newest first.
 */
package com.evtanix.imsdk.msg.persistence.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.evtanix.imsdk.msg.model.Conversation;
import com.evtanix.imsdk.msg.persistence.helper.MessageHelper;
import com.evtanix.imsdk.msg.persistence.orm.OrmDAO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationDAO extends OrmDAO {

    /**
     * One DAO per uid. HashMap accepts a null key, so get(null) also caches a single instance.
     */
    private static final Map<String, ConversationDAO> DAOS = new HashMap<String, ConversationDAO>();

    /**
     * Returns the cached DAO for uid, or creates and caches one on the first request, so every
     * call with the same uid gets the same instance.
     */
    public static ConversationDAO get(String uid) {
        if (DAOS.containsKey(uid)) {
            return DAOS.get(uid);
        }
        ConversationDAO dao = new ConversationDAO(uid);
        DAOS.put(uid, dao);
        return dao;
    }

    private String uid;

    private ConversationDAO(String uid) {
        this.uid = uid;
    }

    @Override
    protected SQLiteOpenHelper getHelper(Context context) {
        // Builds a new MessageHelper bound to this DAO's uid each time a helper is requested.
        return new MessageHelper(context, uid);
    }

    /** Doubles single quotes so the value can sit inside a quoted SQL literal. */
    private static String escape(String value) {
        // For example, O'Neil becomes O''Neil, which SQL reads back as the original text. A null
        // stays null, and concatenation then turns it into the literal 'null'.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Returns 0 and writes nothing when conversation is null or its cid already has a row.
     * Otherwise it writes the new row id back into the conversation and returns it.
     */
    public long insertConversation(Context context, Conversation conversation) {
        if (conversation == null) {
            return 0;
        }
        if (hasConversation(context, conversation.getCid())) {
            return 0;
        }
        long id = insertData(context, "conversation", conversation, conversationConverter);
        conversation.setId(id);
        return id;
    }

    /**
     * Returns 0 for null or for a cid with no row. Otherwise it rewrites every mapped column of
     * the matching row, refreshing timestamp, and returns updateData's result.
     */
    public int updateConversation(Context context, Conversation conversation) {
        if (conversation == null) {
            return 0;
        }
        if (!hasConversation(context, conversation.getCid())) {
            return 0;
        }
        return updateData(context, "conversation", conversation, conversationConverter, "cid = '" + escape(conversation.getCid()) + "'");
    }

    public List<Conversation> getConversationList(Context context) {
        // No filter and no limit. Rows with top = 1 come before top = 0, so a pinned conversation
        // from yesterday precedes an unpinned one from today.
        return getDataList(context, "conversation", null, "top DESC,lasttime DESC", null, cursorConverter);
    }

    public List<Conversation> getConversationList(Context context, String where) {
        // With a null where, this makes the same call as the one-argument overload.
        return getDataList(context, "conversation", (where != null ? (" and " + where) : where), "top DESC,lasttime DESC", null, cursorConverter);
    }

    public Conversation getConversation(Context context, String cid) {
        return getData(context, "conversation", "cid = '" + escape(cid) + "'", null, cursorConverter);
    }

    public int deleteConversation(Context context, String cid) {
        return deleteData(context, "conversation", "cid = '" + escape(cid) + "'");
    }

    public int clearConversation(Context context) {
        return deleteData(context, "conversation", null);
    }

    public boolean hasConversation(Context context, String cid) {
        // Acts as the existence check for both insertConversation and updateConversation, matching
        // the cid exactly.
        return hasData(context, "conversation", "cid = '" + escape(cid) + "'");
    }

    public int getConversationCount(Context context) {
        return getCount(context, "conversation", null);
    }

    public int getConversationCount(Context context, String cid) {
        // insertConversation never adds a second row for a cid that is already present, so rows
        // added through it keep this count at 0 or 1.
        return getCount(context, "conversation", "cid = '" + escape(cid) + "'");
    }

    public int clearUnreadCount(Context context) {
        ContentValues values = new ContentValues();
        // Only the unread column is written, so timestamp and every other column keep their values
        // across all rows.
        values.put("unread", 0);
        return updateData(context, "conversation", values, null);
    }

    public int clearUnreadCount(Context context, String where) {
        ContentValues values = new ContentValues();
        values.put("unread", 0);
        // where is passed through unchanged, so the caller must supply a complete SQL condition
        // with its own quoting.
        return updateData(context, "conversation", values, where);
    }

    /**
     * Reads each column by name. top and unremind become true only when the stored value is
     * exactly 1.
     */
    private Converter<Conversation, Cursor> cursorConverter = new Converter<Conversation, Cursor>() {

        @Override
        public Conversation convert(Cursor cursor) {
            Conversation conversation = new Conversation();
            conversation.setId(readLong("_id", cursor));
            conversation.setUid(readString("uid", cursor));
            conversation.setCid(readString("cid", cursor));
            conversation.setRid(readString("rid", cursor));
            conversation.setRtype(readString("rtype", cursor));
            conversation.setRname(readString("rname", cursor));
            conversation.setRavatar(readString("ravatar", cursor));
            conversation.setRdevice(readString("rdevice", cursor));
            conversation.setDraft(readString("draft", cursor));
            conversation.setExtras(readString("extras", cursor));
            conversation.setTop(readInt("top", cursor) == 1 ? true : false);
            conversation.setUnremind(readInt("unremind", cursor) == 1 ? true : false);
            conversation.setUnread(readInt("unread", cursor));
            conversation.setLasttime(readLong("lasttime", cursor));
            conversation.setStatus(readInt("status", cursor));
            return conversation;
        }

    };

    /**
     * Writes every column except _id, which the insert assigns. Booleans become 1 or 0.
     */
    private Converter<ContentValues, Conversation> conversationConverter = new Converter<ContentValues, Conversation>() {

        @Override
        public ContentValues convert(Conversation conversation) {
            ContentValues values = new ContentValues();
            values.put("cid", conversation.getCid());
            values.put("uid", conversation.getUid());
            values.put("rid", conversation.getRid());
            values.put("rtype", conversation.getRtype());
            values.put("rname", conversation.getRname());
            values.put("ravatar", conversation.getRavatar());
            values.put("rdevice", conversation.getRdevice());
            values.put("draft", conversation.getDraft());
            values.put("extras", conversation.getExtras());
            values.put("top", conversation.isTop() ? 1 : 0);
            values.put("unremind", conversation.isUnremind() ? 1 : 0);
            values.put("unread", conversation.getUnread());
            values.put("lasttime", conversation.getLasttime());
            values.put("status", conversation.getStatus());
            values.put("timestamp", System.currentTimeMillis());
            return values;
        }

    };

}

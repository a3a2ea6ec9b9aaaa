/*
 * Stores Message objects in the "message" table of a MessageHelper tied to one uid, and keeps one
 * cached DAO per uid. A message is identified by the pair cindex and mid. insertMessage skips a
 * pair that already exists, and updateMessage skips a pair that does not. Queries filter by
 * cindex, order newest first by stime with _id as the tie-breaker, and cap the row count with
 * countPage. The body's content and ext are flattened into their own columns on write and rebuilt
 * into a Message.Body on read.
 */
package com.evtanix.imsdk.msg.persistence.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.evtanix.imsdk.msg.model.Message;
import com.evtanix.imsdk.msg.persistence.helper.MessageHelper;
import com.evtanix.imsdk.msg.persistence.orm.OrmDAO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageDAO extends OrmDAO {

    private static final Map<String, MessageDAO> DAOS = new HashMap<String, MessageDAO>();

    /**
     * Returns the cached DAO for uid, creating and storing it on first use.
     */
    public static MessageDAO get(String uid) {
        if (DAOS.containsKey(uid)) {
            return DAOS.get(uid);
        }
        MessageDAO dao = new MessageDAO(uid);
        DAOS.put(uid, dao);
        return dao;
    }

    private String uid;

    private MessageDAO(String uid) {
        this.uid = uid;
    }

    @Override
    protected SQLiteOpenHelper getHelper(Context context) {
        // Each call builds a new MessageHelper for this instance's uid.
        return new MessageHelper(context, uid);
    }

    /** Doubles single quotes so the value can sit inside a quoted SQL literal. */
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Returns 0 for a null message or an existing cindex and mid pair. Otherwise it stores the new
     * row id on the message and returns it.
     */
    public long insertMessage(Context context, Message message) {
        if (message == null) {
            return 0;
        }
        if (hasMessage(context, message.getCindex(), message.getMid())) {
            return 0;
        }
        long id = insertData(context, "message", message, messageConverter);
        message.setId(id);
        return id;
    }

    public int updateMessage(Context context, Message message) {
        if (message == null) {
            return 0;
        }
        if (!hasMessage(context, message.getCindex(), message.getMid())) {
            return 0;
        }
        // Existence is checked on cindex plus mid, and the update itself matches on both as well.
        return updateData(context, "message", messageConverter.convert(message), "cindex = ? and mid = ?",
                new String[] {String.valueOf(message.getCindex()), String.valueOf(message.getMid())});
    }

    /**
     * Orders by stime descending, then _id descending, so among messages with equal stime the
     * higher _id is ranked first.
     */
    public Message getLastMessage(Context context, String cindex) {
        return getData(context, "message", "cindex = '" + escape(cindex) + "'",
                "stime DESC,_id DESC", cursorConverter);
    }

    public List<Message> getMessageList(Context context, String cindex, long mtime, int countPage) {
        // An mtime of 0 becomes Long.MAX_VALUE, giving no upper bound. Otherwise only strictly
        // older rows match, so mtime 1000 admits stime 999 but not 1000.
        return getMessageList(context, cindex, ("stime < " + (mtime == 0 ? Long.MAX_VALUE : mtime)), countPage);
    }

    public List<Message> getMessageList(Context context, String cindex, String where, int countPage) {
        // SQLite reads "0,20" as offset 0 and count 20, so countPage 20 returns at most the 20
        // newest rows.
        String limit = "0," + countPage;
        // countPage 0 means no limit at all.
        if (countPage == 0) {
            limit = null;
        }
        // where is joined with " and " after the cindex test, so it must be a bare condition
        // without a leading keyword.
        List<Message> messageList = getDataList(context, "message", "cindex = '" + escape(cindex) + "'" + (where != null ? (" and " + where) : ""),
                "stime DESC,_id DESC", limit, cursorConverter);
        return messageList;
    }

    public List<Message> getMessageList(Context context, String where, int countPage) {
        // Has no cindex filter, so this searches every message. A null where matches all rows, and
        // countPage 0 drops the limit.
        List<Message> messageList = getDataList(context, "message", where,
                "stime DESC,_id DESC", countPage == 0 ? null : "0," + countPage, cursorConverter);
        return messageList;
    }

    public int getMessageCount(Context context) {
        return getCount(context, "message", null);
    }

    public int getMessageCount(Context context, String cindex) {
        return getCount(context, "message", "cindex = '" + escape(cindex) + "'");
    }

    public int clearMessage(Context context) {
        return deleteData(context, "message", null);
    }

    public int clearMessage(Context context, String cindex) {
        return deleteData(context, "message", "cindex = '" + escape(cindex) + "'");
    }

    public int delateMessage(Context context, Message message) {
         // Matches on mid alone, so every row with that mid is removed whatever its cindex.
         // message must not be null.
         int result = deleteData(context, "message", "mid"
                + " = '" + escape(message.getMid()) + "'");
         return result;
    }


    /**
     * Both cindex and mid must match, so the same mid under another cindex counts as a different
     * message.
     */
    public boolean hasMessage(Context context, String cindex, String mid) {
        boolean result = hasData(context, "message", "cindex = '" + escape(cindex) + "' and "
                + "mid = '" + escape(mid) + "'");
        return result;
    }

    /**
     * A Body is always rebuilt from content and ext, so read messages never have a null body.
     * unread and received are true only for a stored 1.
     */
    private Converter<Message, Cursor> cursorConverter = new Converter<Message, Cursor>() {

        @Override
        public Message convert(Cursor cursor) {
            Message message = new Message();
            message.setId(readLong("_id", cursor));
            message.setUid(readString("uid", cursor));
            message.setMid(readString("mid", cursor));
            message.setMtype(readString("mtype", cursor));
            message.setSid(readString("sid", cursor));
            message.setSname(readString("sname", cursor));
            message.setStime(readLong("stime", cursor));
            message.setRid(readString("rid", cursor));
            message.setRtype(readString("rtype", cursor));
            message.setRtime(readLong("rtime", cursor));

            Message.Body body = new Message.Body();
            body.setContent(readString("content", cursor));
            body.setExt(readString("ext", cursor));
            message.setBody(body);

            message.setCindex(readString("cindex", cursor));
            message.setUnread(readInt("unread", cursor) == 1 ? true : false);
            message.setReceived(readInt("received", cursor) == 1 ? true : false);
            message.setStatus(readInt("status", cursor));
            return message;
        }
    };

    /**
     * _id is left out for the insert to assign. A null body is stored as empty strings in content
     * and ext, and timestamp records the time of this write.
     */
    private Converter<ContentValues, Message> messageConverter = new Converter<ContentValues, Message>() {

        @Override
        public ContentValues convert(Message message) {
            ContentValues values = new ContentValues();
            values.put("uid", message.getUid());
            values.put("mid", message.getMid());
            values.put("mtype", message.getMtype());
            values.put("sid", message.getSid());
            values.put("sname", message.getSname());
            values.put("stime", message.getStime());
            values.put("rid", message.getRid());
            values.put("rtype", message.getRtype());
            values.put("rtime", message.getRtime());
            values.put("content", message.getBody() != null ? message.getBody().getContent() : "");
            values.put("ext", message.getBody() != null ? message.getBody().getExt() : "");
            values.put("cindex", message.getCindex());
            values.put("unread", message.isUnread() ? 1 : 0);
            values.put("received", message.isReceived() ? 1 : 0);
            values.put("status", message.getStatus());
            values.put("timestamp", System.currentTimeMillis());
            return values;
        }
    };

}

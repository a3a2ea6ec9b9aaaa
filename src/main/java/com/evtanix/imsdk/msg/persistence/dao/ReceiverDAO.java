/*
 * Keeps a byte payload for each receiverId in the "receiver" table of a MessageHelper tied to one
 * uid, with a per-uid cache behind get. write performs an upsert and stamps a time column on every
 * write. arrange deletes rows whose time is 15 seconds or more in the past. writeObj and readObj
 * wrap write and read with Java object serialization, so stored objects must be Serializable to
 * round-trip. A lookup finds nothing after arrange has removed the row.
 */
package com.evtanix.imsdk.msg.persistence.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.evtanix.imsdk.msg.persistence.helper.MessageHelper;
import com.evtanix.imsdk.msg.persistence.orm.OrmDAO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

public class ReceiverDAO extends OrmDAO {
    
    /**
     * 15 * 1000 = 15000 milliseconds, the age at which arrange drops a row.
     */
    private static final int MAX_OUT_TIME = 15 * 1000;
    
    private static final Map<String, ReceiverDAO> DAOS = new HashMap<String, ReceiverDAO>();
    
    public static ReceiverDAO get(String uid) {
        if (DAOS.containsKey(uid)) {
            return DAOS.get(uid);
        }
        ReceiverDAO dao = new ReceiverDAO(uid);
        DAOS.put(uid, dao);
        return dao;
    }
    
    private String uid;
    
    private ReceiverDAO(String uid) {
        this.uid = uid;
    }
    
    @Override
    protected SQLiteOpenHelper getHelper(Context context) {
        return new MessageHelper(context, uid);
    }

    /** Doubles single quotes so the value can sit inside a quoted SQL literal. */
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }
    
    public void write(Context context, String receiverId, byte[] payload) {
        // Each write also resets the time column, so rewriting a receiverId restarts its 15-second
        // window.
        if (has(context, receiverId)) {
            updateData(context, "receiver", new ReceiverData(receiverId, payload), receiverDataConverter, "rid = '" + escape(receiverId) + "'");
        } else {
            insertData(context, "receiver", new ReceiverData(receiverId, payload), receiverDataConverter);
        }
    }
    
    public <O> void writeObj(Context context, String receiverId, O obj) {
        // If serialization throws, toByteArray returns null and that null is stored as the
        // payload.
        write(context, receiverId, toByteArray(obj));
    }
    
    public byte[] read(Context context, String receiverId) {
        ReceiverData receiverData = getData(context, "receiver", "rid = '" + escape(receiverId) + "'", null, cursorConverter);
        // Returns null when no row exists for receiverId.
        return receiverData != null ? receiverData.payload : null;
    }
    
    public <O> O readObj(Context context, String receiverId) {
        // A missing row or unreadable bytes end in toObject's catch block, which returns null. The
        // cast to O is unchecked, so a wrong type fails at the caller's assignment.
        return toObject(read(context, receiverId));
    }
    
    public int arrange(Context context) {
        // Returns the number of rows deleted. For example, if the current time is 100000, every
        // row with time at or below 85000 is removed.
        return deleteData(context, "receiver", "time <= " + (System.currentTimeMillis() - MAX_OUT_TIME));
    }
    
    public boolean has(Context context, String receiverId) {
        return hasData(context, "receiver", "rid = '" + escape(receiverId) + "'");
    }
    
    private byte[] toByteArray(Object obj) {
        byte[] bytes = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The stream is flushed before toByteArray so the buffered object data is in the bytes.
        // Any exception leaves bytes null.
        try {
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            oos.flush();
            bytes = bos.toByteArray();
            oos.close();
            bos.close();
        } catch (Exception e) {
        }
        return bytes;
    }

    /**
     * Reads one object from bytes. Any exception, including a null array, is caught and leaves the
     * result null.
     */
    @SuppressWarnings("unchecked")
    private <O> O toObject(byte[] bytes) {
        Object obj = null;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            ObjectInputStream ois = new ObjectInputStream(bis);
            obj = ois.readObject();
            ois.close();
            bis.close();
        } catch (Exception e) {
        }
        return (O) obj;
    }
    
    /**
     * Holder for one row. Its fields are private, but the enclosing DAO's converters and methods
     * read them directly.
     */
    class ReceiverData {
        private String receiverId;
        private byte[] payload;

        public ReceiverData(String receiverId, byte[] payload) {
            this.receiverId = receiverId;
            this.payload = payload;
        }
    }
    
    private Converter<ReceiverData, Cursor> cursorConverter = new Converter<ReceiverData, Cursor>() {

        @Override
        public ReceiverData convert(Cursor cursor) {
            // Rebuilds a holder from the rid and payload columns. time is not read back.
            return new ReceiverData(readString("rid", cursor), readBytes("payload", cursor));
        }
    };
    
    private Converter<ContentValues, ReceiverData> receiverDataConverter = new Converter<ContentValues, ReceiverData>() {

        @Override
        public ContentValues convert(ReceiverData property) {
            ContentValues values = new ContentValues();
            values.put("rid", property.receiverId);
            values.put("payload", property.payload);
            // time is the column arrange compares against, and timestamp is written from a
            // separate clock read.
            values.put("time", System.currentTimeMillis());
            values.put("timestamp", System.currentTimeMillis());
            return values;
        }
    };
    
}

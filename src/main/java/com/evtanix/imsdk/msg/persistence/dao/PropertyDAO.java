/*
 * Keeps string settings as key and value rows in the "property" table of a MessageHelper tied to
 * one uid, with a per-uid cache behind get. setProperty writes with an upsert: it checks
 * hasProperty, then updates the matching row or inserts a new one. Each pair travels in a small
 * PropertyData holder that two converters map to and from table rows. getPropertys loads every row
 * into a map.
 */
package com.evtanix.imsdk.msg.persistence.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.evtanix.imsdk.msg.persistence.helper.MessageHelper;
import com.evtanix.imsdk.msg.persistence.orm.OrmDAO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PropertyDAO extends OrmDAO {

    /**
     * Holds one instance per uid for get. The constructor is public, so new PropertyDAO(uid)
     * creates an instance outside this cache.
     */
    private static final Map<String, PropertyDAO> DAOS = new HashMap<String, PropertyDAO>();

    public static PropertyDAO get(String uid) {
        if (DAOS.containsKey(uid)) {
            return DAOS.get(uid);
        }
        PropertyDAO dao = new PropertyDAO(uid);
        DAOS.put(uid, dao);
        return dao;
    }

    private String uid;

    public PropertyDAO(String uid) {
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

    public void setProperty(Context context, String key, String property) {
        // On the first call for a key the row is inserted. Later calls with the same key update
        // that row and refresh its timestamp.
        if (hasProperty(context, key)) {
            updateData(context, "property", new PropertyData(key, property), propertyDataConverter,
                    "key = '" + escape(key) + "'");
        } else {
            insertData(context, "property", new PropertyData(key, property), propertyDataConverter);
        }
    }

    public String getProperty(Context context, String key) {
        // Returns an empty string when the key has no row.
        return getProperty(context, key, "");
    }

    public String getProperty(Context context, String key, String defValue) {
        PropertyData data = getData(context, "property", "key = '" + escape(key) + "'", null, cursorConverter);
        // Returns defValue only when there is no row. A row whose stored property is null yields
        // null.
        return data != null ? data.property : defValue;
    }

    public Map<String, String> getPropertys(Context context) {
        // Rows are loaded with no order. If two rows share a key, the one read later replaces the
        // earlier entry in the map.
        Map<String, String> propertys = new HashMap<String, String>();
        List<PropertyData> list = getDataList(context, "property", null, null, null, cursorConverter);
        for (int i = 0; i < list.size(); i++) {
            propertys.put(list.get(i).key, list.get(i).property);
        }
        return propertys;
    }

    public void deleteProperty(Context context, String key) {
        deleteData(context, "property", "key = '" + escape(key) + "'");
    }

    public void clearProperty(Context context) {
        deleteData(context, "property", null);
    }

    public boolean hasProperty(Context context, String key) {
        return hasData(context, "property", "key = '" + escape(key) + "'");
    }

    public int getPropertyCount(Context context) {
        return getCount(context, "property", null);
    }

    /**
     * Holder for one pair. Its fields are private, but the enclosing DAO's converters and methods
     * read them directly.
     */
    class PropertyData {
        private String key;
        private String property;

        public PropertyData(String key, String property) {
            this.key = key;
            this.property = property;
        }
    }

    private Converter<PropertyData, Cursor> cursorConverter = new Converter<PropertyData, Cursor>() {

        @Override
        public PropertyData convert(Cursor cursor) {
            // Rebuilds a holder from the key and property columns only. timestamp is not read
            // back.
            return new PropertyData(readString("key", cursor), readString(
                    "property", cursor));
        }
    };

    private Converter<ContentValues, PropertyData> propertyDataConverter = new Converter<ContentValues, PropertyData>() {

        @Override
        public ContentValues convert(PropertyData property) {
            ContentValues values = new ContentValues();
            // timestamp is set to the current time on every insert and update.
            values.put("key", property.key);
            values.put("property", property.property);
            values.put("timestamp", System.currentTimeMillis());
            return values;
        }
    };

}

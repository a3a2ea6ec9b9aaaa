/*
 * Part of the LitePal stand-in (org.litepal, not served): maps one model class to its table.
 * Plain fields (numbers, booleans, chars, strings, dates) become columns of the same name; a field of
 * another model type becomes the column <its table>_id; a List/Set of a model type puts
 * <this table>_id into the other table. A one-to-one link known on both sides is written on both.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class ModelTable {

    private static final Map<Class<?>, ModelTable> TABLES = new HashMap<>();

    public final String name;
    private final Class<?> modelClass;
    private final List<Field> columns = new ArrayList<>();
    private final List<Field> toOne = new ArrayList<>();
    private final List<Field> toMany = new ArrayList<>();
    private final Set<String> knownColumns = new HashSet<>();
    private SQLiteDatabase createdIn;

    private ModelTable(Class<?> modelClass) {
        this.modelClass = modelClass;
        this.name = tableName(modelClass);
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) {
                    continue;
                }
                if (sqlType(f.getType()) != null) {
                    // A field named id is left out of the columns and is never set from a row in
                    // read; LitePal instead fills a model's id field with the row id on save and
                    // on find.
                    if (!"id".equalsIgnoreCase(f.getName())) {
                        f.setAccessible(true);
                        columns.add(f);
                    }
                } else if (LitePalSupport.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    toOne.add(f);
                } else if (Collection.class.isAssignableFrom(f.getType()) && elementModel(f) != null) {
                    f.setAccessible(true);
                    toMany.add(f);
                }
            }
        }
    }

    public static synchronized ModelTable of(SQLiteDatabase db, Class<?> modelClass) {
        ModelTable table = TABLES.get(modelClass);
        if (table == null) {
            table = new ModelTable(modelClass);
            TABLES.put(modelClass, table);
        }
        // Any model class gets its table on first use here, even when litepal.xml does not map it;
        // LitePal creates tables only for the mapped classes.
        table.create(db);
        return table;
    }

    static String tableName(Class<?> c) {
        return c.getSimpleName().toLowerCase(Locale.ROOT);
    }

    /** A field's column: its name in lower case, as LitePal names tables and columns by default. */
    private static String column(Field f) {
        return f.getName().toLowerCase(Locale.ROOT);
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == byte.class || t == Byte.class || t == boolean.class
                || t == Boolean.class || t == Date.class) {
            return "integer";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "real";
        }
        if (t == String.class || t == char.class || t == Character.class) {
            return "text";
        }
        return null;
    }

    private static Class<?> elementModel(Field f) {
        Type type = f.getGenericType();
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (args.length == 1 && args[0] instanceof Class && LitePalSupport.class.isAssignableFrom((Class<?>) args[0])) {
                return (Class<?>) args[0];
            }
        }
        return null;
    }

    private synchronized void create(SQLiteDatabase db) {
        if (createdIn == db) {
            return;
        }
        StringBuilder sql = new StringBuilder("create table if not exists ").append(name)
                .append(" (id integer primary key autoincrement");
        for (Field f : columns) {
            sql.append(", ").append(column(f)).append(' ').append(sqlType(f.getType()));
        }
        for (Field f : toOne) {
            sql.append(", ").append(tableName(f.getType())).append("_id integer");
        }
        sql.append(')');
        db.execSQL(sql.toString());
        knownColumns.clear();
        Cursor cursor = db.rawQuery("pragma table_info(" + name + ")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                knownColumns.add(cursor.getString(nameIndex).toLowerCase(Locale.ROOT));
            }
        } finally {
            cursor.close();
        }
        // a table made by an older model lacks the columns added since
        for (Field f : columns) {
            ensureColumn(db, column(f), sqlType(f.getType()));
        }
        for (Field f : toOne) {
            ensureColumn(db, tableName(f.getType()) + "_id", "integer");
        }
        createdIn = db;
    }

    synchronized void ensureColumn(SQLiteDatabase db, String column, String type) {
        if (knownColumns.add(column.toLowerCase(Locale.ROOT))) {
            db.execSQL("alter table " + name + " add column " + column + " " + type);
        }
    }

    void save(SQLiteDatabase db, LitePalSupport model) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns) {
                put(values, column(f), f.get(model));
            }
            for (Field f : toOne) {
                LitePalSupport other = (LitePalSupport) f.get(model);
                if (other != null && other.isSaved()) {
                    values.put(tableName(f.getType()) + "_id", other.baseObjId);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (model.isSaved()) {
            db.update(name, values, "id = ?", new String[]{String.valueOf(model.baseObjId)});
        } else {
            long id = db.insertOrThrow(name, null, values);
            model.baseObjId = id;
        }
        saveAssociations(db, model);
    }

    private void saveAssociations(SQLiteDatabase db, LitePalSupport model) {
        String foreignKey = name + "_id";
        try {
            for (Field f : toMany) {
                Collection<?> items = (Collection<?>) f.get(model);
                if (items == null || items.isEmpty()) {
                    continue;
                }
                ModelTable other = of(db, elementModel(f));
                // A collection of models on both sides still gets only this foreign key in the
                // element table, whereas LitePal keeps many-to-many links in a separate join
                // table.
                other.ensureColumn(db, foreignKey, "integer");
                for (Object item : items) {
                    LitePalSupport child = (LitePalSupport) item;
                    if (child != null && child.isSaved()) {
                        ContentValues values = new ContentValues();
                        values.put(foreignKey, model.baseObjId);
                        db.update(other.name, values, "id = ?", new String[]{String.valueOf(child.baseObjId)});
                    }
                }
            }
            for (Field f : toOne) {
                LitePalSupport other = (LitePalSupport) f.get(model);
                if (other == null || !other.isSaved()) {
                    continue;
                }
                ModelTable otherTable = of(db, f.getType());
                if (otherTable.refersTo(modelClass)) {
                    ContentValues values = new ContentValues();
                    values.put(foreignKey, model.baseObjId);
                    db.update(otherTable.name, values, "id = ?", new String[]{String.valueOf(other.baseObjId)});
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean refersTo(Class<?> type) {
        for (Field f : toOne) {
            if (f.getType() == type) {
                return true;
            }
        }
        return false;
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Date) {
            values.put(column, ((Date) value).getTime());
        } else if (value instanceof Character) {
            values.put(column, value.toString());
        } else if (value instanceof Float || value instanceof Double) {
            values.put(column, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            values.put(column, ((Number) value).longValue());
        } else {
            values.put(column, value.toString());
        }
    }

    /** Builds one model from the current row; only the columns the cursor holds are set. */
    public Object read(Cursor cursor) {
        try {
            LitePalSupport model = (LitePalSupport) newInstance();
            Map<String, Integer> index = new HashMap<>();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                index.put(cursor.getColumnName(i).toLowerCase(Locale.ROOT), i);
            }
            Integer idIndex = index.get("id");
            if (idIndex != null) {
                model.baseObjId = cursor.getLong(idIndex);
            }
            for (Field f : columns) {
                Integer i = index.get(f.getName().toLowerCase(Locale.ROOT));
                if (i != null && !cursor.isNull(i)) {
                    f.set(model, value(cursor, i, f.getType()));
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot read " + modelClass.getName(), e);
        }
    }

    private Object newInstance() throws ReflectiveOperationException {
        java.lang.reflect.Constructor<?> constructor = modelClass.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static Object value(Cursor c, int i, Class<?> t) {
        if (t == int.class || t == Integer.class) {
            return c.getInt(i);
        } else if (t == long.class || t == Long.class) {
            return c.getLong(i);
        } else if (t == short.class || t == Short.class) {
            return c.getShort(i);
        } else if (t == byte.class || t == Byte.class) {
            return (byte) c.getInt(i);
        } else if (t == boolean.class || t == Boolean.class) {
            return c.getInt(i) != 0;
        } else if (t == float.class || t == Float.class) {
            return c.getFloat(i);
        } else if (t == double.class || t == Double.class) {
            return c.getDouble(i);
        } else if (t == Date.class) {
            return new Date(c.getLong(i));
        } else if (t == char.class || t == Character.class) {
            String s = c.getString(i);
            return s.isEmpty() ? '\0' : s.charAt(0);
        }
        return c.getString(i);
    }
}

/*
 * Stand-in for LitePal's org.litepal.tablemanager.Connector (not served): opens the app's LitePal
 * database and creates the tables of the model classes that assets/litepal.xml maps (the others
 * when first used).
 */
package org.litepal.tablemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import org.litepal.crud.ModelTable;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

public class Connector {

    public static final String DB_NAME = "litepal.db";

    private static Context sContext;
    private static SQLiteDatabase sDatabase;

    public static synchronized void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (sDatabase == null || !sDatabase.isOpen()) {
            if (sContext == null) {
                throw new IllegalStateException("LitePal.initialize(Context) has not been called");
            }
            sDatabase = sContext.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
            createMappedTables(sDatabase);
        }
        return sDatabase;
    }

    /** The tables of every {@code <mapping class="...">} of assets/litepal.xml, when it exists. */
    private static void createMappedTables(SQLiteDatabase db) {
        try (InputStream in = sContext.getAssets().open("litepal.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e == XmlPullParser.START_TAG && "mapping".equals(parser.getName())) {
                    ModelTable.of(db, Class.forName(parser.getAttributeValue(null, "class")));
                }
            }
        } catch (java.io.FileNotFoundException noList) {
            // no mapping list: tables come with their first use
        } catch (Exception e) {
            throw new IllegalStateException("litepal.xml", e);
        }
    }
}

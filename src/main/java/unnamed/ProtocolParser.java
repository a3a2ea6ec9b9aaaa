package unnamed;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the XML text of a server reply into a StringArrayDataTable: the root element's name is
 * the value "elemRoot" and its attributes are values; every element that holds only text is a
 * column named after it, one entry per occurrence in document order. For example
 * {@code <cc_query_zxgth><code>0</code><version>1.2</version></cc_query_zxgth>} gives elemRoot
 * "cc_query_zxgth", code {"0"} and version {"1.2"}.
 */
public class ProtocolParser {

    /**
     * @param charset the text's charset; null reads UTF-8
     * @return the table, or null when the stream is not well-formed XML
     */
    public static ExtDataTable parse(Charset charset, InputStream in) {
        if (in == null) {
            return null;
        }
        StringArrayDataTable table = new StringArrayDataTable();
        Map<String, ArrayList<String>> columns = new LinkedHashMap<String, ArrayList<String>>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new InputStreamReader(in, charset != null ? charset : Charset.forName("UTF-8")));
            String leafName = null;
            StringBuilder text = new StringBuilder();
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    if (parser.getDepth() == 1) {
                        table.putValue("elemRoot", parser.getName());
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            table.putValue(parser.getAttributeName(i), parser.getAttributeValue(i));
                        }
                    }
                    // An element is a leaf until a child element starts inside it.
                    leafName = parser.getName();
                    text.setLength(0);
                } else if (event == XmlPullParser.TEXT) {
                    text.append(parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    if (leafName != null && leafName.equals(parser.getName()) && parser.getDepth() > 1) {
                        ArrayList<String> column = columns.get(leafName);
                        if (column == null) {
                            column = new ArrayList<String>();
                            columns.put(leafName, column);
                        }
                        column.add(text.toString().trim());
                    }
                    leafName = null;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            AppLog.logError("ProtocolParser", "parse failed: " + e);
            return null;
        }
        Hashtable<String, String[]> arrays = new Hashtable<String, String[]>();
        int itemCount = 0;
        for (Map.Entry<String, ArrayList<String>> entry : columns.entrySet()) {
            arrays.put(entry.getKey(), entry.getValue().toArray(new String[0]));
            itemCount = Math.max(itemCount, entry.getValue().size());
        }
        table.arrays = arrays;
        table.itemCount = itemCount;
        table.arrayCount = arrays.size();
        return table;
    }
}

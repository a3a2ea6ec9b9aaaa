package unnamed;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's data bundle (tradeData): its data files and its values by key. The files ship plain
 * in assets, so nothing is scrambled or unscrambled here: transform leaves the bytes as they are,
 * and the values are read from the plain assets/tradedata.properties.
 */
public class ByteCipher {

    static final String VALUES_FILE = "tradedata.properties";

    private final Context context;
    private final Properties values = new Properties();

    public ByteCipher(Context context) {
        this.context = context;
        InputStream in = open(VALUES_FILE);
        if (in != null) {
            try {
                values.load(in);
            } catch (IOException ignored) {
                // no values
            } finally {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // closed
                }
            }
        }
    }

    /** Stored bytes are plain: the buffer is left as it is both ways. */
    public static void transform(byte[] buffer, boolean encrypt) {
    }

    private InputStream open(String name) {
        try {
            return context.getAssets().open(name);
        } catch (IOException e) {
            return null;
        }
    }

    /** The bundle's data file of that name, or null when it has none. */
    public DataFileInputStream openFile(String name) {
        InputStream in = open(name);
        return in == null ? null : new DataFileInputStream(in);
    }

    public String getValue(String key) {
        return values.getProperty(key);
    }

    public String getAppValue(String key) {
        return values.getProperty(key, "");
    }

    public boolean isDebug() {
        return "true".equals(values.getProperty("debug"));
    }
}

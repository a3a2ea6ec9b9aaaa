package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The tracking-point recorder of the debug menu: while its switch is on, each behaviour record
 * (time, session, content, action type) is appended as a tab-separated line to
 * files/burypoint_record.txt. The switch is kept in the preferences.
 */
public class BuryPointSwitchStore {
    private static final String SP_NAME = "sp_hide_function";
    private static final String SP_KEY = "burypoint_record_enabled";
    private static final String FILE_NAME = "burypoint_record.txt";
    private static volatile BuryPointSwitchStore instance;

    private final File recordFile;

    private BuryPointSwitchStore(Context context) {
        recordFile = new File(context.getApplicationContext().getFilesDir(), FILE_NAME);
    }

    public static BuryPointSwitchStore getInstance(Context context) {
        if (instance == null) {
            synchronized (BuryPointSwitchStore.class) {
                if (instance == null) {
                    instance = new BuryPointSwitchStore(context);
                }
            }
        }
        return instance;
    }

    public static boolean isEnabled() {
        return SharedPrefs.getBoolean(SP_NAME, SP_KEY, false);
    }

    public static void setEnabled(boolean enabled) {
        SharedPrefs.putBoolean(SP_NAME, SP_KEY, enabled);
    }

    public synchronized void saveRecord(long actionTime, String sessionId, String content, int actionType) {
        if (!isEnabled()) {
            return;
        }
        try (FileWriter writer = new FileWriter(recordFile, true)) {
            writer.write(actionTime + "\t" + sessionId + "\t" + content + "\t" + actionType + "\n");
        } catch (IOException e) {
            AppLog.logThrowable(e);
        }
    }
}

/* Stand-in for the LZQH account-opening SDK's log (not served): the opening flow's lines, kept in a file of the app. */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class LogUtil2 {
    public static String logPath;

    public static void init(Context context) {
        logPath = new File(context.getFilesDir(), "lzqh_kh.log").getPath();
    }

    public static void log(String message) {
        Log.i("LZQH", message);
        write(message);
    }

    public static synchronized void write(String message) {
        if (logPath == null) {
            return;
        }
        try (FileWriter out = new FileWriter(logPath, true)) {
            out.write(message + "\n");
        } catch (IOException e) {
            Log.w("LZQH", e);
        }
    }

    public static synchronized String readLog() {
        try {
            return logPath == null ? "" : new String(Files.readAllBytes(new File(logPath).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}

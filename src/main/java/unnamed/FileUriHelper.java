package unnamed;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.evtanix.plat.android.HexinApplication;

import java.io.File;

/**
 * The Uri under which another app (installer, viewer, camera, file picker) may open one of this
 * app's files: a content Uri of the app's FileProvider (authority package + ".fileprovider", paths
 * in res/xml/file_paths.xml). Given an intent, it is granted read and write access to the Uri.
 */
public class FileUriHelper {

    public static Uri getUriForFile(File file, Intent intent) {
        HexinApplication app = HexinApplication.getHxApplication();
        Uri uri = FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", file);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        return uri;
    }

    public static Uri getFileUri(File file, Intent intent) {
        return getUriForFile(file, intent);
    }

    public static Uri getUri(File file, Intent intent) {
        return getUriForFile(file, intent);
    }

    public static Uri getUriForIntent(File file, Intent intent) {
        return getUriForFile(file, intent);
    }
}

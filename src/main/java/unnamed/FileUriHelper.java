package unnamed;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * The Uri under which another app (installer, camera, cropper) is handed a file of ours, with
 * read and write permission granted on the intent that carries it.
 */
public final class FileUriHelper {

    private FileUriHelper() {
    }

    public static Uri getFileUri(File file, Intent intent) {
        if (file == null) {
            return null;
        }
        if (intent != null) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        return Uri.fromFile(file);
    }
}

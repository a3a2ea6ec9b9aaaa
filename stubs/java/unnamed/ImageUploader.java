/* Stand-in for the LZQH account-opening SDK's uploader (not served; its server is outside): nothing is uploaded. */
package unnamed;

import android.app.Activity;

import java.io.File;

import org.apache.http.client.CookieStore;

public class ImageUploader {
    public ImageUploader(Activity activity, String bussType) {
    }

    public void uploadFile(File file, String photoType, CookieStore cookies) {
    }

    public void uploadLog(String logPath, String log) {
    }
}

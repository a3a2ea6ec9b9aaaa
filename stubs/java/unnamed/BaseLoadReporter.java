/*
 * Stand-in for the hot-patch library (Tencent Tinker, not served) under the name the app calls.
 * Patching is off in this build (tinkerFlags 0): no patch is ever loaded or applied.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.File;

/** The library's default load reporter (DefaultLoadReporter): logs each load event. */
public class BaseLoadReporter {
    private static final String TAG = "Tinker.DefaultLoadReporter";
    protected final Context context;

    public BaseLoadReporter(Context context) {
        this.context = context;
    }

    public void onLoadPatchListenerReceiveFail(File patchFile, int errorCode) {
        Log.i(TAG, "patch loadReporter onLoadPatchListenerReceiveFail: " + patchFile + " code:" + errorCode);
    }

    public void onLoadResult(File patchDirectory, int loadCode, long cost) {
        Log.i(TAG, "patch loadReporter onLoadResult: code:" + loadCode + " cost:" + cost);
    }

    /**
     * Only logs in this stub, unlike Tinker's DefaultLoadReporter, which also disables Tinker and
     * cleans the patch on a load exception.
     */
    public void onLoadException(Throwable e, int errorCode) {
        Log.e(TAG, "patch loadReporter onLoadException: code:" + errorCode, e);
    }

    /**
     * Only logs here, unlike Tinker's default reporter, which also cleans the patch on a mismatch.
     */
    public void onLoadFileMd5Mismatch(File file, int fileType) {
        Log.i(TAG, "patch loadReporter onLoadFileMd5Mismatch: " + file + " type:" + fileType);
    }

    public void onLoadFileNotFound(File file, int fileType, boolean isDirectory) {
        Log.i(TAG, "patch loadReporter onLoadFileNotFound: " + file + " type:" + fileType);
    }

    public void onLoadPackageCheckFail(File patchFile, int errorCode) {
        Log.i(TAG, "patch loadReporter onLoadPackageCheckFail: code:" + errorCode);
    }

    public void onLoadPatchInfoCorrupted(String oldVersion, String newVersion, File patchInfoFile) {
        Log.i(TAG, "patch loadReporter onLoadPatchInfoCorrupted: " + oldVersion + " -> " + newVersion);
    }

    public void onLoadInterpret(int type, Throwable e) {
        Log.i(TAG, "patch loadReporter onLoadInterpret: type:" + type);
    }

    public void onLoadPatchVersionChanged(String oldVersion, String newVersion, File patchDirectoryFile,
                                          String currentPatchName) {
        Log.i(TAG, "patch loadReporter onLoadPatchVersionChanged: " + oldVersion + " -> " + newVersion);
    }
}

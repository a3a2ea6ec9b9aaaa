package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Loads a native library by name and reports the outcome to a listener instead of throwing. With a
 * directory the library is looked up there first (lib&lt;name&gt;.so); otherwise, or when it is not
 * there, the system library path is used.
 */
public class LibraryLoader {

    public interface LoadListener {
        /** Called once the library is loaded; by default hands on to {@link #onSuccess()}. */
        default void onLoaded() {
            onSuccess();
        }

        /** Called when the library cannot be loaded; by default hands on to {@link #onFailure(Throwable)}. */
        default void onError(Throwable error) {
            onFailure(error);
        }

        default void onSuccess() {
        }

        default void onFailure(Throwable error) {
        }
    }

    public static void load(Context context, String name, LoadListener listener) {
        String dir = null;
        if (context != null && context.getApplicationInfo() != null) {
            dir = context.getApplicationInfo().nativeLibraryDir;
        }
        load(dir, name, listener);
    }

    public static void load(String libraryDir, String name, LoadListener listener) {
        try {
            File file = libraryDir == null ? null : new File(libraryDir, System.mapLibraryName(name));
            if (file != null && file.isFile()) {
                System.load(file.getAbsolutePath());
            } else {
                System.loadLibrary(name);
            }
        } catch (Throwable e) {
            if (listener != null) {
                listener.onError(e);
            }
            return;
        }
        if (listener != null) {
            listener.onLoaded();
        }
    }
}

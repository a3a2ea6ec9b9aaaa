/*
 * Wraps the platform Intent getters so that any exception while reading an intent is printed and
 * replaced by a fallback: null for objects, 0 for flags, or the caller's default for boolean and
 * int extras. A null intent yields the same fallback, either from an explicit check or because the
 * NullPointerException thrown by the call is caught.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.Set;

@SuppressLint("intentSecurity")
public class IntentUtils {

    public static Set<String> getCategories(Intent intent) {
        try {
            // A null intent throws inside the try and ends up returning null.
            return intent.getCategories();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int getFlags(Intent intent) {
        try {
            return intent.getFlags();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when reading the flags threw, including for a null intent.
        return 0;
    }

    public static String getStringExtra(Intent intent, String name) {
        // Checked before the call so a null intent skips the exception path and its stack trace.
        if (intent == null) {
            return null;
        }
        try {
            return intent.getStringExtra(name);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean getBooleanExtra(Intent intent, String name, boolean defaultValue) {
        if (intent == null) {
            return defaultValue;
        }
        try {
            // Returns defaultValue both when the extra is absent and when reading it fails.
            return intent.getBooleanExtra(name, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static String getAction(Intent intent) {
        try {
            return intent.getAction();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <T extends Parcelable> T getParcelableExtra(Intent intent, String name) {
        try {
            // The cast to T is unchecked here, so an extra of another Parcelable type is not
            // caught by this method but fails where the caller uses it as T.
            return intent.getParcelableExtra(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getDataString(Intent intent) {
        try {
            return intent.getDataString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getIntExtra(Intent intent, String name, int defaultValue) {
        // With no null check, a null intent takes the exception path and returns defaultValue.
        try {
            return intent.getIntExtra(name, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static Uri getData(Intent intent) {
        if (intent == null) {
            return null;
        }
        try {
            return intent.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Bundle getExtras(Intent intent) {
        if (intent == null) {
            return null;
        }
        try {
            return intent.getExtras();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

/*
 * Stores and reads preferences by file name and key through the static SharedPrefs calls, and
 * checks that each file keeps its own values and that a key with no value gives the default.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Preference storage by file and key (staged until HexinApplication, which SharedPrefs names, is
 * in the build).
 */
@RunWith(RobolectricTestRunner.class)
public class SharedPrefsTest {

    @Test
    public void valuesAreKeptPerFileAndMissingKeysGiveTheDefaults() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPrefs.putBoolean(context, "sp_a", "flag", true);
        SharedPrefs.saveInt(context, "sp_a", "count", 7);
        SharedPrefs.putString(context, "sp_a", "name", "x");
        assertTrue(SharedPrefs.getBoolean(context, "sp_a", "flag", false));
        // The same key in another file is not seen: "sp_b" has no "flag", so the passed default
        // false comes back.
        assertFalse(SharedPrefs.getBoolean(context, "sp_b", "flag", false));
        assertEquals(7, SharedPrefs.getInt(context, "sp_a", "count", 0));
        // Without a default argument, a missing long reads as 0.
        assertEquals(0L, SharedPrefs.getLong(context, "sp_a", "missing"));
        assertEquals("x", SharedPrefs.getString(context, "sp_a", "name"));
        assertNull(SharedPrefs.getString(context, "sp_a", "missing"));
        // Putting null over a stored string reads back as null, the same as a key never set.
        SharedPrefs.putString(context, "sp_a", "name", null);
        assertNull(SharedPrefs.getString(context, "sp_a", "name"));
    }
}

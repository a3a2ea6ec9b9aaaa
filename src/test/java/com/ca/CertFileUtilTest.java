/*
 * Checks that, while external storage is mounted, saving a certificate password returns "0",
 * writes sn_<id>.sn in the app's own files directory, and that reading with the same id returns
 * the saved password.
 */
package com.ca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Where a certificate's password is kept. */
@RunWith(RobolectricTestRunner.class)
public class CertFileUtilTest {

    @Test
    public void thePasswordStaysInTheAppsOwnFilesWhileStorageIsMounted() {
        // The storage state is set before the save so the save sees mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("0", CertFileUtil.saveSnPassFile(context, "1001", "pass"));
        assertTrue(new File(context.getFilesDir(), "sn_1001.sn").isFile());
        assertEquals("pass", CertFileUtil.readSnPassFile(context, "1001"));
    }
}

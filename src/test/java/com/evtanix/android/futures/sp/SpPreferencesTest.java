/*
 * Checks settings kept in shared preferences through singleton objects. The inactive-contract
 * notice shows a dialog and reports its suffixes to a SuffixAction until its negative button sets
 * the stored no-warning flag. Keyed values read as empty or false when no value is stored under a
 * key, and an empty key stores nothing. The closed-ad lists build one comma-ended string per list.
 */
package com.evtanix.android.futures.sp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.evtanix.android.futures.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.SuffixAction;

/**
 * Settings kept by the SharedPref objects through the PrefProperty delegates (each object in its
 * own file, each property under its name), and the notice that one of them switches off.
 */
@RunWith(RobolectricTestRunner.class)
public class SpPreferencesTest {

    @Test
    public void theInactiveContractNoticeStopsOnceTheUserAsksForNoMorePrompts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each suffix passed to the action is appended in order, so the final assertion checks
        // both the order and the count of reports.
        List<String> reported = new ArrayList<>();
        SuffixAction action = new SuffixAction() {
            @Override
            public void onSuffix(String suffix) {
                reported.add(suffix);
            }
        };
        // The flag is stored, so it is reset first to start the test with the notice enabled.
        SpInactiveContract.INSTANCE.setNonWarning(false);

        SpInactiveContract.INSTANCE.showInactiveNotice(activity, "ag2406", action);
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button closes the dialog and sets the no-warning flag.
        dialog.findViewById(R.id.negativeButton).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(SpInactiveContract.INSTANCE.getNonWarning());

        SpInactiveContract.INSTANCE.showInactiveNotice(activity, "ag2406", action);
        ShadowLooper.idleMainLooper();
        // The latest dialog is still the first one, so no new dialog was shown once the flag was
        // set.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        // Three reports are expected: ".buhuoyue" for the first show, ".buhuoyue.buzaitishi" for
        // the negative button, and ".buhuoyue" again for the second show, which still reports
        // without showing a dialog.
        assertEquals(List.of(".buhuoyue", ".buhuoyue.buzaitishi", ".buhuoyue"), reported);
    }

    @Test
    public void keyedValuesAreKeptPerKeyAndAnEmptyKeyStoresNothing() {
        SpFunctionConfig config = SpFunctionConfig.INSTANCE;
        config.getDateBillChecked().putValueByKey("billChecked_7", "20261215");
        assertEquals("20261215", config.getDateBillChecked().getValueByKey("billChecked_7"));
        // A key with no stored value reads as "".
        assertEquals("", config.getDateBillChecked().getValueByKey("billChecked_8"));
        // A put under an empty key stores nothing, so reading "" below still returns "", and a
        // null key reads the same way.
        config.getDateBillChecked().putValueByKey("", "20261216");
        assertEquals("", config.getDateBillChecked().getValueByKey(""));
        assertEquals("", config.getDateBillChecked().getValueByKey(null));

        config.getUserSourceUpdated().putValueByKey("u1", true);
        assertTrue(config.getUserSourceUpdated().getValueByKey("u1"));
        // A boolean key with no stored value reads as false.
        assertFalse(config.getUserSourceUpdated().getValueByKey("u2"));
    }

    @Test
    public void closedAdListsAppendEachIdOnceWithACommaAndSkipEmptyOnes() {
        SpSimulateAdCache.clear();
        SpSimulateAdCache.addCloseId("g1");
        // Empty ids are skipped, so only g1 and g2 are written, each followed by a comma:
        // "g1,g2,".
        SpSimulateAdCache.addCloseId("");
        SpSimulateAdCache.addCloseId("g2");
        SpSimulateAdCache.addCloseUserId("u1");
        assertEquals("g1,g2,", SpSimulateAdCache.INSTANCE.getCloseIds());
        assertEquals("u1,", SpSimulateAdCache.INSTANCE.getCloseUserIds());
        SpSimulateAdCache.clear();
        assertEquals("", SpSimulateAdCache.INSTANCE.getCloseIds());
        // clear() also empties the close times, which the adds above never set.
        assertEquals("", SpSimulateAdCache.INSTANCE.getCloseTimes());
    }
}

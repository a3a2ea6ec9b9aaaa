/*
 * Checks that a BrightnessBar built on an activity sets the window's brightness to the stored
 * value as a fraction of 255.
 */
package com.evtanix.android.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.SharedPrefs;

@RunWith(RobolectricTestRunner.class)
public class BrightnessBarTest {

    /** A stored brightness of 180 reaches the window as 180, not cut at 150. */
    @Test
    public void aStoredBrightnessAbove150ReachesTheWindow() {
        // 180 is above 150, so a cap at 150 would show up as 150/255 instead of 180/255.
        SharedPrefs.putInt("electric_setting.dat", "brighten", 180);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new BrightnessBar(activity);
        assertEquals(180 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }
}

/*
 * Drives a LoadingLayout header through refreshing, reset and pullToRefresh in that order, then
 * checks that the pull image is visible again.
 */
package com.evtanix.android.view;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.evtanix.android.futures.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadingLayoutTest {

    /** After a refresh and its reset, the next pull shows the arrow again. */
    @Test
    public void theArrowShowsOnThePullAfterARefresh() {
        LoadingLayout header = new LoadingLayout(RuntimeEnvironment.getApplication(), 1, "release", "pull", "refreshing");
        header.refreshing();
        header.reset();
        header.pullToRefresh();
        // Only the arrow image's visibility is checked; the three label strings play no part in
        // it.
        assertEquals(View.VISIBLE, header.findViewById(R.id.pull_to_refresh_image).getVisibility());
    }
}

/*
 * Fills a CustomShowTypeList on a live activity with items of different show types and counts the
 * child views it builds. A second setItems call must replace the rows rather than add to them.
 */
package com.evtanix.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.ListItemData;

/** The list whose rows take their layout from each item's show type. */
@RunWith(RobolectricTestRunner.class)
public class CustomShowTypeListTest {

    /** The list shows the rows it is given, and a special-area row given in place of them shows no other row again. */
    @Test
    public void theListShowsTheRowsItIsGiven() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomShowTypeList list = new CustomShowTypeList(activity);
        activity.setContentView(list);
        list.setItems(new ArrayList<>(Arrays.asList(
                new ListItemData(CustomShowTypeList.ITEM_SHOW_TYPE_TITLELABEL, CustomShowTypeList.ITEM_CLICKABLE_FALSE, "Futures", null),
                new ListItemData(CustomShowTypeList.ITEM_SHOW_TYPE_SINGLELINE, CustomShowTypeList.ITEM_CLICKABLE_TRUE, "Copper", null))));
        // The rows are built after a main-looper pass, so the looper is idled before the child
        // count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getChildCount());
        // Row 1 is the single-line item, and its text sits in the teji_title view of that row's
        // layout.
        assertEquals("Copper", ((TextView) list.getChildAt(1).findViewById(R.id.teji_title)).getText().toString());

        list.setItems(new ArrayList<>(Arrays.asList(
                new ListItemData(CustomShowTypeList.ITEM_SHOW_TYPE_ZHUANQU, CustomShowTypeList.ITEM_CLICKABLE_TRUE, "Area", null))));
        shadowOf(Looper.getMainLooper()).idle();
        // One child, not three: the two earlier rows are gone, and the special-area row's view is
        // not a LinearLayout.
        assertEquals(1, list.getChildCount());
        assertFalse(list.getChildAt(0) instanceof LinearLayout);
    }
}

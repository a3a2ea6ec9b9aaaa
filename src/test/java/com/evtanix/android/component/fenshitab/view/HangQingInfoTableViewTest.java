/*
 * Inflates the headline popup layout, gives its component a basic stock info, and compares the
 * height of the detail table inside it with one text line at the content font size. The first test
 * measures the inflated view directly. The second attaches it to an activity and lets the main
 * looper lay it out empty, then sets the info and runs the looper again before reading the
 * laid-out height. Native graphics mode gives real font metrics for both the view and the expected
 * line height.
 */
package com.evtanix.android.component.fenshitab.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View.MeasureSpec;

import com.evtanix.android.component.fenshitab.component.PanKouHangQingComponent;
import com.evtanix.android.futures.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The quote table of the headline popup (view_headline_popup), as it measures its rows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HangQingInfoTableViewTest {

    @Test
    public void aSingleLineOfItemsIsMeasuredAsTallAsTheLine() {
        Context app = RuntimeEnvironment.getApplication();
        PanKouHangQingComponent table = (PanKouHangQingComponent) LayoutInflater.from(app)
                .inflate(R.layout.view_headline_popup, null);
        table.setStockInfo(new EQBasicStockInfo("name", "code", "106")); // its three items fill one line
        // An exact width of 1080 with an unspecified height leaves the table to pick its height
        // from its content.
        table.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        Paint paint = new Paint();
        paint.setTextSize(app.getResources().getDimensionPixelSize(R.dimen.pankou_hangqing_content_fontsize));
        // The expected line height is font bottom minus top, truncated to int, at the content font
        // size dimension.
        Paint.FontMetrics line = paint.getFontMetrics();
        int measured = table.findViewById(R.id.fenshi_hangqing_detail_layout).getMeasuredHeight();
        // Only a lower bound is checked here: the measured height must fit at least one full line.
        assertTrue(measured + " px", measured >= (int) (line.bottom - line.top));
    }

    /** Shown empty, the table fills the space it is given; once its items come, it takes the height of their line. */
    @Test
    public void itemsSetAfterLayoutResizeTheTable() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PanKouHangQingComponent table = (PanKouHangQingComponent) LayoutInflater.from(activity)
                .inflate(R.layout.view_headline_popup, null);
        activity.setContentView(table);
        // This idle runs the first layout pass while the table still has no items.
        shadowOf(Looper.getMainLooper()).idle();
        HangQingInfoTableView view = table.findViewById(R.id.fenshi_hangqing_detail_layout);
        table.setStockInfo(new EQBasicStockInfo("name", "code", "106")); // its three items fill one line
        // The second idle lets the layout that follows the new items finish before getHeight is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Paint paint = new Paint();
        paint.setTextSize(activity.getResources().getDimensionPixelSize(R.dimen.pankou_hangqing_content_fontsize));
        Paint.FontMetrics line = paint.getFontMetrics();
        // Here the height must equal exactly one line, a stricter check than the lower bound in
        // the first test.
        assertEquals((int) (line.bottom - line.top), view.getHeight());
    }
}

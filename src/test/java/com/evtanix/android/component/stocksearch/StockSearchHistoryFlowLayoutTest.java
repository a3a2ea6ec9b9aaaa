package com.evtanix.android.component.stocksearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StockSearchHistoryFlowLayoutTest {

    /**
     * A second adapter, given before and while the layout shows, is taken and followed, and max
     * lines are reckoned anew on each measure.
     */
    @Test
    public void anAdapterCanBeReplacedBeforeAndWhileAttached() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StockSearchHistoryFlowLayout flow = new StockSearchHistoryFlowLayout(activity);
        flow.setIsNeedAddMoreView(false);
        flow.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>()));
        flow.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>()));
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        root.addView(flow);
        List<String> items = new ArrayList<>();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items);
        flow.setAdapter(adapter);
        items.add("rb");
        adapter.notifyDataSetChanged();
        assertEquals(1, flow.getChildCount());
        // each item takes the whole width: two items take two lines, past one line at most
        items.add("cu");
        adapter.notifyDataSetChanged();
        int width = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        flow.setMaxLines(1);
        flow.measure(width, height);
        assertTrue(flow.isMaxLines());
        // with room for both lines the next measure no longer reports max lines
        flow.setMaxLines(2);
        flow.measure(width, height);
        assertFalse(flow.isMaxLines());
        root.removeView(flow);
        flow.setAdapter(null);
    }
}

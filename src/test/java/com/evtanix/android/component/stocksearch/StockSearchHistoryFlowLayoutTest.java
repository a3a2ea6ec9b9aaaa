package com.evtanix.android.component.stocksearch;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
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

    /** A second adapter, given before and while the layout shows, is taken and followed. */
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
        root.removeView(flow);
        flow.setAdapter(null);
    }
}

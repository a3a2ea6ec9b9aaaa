/*
 * Builds a KlineVerticalToolBar by hand with the view ids that its onFinishInflate looks up. Each
 * request its period/indicator listener sends is recorded as "barId:dataId", and the test checks
 * that only changed picks send one. Separate tests check how CurveDataUtil.mergePeriodParams
 * filters a user's indicator list against the curve's, and the text size of a pick strip made in
 * code.
 */
package com.evtanix.android.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.CurveDataUtil;

/**
 * The rules the K-line page's period and indicator switching rest on: which picks on the tool bar
 * ask the chart again, and which indicators the chart's indicator window offers.
 */
@RunWith(RobolectricTestRunner.class)
public class KlineToolBarRulesTest {

    /**
     * Filled by the listener lambda. JUnit makes a new instance for each test method, so every
     * test starts with an empty list.
     */
    private final List<String> asked = new ArrayList<>();

    @Test
    public void onlyANewPickAsksTheChartAgain() {
        KlineVerticalToolBar bar = toolBar(RuntimeEnvironment.getApplication());
        bar.setOnPeroidTechL2ButtonListListener((barId, dataId) -> asked.add(barId + ":" + dataId));
        // Setting the shown value 7102 together with the list 7102, 7103, 7104 must not call the
        // listener.
        bar.setValue(7102, 5, new ArrayList<>(Arrays.asList(7102, 7103, 7104)), null);
        assertEquals("the shown indicator is known, nothing is asked", List.of(), asked);

        // The third argument is the prior index. Going from 0 to 1 asks for 7103, the entry at
        // index 1; repeating index 1 asks nothing. The period pair does the same with index 2.
        bar.onSelectedIndexChange(KlineVerticalToolBar.TECHLIST, 1, 0);
        bar.onSelectedIndexChange(KlineVerticalToolBar.TECHLIST, 1, 1);
        bar.onSelectedIndexChange(KlineVerticalToolBar.PEROID, 2, 0);
        bar.onSelectedIndexChange(KlineVerticalToolBar.PEROID, 2, 2);
        // A click on the week label is a period pick too, sent with bar id 1.
        bar.findViewById(R.id.weekperiodtv).performClick();
        assertEquals("MACD, the 60-minute bars, then the weekly bars; repeated picks ask nothing",
                List.of("2:7103", "1:4", "1:6"), asked);
    }

    @Test
    public void theIndicatorWindowOffersTheShownIndicatorsTheCurveHas() {
        // User list 7101, 7104, 7102 against curve 7102, 7103, 7104: 7101 is dropped because the
        // curve lacks it, and the rest keep the user's order, giving 7104, 7102.
        assertEquals("in the user's order, without those the curve lacks", List.of(7104, 7102),
                CurveDataUtil.mergePeriodParams(new ArrayList<>(List.of(7101, 7104, 7102)),
                        new ArrayList<>(List.of(7102, 7103, 7104))));
        // When none of the user's ids is on the curve, the result falls back to the curve's own
        // list.
        assertEquals("none of them: the curve's own", List.of(7103),
                CurveDataUtil.mergePeriodParams(new ArrayList<>(List.of(7101)), new ArrayList<>(List.of(7103))));
    }

    @Test
    public void aPickStripMadeInCodeShowsItsLabels() {
        Context context = RuntimeEnvironment.getApplication();
        KlineToolBarPopView strip = new KlineToolBarPopView(context);
        // A strip made in code must still use the font_sp_14 size, compared in pixels.
        strip.initToolBarModel(KlineVerticalToolBar.TECHLIST, new String[] {"MACD", "KDJ"});
        assertEquals("the 14sp of the K-line layout",
                context.getResources().getDimensionPixelSize(R.dimen.font_sp_14), strip.itemList.get(0).getTextSize(), 0f);
    }

    /** The tool bar with the views it looks up, as the K-line page's layout gives them. */
    private static KlineVerticalToolBar toolBar(Context context) {
        // The views are added in code instead of inflating the layout. onFinishInflate is then
        // called by hand so that the bar finds them by id.
        KlineVerticalToolBar bar = new KlineVerticalToolBar(context);
        LinearLayout minutes = add(bar, new LinearLayout(context), R.id.minuteperiodlayout);
        add(minutes, new TextView(context), R.id.minuteperiodtv);
        add(minutes, new ImageView(context), R.id.periodimg);
        add(bar, new LinearLayout(context), R.id.periodlayout);
        for (int id : new int[] {R.id.dayperiodtv, R.id.weekperiodtv, R.id.monthperiodtv}) {
            add(bar, new TextView(context), id);
        }
        RelativeLayout tech = add(bar, new RelativeLayout(context), R.id.techlayout);
        add(tech, new TextView(context), R.id.techtv);
        add(tech, new ImageView(context), R.id.techimg);
        add(bar, new ImageView(context), R.id.setlayout_img);
        bar.onFinishInflate();
        return bar;
    }

    /**
     * Gives the child its id, adds it, and returns it with its own type so nested containers can
     * be built from the result.
     */
    private static <V extends View> V add(ViewGroup parent, V child, int id) {
        child.setId(id);
        parent.addView(child);
        return child;
    }
}

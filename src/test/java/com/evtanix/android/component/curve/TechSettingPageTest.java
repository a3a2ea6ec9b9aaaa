/*
 * Opens rb's portrait K-line page and goes from its tool bar to the indicator list, where it adds
 * SAR, removes KDJ and sets MACD's first parameter on its detail page, then backs out. Reopening
 * the same page must then show KDJ gone from the controller's map, the new parameter in
 * TechDataManager, and SAR offered by the tool bar's popup and drawn. Page changes are followed by
 * polling pageId, which reads the current page of the middleware's UI manager. The find and row
 * helpers search only shown views, depth-first, so hidden pages left in the hierarchy are not
 * matched.
 */
package com.evtanix.android.component.curve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanix.android.component.MyTechSettingItemView;
import com.evtanix.android.component.curve.view.KlineVerticalPage;
import com.evtanix.android.view.KlineToolBarPopView;
import com.evtanix.android.futures.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.Hexin;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import start.AndroidHost;
import start.MainScreen;
import unnamed.CurveController;
import unnamed.CurveUnit;
import unnamed.GotoUnknownFrameAction;
import unnamed.PendingAction;
import unnamed.TechDataManager;
import stubserver.Market;

/**
 * The indicator settings from the K-line page's tool bar (page 1724, which takes the contract page's
 * place): an indicator removed there and a parameter changed on its detail page (1723) are what the
 * contract's K-line page uses when it is opened again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sandbox.techsetting")
public class TechSettingPageTest {

    private AndroidHost host;

    @Test
    public void anIndicatorRemovedAndAParameterChangedAreWhatTheChartUses() throws Exception {
        host = new AndroidHost(RuntimeEnvironment.getApplication());
        Hexin main = host.startToMainScreen();
        GotoUnknownFrameAction open = new GotoUnknownFrameAction(1, 2352, (byte) 1, null);
        open.setParam(new PendingAction(1, new EQBasicStockInfo(Market.name("rb"), Market.code("rb"), "65")));
        MiddlewareProxy.executorAction(open);
        await(() -> pageId() == 2352);
        // 7104 is the id that the final assertion names KDJ; it must be among the chart's
        // indicators at the start, so that its absence at the end shows the removal.
        assertTrue(CurveController.getInstance().getTechMap().get(1).get(1).contains(7104));

        main.findViewById(R.id.setlayout_img).performClick();
        await(() -> pageId() == 1724);
        assertEquals(1724, pageId());
        host.idle();
        // 添加 opens the indicators to add (1725); SAR added there, back returns to the list
        main.findViewById(R.id.add_param_layout).performClick();
        await(() -> pageId() == 1725);
        ListView toAdd = main.findViewById(R.id.hide_list);
        View sar = null;
        // The list creates rows only for visible positions, so each selection brings one more
        // position into view before the search; if SAR is never found, sar stays null and the
        // click below throws.
        for (int i = 0; sar == null && i < toAdd.getCount(); i++) {
            toAdd.setSelection(i);
            host.idle();
            sar = MainScreen.find(toAdd, "SAR");
        }
        assertTrue(sar.performClick());
        // another indicator's (unchecked) row that the list recycles for SAR still counts it once
        int sarAt = toAdd.getPositionForView(sar);
        // Rebinds SAR's position into a recycled row that is surely not SAR's own: child 1 when
        // SAR is the first visible row (child 0), otherwise child 0; the add button must still
        // count one.
        toAdd.getAdapter().getView(sarAt, toAdd.getChildAt(sarAt == toAdd.getFirstVisiblePosition() ? 1 : 0), toAdd);
        assertEquals(main.getString(R.string.add_btn, 1), ((TextView) main.findViewById(R.id.add_ok)).getText().toString());
        assertTrue(main.findViewById(R.id.add_ok).performClick());
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        await(() -> pageId() == 1724);
        assertEquals(1724, pageId());
        MyTechSettingItemView kdj = row(main.getWindow().getDecorView(), "KDJ");
        assertNotNull(kdj);
        // Clicking the row's remove flag takes KDJ off the list; idle runs what the click queued
        // before MACD's row is searched.
        kdj.findViewById(R.id.view_touchinterceptor_removeflag).performClick();
        host.idle();
        row(main.getWindow().getDecorView(), "MACD").findViewById(R.id.layout_setting).performClick();
        await(() -> pageId() == 1723);
        // Only shown views are searched, so fields of pages still in the hierarchy but hidden are
        // skipped.
        EditText first = find(main.getWindow().getDecorView(), EditText.class);
        assertEquals("MACD's first parameter", "12", first.getText().toString());
        // a value outside its range (5-40) is refused when the field loses the focus
        assertTrue(first.requestFocus());
        first.setText("4");
        first.clearFocus();
        host.idle();
        assertEquals(main.getString(R.string.param_is_wrongful), ShadowToast.getTextOfLatestToast());
        // 10 is set without a focus change; the back key below leaves the page, and the reopened
        // chart's DIF_S must read 10.
        first.setText("10");
        host.idle();
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        await(() -> pageId() == 1724);
        assertEquals("back from the parameters returns to the list", 1724, pageId());
        // the gap line's own page (1723 for no indicator of the list) shows its note
        main.findViewById(R.id.ll_gap_info).performClick();
        await(() -> pageId() == 1723);
        assertTrue(MainScreen.texts(main.getWindow().getDecorView()).contains(main.getString(R.string.index_setting_kline_gap)));
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        await(() -> pageId() == 1724);
        // A second back leaves the settings list for page 2790 before the K-line page is reopened
        // with the same action.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        await(() -> pageId() == 2790);
        MiddlewareProxy.executorAction(open);
        await(() -> pageId() == 2352);
        assertEquals(2352, pageId());
        assertFalse("KDJ left the chart's indicators", CurveController.getInstance().getTechMap().get(1).get(1).contains(7104));
        assertEquals("MACD's new parameter", "10", TechDataManager.getInstance().getShowTechParams().get(7103).get("DIF_S"));

        // the tool bar offers the added SAR, and picking it draws its line (the stand-in's 71151)
        KlineVerticalPage chart = AndroidHost.find(main.getWindow().getDecorView(), KlineVerticalPage.class);
        main.findViewById(R.id.techlayout).performClick();
        host.idle();
        View popup = null;
        // The popup opens in its own window, so each window root is searched; when several hold
        // the tool bar view, the last one listed wins.
        for (String root : WindowManagerGlobal.getInstance().getViewRootNames()) {
            if (AndroidHost.find(WindowManagerGlobal.getInstance().getRootView(root), KlineToolBarPopView.class) != null) {
                popup = WindowManagerGlobal.getInstance().getRootView(root);
            }
        }
        assertTrue("the tool bar offers SAR", AndroidHost.click(popup, "SAR"));
        CurveUnit tech = chart.getCurveUnit(1);
        // The picked indicator's data comes back later, so the wait requires the unit's drawer to
        // switch to 7115 and to hold series 71151.
        await(() -> tech.getDataModel() != null && tech.getDataModel().getCurveDrawer() != null
                && tech.getDataModel().getCurveDrawer().getTechId() == 7115
                && tech.getDataModel().getCurveDrawer().getSeries(71151) != null);
        assertTrue("SAR's line", tech.getDataModel().getCurveDrawer().getSeries(71151).getValues()[0] > 0);
    }

    /**
     * Pre-order search: a shown match is returned before its children are looked at, and a hidden
     * match is passed over while its children are still searched.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Answers 0 when no page is current, and no awaited page id equals 0, so polls made during a
     * switch just keep waiting.
     */
    private static int pageId() {
        return MiddlewareProxy.getUiManager().getCurrentPage() == null ? 0
                : MiddlewareProxy.getUiManager().getCurrentPage().getPageId();
    }

    /**
     * Matches a shown row whose name label starts with the given text, so a label may carry more
     * after the name; the first such row in depth-first order is returned.
     */
    private static MyTechSettingItemView row(View view, String name) {
        if (view instanceof MyTechSettingItemView && view.isShown()) {
            TextView label = view.findViewById(R.id.view_touchinterceptor_techname);
            if (label != null && label.getText().toString().startsWith(name)) {
                return (MyTechSettingItemView) view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MyTechSettingItemView found = row(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Polls the host with a limit of 400, in the host's own units, then idles it so tasks queued
     * by the change run before the caller's assertions.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        host.await(400, done);
        host.idle();
    }
}


/*
 * Shows the overview page of the market tab by hosting the one static ZonglanWebview that all
 * instances share. On inflation it selects the zonglan tab, makes sure the webview exists for the
 * current Activity, and moves it into this layout from any earlier parent. Foreground and
 * background calls are passed on so the webview can start or cancel its data requests. Removal
 * detaches the webview so the next overview page can adopt it. createZonglanBrowser must run
 * before the field is read, because the field is null until the first call.
 */
package com.evtanix.android.component.hangqing.tab;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

import unnamed.ComponentContainer;
import unnamed.PageHeaderConfig;

/**
 * 行情tab下的综览页，共用一个静态的综览网页
 */
public class HangQingZonglanPage extends LinearLayout implements ComponentContainer {

    /**
     * One webview shared by every instance of this page and created on demand by the sibling tab
     * pages. It keeps the Context of the page that created it and is rebuilt for a new Activity.
     */
    private static ZonglanWebview webview;

    public HangQingZonglanPage(Context context) {
        super(context);
    }

    public HangQingZonglanPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HangQingZonglanPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        HqTabTitle hqtitle = (HqTabTitle) findViewById(R.id.hq_title);
        hqtitle.selectZonglan();
        createZonglanBrowser(getContext());

        // A view can have only one parent, so the shared webview is taken from whichever layout
        // last held it. If this layout already holds it, it is left in place.
        ViewParent parent = webview.getParent();
        if (parent instanceof ViewGroup && parent != this) {
            ((ViewGroup) parent).removeView(webview);
        }
        // Checked again after the removal, so the webview is added only once and fills this
        // layout.
        if (webview.getParent() == null) {
            addView(webview, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Creates the webview once per Activity. It is built in code, not inflated, so onFinishInflate is
     * called by hand. That call registers the listeners and loads the overview URL.
     */
    public static void createZonglanBrowser(Context context) {
        // Rebuilt when none exists yet, or when the existing one belongs to a different Activity
        // after both contexts are unwrapped. The old one first stops receiving theme callbacks.
        if (webview == null || hostOf(webview.getContext()) != hostOf(context)) {
            if (webview != null) {
                ThemeManager.removeThemeChangeListener(webview);
            }
            webview = new ZonglanWebview(context);
            webview.setOverScrollMode(View.OVER_SCROLL_NEVER);
            webview.onFinishInflate();
        }
    }

    /**
     * Unwraps ContextWrapper layers until it reaches an Activity or a context that is not a
     * wrapper. For example, a ContextThemeWrapper around Activity A yields A, so two pages in A
     * compare equal while a page in Activity B does not.
     */
    private static Context hostOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        PageHeaderConfig headerConfig = new PageHeaderConfig();
        headerConfig.setShowTitle(false);
        return headerConfig;
    }

    @Override
    public void onComponentContainerForeground() {
        // The field may still be null here if no page has called createZonglanBrowser yet.
        if (webview != null) {
            webview.onForeground();
        }
    }

    @Override
    public void onComponentContainerBackground() {
        if (webview != null) {
            webview.onBackground();
        }
    }

    @Override
    public void onComponentContainerRemove() {
        // Only detaches the webview. The object and its loaded page stay in the static field for
        // the next overview page to reattach.
        if (webview != null) {
            ViewParent parent = webview.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(webview);
            }
        }
    }

    @Override
    public boolean getBottomVisiable() {
        return true;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

}

/*
 * Configures a column-draggable quote table and an optional footer with a single button.
 * getBaseDataCollect derives pageType and frameId from the current page, registers default sort
 * data under ctrlId if none exists yet, and returns the ColumnTableConfig the base table works
 * from. getFooterView inflates the footer. Later, notifyYunyingDataArrive posts a YunyingInfo to
 * the UI thread, which removes the footer and re-adds it with a bound, themed button only when
 * showFlag is "1". The footer helpers read the footerView field, so getFooterView must have run
 * before data arrives.
 */
package com.evtanix.android.component.hangqing;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.table.ColumnDragableListView;
import com.evtanix.android.view.table.ColumnDragableTable;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.BehaviorTracker;
import unnamed.CbasJumpPageModel;
import unnamed.ClientHtmlJump;
import unnamed.ComponentContainer;
import unnamed.PageHeaderConfig;
import unnamed.PageStateSaver;
import unnamed.RuntimeDataManager;
import unnamed.SortStateData;
import unnamed.UiManager;

public class HangQingTJGJSTable extends ColumnDragableTable implements ComponentContainer, PageStateSaver {

    public static final String CBS_FLAG = "hangqing";

    private int pageType;

    /**
     * Column ids passed unchanged to ColumnTableConfig in getBaseDataCollect; their order is the
     * column order handed to the base table.
     */
    private final int[] columnIds = new int[]{
            55,
            10,
            34818,
            34821,
            66,
            4
    };

    /**
     * Filled from resources only by the two-argument constructor, so a table built with the
     * one-argument constructor passes null tab names into its config.
     */
    private String[] tabNames = null;
    /**
     * Key for the shared sort-state registry in requestListFocus, and also the control id in the
     * returned config.
     */
    private int ctrlId = 4094;
    /**
     * Overwritten by subscribeData with the current page's id whenever a current page exists; 2350
     * is kept only when there is none.
     */
    private int frameId = 2350;
    private int pageId = 4015;


    public final static String GCX_NO_OPEN = "0";
    /**
     * Static, so it is shared by every instance; it turns false after the first YunyingInfo that
     * reaches a non-null RuntimeDataManager.
     */
    private static boolean sFirstLoad = true;

    public HangQingTJGJSTable(Context context) {
        super(context);
    }

    public HangQingTJGJSTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        showConfirmDialog();
    }


    /**
     * Loads the tab names and turns on the inherited overlay flag; it shows no dialog.
     */
    private void showConfirmDialog() {
        tabNames = getContext().getResources().getStringArray(R.array.tjgjs);
        overlayEnabled = true;
    }

    /**
     * Registers default sort data (order 0, sort id -1) for ctrlId only when the registry has
     * none, so a sort the user already chose is kept. Its request string matches the one returned
     * by getBaseDataCollect.
     */
    private void requestListFocus() {

        SortStateData sortStateData = ColumnDragableTable.getSortStateData(ctrlId);
        if (sortStateData == null) {
            sortStateData = new SortStateData(0, -1, null, "sortorder=0\nsortid=-1\nmarketId=2", 2);
            ColumnDragableTable.addFrameSortData(ctrlId, sortStateData);
        }
    }

    /**
     * Picks pageType from the current page id: 2350 gives 6, 2356 gives 7, and any other id leaves
     * the previous pageType. frameId still takes the new id in every case. If there is no
     * UiManager or no current page, both fields stay as they were.
     */
    private void subscribeData() {
        UiManager uiManager = MiddlewareProxy.getUiManager();
        if (null == uiManager || uiManager.getCurrentPage() == null) {
            return;
        }
        int newFrameId = uiManager.getCurrentPage().getPageId();
        // No default branch, so an unmatched page id such as 2351 still becomes frameId while
        // pageType keeps its old value.
        switch (newFrameId) {
            case 2350:
                pageType = 6;
                break;
            case 2356:
                pageType = 7;
                break;
        }
        frameId = newFrameId;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.global_bg_color_111314));
        setHeaderFixColumnVisisble(true);
        header.setBackgroundColorResId(R.color.color_e5e5e5_1b1b1e);
        header.setTopDividerColorResId(-1);
        header.setBottomDividerColorResId(-1);
        header.setmMarketId(2);
        header.setmFixedColumnGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        header.setmContentColumnGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    }

    @Override
    public void applyTheme() {
        // Work is skipped unless the theme actually changed; themeId records the theme last
        // applied.
        if (themeId != ThemeManager.getCurrentTheme()) {
            themeId = ThemeManager.getCurrentTheme();
            setBackgroundColor(ThemeManager.getColor(getContext(), R.color.color_f5f5f5_212125));
            if (listView != null) {
                listView.setDivider(null);
                listView.setDividerHeight(0);
            }
            if (header != null) {
                header.initTheme();
            }
        }
    }

    @Override
    public void adjustColumnWidths() {
        computeColumnWidths();
    }


    /**
     * Order matters: subscribeData must update frameId and pageType before they are copied into
     * the config, and the default sort data is registered before the base table reads it.
     */
    @Override
    public ColumnTableConfig getBaseDataCollect() {
        setNeedHeaderrestoreButton(true);  //设置有恢复默认按钮
        subscribeData();
        requestListFocus();
        Log.i("hangqingtjgjstable", "mCtrlId:" + ctrlId + " ,mPageId:" + pageId
                + " ,mFrameId:" + frameId + " ,mPageType:" + pageType);
        return new ColumnTableConfig(ctrlId, pageId, frameId, pageType, columnIds,
                tabNames, "sortorder=0\nsortid=-1\nmarketId=2");
    }


    private View footerView = null;

    /**
     * Each call inflates a fresh footer and replaces footerView, so the later show and hide calls
     * act on the view returned most recently. Footer dividers start off because the footer is not
     * shown until data arrives.
     */
    @Override
    public View getFooterView() {
        ColumnDragableListView listView = getListView();
        footerView = inflate(getContext(), R.layout.guijinshu_kefuzhongxin_view, null);
        listView.setFooterDividersEnabled(false);
        return footerView;
    }


    /**
     * With a null info the button is left untouched, without text or a click listener. The label
     * and extra are copied into final locals because the anonymous listener can capture only final
     * or effectively final values.
     */
    private void bindKefuButton(Button kefuButton, final YunyingInfo mYunyingInfo) {

        if (null == kefuButton) {
            return;
        }
        String label = "";
        String extra = "";
        if (null != mYunyingInfo) {
            label = mYunyingInfo.label;
            extra = mYunyingInfo.extra;
            final String finalLabel = label;
            final String finalExtra = extra;
            kefuButton.setText(label);
            kefuButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    // On click the behaviour is logged and then the extra is opened as a URL with
                    // the label as its title.
                    BehaviorTracker.logRecordFlag("yunying", new CbasJumpPageModel(String.valueOf(2804), null, ""), true);
                    ClientHtmlJump.openUrl(finalExtra, finalLabel, 2369);
                    MiddlewareProxy.saveBehaviorStr("shouye_guijinshu.kefu");
                }
            });
        }

    }

    /**
     * Needs footerView to be non-null, because the divider is looked up inside it.
     */
    private void styleKefuButton(Button kefuButton) {
        if (null == kefuButton) {
            return;
        }
        View diverlineView = footerView.findViewById(R.id.kefu_divide);
        diverlineView.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.list_divide_color));
        kefuButton.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.stocksearch_background));
        kefuButton.setTextColor(ThemeManager.getColor(getContext(), R.color.text_dark_color));

    }

    @Override
    public String getExtrRequestStr(boolean isRefreshReq) {
        return null;
    }

    @Override
    public boolean getBottomVisiable() {
        return true;
    }


    @Override
    public PageHeaderConfig getTitleStruct() {
        PageHeaderConfig titleConfig = new PageHeaderConfig();
        titleConfig.setShowTitle(false);
        return titleConfig;
    }

    @Override
    public void onComponentContainerForeground() {
        // do nothing
    }

    @Override
    public void onComponentContainerBackground() {
        // do nothing
    }

    @Override
    public void onComponentContainerRemove() {
        // do nothing
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void savePageState() {
        // do nothing
    }

    public class YunyingInfo {
        String label;
        String extra;
        String showFlag;
    }

    /**
     * Posting to the view's queue moves the update onto the UI thread whichever thread delivers
     * the data. A null info is ignored, and the runtime selector and sFirstLoad change only when a
     * RuntimeDataManager exists.
     */
    public void notifyYunyingDataArrive(final YunyingInfo info) {
        post(new Runnable() {
            @Override
            public void run() {
                if (null != info) {
                    applyYunyingData(info);
                    RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
                    if (null != runtimeDataManager) {
                        runtimeDataManager.setTableSelector(info);
                        sFirstLoad = false;
                    }
                }
            }
        });

    }

    /**
     * The footer is always removed first and re-added only for showFlag "1". Repeated deliveries
     * therefore never leave two footers in the list, and any other flag value leaves the footer
     * hidden.
     */
    private void applyYunyingData(YunyingInfo info) {
        Button kefuButton = (Button) footerView.findViewById(R.id.kefu_button);
        if (null != info) {
            hideFooter();
            if ("1".equals(info.showFlag)) {
                showFooter(kefuButton, info);
            }
        }

    }

    /**
     * Footer dividers are switched back on once the footer is gone. Nothing happens if the list
     * view is not available yet.
     */
    private void hideFooter() {
        ColumnDragableListView listView = getListView();
        if (null == listView) {
            return;
        }
        footerView.setVisibility(View.GONE);
        listView.removeFooterView(footerView);
        listView.setFooterDividersEnabled(true);
    }

    /**
     * The button is bound before the footer is attached and styled after it. With a null list view
     * the footer stays hidden even though the flag was "1".
     */
    private void showFooter(Button kefuButton, YunyingInfo info) {
        ColumnDragableListView listView = getListView();
        if (null == listView) {
            return;
        }

        bindKefuButton(kefuButton, info);
        footerView.setVisibility(View.VISIBLE);
        listView.addFooterView(footerView);
        listView.setFooterDividersEnabled(false);
        styleKefuButton(kefuButton);
    }

}

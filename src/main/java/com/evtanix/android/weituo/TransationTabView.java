/*
 * Hosts four tabs and their four tables, and keeps one tab selected at a time through
 * currentIndex. A tap on a header, or a call to changeTabview, sets currentIndex. It then restyles
 * the headers and shows only the matching table. That table moves to the foreground and asks for
 * data, while the other three go to the background. onForeground and onBackground pass the host's
 * own visibility changes to the current table only. The child views are found in onFinishInflate,
 * so the table and style methods need this view to be inflated from a layout holding those ids.
 */
package com.evtanix.android.weituo;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.weituo.component.ChengJiaoColumnDragableTable;
import com.evtanix.android.weituo.component.ChiCangColumnDragableTable;
import com.evtanix.android.weituo.component.GuadanColumnDragableTable;
import com.evtanix.android.weituo.component.WeiTuoColumnDragableTable;

public class TransationTabView extends LinearLayout implements View.OnClickListener {
    /**
     * Tab ids run from 1 to 4. Any other value in currentIndex matches no switch case, leaves
     * every header unselected and hides all four tables.
     */
    public static final int CHICANG_TAB = 1;

    public static final int GUADAN_TAB = 2;

    public static final int WEITUO_TAB = 3;

    public static final int CHENGJIAO_TAB = 4;

    /**
     * Clickable header containers. Each header's own label and divider are looked up inside it.
     */
    private RelativeLayout chicangTab;

    private RelativeLayout guadanTab;

    private RelativeLayout weituoTab;

    private RelativeLayout chengjiaoTab;

    private ChiCangColumnDragableTable chicangTable;

    private GuadanColumnDragableTable guadanTable;

    private WeiTuoColumnDragableTable weituoTable;

    private ChengJiaoColumnDragableTable chengjiaoTable;

    private TextView chicangTextView;

    private TextView guadanTextView;

    private TextView weituoTextView;

    private TextView chengjiaoTextView;

    private View chicangDivider;

    private View guadanDivider;

    private View weituoDivider;

    private View chengjiaoDivider;

    /**
     * Starts on the first tab, so before any click the first table is the one styled, shown and
     * refreshed by onForeground.
     */
    private int currentIndex = CHICANG_TAB;

    /**
     * May stay null; onClick checks it before notifying.
     */
    private TableChangeListener tableChangeListener;

    public interface TableChangeListener {
        public void onTableChanged(int tabId);
    }

    public TransationTabView(Context context) {
        super(context);
    }

    public TransationTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransationTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Only stores the id. Headers, table visibility and table states stay as they were until
     * changeTabview or onForeground runs.
     */
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setTableChangeListener(TableChangeListener tableChangeListener) {
        this.tableChangeListener = tableChangeListener;
    }

    /**
     * The children exist only once inflation finishes, so the lookups happen here and not in the
     * constructors. A view built in code without these ids would get null from findViewById and
     * throw on the first setOnClickListener.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * 初始化控件
     * 
     */
    private void initViews() {

        chicangTab = (RelativeLayout) findViewById(R.id.chicang_tab);
        chicangTab.setOnClickListener(this);

        guadanTab = (RelativeLayout) findViewById(R.id.guadan_tab);
        guadanTab.setOnClickListener(this);

        weituoTab = (RelativeLayout) findViewById(R.id.weituo_tab);
        weituoTab.setOnClickListener(this);
        
        chengjiaoTab = (RelativeLayout) findViewById(R.id.chengjiao_tab);
        chengjiaoTab.setOnClickListener(this);

        // Tables are searched across the whole view, while each label and divider below is
        // searched only inside its own header.
        chicangTable = (ChiCangColumnDragableTable) findViewById(R.id.chicang_table);
        guadanTable = (GuadanColumnDragableTable) findViewById(R.id.guadan_table);
        weituoTable = (WeiTuoColumnDragableTable) findViewById(R.id.weituo_table);
        chengjiaoTable = (ChengJiaoColumnDragableTable) findViewById(R.id.chengjiao_table);

        chicangTextView = (TextView) chicangTab.findViewById(R.id.chicang_tv);
        chicangDivider = chicangTab.findViewById(R.id.chicang_divider);

        guadanTextView = (TextView) guadanTab.findViewById(R.id.guadan_tv);
        guadanDivider = guadanTab.findViewById(R.id.guadan_divider);

        weituoTextView = (TextView) weituoTab.findViewById(R.id.weituo_tv);
        weituoDivider = weituoTab.findViewById(R.id.weituo_divider);
        
        chengjiaoTextView = (TextView) chengjiaoTab.findViewById(R.id.chengjiao_tv);
        chengjiaoDivider = chengjiaoTab.findViewById(R.id.chengjiao_divider);

    }
    
    public ChiCangColumnDragableTable getChicangTable() {
        return chicangTable;
    }

    public GuadanColumnDragableTable getGuadanTable() {
        return guadanTable;
    }

    public WeiTuoColumnDragableTable getWeituoTable() {
        return weituoTable;
    }
    
    public ChengJiaoColumnDragableTable getChengjiaoTable(){
        return chengjiaoTable;
    }
    
    /**
     * isClick restyles the headers and, through updateTabStyles, also sets which table is visible.
     * isSwitchTable moves the tables between foreground and background and requests data. Passing
     * isSwitchTable alone changes the active table without changing which one is shown. Passing
     * neither only records the index.
     */
    public void changeTabview(int tabIndex, boolean isSwitchTable, boolean isClick) {
        currentIndex = tabIndex;
        if (isClick) {
            updateTabStyles();
        }
        if (isSwitchTable) {
            switchTableStates();
        }
    }

    /**
     * Looked up again on every foreground pass rather than cached, so the color follows whatever
     * ThemeManager returns at that time.
     */
    private void applyThemeBackground() {
        Context context = getContext();
        int color = ThemeManager.getColor(context, R.color.color_f5f5f5_212125);
        this.setBackgroundColor(color);
    }
    
    /**
     * Headers and table visibility are set before the current table is brought to the foreground
     * and asked for data. The other three tables are not touched here.
     */
    public void onForeground() {
        applyThemeBackground();
        updateTabStyles();
        refreshCurrentTable();
    }
    
    /**
     * Backgrounds only the current table. This mirrors onForeground as long as currentIndex does
     * not change in between.
     */
    public void onBackground(){
        releaseCurrentTable();
    }
    
    /**
     * 重新申请数据
     */
    private void refreshCurrentTable() {
        // Unlike switchTableStates, this leaves the other tables alone. The first two tabs call
        // their own refresh method before the request; the other two only request.
        switch (currentIndex) {
            case WEITUO_TAB:
                weituoTable.onForeground();
                weituoTable.request();
                break;
            case CHICANG_TAB:
                chicangTable.onForeground();
                chicangTable.refreshChiCangTable();
                chicangTable.request();
                break;
            case GUADAN_TAB:
                guadanTable.onForeground();
                guadanTable.refreshGuaDanTable();
                guadanTable.request();
                break;
            case CHENGJIAO_TAB:
                chengjiaoTable.onForeground();
                chengjiaoTable.request();
                break;
        }
    }

    /**
     * 释放数据
     */
    private void releaseCurrentTable() {
        switch (currentIndex) {
            case WEITUO_TAB:
                weituoTable.onBackground();
                break;
            case CHICANG_TAB:
                chicangTable.onBackground();
                break;
            case GUADAN_TAB:
                guadanTable.onBackground();
                break;
            case CHENGJIAO_TAB:
                chengjiaoTable.onBackground();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Stays -1 when the clicked id matches no header.
        int index = -1;
        switch (v.getId()) {
            case R.id.chicang_tab:
                index = CHICANG_TAB;
                break;
            case R.id.guadan_tab:
                index = GUADAN_TAB;
                break;
            case R.id.weituo_tab:
                index = WEITUO_TAB;
                break;
            case R.id.chengjiao_tab:
                index = CHENGJIAO_TAB;
                break;
        }

        // Tapping the tab that is already selected does nothing: no restyle, no reload and no
        // listener call. Going from tab 1 to tab 3, currentIndex becomes 3 and the third header
        // turns bold with a colored divider. The third table is shown and foregrounded while
        // tables 1, 2 and 4 are hidden and backgrounded, and a request is sent. Only then is the
        // listener told 3.
        if (index != currentIndex) {
            changeTabview(index, true, true);
            if (tableChangeListener != null) {
                tableChangeListener.onTableChanged(index);
            }
        }
    }

    /**
     * 更新tab样式
     */
    private void updateTabStyles() {
        // The selected tab uses one color for both its label and its divider. Unselected dividers
        // get the transparent color, so only the selected tab shows an underline.
        int selectedTextColor = ThemeManager.getColor(R.color.theme_general_4765c4_4765c4);
        int unSelTextColor = ThemeManager.getColor(R.color.theme_text_444444_888888);
        int unSelDividerColor = getResources().getColor(com.beldavia.picture.R.color.transparent);
        // Before initViews has run, the label and divider fields are null and this returns, so
        // neither the styles nor the table visibility change.
        if (chicangTextView == null
                || (chicangDivider == null && guadanTextView == null && guadanDivider == null && weituoTextView == null)
                || (weituoDivider == null && chengjiaoTextView == null && chengjiaoDivider == null)) {
            return;
        }
        chicangTextView.setTextColor(CHICANG_TAB == currentIndex ? selectedTextColor : unSelTextColor);
        chicangTextView.setTypeface(CHICANG_TAB == currentIndex ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);  
        chicangDivider.setBackgroundColor(CHICANG_TAB == currentIndex ? selectedTextColor : unSelDividerColor);
        
        guadanTextView.setTextColor(GUADAN_TAB == currentIndex ? selectedTextColor : unSelTextColor);
        guadanTextView.setTypeface(GUADAN_TAB == currentIndex ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);  
        guadanDivider.setBackgroundColor(GUADAN_TAB == currentIndex ? selectedTextColor : unSelDividerColor);
        
        weituoTextView.setTextColor(WEITUO_TAB == currentIndex ? selectedTextColor : unSelTextColor);
        weituoTextView.setTypeface(WEITUO_TAB == currentIndex ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);  
        weituoDivider.setBackgroundColor(WEITUO_TAB == currentIndex ? selectedTextColor : unSelDividerColor);
        
        chengjiaoTextView.setTextColor(CHENGJIAO_TAB == currentIndex ? selectedTextColor : unSelTextColor);
        chengjiaoTextView.setTypeface(CHENGJIAO_TAB == currentIndex ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);  
        chengjiaoDivider.setBackgroundColor(CHENGJIAO_TAB == currentIndex ? selectedTextColor : unSelDividerColor);
        // Visibility is set here, so every path that restyles the headers also shows the matching
        // table.
        updateTableVisibility();
    }

    private void updateTableVisibility() {
        chicangTable.setVisibility(CHICANG_TAB == currentIndex ? View.VISIBLE : View.GONE);
        guadanTable.setVisibility(GUADAN_TAB == currentIndex ? View.VISIBLE : View.GONE);
        weituoTable.setVisibility(WEITUO_TAB == currentIndex ? View.VISIBLE : View.GONE);
        chengjiaoTable.setVisibility(CHENGJIAO_TAB == currentIndex ? View.VISIBLE : View.GONE);
        
    }

    /**
     * Each case names all four tables. The chosen one goes to the foreground and the other three
     * to the background before the chosen one requests data, so after a valid index only that
     * table is in the foreground.
     */
    private void switchTableStates() {
        switch (currentIndex) {
            case CHICANG_TAB:
                chicangTable.onForeground();
                guadanTable.onBackground();
                weituoTable.onBackground();
                chengjiaoTable.onBackground();
                chicangTable.refreshChiCangTable();
                chicangTable.request();
                break;
            case GUADAN_TAB:
                chicangTable.onBackground();
                guadanTable.onForeground();
                weituoTable.onBackground();
                chengjiaoTable.onBackground();
                guadanTable.refreshGuaDanTable();
                guadanTable.request();
                break;
            case WEITUO_TAB:
                chicangTable.onBackground();
                guadanTable.onBackground();
                weituoTable.onForeground();
                chengjiaoTable.onBackground();
                weituoTable.request();
                break;
            case CHENGJIAO_TAB:
                chicangTable.onBackground();
                guadanTable.onBackground();
                weituoTable.onBackground();
                chengjiaoTable.onForeground();
                chengjiaoTable.request();
                break;
        }
    }
    
    /**
     * Sends a new request for the current table without changing its foreground state or touching
     * the other tables.
     */
    public void refreshTableByCurrentIndex(){
        switch (currentIndex) {
            case CHICANG_TAB:
                chicangTable.request();
                break;
            case GUADAN_TAB:
                guadanTable.request();
                break;
            case WEITUO_TAB:
                weituoTable.request();
                break;
            case CHENGJIAO_TAB:
                chengjiaoTable.request();
                break;
        }
    }
    
    /**
     * Gives each of the four tables its own no-data string resource, whichever table is shown. No
     * request is made.
     */
    public void clearTableData(){
        chicangTable.setContentViewVisible(true, getResources().getString(R.string.nochicang));
        guadanTable.setContentViewVisible(true, getResources().getString(R.string.guadan_list_no_data_tip));
        weituoTable.setContentViewVisible(true, getResources().getString(R.string.weituo_list_no_data_tip));
        chengjiaoTable.setContentViewVisible(true, getResources().getString(R.string.weituo_chengjiao_list_no_data_tip));
    }
}

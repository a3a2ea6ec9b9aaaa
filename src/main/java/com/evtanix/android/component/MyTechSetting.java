/*
 * Implements the K-line indicator settings page: a header of rows (K-line settings, broad-market
 * switch, gap switch, daily-average switch, price-adjustment buttons) above a drag-sortable list
 * of the indicators currently shown. loadTechList copies TechDataManager's show list into
 * techItems. Dragging, swiping or tapping delete edits techItems and records removals in
 * removedTechNames. applyTechChanges turns those edits into new show and hide lists, hands them to
 * TechDataManager and raises the runtime manager's syncing flag; sendTechChangeLog later sees that
 * flag and calls saveAndNotify. onFinishInflate builds the views, onForeground binds listeners and
 * reloads the list, onBackground applies edits and unbinds, and onRemove saves, sends the tracking
 * string and releases the switches.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.RedTipTextView;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.DragSortNoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import unnamed.ActionArgs;
import unnamed.BehaviorTracker;
import unnamed.ComponentContainer;
import unnamed.ComponentLifecycle;
import unnamed.PageHeaderConfig;
import unnamed.PendingAction;
import unnamed.PushSubscribeHelper;
import unnamed.RuntimeDataManager;
import unnamed.SharedPrefs;
import unnamed.StartActivityAction;
import unnamed.StockAction;
import unnamed.TechDataManager;
import unnamed.AppLog;
import unnamed.UserInfoManager2;

/**
 * 指标参数设置主界面
 */
public class MyTechSetting extends RelativeLayout implements View.OnClickListener, ComponentLifecycle,
        ComponentContainer, DragSortListView.DropListener, DragSortListView.DragListener, DragSortListView.RemoveListener {

    /**
     * Positions handed to openTechDetail as the pending-action argument. List rows use position+1
     * (or position+4 on big screens) and the big-screen headers use 1 to 3, so these fixed rows
     * use 0 and negative values.
     */
    private static final int POS_MA = 0;
    private static final int POS_NONE = -1;
    private static final int POS_GAP = -2;
    /**
     * Holds every fixed header row; initViews looks up all header controls inside it.
     */
    private LinearLayout techHeadLayout;
    private DragSortNoScrollListView techListView;
    private TechAdapter techAdapter;
    /**
     * 实现页面拖动需要的List<item>，item里有各指标的name key 和id
     */
    private ArrayList<TechSettingItem> techItems = new ArrayList<TechSettingItem>();
    /**
     * Tapping it saves pending edits and opens the add-indicator page.
     */
    private View addParamLayout;

    /**
     * K线复权
     */
    private RelativeLayout cfqLine;
    private Button qfqButton;
    private Button cqButton;

    /**
     * K线缺口
     */
    private RelativeLayout kgapLine;
    private SwitchCompat gapSwitch;
    private RedTipTextView gapSetName;
    private LinearLayout gapInfoLayout;

    /**
     * Inflated only on big screens and null otherwise, so initThemeViews and uploadTechParams use
     * a null check here as the big-screen test.
     */
    private View volHeaderFirst;
    private View volHeaderSecond;
    private View volHeaderThird;

    /**
     * K线设置行
     */
    private RelativeLayout klineLine;

    private LinearLayout klineSettingLayout;
    private SwitchCompat dayAverageSwitch;
    /**
     * K线大盘
     */
    private RelativeLayout klineLineDk;
    private LinearLayout helpDkLayout;
    private SwitchCompat dkSwitch;
    private RedTipTextView dkSetName;

    /**
     * Set by drop and by the drag-sort remove gesture. Together with removedTechNames it decides
     * whether applyTechChanges does any work, and it is cleared after each apply.
     */
    private boolean techChanged = false;
    /**
     * Keys deleted since the last apply; applyTechChanges places them at the front of the hidden
     * list, then empties this list.
     */
    private ArrayList<String> removedTechNames = new ArrayList<String>();

    public MyTechSetting(Context context) {
        super(context);
    }

    public MyTechSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTechSetting(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * initViews must run first, because refreshRedTips and initThemeViews dereference the fields
     * it sets. Listeners are bound later, in onForeground.
     */
    @Override
    protected void onFinishInflate() {

        initViews();
        refreshRedTips();
        initThemeViews();
        super.onFinishInflate();
    }

    private void initViews() {
        addParamLayout = findViewById(R.id.add_param_layout);
        techHeadLayout = (LinearLayout) findViewById(R.id.tech_head);

        // The adapter and the big-screen headers are created only when the layout contains this
        // list view.
        techListView = (DragSortNoScrollListView) findViewById(R.id.touchInterceptor);
        if (techListView != null) {
            techAdapter = new TechAdapter();
            // The three headers are added before setAdapter so the list wraps the adapter together
            // with its headers; getHeaderCount and the row offsets in getView depend on there
            // being exactly three.
            if (HexinUtils.isBigScreen()) {
                // 大屏下 VOL、CHENGJIAOE、CCL 以三个固定头部展示
                volHeaderFirst = inflate(getContext(), R.layout.view_mytech_setting_vol_item_temp, null);
                volHeaderSecond = inflate(getContext(), R.layout.view_mytech_setting_vol_item_temp, null);
                volHeaderThird = inflate(getContext(), R.layout.view_mytech_setting_vol_item_temp, null);
                techListView.addHeaderView(volHeaderFirst);
                techListView.addHeaderView(volHeaderSecond);
                techListView.addHeaderView(volHeaderThird);
            }
            techListView.setAdapter(techAdapter);
            techListView.setDropListener(this);
            techListView.setDragListener(this);
            techListView.setRemoveListener(this);
            techListView.setItemsCanFocus(false);
            // Multiple choice mode keeps a per-position checked map, which drop reads and rewrites
            // so check marks follow a moved row.
            techListView.setChoiceMode(DragSortListView.CHOICE_MODE_MULTIPLE);
        }

        klineLine = (RelativeLayout) techHeadLayout.findViewById(R.id.klineline);
        klineSettingLayout = (LinearLayout) klineLine.findViewById(R.id.layout_setting);

        cfqLine = (RelativeLayout) techHeadLayout.findViewById(R.id.cfqline);
        cfqLine = (RelativeLayout) techHeadLayout.findViewById(R.id.cfqline);
        cqButton = (Button) techHeadLayout.findViewById(R.id.cqbtn);
        qfqButton = (Button) techHeadLayout.findViewById(R.id.qfqbtn);
        dayAverageSwitch = (SwitchCompat) techHeadLayout.findViewById(R.id.switch_button);
        // The initial state is set before any listener is attached, so this setChecked does not
        // write the value back.
        dayAverageSwitch.setChecked(HexinApplication.getHxApplication().isTurnOnDayAverage());

        klineLineDk = (RelativeLayout) techHeadLayout.findViewById(R.id.klineline_dk);
        helpDkLayout = (LinearLayout) klineLineDk.findViewById(R.id.layout_help_dk);
        dkSwitch = (SwitchCompat) techHeadLayout.findViewById(R.id.switch_button_dk);
        dkSetName = (RedTipTextView) techHeadLayout.findViewById(R.id.kline_dk_setname);

        // kline缺口
        kgapLine = (RelativeLayout) techHeadLayout.findViewById(R.id.kgapline);
        gapInfoLayout = (LinearLayout) kgapLine.findViewById(R.id.ll_gap_info);
        gapSwitch = (SwitchCompat) kgapLine.findViewById(R.id.switch_gap);
        // The gap switch reads the global gap preference, where a stored 1 means on and anything
        // else means off.
        gapSwitch.setChecked(getKGapState());
        gapSetName = (RedTipTextView) kgapLine.findViewById(R.id.tv_gap_setname);
    }

    /**
     * Called from onForeground and paired with unbindListeners in onBackground, so the controls
     * react only while the page is in the foreground.
     */
    private void bindListeners() {
        addParamLayout.setOnClickListener(this);
        klineSettingLayout.setOnClickListener(this);
        helpDkLayout.setOnClickListener(this);
        cqButton.setOnClickListener(this);
        qfqButton.setOnClickListener(this);
        gapInfoLayout.setOnClickListener(this);
        dayAverageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                HexinApplication.getHxApplication().setTurnOnDayAverage(isChecked);
            }
        });

        dkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onDkSwitchChanged(isChecked);
            }
        });

        // Persists 1 or 0 and also marks the gap guide as read, so the first use of the switch
        // hides the red dot.
        gapSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    saveKGapState(1);
                } else {
                    saveKGapState(0);
                }
                dismissGapRedTip();
            }
        });
    }

    /**
     * Detaches every listener that bindListeners set; the switches get null listeners so later
     * programmatic setChecked calls do not persist anything.
     */
    private void unbindListeners() {
        addParamLayout.setOnClickListener(null);

        klineSettingLayout.setOnClickListener(null);
        helpDkLayout.setOnClickListener(null);
        cqButton.setOnClickListener(null);
        qfqButton.setOnClickListener(null);
        gapInfoLayout.setOnClickListener(null);
        dayAverageSwitch.setOnCheckedChangeListener(null);
        gapSwitch.setOnCheckedChangeListener(null);
        dkSwitch.setOnCheckedChangeListener(null);
    }

    /**
     * Temporary users are sent to another activity and nothing is saved or marked read. Other
     * users have the broad-market guide marked read, its red dot hidden, and the state saved under
     * their user id.
     */
    private void onDkSwitchChanged(boolean isChecked) {
        // 临时用户直接执行跳转，不保存设置
        if (MiddlewareProxy.isUserInfoTemp()) {
            MiddlewareProxy.executorAction(new StartActivityAction(1, 0, false));
            return;
        }
        SharedPrefs.putBoolean(getContext(), "_sp_addtechguid_tip", "kline_dk_zhibiao_tip", true);
        if (null != dkSetName) {
            dkSetName.setRedTipVisibility(View.INVISIBLE);
        }
        saveKLineDkState(isChecked ? 1 : 0);
    }

    /**
     * Each red dot stays visible until its flag in the "_sp_addtechguid_tip" preferences is true.
     * The flags are set by onDkSwitchChanged, the broad-market help click and dismissGapRedTip.
     */
    private void refreshRedTips() {
        HexinUtils.isBigScreen();
        if (!SharedPrefs.getBoolean(getContext(), "_sp_addtechguid_tip", "kline_dk_zhibiao_tip", false)) {
            dkSetName.setRedTipVisibility(View.VISIBLE);
        } else {
            dkSetName.setRedTipVisibility(View.INVISIBLE);
        }

        // 缺口红点提示
        if (!SharedPrefs.getBoolean(getContext(), "_sp_addtechguid_tip", "kgaptechguid_tip", false)) {
            gapSetName.setRedTipVisibility(View.VISIBLE);
        } else {
            gapSetName.setRedTipVisibility(View.INVISIBLE);
        }
    }

    /**
     * The adjustment buttons reflect the runtime start index, where 10 selects forward adjustment
     * and any other value selects the other button. Each big-screen header gets a settings or help
     * icon that opens the detail page at positions 1, 2 or 3.
     */
    private void initThemeViews() {
        TextView cfqSetName = (TextView) cfqLine.findViewById(R.id.cfq_setname);
        RuntimeDataManager dataManager = MiddlewareProxy.getmRuntimeDataManager();
        if (dataManager.getSettings().getStartIndex() == 10) {// 10 表示前复权
            setCFQBtnTheme(true);
        } else {
            setCFQBtnTheme(false);
        }
        if (volHeaderFirst != null) {
            // 成交量
            ImageView cjlSettingIcon = (ImageView) volHeaderFirst.findViewById(R.id.image_setting);
            cjlSettingIcon.setBackgroundResource(ThemeManager.getDrawableRes(R.drawable.theme_shezhi));
            cjlSettingIcon.setOnClickListener(new SettingClickListener(1));
            // The volume header's icon keeps its listener but is hidden, so it cannot be tapped.
            cjlSettingIcon.setVisibility(View.INVISIBLE);
            TextView volHeaderFirstName = (TextView) volHeaderFirst.findViewById(R.id.view_touchinterceptor_techname);
        }
        if (volHeaderSecond != null) {
            ImageView cjeSettingIcon = (ImageView) volHeaderSecond.findViewById(R.id.image_setting);
            cjeSettingIcon.setBackgroundResource(ThemeManager.getDrawableRes(R.drawable.theme_shezhi));
            cjeSettingIcon.setOnClickListener(new SettingClickListener(2));
            // 成交额
            TextView volHeaderSecondName = (TextView) volHeaderSecond.findViewById(R.id.view_touchinterceptor_techname);
            volHeaderSecondName.setText(R.string.kline_set_cje);

        }
        if (volHeaderThird != null) {
            // 持仓量
            ImageView cjgcSettingIcon = (ImageView) volHeaderThird.findViewById(R.id.image_setting);
            cjgcSettingIcon.setBackgroundResource(ThemeManager.getDrawableRes(R.drawable.theme_help));
            cjgcSettingIcon.setOnClickListener(new SettingClickListener(3));
            TextView volHeaderThirdName = (TextView) volHeaderThird.findViewById(R.id.view_touchinterceptor_techname);
            volHeaderThirdName.setText(R.string.fenshi_chicangvolume);

        }

    }

    /**
     * 加载参数列表
     */
    private void loadTechList() {
        /**
         * 可显示指标
         */
        LinkedList<TechDataManager.TechEntry> showTechs = TechDataManager.getInstance().getShowTechs();
        /**
         * 指标map
         */
        HashMap<String, TechDataManager.TechItem> techByKeyMap = TechDataManager.getInstance().getTechByKeyMap();

        // The list is rebuilt only when the show list is non-empty and the key map exists;
        // otherwise techItems keeps its previous contents.
        if (showTechs != null && showTechs.size() > 0 && techByKeyMap != null) {
            techItems.clear();
            for (TechDataManager.TechEntry techEntry : showTechs) {
                String techName = techEntry.getKey();
                // KLINE is not a list row, because applyTechChanges always inserts it first in the
                // new show list.
                if ("KLINE".equals(techName)) {
                    continue;
                }
                // 大屏下这几个指标已在顶部头部显示
                if (HexinUtils.isBigScreen()
                        && ("VOL".equals(techName) || "CHENGJIAOE".equals(techName) || "CCL"
                                .equals(techName))) {
                    continue;
                }
                // The entry key becomes the item's index name, while the display name, key and id
                // come from the map's TechItem for that key.
                TechDataManager.TechItem techItem = techByKeyMap.get(techName);
                TechSettingItem item = new TechSettingItem(techName, techItem.getName(), techItem.getKey(),
                        techItem.getId(), false);
                techItems.add(item);
            }
            techAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Drop listener from the drag-sort list. Check states are moved the same way as the data so
     * each check mark stays with its row. Example: three rows with only row 0 checked and drop(0,
     * 2) turns [T,F,F] into [F,F,T], so row 2 is now checked. moveItem then reorders techItems the
     * same way.
     */
    @Override
    public void drop(int from, int to) {
        techChanged = true;
        SparseBooleanArray allChecked = techListView.getCheckedItemPositions();
        int count = techItems.size();
        if (allChecked.size() > 0) {
            ArrayList<Boolean> isChecked = new ArrayList<Boolean>(count);
            for (int i = 0; i < count; i++) {
                isChecked.add(i, allChecked.get(i));
            }
            if (from < to) {
                isChecked.add(to, isChecked.remove(from));
            } else {
                isChecked.add(to, isChecked.remove(from));
            }
            for (int i = 0; i < count; i++) {
                allChecked.put(i, isChecked.get(i));
            }
        }
        techAdapter.moveItem(from, to);
    }

    /**
     * Required by DragListener; no work is needed while a row is dragged, only when it is dropped.
     */
    @Override
    public void drag(int from, int to) {

    }

    /**
     * 返回string缓存中的数据
     * 
     * @return
     */
    private String getEffectiveSwitchString() {
        // Returns "junxian-" when the average line is shown (the default when nothing is stored)
        // and "" otherwise; uploadTechParams uses it as a prefix in the tracking string.
        StringBuffer effectSwitch = new StringBuffer();
        if (isAverageLineOpen()) {
            effectSwitch.append("junxian").append("-");
        }
        return effectSwitch.toString();
    }

    /**
     * Click handler for the big-screen header icons; it opens the detail page at the fixed
     * position given when it was created.
     */
    public class SettingClickListener implements OnClickListener {
        int position = 0;

        public SettingClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            openTechDetail(position);
        }

    };

    /**
     * Remove listener from the drag-sort list: it records the removed key and marks the list
     * changed, so the next apply hides that indicator.
     */
    @Override
    public void remove(int which) {
        removedTechNames.add(techItems.get(which).getTechKey());
        techChanged = true;
        techAdapter.removeItem(which);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 添加参数
            case R.id.add_param_layout:
                // The guide flag written here depends on screen size. Edits are applied and then
                // saved through sendTechChangeLog before the add page opens, so that page sees the
                // current lists.
                String add_param_adtag = HexinUtils.isBigScreen() ? "addtechguid_tip"
                        : "addtechguid_cje_tip";
                SharedPrefs.putBoolean(getContext(), "_sp_addtechguid_tip", add_param_adtag, true);
                applyTechChanges();
                sendTechChangeLog();
                MiddlewareProxy.executorAction(new StockAction(1, 1725));
                break;
            // K线设置
            case R.id.layout_setting:
                openTechDetail(POS_MA);
                break;
            // K线大盘
            case R.id.layout_help_dk:
                // 标记新手引导已读
                SharedPrefs.putBoolean(getContext(), "_sp_addtechguid_tip",
                        "kline_dk_zhibiao_tip", true);
                openTechDetail(POS_NONE);
                break;
            case R.id.ll_gap_info:
                openTechDetail(POS_GAP);
                // 标记缺口提示已读
                dismissGapRedTip();
                break;
            // 10 is stored for forward adjustment and 0 for no adjustment, the values
            // initThemeViews checks against.
            case R.id.qfqbtn:
                // 前复权
                setCFQBtnTheme(true);
                saveCfqState(10);
                break;
            case R.id.cqbtn:
                setCFQBtnTheme(false);
                saveCfqState(0);
                break;

            default:
                break;
        }
    }

    private void setCFQBtnTheme(boolean qfqClick) {
    }

    /**
     * 保存复权方式的值
     * 
     * @param state
     */
    private void saveCfqState(int state) {
        // Updates both the live runtime setting and the stored preference. Without a runtime
        // manager nothing is written, not even the preference.
        RuntimeDataManager dataManager = MiddlewareProxy.getmRuntimeDataManager();
        if (dataManager != null) {
            dataManager.getSettings().setStartIndex(state);
            SharedPrefs.putInt(getContext(), "sp_cfq_setting", "sp_key_cfq_setting", state);
        }
    }

    /**
     * 返回复权方式的值
     * 
     * @return
     */
    private int getCFQState() {
        return SharedPrefs.getInt(getContext(), "sp_cfq_setting", "sp_key_cfq_setting", 0);
    }

    // 按用户保存K线大盘开关
    private void saveKLineDkState(int state) {
        String userId = getCurrentUserId();
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        String key = "sp_key_kline_dk_setting_" + userId;
        SharedPrefs.putInt(getContext(), "sp_cfq_setting", key, state);
    }

    /**
     * Returns false when there is no user id; otherwise true only when the stored value is exactly
     * 1.
     */
    private boolean getKLineDkstate() {
        String userId = getCurrentUserId();
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        String key = "sp_key_kline_dk_setting_" + userId;
        return (SharedPrefs.getInt(getContext(), "sp_cfq_setting", key, 0) == 1);
    }

    /**
     * 保存缺口规则状态
     * 
     * @param state 0-不显缺口，1-显示缺口
     */
    private void saveKGapState(int state) {
        // Unlike the broad-market switch, the gap state is one global value in the same
        // preferences file.
        SharedPrefs.putInt(getContext(), "sp_cfq_setting", "sp_kgap_setting", state);
    }

    /**
     * 缺口规则是否开启
     * 
     * @return true 为开启 false为不开启
     */
    private boolean getKGapState() {
        return SharedPrefs.getInt(getContext(), "sp_cfq_setting", "sp_kgap_setting", 0) == 1;
    }

    /**
     * 均线是否显示
     * 
     * @return true 为显示 false为不显示
     */
    private boolean isAverageLineOpen() {
        // Defaults to true, so the "junxian-" prefix is added until the preference is explicitly
        // turned off.
        return SharedPrefs.getBoolean(getContext(), "sp_kline_average_open",
                "sp_key_kline_average_open", true);
    }

    /**
     * Returns null for temporary users and when no user info exists; callers treat an empty or
     * null result as "do not persist".
     */
    private String getCurrentUserId() {
        if (MiddlewareProxy.isUserInfoTemp()) {
            return null;
        }
        UserInfoManager2 userInfo = MiddlewareProxy.getUserInfo();
        if (userInfo != null) {
            return userInfo.getUserId();
        }
        return null;
    }

    @Override
    public void onActivity() {

    }

    @Override
    public void onPageFinishInflate() {

    }

    /**
     * Saves any pending sync, sends the tracking string, then detaches and clears the three
     * switches. After this the switch fields are null, while bindListeners, unbindListeners and
     * onForeground all dereference them.
     */
    @Override
    public void onRemove() {
        sendTechChangeLog();
        uploadTechParams();
        dayAverageSwitch.setOnCheckedChangeListener(null);
        dayAverageSwitch = null;
        dkSwitch.setOnCheckedChangeListener(null);
        dkSwitch = null;
        gapSwitch.setOnCheckedChangeListener(null);
        gapSwitch = null;
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        return null;
    }

    public int OnNotifyProcess(String message) {
        return 0;
    }

    @Override
    public void parseRuntimeParam(ActionArgs param) {

    }

    /**
     * Edits are applied before unbinding, so leaving the page hands the current order to
     * TechDataManager without saving it; the save happens in sendTechChangeLog.
     */
    @Override
    public void onBackground() {
        applyTechChanges();
        unbindListeners();
    }

    /**
     * Does nothing unless a drop or swipe set techChanged or some key was removed. Button deletes
     * in getView only add to removedTechNames, which is enough to trigger the apply.
     */
    private void applyTechChanges() {
        if (!techChanged && (removedTechNames == null || removedTechNames.size() <= 0)) {
            return;
        }
        RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
        if (runtimeDataManager != null) {
            // Raising the syncing flag tells the next sendTechChangeLog to call saveAndNotify.
            runtimeDataManager.setSyncing(true);
        }
        TechDataManager manager = TechDataManager.getInstance();
        LinkedList<TechDataManager.TechEntry> hidetechs = manager.getHideTechs();
        LinkedList<TechDataManager.TechEntry> showtechs = manager.getShowTechs();

        /**
         * 设置以后的显示
         */
        LinkedList<TechDataManager.TechEntry> showListTechs = new LinkedList<TechDataManager.TechEntry>();
        /**
         * 设置以后的隐藏
         */
        LinkedList<TechDataManager.TechEntry> hideListTechs = new LinkedList<TechDataManager.TechEntry>();

        // Removed keys are added newest first and then the old hidden list follows. Example:
        // removals [RSI, KDJ] with hidden [BOLL] give hidden [KDJ, RSI, BOLL].
        if (removedTechNames != null) {
            for (int i = removedTechNames.size() - 1; i >= 0; i--) {
                hideListTechs.add(TechDataManager.findTech(showtechs, removedTechNames.get(i)));
                AppLog.logInfo("curvedata", "DELETE Techs  =  techname" + removedTechNames.get(i));
            }
            hideListTechs.addAll(hidetechs);
        }
        // The new show list is KLINE first, then on big screens VOL, CHENGJIAOE and CCL (only
        // those found in the old show list), then the rows in their current on-screen order.
        showListTechs.add(TechDataManager.findTech(showtechs, "KLINE"));
        if (HexinUtils.isBigScreen()) {
            TechDataManager.TechEntry volEntry = TechDataManager.findTech(showtechs, "VOL");
            TechDataManager.TechEntry cjeEntry = TechDataManager.findTech(showtechs, "CHENGJIAOE");
            TechDataManager.TechEntry cytlEntry = TechDataManager.findTech(showtechs, "CCL");
            if (volEntry != null && !showListTechs.contains(volEntry)) {
                showListTechs.add(volEntry);
            }
            if (cjeEntry != null && !showListTechs.contains(cjeEntry)) {
                showListTechs.add(cjeEntry);
            }
            if (cytlEntry != null && !showListTechs.contains(cytlEntry)) {
                showListTechs.add(cytlEntry);
            }
        }
        if (techItems != null) {
            int techSize = techItems.size();

            for (int i = 0; i < techSize; i++) {
                showListTechs.add(TechDataManager.findTech(showtechs, techItems.get(i).getTechKey()));
            }
        }
        // The lists are replaced in memory, then the dirty state is reset so repeated calls do
        // nothing until the next edit.
        manager.setTechLists(showListTechs, hideListTechs);
        techChanged = false;
        removedTechNames.clear();
    }

    /**
     * The broad-market switch is set before bindListeners so restoring the stored value does not
     * trigger onDkSwitchChanged. The list is then reloaded from TechDataManager, and on big
     * screens MACD is moved to the top.
     */
    @Override
    public void onForeground() {
        dkSwitch.setChecked(getKLineDkstate());
        bindListeners();
        loadTechList();
        refreshRedTips();
        if (techItems.size() > 0) {
            MACDToListTop(techItems.size());
        }
    }

    /**
     * Builds a tracking string such as "kxian_zhibiao.junxian-A-B", where A and B are the rows'
     * indicator names. With the average line open and no rows, the trailing dash is cut and
     * "kxian_zhibiao.junxian" is sent; with the average line closed, no rows and no big-screen
     * header, the final "." is cut instead.
     */
    private void uploadTechParams() {
        String runtimeId = "";
        runtimeId += "kxian_zhibiao.";
        String effectString = getEffectiveSwitchString();
        runtimeId += effectString;
        // On big screens VOL sits in a fixed header rather than in techItems, so its name is added
        // here separately when one exists.
        if (volHeaderFirst != null) {
            int techId = TechDataManager.getInstance().getTechIdByKey("VOL");
            String techName = BehaviorTracker.getIndicatorName(techId);
            if (techName != null && !techName.trim().equals("")) {
                runtimeId += techName + "-";
            }
        }
        if (techItems != null && techItems.size() > 0) {
            StringBuffer buffer = new StringBuffer();
            for (TechSettingItem item : techItems) {
                int id = TechDataManager.getInstance().getTechIdByKey(item.getTechKey());
                // 通过id获取
                buffer.append(BehaviorTracker.getIndicatorName(id));
                buffer.append("-");
            }
            // The buffer always ends in "-" after the loop, so dropping its last character removes
            // exactly that separator.
            runtimeId += buffer.substring(0, buffer.length() - 1);
        } else {
            runtimeId = runtimeId.substring(0, runtimeId.length() - 1);
        }
        BehaviorTracker.logStockAction(1, runtimeId, null, false);

    }

    private void sendTechChangeLog() {
        // saveAndNotify runs only when applyTechChanges or openTechDetail has raised the syncing
        // flag since the last call.
        RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
        AppLog.logDebug("sendlog", "ParamSetting onRemove is tech change ? "
                + ((runtimeDataManager != null) ? runtimeDataManager.isSyncing() : false));
        // The flag is cleared before refreshing, so each sync causes at most one saveAndNotify
        // call.
        if (runtimeDataManager != null && runtimeDataManager.isSyncing()) {
            runtimeDataManager.setSyncing(false);
            TechDataManager.getInstance().saveAndNotify();
        }
    }

    @Override
    public void onComponentContainerForeground() {

    }

    @Override
    public void onComponentContainerBackground() {

    }

    @Override
    public void onComponentContainerRemove() {

    }

    /**
     * One drag-list row. loadTechList stores the show-list entry key as the index name and the
     * TechItem's display name, key and id, and passes false for the selection flag.
     */
    public class TechSettingItem {

        private String techIndexName; // 指标分类名称
        private String techName; // 指标名称
        private String techKey; // 添加指标key
        private int techId;
        private boolean isCurrentSelect;// 当前是否被选中

        public TechSettingItem(String techIndexName, String name, String techKey, int id, boolean isCurrentSelect) {
            super();
            this.techIndexName = techIndexName;
            this.techName = name;
            this.techKey = techKey;
            this.techId = id;
            this.isCurrentSelect = isCurrentSelect;
        }

        public String getTechName() {
            return techName;
        }

        public String getTechKey() {
            return techKey;
        }

        public int getTechId() {
            return techId;
        }

        @Override
        public String toString() {
            return "MyTechSettingItem{techIndexName='" + techIndexName + "', techName='" + techName + "', techKey='"
                    + techKey + "', techId=" + techId + ", isCurrentSelect=" + isCurrentSelect + "}";
        }

    }

    /**
     * On big screens every row whose display name is "MACD" is moved to index 0 without changing
     * the size. Example: [A, MACD, B] at i=1 becomes [MACD, A, MACD, B] after the insert and
     * [MACD, A, B] after removing index 2. The adapter is notified on every screen size, and
     * moveItem relies on this notify.
     */
    public void MACDToListTop(int techSize) {
        int size = techSize;
        for (int i = 0; i < size; i++) {
            if (HexinUtils.isBigScreen()) {
                String techName = techItems.get(i).getTechName();
                if ("MACD".equals(techName)) {
                    techItems.add(0, techItems.get(i));
                    techItems.remove(i + 1);
                }
            }

        }
        techAdapter.notifyDataSetChanged();
    }

    /**
     * Shows techItems. Item ids are all 0, and each row's click handlers capture the position from
     * its latest bind.
     */
    public class TechAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return techItems == null ? 0 : techItems.size();
        }

        @Override
        public Object getItem(int position) {
            return techItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            MyTechSettingItemView v = null;
            if (convertView == null) {
                v = (MyTechSettingItemView) LayoutInflater.from(getContext()).inflate(
                        R.layout.view_mytech_setting_item, null);
            } else {
                v = (MyTechSettingItemView) convertView;
            }
            // The row receives the total count including headers, which the delete check below
            // also uses.
            v.setData(techItems.get(position), techItems.size() + getHeaderCount());
            // 通过 点击指标名称 进入个各个指标的设置界面
            v.findViewById(R.id.layout_setting).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (HexinUtils.isBigScreen()) {
                        openTechDetail(position + 4); // 考虑到有3个顶层show
                    } else {
                        openTechDetail(position + 1);
                    }
                }
            });

            // 删除当前指标
            v.findViewById(R.id.view_touchinterceptor_removeflag).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 列表项与头部合计须多于2个才允许删除
                    if (techItems.size() + getHeaderCount() > 2 && techItems.size() > position) {
                        removedTechNames.add(techItems.get(position).getTechKey());

                        // 删除 BY15 指标时同时关闭相应推送
                        if (HexinUtils.isLevel3Vip() && techItems.get(position).getTechKey().equals("BY15")) {
                            SharedPrefs.putBoolean("sp_name_jiaoyi_xihao_push_status",
                                    MiddlewareProxy.getUserId(), false);
                            PushSubscribeHelper.getInstance().closePush();
                        }

                        removeItem(position);
                    }
                }
            });

            return v;
        }

        /**
         * 交换位置
         * 
         * @param from
         * @param to
         */
        public void moveItem(int from, int to) {

            if (from < to) {
                techItems.add(to, techItems.remove(from));
            } else {
                techItems.add(to, techItems.remove(from));
            }
            int techSize = techItems.size();
            MACDToListTop(techSize);
        }

        /**
         * Counts the list's header views; the only headers added are the three big-screen volume
         * headers, so the result is 3 there and 0 otherwise.
         */
        private int getHeaderCount() {
            int count = 0;
            if (techListView != null) {
                count = techListView.getHeaderViewsCount();
            }
            return count;
        }

        public void removeItem(int position) {
            techItems.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Raises the syncing flag even when nothing was edited, so the next sendTechChangeLog always
     * saves. Pending edits are applied before page 1723 opens with the position as its pending
     * argument.
     */
    private void openTechDetail(int position) {
        RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
        if (runtimeDataManager != null) {
            runtimeDataManager.setSyncing(true);
        }
        applyTechChanges();
        StockAction stockAction = new StockAction(1, 1723);
        PendingAction pendingAction = new PendingAction(0, Integer.valueOf(position));
        stockAction.setPendingAction(pendingAction);
        MiddlewareProxy.executorAction(stockAction);
    }

    /**
     * 消除缺口引导红点
     */
    private void dismissGapRedTip() {
        // Writes the flag and hides the dot only the first time; later calls find the flag already
        // true and do nothing.
        if (!SharedPrefs.getBoolean(getContext(), "_sp_addtechguid_tip",
                "kgaptechguid_tip", false)) {

            SharedPrefs.putBoolean(getContext(), "_sp_addtechguid_tip",
                    "kgaptechguid_tip", true);
            gapSetName.setRedTipVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void unlock() {

    }

    @Override
    public void lock() {

    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }
}

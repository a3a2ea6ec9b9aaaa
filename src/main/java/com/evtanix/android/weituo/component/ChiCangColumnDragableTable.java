/*
 * Shows the account's trading positions as a table. It builds a grid of texts and colours from the
 * server reply, adds a summed total row, and keeps profit and loss live from quote data. The flow
 * starts at request or sendRequest, which run a PositionRequester whose reply comes back through
 * receive. One of two builders turns that reply into a TableData, and dispatchModel hands it to
 * the base table's handler. dispatchModel then, on the UI thread, stores the position models and
 * calls requestHangQingData. Quote replies reach the inner HangqingRequest,
 * updateHangqingFromStruct merges them into the same models, and refreshChiCangTableWithNewData
 * rewrites four profit columns in place. A row tap opens an action bar on one row at a time, and a
 * shadow on the header and rows follows horizontal dragging and fades after the finger lifts.
 */
package com.evtanix.android.weituo.component;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.library.divider.LinearLayoutCompat;
import com.evtanix.android.futures.R;
import com.evtanix.android.futures.sp.SpSimulate;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.table.ColumnDragableTable;
import com.evtanix.android.view.table.DragableListViewItem;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.BehaviorTracker;
import unnamed.ChiCangListModel;
import unnamed.ClientInstanceRegistry;
import unnamed.ConditionManager;
import unnamed.DataReceiver;
import unnamed.GotoUnknownFrameAction;
import unnamed.MessageStruct;
import unnamed.NumberUtils;
import unnamed.PaddingDispatcher;
import unnamed.PendingAction;
import unnamed.PositionRequester;
import unnamed.ProfitLossRiskDialog;
import unnamed.Receiver;
import unnamed.ResponseData;
import unnamed.TableData;
import unnamed.TableDataBuilder;
import unnamed.ThreadUtils;
import unnamed.ToastUtils;
import unnamed.TradeCalcUtil;
import unnamed.TradeOrderUtils;
import unnamed.WeituoAccount;
import unnamed.WeituoAccountManager;

/**
 * 持仓表格
 */
public class ChiCangColumnDragableTable extends WeiTuoBaseColumnDragableTable implements Receiver<ResponseData> {
    public static final int DEFAULT_ROW = 2;
    public static final int DIVIDER_ROW = 3;
    /**
     * Action codes passed as the first argument of
     * OnFunctionBtnClickListener.onChiCangFunctionClick; the reverse button in an expanded row
     * sends FUNC_POS_FANSHOU.
     */
    public static final int FUNC_POS_FANSHOU = 3;
    public static final int FUNC_POS_HANGQING = 2;
    public static final int FUNC_POS_JIA = 1;
    public static final int FUNC_POS_PING = 0;
    /**
     * 数据分页大小
     */
    private int pageSize = 10;
    /**
     * 保存的持仓struct数据
     */
    private static StuffTableStruct savedTableStruct;
    /**
     * 持仓表格column id列表
     */
    private static final int[] columnIds = {2103, 2109, 2121, 2117, 3015, 2147, 2148, 2149, 4000, 2151};

    /**
     * Rebuilt by setColumnWeights on each adjustColumnWidths call and shared by all instances
     * because it is static. The id at columnIds[2] never gets a weight, since that column is drawn
     * in one slot with columnIds[3].
     */
    private static HashMap<Integer, Integer> columnWeights;// 各列宽度权重
    /**
     * 行情请求的column id列表
     */
    private static final int[] orderColumnIds = {4, 10, 66, 34338, 72};
    /**
     * Filled from chiCangRequester.getPositions() in dispatchModel on the UI thread. Row i of the
     * table model is matched to element i only by index; the total row, when present, has no
     * model.
     */
    private List<ChiCangListModel> chiCangModels;// 持仓table表格的list数据
    /**
     * Computed by initColumnWidths with one entry per drawn slot, one fewer than columnIds because
     * the third and fourth ids share a slot. bindItemValues reads it, so adjustColumnWidths must
     * have run before any row is bound.
     */
    private int[] columnWidths; // 每个column对应的宽度px数值
    /**
     * Trade-day text passed to TradeCalcUtil.isDateStale when updateHangqingFromStruct picks which
     * quote price to apply.
     */
    private String tradeTime;
    /**
     * Created by the first addItemClickStockSelectListener call and null until then.
     */
    private ArrayList<OnStockSelectListener> mStockSelectListeners;
    private ChiCangColumnDragableTable.OnFunctionBtnClickListener functionClickListener;// 操作按钮列表点击监听事件，通知tabhost点击事件

    /**
     * Built lazily inside requestRunnable with this table as its listener. dispatchModel and
     * getSavedTableStruct both dereference it, so they rely on a request having run first.
     */
    private PositionRequester chiCangRequester;
    /**
     * Counts from 100 down to 0. onFinishInflate sets its duration and interpolator, and adds the
     * listener that turns each value into a shadow alpha of value/100.
     */
    ValueAnimator shadowAnimator = ValueAnimator.ofInt(100, 0);// 遮罩动画
    /**
     * Index of the row whose action bar is open, or -1 when none. getListItemView compares it with
     * the raw adapter position.
     */
    private int lastClickedPosition = -1;
    /**
     * Set by sendRequest and sendRequestDelayed. When true, dispatchModel skips posting the new
     * model to the handler once and then clears the flag, so the positions and quotes still
     * refresh while the grid is not redrawn from that reply.
     */
    private boolean isSilentRequest = false;// 静默请求
    /**
     * True while a header drag holds the shadows fully opaque. onTouch starts the fade only when
     * this is set, and the last animation frame clears it.
     */
    private boolean isShadowShowing = false;

    /**
     * Becomes true on the first non-null saveTableStruct call and is never reset in this class; it
     * guards getSavedTableStruct.
     */
    private static boolean hasSavedStruct = false;
    /**
     * Set on each row tap. The quote, stop and reverse button listeners read this field when
     * clicked rather than capturing their own row, so they act on the last tapped model.
     */
    private ChiCangListModel selectedModel;// 存储扩展项里点击事件选中的model
    private OnChiCangDataArriveListener dataArriveListener;

    /**
     * Created by the first requestHangQingData call and reused after that. Its requestText and
     * requestType decide whether a new request must first end the old subscription.
     */
    private HangqingRequest hangqingSubscriber;
    private OnBackgroundListener backgroundListener;
    private OnChicangHangqingListener hangqingListener;
    /**
     * Cancels and restarts the fade from 100, so a fade already running starts over instead of
     * continuing.
     */
    private Runnable showShadowRunnable = new Runnable() {
        @Override
        public void run() {
            shadowAnimator.cancel();
            shadowAnimator.start();
        }
    };
    /**
     * Closes any open action bar before each request, because row indexes may change with the
     * reply. The requester is built once and reused on later calls.
     */
    private Runnable requestRunnable = new Runnable() {
        @Override
        public void run() {
            setLastClickedPosition(-1);
            if (chiCangRequester == null) {
                chiCangRequester = new PositionRequester();
                chiCangRequester.setListener(ChiCangColumnDragableTable.this);
            }
            chiCangRequester.request();
        }
    };

    public ChiCangColumnDragableTable(Context context) {
        super(context);
        // Clears idList and loads the header texts before onFinishInflate and getBaseDataCollect
        // read headerKeys.
        resetState();
    }

    public ChiCangColumnDragableTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Same setup as the one-argument constructor, for inflation from XML.
        resetState();
    }

    /**
     * 保存构造table时候的struct数据，保存后hasSavedStruct变为true
     *
     * @param savedStruct 传递过来的struct数据
     */
    public static void saveTableStruct(StuffTableStruct savedStruct) {
        // Stores a copy flagged as saved in static fields, so every instance of this table shares
        // one saved struct. A null argument leaves any earlier saved struct and the flag
        // unchanged.
        if (null != savedStruct) {
            savedTableStruct = savedStruct.copy();
            // 标记当前Struct为保存的struct
            savedTableStruct.setSaved(true);
            hasSavedStruct = true;
        }
    }

    /**
     * 设置操作按钮点击时间监听
     *
     * @param listener 操作按钮列表点击监听
     */
    public void setOnFunctionBtnClickListener(ChiCangColumnDragableTable.OnFunctionBtnClickListener listener) {
        // Cleared again in onRemove. The reverse button calls it only when it is non-null.
        functionClickListener = listener;
    }

    /**
     * 设置处于后台的相关监听
     *
     * @param listener 进入后台的监听
     */
    public void setChiCangTableOnBackgroundListener(OnBackgroundListener listener) {
        // Called first in onBackground and cleared in onRemove.
        backgroundListener = listener;
    }

    public void setChiCangTableHangQingListener(OnChicangHangqingListener listener) {
        // Told after every quote merge, through notifyHangqingChanged.
        hangqingListener = listener;
    }

    /**
     * 数据接收监听
     */
    public void setOnChiCangDataArriveListener(ChiCangColumnDragableTable.OnChiCangDataArriveListener l) {
        // Told after each position reply and after each MessageStruct reply, through
        // notifyDataArrived.
        dataArriveListener = l;
    }

    /**
     * 状态重置
     */
    private void resetState() {
        // With idList empty, collectMatchedIndexes finds no matching columns until idList is
        // filled again, so the header starts with no marked columns.
        idList.clear();
        refreshTableHeaders();
    }

    /**
     * 持仓对象集合对外开放
     *
     * @return 返回持仓对象的集合
     */
    public List<ChiCangListModel> getChiCangListModels() {
        return chiCangModels;
    }

    /**
     * 判断数据的合法性
     *
     * @param rowCount 行数
     * @param arrays   数据分别列数
     * @return true表示数据完全正常，false表示数据不完全有效
     */
    public static boolean isDataValid(int rowCount, String[]... arrays) {
        // Rejects a zero or negative rowCount before looking at the arrays. Each array must then
        // be non-null and exactly rowCount long. For example, rowCount 3 with arrays of lengths 3,
        // 3 and 2 fails at the third array, and rowCount 1 with no arrays passed returns true.
        if (rowCount <= 0) {
            return false;
        }
        for (String[] array : arrays) {
            if (null == array) {
                return false;
            }
            if (array.length != rowCount) {
                return false;
            }
        }
        return true;
    }

    public void refreshTableHeaders() {
        // Reloaded from resources on every call, so each request or reply picks up the current
        // resource texts.
        headerKeys = getResources().getStringArray(R.array.trade_chicang_table_header);
    }

    /**
     * 重置持仓的list数据
     */
    public void resetChiCangListModels() {
        // After this, isHasChiCangData is false and the quote methods return early until the next
        // position reply fills the list again.
        chiCangModels = null;
    }

    @Override
    public void onFinishInflate() {
        // The header is tied to this table and styled first. The shadow wiring below is added only
        // when the header's scrollable part is a LinearLayoutCompat; otherwise the animator never
        // gets an update listener.
        super.onFinishInflate();
        fontType = 4;// 设置字体类型
        header.setHeaderType(1);// 设置了table的header的样式
        header.setHeaderTable(this);
        header.setBackgroundColorResId(R.color.theme_bg_f6f7f8_212125);
        header.setTopDividerColorResId(-1);
        header.setBottomDividerColorResId(R.color.theme_line_dddddd_1b1b1e);
        LinearLayout scrollableView = header.getScrollableView();
        if (scrollableView instanceof LinearLayoutCompat) {
            // The header's shadow view is the source alpha. Every visible row copies it, so the
            // header and the rows fade together.
            final View shadow_head = header.findViewById(R.id.shadow);
            ((LinearLayoutCompat) scrollableView).getScrollChangeHelper().setListener(new PaddingDispatcher.PaddingListener() {
                @Override
                public void onPaddingChanged(View v, int l, int t, int r, int b) {
                    // 停靠排序当前属于拖动状态，listView的itemView遮罩属于显示状态
                    if (listView.ismIsDragging()) {
                        // While the list reports dragging, any running fade and any pending fade
                        // start are cancelled and all shadows are made fully opaque.
                        // isShadowShowing then lets onTouch schedule the fade once the finger
                        // lifts.
                        shadowAnimator.cancel();
                        ThreadUtils.removeCallbacks(showShadowRunnable);
                        shadow_head.setAlpha(1.0f);
                        int childCount = listView.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            listView.getChildAt(i).findViewById(R.id.shadow).setAlpha(shadow_head.getAlpha());
                        }
                        isShadowShowing = true;
                    }
                }
            });
            shadowAnimator.setDuration(200L);
            shadowAnimator.setInterpolator(new LinearInterpolator());
            shadowAnimator
                    .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            if (listView == null) {
                                return;
                            }
                            // Maps the animated 100..0 onto an alpha of 1.0..0.0; an animated
                            // value of 40 gives alpha 0.4.
                            float value = (int) animation.getAnimatedValue() / 100f;
                            // On the last frame (value 0) the showing flag is cleared as well, so
                            // a later touch-up does not start the fade again.
                            if (value <= 0) {
                                isShadowShowing = false;
                                shadow_head.setAlpha(value);
                                int childCount = listView.getChildCount();
                                for (int i = 0; i < childCount; i++) {
                                    listView.getChildAt(i).findViewById(R.id.shadow).setAlpha(shadow_head.getAlpha());
                                }
                            } else {
                                shadow_head.setAlpha(value);
                                int childCount = listView.getChildCount();
                                for (int i = 0; i < childCount; i++) {
                                    listView.getChildAt(i).findViewById(R.id.shadow).setAlpha(shadow_head.getAlpha());
                                }
                            }
                        }
                    });
        }
    }

    /**
     * listView的itemView遮罩显示动画，
     * 仅仅在手指触发抬起之后的一定时间才会显示
     */
    public void changeListShadowView() {
        // Removes any earlier pending start so only the latest lift counts, then waits the list's
        // auto-scroll time plus 500 ms. With an auto-scroll time of 300 ms, the fade begins 800 ms
        // after the lift.
        ThreadUtils.removeCallbacks(showShadowRunnable);
        ThreadUtils.postDelayed(showShadowRunnable, listView.getAutoScrollTime() + 500);
    }

    @Override
    public void onTouch(MotionEvent event) {
        // The base class handles the touch first. The fade is scheduled only on up or cancel, and
        // only after a drag showed the shadows.
        super.onTouch(event);
        // 手指触发抬起事件可以唤起遮罩动画
        if ((event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL)
                && isShadowShowing) {
            changeListShadowView();
        }
    }

    @Override
    public void applyTheme() {
        // Work is done only when the theme id differs from the one applied last, so repeated calls
        // with the same theme change nothing.
        if (themeId != ThemeManager.getCurrentTheme()) {
            themeId = ThemeManager.getCurrentTheme();
            setBackgroundColor(ThemeManager.getColor(getContext(), R.color.theme_bg_f6f7f8_212125));
            if (null != listView) {
                listView.setDivider(new ColorDrawable(ThemeManager.getColor(getContext(), R.color.theme_line_dddddd_1b1b1e)));
                listView.setDividerHeight(1);
                listView.setAutoScroll(false);
            }
            if (null != header) {
                header.initTheme();
            }
        }
    }

    @Override
    protected String getNoDataTipStr() {
        return getResources().getString(R.string.nochicang);
    }

    @Override
    public ColumnDragableTable.ColumnTableConfig getBaseDataCollect() {
        // Header sorting is switched on every time the config is fetched. The config carries the
        // page size of 10, the fixed column ids and the current header texts.
        setHeaderSortAble(true);// 设置表头支持排序功能
        return new ColumnDragableTable.ColumnTableConfig(
                0,
                22811,
                12006,
                pageSize,
                columnIds,
                headerKeys,
                null);

    }

    /**
     * 设置交易日信息
     */
    public void setTradeTime(String tradeTime) {
        // Read only by updateHangqingFromStruct when choosing between the latest and highest
        // price.
        this.tradeTime = tradeTime;
    }

    /**
     * 根据最新价格计算model最新的盈亏数据
     */
    public static void calculateNewYingKui(ChiCangListModel model, String newPrice) {
        // Returns quietly for a null model. Otherwise the open average price, total position,
        // contract size, quote unit and direction go to TradeCalcUtil.calcDiffValue twice, with
        // the flag false and then true. A non-empty first result becomes the new zhubi profit and
        // a non-empty second result becomes the price difference; an empty result keeps the old
        // value.
        if (null == model) {
            return;
        }
        float amountPerContract = model.getTradeUnit();
        float quoteUnit = model.getQuotePriceUnit();
        boolean isDuo = model.isDuo();
        String baoZhengJin = model.getBaoZhengJin();// string类型
        String openAvgPrice = model.getKaiCangJunJia();// 开仓均价
        String holdPosition = model.getZongCang();// 总仓位数量
        // 最新价格带进去计算的结果：
        String a = TradeCalcUtil.calcDiffValue(false, isDuo, openAvgPrice, newPrice, holdPosition, amountPerContract, quoteUnit);
        if (!TextUtils.isEmpty(a)) {
            model.setNewZhuBiYingKui(a);
        }
        String b = TradeCalcUtil.calcDiffValue(true, isDuo, openAvgPrice, newPrice, holdPosition, amountPerContract, quoteUnit);
        if (!TextUtils.isEmpty(b)) {
            model.setYingLiJiaCha(b);
        }
        // The ratio is computed only when a margin value exists and the first result is non-empty;
        // TradeCalcUtil.calcRatioPercent derives it from those two strings.
        if (null != baoZhengJin && !TextUtils.isEmpty(a)) {
            model.setYingKuiBiLi(TradeCalcUtil.calcRatioPercent(baoZhengJin, a));
        }
        if (!TextUtils.isEmpty(b)) {
            model.setYingLiJiaCha(b);
        }
    }

    @Override
    protected void collectMatchedIndexes(int[] columnIds, ArrayList<Integer> subColumnIds,
                                         ArrayList<Integer> matchedIndexes) {
        // A null columnIds leaves matchedIndexes unchanged, and so does a null subColumnIds,
        // because every index then fails the check.
        if (null == columnIds) {
            return;
        }
        // Adds each index i whose id columnIds[i] is in subColumnIds, in column order. For
        // example, columnIds {2103, 2109, 2121} with subColumnIds [2121] adds index 2.
        int subColumnCount = columnIds.length;
        for (int i = 0; i < subColumnCount; i++) {
            if (null != subColumnIds && subColumnIds.contains(columnIds[i])) {
                matchedIndexes.add(i);
            }
        }
    }

    @Override
    public void showTipsDialog(String dialogHead, String dialogText) {
        // Only the body text is shown, as a toast; the dialog title is dropped.
        ToastUtils.show(dialogText);
    }

    @Override
    public void request() {
        // update table columns header
        final ArrayList<Integer> matchedIndexes = new ArrayList<Integer>();
        // The header's column marks are refreshed from idList before sending, so the header is
        // already updated while the reply is pending.
        collectMatchedIndexes(columnIds, idList, matchedIndexes);

        if (null != header) {
            header.setValues(headerKeys, matchedIndexes);
        }
        refreshTableHeaders();

        // send request
        sendRequest(false);
    }

    /**
     * 立即发送持仓请求
     */
    public void sendRequest(boolean isSilent) {
        // Cancels any pending delayed request and runs the request at once on the calling thread,
        // so a sendRequestDelayed call queued just before is dropped.
        isSilentRequest = isSilent;
        ThreadUtils.removeCallbacks(requestRunnable);
        requestRunnable.run();
    }

    /**
     * 延迟300ms后发送请求
     */
    public void sendRequestDelayed(boolean isSilent) {
        // Debounces: each call cancels the previous pending run. Three calls 100 ms apart send one
        // request, 300 ms after the last call, using the silent flag of the last call.
        isSilentRequest = isSilent;
        ThreadUtils.removeCallbacks(requestRunnable);
        ThreadUtils.postDelayed(requestRunnable, 300L);
    }

    /**
     * 刷新持仓的table列表的对应数据：持仓列表
     */
    public void refreshChiCangTable() {
        // Closes the open action bar before redrawing, so getListItemView hides the bar on every
        // row.
        setLastClickedPosition(-1);
        ColumnDragableTable.TableAdapter tableAdapter = getSimpleListAdapter();
        if (null != tableAdapter) {
            tableAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void adjustColumnWidths() {
        // With the ten fixed ids there are nine weights, so the size check passes. If columnIds
        // had fewer than three ids, the map would stay empty and the widths would not be
        // recomputed.
        setColumnWeights();
        if (columnWeights.size() != columnIds.length - 1) {
            return;
        }
        // The portrait column count is set here, before initColumnWidths, which reads
        // portraitColumnCount to build the weight total.
        setTotalColumnCountsPortrait(4);
        initColumnWidths();
        computeColumnWidths();
    }

    void setColumnWeights() {
        // Weights are relative: 100 for the first column, 70 for the second, 75 for the fourth and
        // 90 for each column from the fifth on. The third id gets no weight because
        // initColumnWidths skips index 2.
        columnWeights = new HashMap<>();
        if (columnIds.length < 3) {// 少于三列直接返回
            return;
        }
        columnWeights.put(columnIds[0], 100);
        columnWeights.put(columnIds[1], 70);
        columnWeights.put(columnIds[3], 75);
        for (int i = 4; i < columnIds.length; i++) {
            columnWeights.put(columnIds[i], 90);
        }
    }

    @Override
    public void receive(ResponseData responseData) {
        // Replies that arrive with no logged-in account are dropped. Accounts where isStatusEight
        // is true get their rows from the ext-data list; all others get them from the struct's
        // column arrays.
        if (responseData instanceof StuffTableStruct) {
            WeituoAccount currentAccount = WeituoAccountManager.getInstance().getLastLoginAccount();
            if (null == currentAccount) {
                return;
            }
            StuffTableStruct tableStruct = (StuffTableStruct) responseData;
            TableData dataModel;
            if (currentAccount.isStatusEight()) {
                dataModel = buildModelFromList(tableStruct);
            } else {
                dataModel = buildModelFromColumns(tableStruct);
            }
            dispatchModel(dataModel, tableStruct);
        } else if (responseData instanceof MessageStruct) {
            // For a MessageStruct, the header refresh and the data-arrived notice run on the UI
            // thread with whatever chiCangModels holds at that moment. The message itself is then
            // passed on to the base class.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final ArrayList<Integer> matchedIndexes = new ArrayList<Integer>();
                    collectMatchedIndexes(columnIds, idList, matchedIndexes);

                    if (null != header) {
                        header.setValues(headerKeys, matchedIndexes);
                    }
                    refreshTableHeaders();
                    notifyDataArrived();
                }
            });
            super.receive(responseData);
        }
    }

    /**
     * build TableData object with StuffTableStruct
     */

    private TableData buildModelFromList(StuffTableStruct tableStruct) {
        // Rows come as a List stored under ext key 20. A missing ext table or list returns null,
        // which dispatchModel treats as nothing to show.
        Hashtable<Integer, Object> dataSource = tableStruct.getExtDataTable();
        if (null == dataSource) {
            return null;
        }
        List buffer = (List) dataSource.get(20);
        if (null == buffer) {
            return null;
        }
        final int srcRowCount = buffer.size();
        int rowCount;
        int colCount;
        // One extra row holds the totals once there are two or more positions. One position gives
        // rowCount 1 with no total; three positions give rowCount 4 with the totals in row 3.
        if (srcRowCount >= 2) {
            rowCount = srcRowCount + 1;
        } else {
            rowCount = srcRowCount;
        }

        // 模板字符串Array数据
        String[][] strArray = null;
        // 模板number数据Array
        int[][] numberArray = null;

        String[] colHeaders = headerKeys;
        int[] columns = columnIds;
        if (null == columns || null == colHeaders) {
            return null;
        }

        // columns header
        final ArrayList<Integer> matchedIndexes = new ArrayList<Integer>();
        collectMatchedIndexes(columns, idList, matchedIndexes);
        colCount = columns.length;
        String st;
        strArray = new String[rowCount][colCount];
        numberArray = new int[rowCount][colCount];

        int totalSize = srcRowCount;
        int contractTotalNumber = 0;
        int holdTotalNumber = 0;
        double realTotalYingKui = 0.0;

        for (int colIndex = 0; colIndex < colCount; colIndex++) {
            int columnId = columns[colIndex];
            // Texts and colours for one column across all rows are fetched by column id. Entries
            // at or beyond srcRowCount, or beyond the colour array, are skipped, so the total row
            // slot stays empty until it is filled below.
            String[] temps = TradeOrderUtils.getDisplayTexts(7, srcRowCount, buffer, columnId);
            int[] numbers = TradeOrderUtils.getColors(7, srcRowCount, columnId, buffer);
            for (int i = 0; i < temps.length; i++) {
                if (i < srcRowCount && i < numbers.length) {
                    final String tempString = temps[i];
                    strArray[i][colIndex] = tempString;
                    numberArray[i][colIndex] = numbers[i];
                    // Running sums for the total row. Columns 2121 and 2117 add only integer text,
                    // and 4000 adds decimal text after formatting it to three places; other text
                    // is ignored. For example, 2117 texts "3", "5" and "--" add up to 8.
                    switch (columnId) {
                        case 2121: {
                            if (NumberUtils.isInteger(tempString)) {
                                final int tempNumber = NumberUtils.toInt(tempString, 0);
                                contractTotalNumber += tempNumber;
                            }
                        }
                        break;
                        case 2117: {
                            if (NumberUtils.isInteger(tempString)) {
                                final int ordinaryData = NumberUtils.toInt(tempString, 0);
                                holdTotalNumber += ordinaryData;
                            }
                        }
                        break;
                        case 4000: {
                            if (NumberUtils.isNumber(tempString)) {
                                final String diffValue = NumberUtils.formatIfNumeric(tempString, 3);
                                realTotalYingKui += Double.parseDouble(diffValue);
                            }
                        }
                        break;
                        default: {
                        }
                        break;
                    }
                }
            }
        }
        // True exactly when a total row was reserved. The label is formatted with rowIndex, which
        // equals the number of position rows, so three positions give 3. The row writes fixed
        // indexes 0 to 9, so it relies on columnIds having ten entries.
        if (rowCount >= 3) {
            totalSize++;
            int rowIndex = rowCount - 1;
            String text = getContext().getString(R.string.trade_total);
            strArray[rowIndex][0] = String.format(text, rowIndex);
            strArray[rowIndex][1] = "";
            strArray[rowIndex][2] = String.valueOf(contractTotalNumber);
            strArray[rowIndex][3] = String.valueOf(holdTotalNumber);
            strArray[rowIndex][4] = "";
            strArray[rowIndex][5] = "--";
            strArray[rowIndex][6] = "";
            strArray[rowIndex][7] = "";
            st = "--";
            // A zero sum stays "--". A non-zero sum is rounded to three places and passed through
            // trimTrailingZeros before display.
            if (realTotalYingKui != 0.0) {
                double realTotalYingKui2 = NumberUtils.roundTo(realTotalYingKui, 3);
                st = NumberUtils.trimTrailingZeros(String.valueOf(realTotalYingKui2));
            }
            strArray[rowIndex][8] = st;
            strArray[rowIndex][9] = "--";
            // The first cell gets the theme's total colour and every other cell gets 0xFFFFFFFF,
            // which is opaque white.
            numberArray[rowIndex][0] = ThemeManager.getColor(getContext(), R.color.chicang_total_text_color);
            for (int i = 1; i < columns.length; i++) {
                numberArray[rowIndex][i] = 0xFFFFFFFF;
            }
        }

        // stickyLeft receives the row total, including the total row when present. stickyTop is 0
        // because list replies carry no start row, and the matched column indexes go in as
        // selectedRows.
        TableData model = new TableData(-1);
        model.setColumnIds(columns);
        model.setRowCount(rowCount);
        model.setColCount(colCount);
        model.setCells(strArray);
        model.setNumbers(numberArray);
        model.setStickyLeft(totalSize);
        model.setColumnNames(colHeaders);
        model.setStickyTop(0);
        model.setSelectedRows(matchedIndexes);
        return model;
    }

    /**
     * build TableData object with StuffTableStruct
     */
    private TableData buildModelFromColumns(StuffTableStruct tableStruct) {
        // Same total-row rule as buildModelFromList: two or more struct rows get one extra row.
        int rowCount = tableStruct.getRow();
        if (rowCount >= 2) {
            rowCount++;
        }
        int columnCount = tableStruct.getCol();

        // 模板字符串Array数据
        String[][] strArray;
        // 模板number数据Array
        int[][] numbArray;

        String[] colHeaders = headerKeys;
        int[] columns = columnIds;
        if (null == columns || null == colHeaders) {
            return null;
        }

        // columns header
        final ArrayList<Integer> matchedIndexes = new ArrayList<Integer>();
        collectMatchedIndexes(columns, idList, matchedIndexes);
        int fixedColumnCount = columns.length;
        // Ext values 34056 and 34055 supply the total count and the start row. Text that is not an
        // integer leaves them at 0.
        String str = String.valueOf(tableStruct.getExtData(34056));
        String st = String.valueOf(tableStruct.getExtData(34055));
        int totalSize = 0;
        if (NumberUtils.isInteger(str)) {
            totalSize = NumberUtils.toInt(str, 0);
        }
        int startRow = 0;
        if (NumberUtils.isInteger(st)) {
            startRow = NumberUtils.toInt(st, 0);
        }
        numbArray = new int[rowCount][fixedColumnCount];
        strArray = new String[rowCount][fixedColumnCount];

        int contractTotalNumber = 0;
        int holdTotalNumber = 0;
        double realTotalYingKui = 0.0;
        for (int colIndex = 0; colIndex < fixedColumnCount; colIndex++) {
            int columnId = columns[colIndex];
            String[] temps = tableStruct.getData(columnId);
            int[] numbers = tableStruct.getDataColor(columnId);
            // A column the struct does not supply is filled with "--" and colour 0 in every row,
            // the total row included, and adds nothing to the sums.
            if (null == temps || null == numbers) { // 这里有时候返回的是null
                for (int i = 0; i < rowCount; i++) {
                    strArray[i][colIndex] = "--";
                    numbArray[i][colIndex] = 0;
                }
                continue;
            }
            String tempString;
            for (int i = 0; i < rowCount; i++) {
                if ((i < temps.length) && (i < numbers.length)) {
                    // Column 2147 always shows "--" here; refreshChiCangTableWithNewData later
                    // writes the quote-driven profit into it. Column 4000 is cut to three decimals
                    // with trailing zeros removed, and empty text in any other column becomes
                    // "--".
                    if (columnId != 2147) {// 平仓列统一显示‘--’
                        if (columnId == 4000) {// 保留三位小数，去除末尾的0
                            tempString = NumberUtils.trimTrailingZeros(NumberUtils.formatIfNumeric(temps[i], 3));
                        } else {
                            tempString = temps[i];
                            if (TextUtils.isEmpty(tempString)) {
                                tempString = "--";
                            }
                        }
                    } else {
                        tempString = "--";
                    }
                    strArray[i][colIndex] = tempString;
                    numbArray[i][colIndex] = numbers[i];
                    // Same sums as in buildModelFromList, taken from the display text after the
                    // substitutions above.
                    switch (columnId) {
                        case 2121: {
                            if (NumberUtils.isInteger(tempString)) {
                                final int tempNumber = NumberUtils.toInt(tempString, 0);
                                contractTotalNumber += tempNumber;
                            }
                        }
                        break;
                        case 2117: {
                            if (NumberUtils.isInteger(tempString)) {
                                final int ordinaryData = NumberUtils.toInt(tempString, 0);
                                holdTotalNumber += ordinaryData;
                            }
                        }
                        break;
                        case 4000: {
                            if (NumberUtils.isNumber(tempString)) {
                                final String diffValue = NumberUtils.formatIfNumeric(tempString, 3);
                                realTotalYingKui += Double.parseDouble(diffValue);
                            }
                        }
                        break;
                        default: {
                        }
                        break;
                    }
                }
            }
        }

        // Filled exactly as in buildModelFromList. Rows beyond the struct's arrays but before the
        // total keep null text.
        if (rowCount >= 3) {
            totalSize++;
            int rowIndex = rowCount - 1;
            String text = getContext().getString(R.string.trade_total);
            strArray[rowIndex][0] = String.format(text, rowIndex);
            strArray[rowIndex][1] = "";
            strArray[rowIndex][2] = String.valueOf(contractTotalNumber);
            strArray[rowIndex][3] = String.valueOf(holdTotalNumber);
            strArray[rowIndex][4] = "";
            strArray[rowIndex][5] = "--";
            strArray[rowIndex][6] = "";
            strArray[rowIndex][7] = "";
            st = "--";
            if (realTotalYingKui != 0.0) {
                double realTotalYingKui2 = NumberUtils.roundTo(realTotalYingKui, 3);
                st = NumberUtils.trimTrailingZeros(String.valueOf(realTotalYingKui2));
            }
            strArray[rowIndex][8] = st;
            strArray[rowIndex][9] = "--";
            numbArray[rowIndex][0] = ThemeManager.getColor(getContext(), R.color.chicang_total_text_color);
            for (int i = 1; i < columns.length; i++) {
                numbArray[rowIndex][i] = 0xFFFFFFFF;
            }
        }

        // colCount here is the struct's own column count, while the cell arrays are as wide as
        // columnIds. stickyTop holds the start row that getListItemView subtracts from each
        // position.
        TableData model = new TableData(-1);
        model.setColumnIds(columns);
        model.setRowCount(rowCount);
        model.setColCount(columnCount);
        model.setCells(strArray);
        model.setNumbers(numbArray);
        model.setStickyLeft(totalSize);
        model.setColumnNames(colHeaders);
        model.setStickyTop(startRow);
        model.setSelectedRows(matchedIndexes);
        return model;
    }

    private void dispatchModel(TableData dataModel, final StuffTableStruct tableStruct) {
        // A null model stops everything here, including the position update and the quote request.
        if (null == dataModel) {
            return;
        }
        // A normal request sends the model to the base handler with what 1. A silent request skips
        // that once and resets the flag, so the next reply is drawn normally.
        if (!isSilentRequest) {
            Message message = new Message();
            message.what = 1;
            message.obj = dataModel;
            messageHandler.sendMessage(message);
        } else {
            isSilentRequest = false;
        }

        ThreadUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Positions come from the requester, not from the table model, so grid rows and
                // position models are matched only by index.
                chiCangModels = chiCangRequester.getPositions();// 列表放入本地
                if (null != header) {
                    header.isChiCangList();
                }
                // The traded flag is set only when the reply has at least one row and
                // TradeCalcUtil.isAccountOpen accepts the current account.
                if (tableStruct.getRow() > 0) {// 只有持仓了才记录用户交易过行为
                    WeituoAccount account = WeituoAccountManager.getInstance().getLastLoginAccount();
                    if (TradeCalcUtil.isAccountOpen(account)) {
                        SpSimulate.setHasTraded(true);
                    }
                }

                notifyDataArrived();

                // The quote request comes after the positions are stored, so its code list
                // reflects the positions just received.
                requestHangQingData(); // 持仓信息接收后请求行情
            }
        });

    }

    /**
     * 根据数值正负获取要显示的数据的颜色。
     */
    private int getPriceColor(String value) {
        // A positive value gives red and a negative one green. Zero or non-numeric
        // text gives white.
        if (NumberUtils.isNumber(value) || NumberUtils.isNumeric(value)) {
            double dv = Double.parseDouble(value);
            if (dv > 0) {
                return Color.RED;
            }
            if (dv < 0) {
                return Color.GREEN;
            }
        }
        return Color.WHITE;
    }

    /**
     * 通知tabhost点击事件,发送操作列表的关闭、点击行情等事件
     */
    public void notifyOnItemClicked(ChiCangListModel stockInfo,
                                    boolean isItemClicked) {
        // Each registered listener gets the model and whether the action bar is about to open. A
        // null or empty list means nobody is told.
        final ArrayList<OnStockSelectListener> withSelect = mStockSelectListeners;
        if (null != withSelect && withSelect.size() > 0) {
            for (OnStockSelectListener simpleOnSelectListener : mStockSelectListeners) {
                simpleOnSelectListener
                        .notifyChiCangSelectStock(stockInfo, isItemClicked);
            }
        }
    }

    public List<ChiCangListModel> getChiCangListModlesByMetalCode(String code) {
        // Delegates to PositionRequester.filterByStockCode on the current positions, which may be
        // null before the first reply.
        return PositionRequester.filterByStockCode(chiCangModels, code);
    }

    public boolean isHasChiCangData() {
        // False both before the first reply and after resetChiCangListModels.
        return chiCangModels != null && chiCangModels.size() > 0;
    }

    @Override
    public void performOnItemClickFunctionView(AdapterView<?> adapterView, View view, int i, long l,
                                               EQBasicStockInfo eqBasicStockInfo) {
        // Taps outside the position list, such as on the total row, are ignored, and so is a null
        // entry.
        if (chiCangModels != null &&
                i >= 0 && i < chiCangModels.size()) {
            selectedModel = chiCangModels.get(i);
            if (null == selectedModel) {
                return;
            }
            RelativeLayout ptItem = (RelativeLayout) view.findViewById(R.id.editLayout);
            ImageView shadow_arrow = (ImageView) view.findViewById(R.id.shadow_arrow);
            // show is true when the bar is currently hidden, meaning this tap opens it.
            boolean show = (ptItem.getVisibility() != View.VISIBLE);
            notifyOnItemClicked(selectedModel, show);// 通知tabhost点击事件
            // On a second tap of the same row, the record is cleared and the bar is toggled
            // directly on the tapped view without a redraw. On a different row, the position is
            // stored, the redraw lets getListItemView open this row and close the old one, and the
            // row is then scrolled fully into view.
            if (lastClickedPosition == i) {
                setLastClickedPosition(-1);
                shadow_arrow.setImageResource(ThemeManager.getDrawableRes(getContext(),
                        R.drawable.list_shadow_arrow));
                if (ptItem.getVisibility() == View.VISIBLE) {
                    ptItem.setVisibility(View.GONE);
                    shadow_arrow.setVisibility(View.GONE);
                } else {
                    ptItem.setVisibility(View.VISIBLE);
                    shadow_arrow.setVisibility(View.VISIBLE);
                }
            } else {
                setLastClickedPosition(i);
                if (null != getSimpleListAdapter()) {
                    getSimpleListAdapter().notifyDataSetChanged();
                }
                scrollToItemCompleteShow(view);
            }
        }
    }

    public void chiCangExtSortClicked() {
        // Closes any open action bar when a sort is chosen, so no bar stays open over a row that
        // has moved.
        if (lastClickedPosition >= 0) {
            setLastClickedPosition(-1);
            getSimpleListAdapter().notifyDataSetChanged();
        }
    }

    /**
     * 记录持仓上一次点击的item的位置
     *
     * @param index item的位置
     */
    public void setLastClickedPosition(int index) {
        // Without a header nothing is recorded and the old index stays. Header sorting is paused
        // while a row is open (index 0 or more) and resumed with -1.
        if (header == null) {
            return;
        }
        lastClickedPosition = index;
        header.setChiCangListSortPause(index >= 0);
    }

    @Override
    public View getListItemView(int position, View convertView, ViewGroup parent, TableData dataModel,
                                String[] headers, final int[] columns) {
        // Positions are shifted by the model's start row. With stickyTop 10, adapter position 12
        // binds data row 2, while the action-bar check below uses the unshifted position.
        int startRow = dataModel.getStickyTop();
        int fixedPosition = position;
        if (startRow > 0) {// 减去起始行偏移
            fixedPosition -= startRow;
        }

        DragableListViewItem dragableItem;
        if (convertView == null) {
            // New rows are inflated without a parent; recycled rows are reused as they are, so
            // every visible part below is reset on each bind.
            dragableItem = (DragableListViewItem) inflater.inflate(R.layout.chicang_column_dragable_list_item, null);
            convertView = dragableItem;
        } else {
            dragableItem = (DragableListViewItem) convertView;
        }
        // 跟随页遮盖层透明度
        View shadow = dragableItem.findViewById(R.id.shadow);
        // A new or recycled row copies the header's shadow alpha, so a row created mid-fade
        // matches the rest.
        shadow.setAlpha(header.findViewById(R.id.shadow).getAlpha());

        dragableItem.setBackgroundResource(android.R.color.transparent);

        RelativeLayout ptItem = (RelativeLayout) dragableItem.findViewById(R.id.editLayout);
        ImageView shadow_arrow = (ImageView) dragableItem.findViewById(R.id.shadow_arrow);
        shadow_arrow.setImageResource(ThemeManager.getDrawableRes(getContext(), R.drawable.list_shadow_arrow));
        View divider = convertView.findViewById(R.id.divider);
        divider.setBackgroundColor(ThemeManager
                .getColor(getContext(), R.color.theme_line_dddddd_1b1b1e));
        TextView func_hq = (TextView) convertView.findViewById(R.id.hangqingTextView);
        func_hq.setBackgroundResource(ThemeManager
                .getDrawableRes(getContext(), R.drawable.shape_chicang_listview_pingcang));
        // The quote button opens the quote page for selectedModel, the last tapped row.
        func_hq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendHangqingRequest(selectedModel);
            }
        });

        TextView func_fix = (TextView) convertView.findViewById(R.id.profitLossTextView);
        // The stop-profit/stop-loss button is shown only when ConditionManager allows it. Its
        // click logs the page and starts the condition flow for selectedModel.
        if (ConditionManager.Companion.getInstance().isAllowed(true)) {//检查当前情况
            func_fix.setVisibility(View.VISIBLE);
            func_fix.setBackgroundResource(ThemeManager
                    .getDrawableRes(getContext(), R.drawable.shape_chicang_listview_pingcang));
            func_fix.setOnClickListener(new ProfitLossRiskDialog.RiskDialogClickListener() {
                @Override
                public void handleClick(View v) {
                    String first = TradeCalcUtil.isCurrentSimulated() ? "monijiaoyi_xiadan" : "jiaoyi_xiadan";
                    BehaviorTracker.logSubPage(first + "_chicang", "zhiyingzhisun");
                    ConditionManager.getInstance().prepareAndStart(selectedModel, false);
                }
            });
        } else {//不支持就隐藏
            func_fix.setVisibility(View.GONE);
        }


        TextView func_fs = (TextView) convertView.findViewById(R.id.fanshouTextView);
        // The reverse button is visible only for CTP-like accounts. Its click logs the page and
        // sends FUNC_POS_FANSHOU with selectedModel to the function listener, if one is set.
        if (TradeCalcUtil.isCtpLikeAccount()) {
            func_fs.setVisibility(View.VISIBLE);
        } else {
            func_fs.setVisibility(View.GONE);
        }
        func_fs.setBackgroundResource(ThemeManager
                .getDrawableRes(getContext(), R.drawable.shape_chicang_listview_pingcang));
        func_fs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String page = TradeCalcUtil.isCurrentSimulated() ? "monijiaoyi_xiadan" : "jiaoyi_xiadan";
                BehaviorTracker.logPageToggle(page + "_chicang.fanshou", false);
                if (null != functionClickListener) {
                    functionClickListener.onChiCangFunctionClick(FUNC_POS_FANSHOU, selectedModel);
                }
            }
        });
        // The bar is open only on the row matching lastClickedPosition and closed everywhere else,
        // which also resets recycled views.
        if (lastClickedPosition == position) {
            ptItem.setVisibility(View.VISIBLE);
            shadow_arrow.setVisibility(View.VISIBLE);
        } else {
            ptItem.setVisibility(View.GONE);
            shadow_arrow.setVisibility(View.GONE);
        }
        dragableItem.setFontType(fontType);
        // Positions inside the model bind real cells. Any other position gets a placeholder row
        // built from loadingText.
        if (fixedPosition >= 0 && fixedPosition < dataModel.getRowCount()) {
            bindItemValues(dragableItem, fixedPosition, dataModel);
        } else {
            String[] correctColor = dataModel.buildPlaceholderRow(loadingText);
            bindPlaceholderItem(dragableItem, fixedPosition, dataModel, correctColor, columns);
        }
        // When the adapter has more than two rows, the row at the last index gets its own
        // background. With a total row present, that is the total row.
        if (adapter.getCount() > 2 && fixedPosition == adapter.getCount() - 1) {
            convertView.setBackgroundColor(ThemeManager.getColor(R.color.color_ffffff_27272c));
        }
        return convertView;
    }

    private void sendHangqingRequest(ChiCangListModel model) {

        // The click is logged even when no row is selected; a null model then returns before
        // navigation.
        String page = TradeCalcUtil.isCurrentSimulated() ? "monijiaoyi_xiadan" : "jiaoyi_xiadan";
        BehaviorTracker.logPageToggle(page + "_chicang.hangqing", false);
        if (null == model) {
            return;
        }
        // The quote page action carries the stock name, code and market id as a pending action
        // passed to MiddlewareProxy.
        EQBasicStockInfo stockInfo = new EQBasicStockInfo(model.getName(), model.getCode(), model.getMarketId());
        GotoUnknownFrameAction action = new GotoUnknownFrameAction(1, 2360, (byte) 1, null);
        PendingAction pendingAction = new PendingAction(1, stockInfo);
        action.setParam(pendingAction);
        MiddlewareProxy.executorAction(action);
    }

    /**
     * row刷新
     *
     * @param item 将要重用的view
     * @param position 数据行标
     * @param model 数据model
     */
    @Override
    public void bindItemValues(DragableListViewItem item, int position, TableData model) {
        // position must be a valid index into the model's cells. getListItemView checks this
        // before calling.
        if (null == model) {
            return;
        }
        int[] columns = model.getColumnIds();
        String[] row = model.getCells()[position];
        String[] texts = row;
        if (null == columns || null == texts) {
            return;
        }

        // 获取每一行显示的数据的排列方式，第一列、第二三列与其余列各不相同
        byte[] alignArray = new byte[columns.length];
        // Alignment codes are 3 for the first column, 1 for the second and third, and 2 for every
        // later column.
        for (int i = 0; i < alignArray.length; i++) {
            if (i == 0) {
                alignArray[i] = 3;
            } else if (i < 3) {
                alignArray[i] = 1;
            } else {
                alignArray[i] = 2;
            }
        }
        String stockCode = null;
        // The total row has no position model, so its stock code stays null.
        if (null != chiCangModels &&
                position < chiCangModels.size()) {
            ChiCangListModel mHoldInfoResponseModel = chiCangModels.get(position);
            if (null != mHoldInfoResponseModel) {
                stockCode = mHoldInfoResponseModel.getCode();
            }
        }

        // Both the scroll width and the fixed width use the first slot's computed width. The
        // per-slot widths and the grouping from getGroupIndexes go along, so the third and fourth
        // values share one slot.
        mColumnWidth = mColumnFixWidth = columnWidths[0];
        item.setValuesWithOneLine(//设置数据
                texts, //需要显示的文字
                //数据对应的颜色
                TableDataBuilder.toOpaqueColors(model.getNumbers()[position]),
                mColumnWidth, //每一项之间的距离
                mColumnFixWidth, //Item固定位置所占宽度
                stockCode, // 股票代码
                model.selectedRows, // 此Item是否处于被选中状态
                alignArray,
                null,
                getGroupIndexes(),
                columnWidths);
    }

    private ArrayList<ArrayList<Integer>> getGroupIndexes() {
        // With ten ids the result is [0], [1], [2, 3], [4] and so on up to [9]. That is nine
        // groups, matching the nine entries of columnWidths; index 3 is not its own group because
        // the loop advances i inside the body.
        ArrayList<ArrayList<Integer>> groupIndexes = new ArrayList<ArrayList<Integer>>();
        for (int i = 0; i < columnIds.length; i++) {
            ArrayList<Integer> group = new ArrayList<Integer>();
            group.add(i);
            if (i == 2) {
                i++;
                group.add(i);
            }
            groupIndexes.add(group);
        }

        return groupIndexes;
    }

    @Override
    public void onForeground() {
        // Logs a page toggle under a simulated or live page name, depending on the current account
        // mode.
        super.onForeground();
        String page = TradeCalcUtil.isCurrentSimulated() ? "monijiaoyi_xiadan" : "jiaoyi_xiadan";
        BehaviorTracker.logPageToggle(page + "_chicang", false);
    }

    /**
     * 按权重计算各列宽度，第三列与第四列合并显示
     */
    private void initColumnWidths() {
        // The total sums the weights of columns 0 through portraitColumnCount, skipping index 2,
        // which has no weight, and then adds a fixed 70. If portraitColumnCount is 4, that is 100
        // + 70 + 75 + 90 = 335, plus 70, giving 405.
        int ratioAll = 0;
        for (int i = 0; i < (portraitColumnCount + 1); i++) {
            if (i != 2) {
                ratioAll += columnWeights.get(columnIds[i]);
            }
        }
        ratioAll += 70;

        // The index steps back at i == 2 and forward again, so columnIds[3] lands in slot 2 and
        // columnIds[9] in slot 8. Each width is window width × weight / total in integer math: a
        // 1080 px window with total 405 gives 266 for the first slot. The last slot also gets 15
        // dp of table margin.
        columnWidths = new int[columnWeights.size()];
        int index = 0;
        for (int i = 0; i < columnWeights.size() + 1; i++) {
            if (i == 2) {
                index--;
            } else {
                columnWidths[index] = (HexinUtils.getWindowWidth() * (columnWeights.get(columnIds[i]))) / ratioAll;
                if (index == columnWeights.size() - 1) {
                    columnWidths[index] = columnWidths[index]
                            + HexinApplication.getDimensionPixelOffset(R.dimen.dimen_15dp);//最后一列增加表格边距
                }
            }
            index++;
        }
    }

    @Override
    public void onBackground() {
        // The background listener is told first, then the quote push subscription ends, if one was
        // created.
        super.onBackground();

        if (null != backgroundListener) {
            backgroundListener.onChiCangTableBackground();
        }

        if (hangqingSubscriber != null) {
            MiddlewareProxy.unSubscribe(2250, 1264, hangqingSubscriber);
        }
    }

    @Override
    public void onRemove() {
        // Releases the requester, drops every listener, ends the quote subscription and frees this
        // view's instance id.
        super.onRemove();
        if (chiCangRequester != null) {
            chiCangRequester.release();
        }
        functionClickListener = null;
        dataArriveListener = null;
        backgroundListener = null;
        hangqingListener = null;
        if (null != mStockSelectListeners) {
            mStockSelectListeners.clear();
        }
        MiddlewareProxy.unSubscribe(2250, 1264, hangqingSubscriber);

        ClientInstanceRegistry.releaseInstanceId(this);
    }

    /**
     * 为了tab页关闭回退操作列表事件监听通知回退动画注册监听
     */
    public void addItemClickStockSelectListener(OnStockSelectListener selectListener) {
        // The list is created on first use; the same listener added twice is notified twice.
        if (null == mStockSelectListeners) {
            mStockSelectListeners = new ArrayList<ChiCangColumnDragableTable.OnStockSelectListener>();
        }
        mStockSelectListeners.add(selectListener);
    }

    /**
     * 取消关闭回退操作列表事件监听注册
     */
    public void removeItemClickStockSelectListener(
            OnStockSelectListener selectListener) {
        if (null != mStockSelectListeners) {
            // Removes one occurrence of the listener, if the list exists.
            mStockSelectListeners.remove(selectListener);
        }
    }

    private void notifyDataArrived() {
        // Reads the field once into a local and does nothing without a listener.
        OnChiCangDataArriveListener l = dataArriveListener;
        if (null == l) {
            return;
        }
        l.notifyChiCangDataArrived(chiCangModels);
    }

    /**
     * 接收到持仓信息后再发包请求行情。
     */
    public void requestHangQingData() {
        // Without positions nothing is sent. Up to 20 positions use a push subscription built by
        // getRequestHqText; more than 20 use a one-shot request built by getRequestHangqingText.
        if (null == chiCangModels) {
            return;
        }
        String rowCountRequestStr;
        int requestType = 0;// 0:订阅推送，1:单次请求
        if (chiCangModels.size() <= 20) {
            rowCountRequestStr = getRequestHqText(false);
        } else {
            rowCountRequestStr = getRequestHangqingText();
        }

        if (chiCangModels.size() > 20) {
            requestType = 1;
        }
        if (null == hangqingSubscriber) {
            hangqingSubscriber = new HangqingRequest();
        }

        // A change in text or type ends the old push first, so only one subscription stays active.
        // An unchanged text and type are requested again without unsubscribing.
        if (!TextUtils.equals(rowCountRequestStr, hangqingSubscriber.requestText) || requestType != hangqingSubscriber.requestType) {
            MiddlewareProxy.unSubscribe(2250, 1264, hangqingSubscriber);
        }
        hangqingSubscriber.requestText = rowCountRequestStr;
        hangqingSubscriber.requestType = requestType;
        hangqingSubscriber.request();

    }

    /**
     * Builds fixed paging lines (22 rows from row 0, no sort), then the code and market lists from
     * getExtrRequestStr. It returns null without positions, and HangqingRequest.request then sends
     * nothing.
     */
    public String getRequestHqText(boolean hasMargin) {
        if (chiCangModels != null
                && chiCangModels.size() > 0) {
            StringBuilder codeListStr = new StringBuilder();
            codeListStr.append("rowcount=22");
            codeListStr.append("\nstartrow=0");

            codeListStr.append("\nsortid=-1");
            codeListStr.append("\nsortorder=0");//无排序

            String margin = getExtrRequestStr(hasMargin);
            if (margin != null && !"".equals(margin.trim())) {
                codeListStr.append("\n");
                codeListStr.append(margin);
            }
            return codeListStr.toString();
        }
        return null;
    }

    @Override
    public String getExtrRequestStr(boolean hasmargin) {
        // The LinkedHashMap keeps first-seen order and one entry per code; a repeated code keeps
        // its first place but takes the later market id. For example, positions A/m1, B/m2 and
        // A/m1 give the keys A and B.
        Map<String, String> stockMap = new LinkedHashMap<String, String>();// 使用有序
        // 使用LinkedHashMap循环的时候取出的顺序是插入的顺序
        for (int i = 0; i < chiCangModels.size(); i++) {
            ChiCangListModel chiCangListModel = chiCangModels.get(i);
            stockMap.put(chiCangListModel.getCode(), chiCangListModel.getMarketId());
        }
        StringBuilder codeListStr = new StringBuilder();
        StringBuilder marketIdStr = new StringBuilder();
        // The two fixed codes and their market ids come first, each followed by "|". The positions
        // follow, joined by "|" with none after the last, for example stocklist=ag9999|jd9999|A|B
        // and marketlist=65|66|m1|m2.
        codeListStr.append("ag9999" + "|");// 增加2个默认代码
        codeListStr.append("jd9999" + "|");
        marketIdStr.append("65" + "|");// 增加2个默认代码的市场ID
        marketIdStr.append("66" + "|");
        int size = stockMap.size();
        int index = 0;
        for (Map.Entry<String, String> entry : stockMap.entrySet()) {
            codeListStr.append(entry.getKey());
            marketIdStr.append(entry.getValue());
            if (index != size - 1) {
                codeListStr.append("|");
                marketIdStr.append("|");
            }
            index++;
        }

        StringBuffer columnorder = new StringBuffer();
        // columnorder lists orderColumnIds joined by "|". These are the same ids that
        // updateHangqingFromStruct reads back from the reply.
        for (int i = 0; i < orderColumnIds.length; i++) {
            int columnId = orderColumnIds[i];
            columnorder.append(columnId);
            if (i != orderColumnIds.length - 1) {
                columnorder.append("|");
            }
        }
        StringBuffer extraStr = new StringBuffer();
        // These lines end with CRLF, while getRequestHqText joins its own lines with LF.
        extraStr.append("columnorder=").append(columnorder).append("\r\n");

        extraStr.append("newrealtime=1\r\n");

        extraStr.append("selfstockcustom=1\r\n");
        extraStr.append("stocklist=").append(codeListStr).append("\r\n");
        extraStr.append("marketlist=").append(marketIdStr).append("\r\n");
        return extraStr.toString();
    }

    private String getRequestHangqingText() {
        if (chiCangModels != null
                && chiCangModels.size() > 0) {
            // The HashSet drops duplicate codes, the fixed ones included, and its order is
            // unspecified. rowcount equals the set size: 25 positions over 23 distinct codes give
            // 23 + 2 = 25 codes and rowcount=25.
            Iterator<ChiCangListModel> iterator = chiCangModels.iterator();
            //将持仓股票代码放入
            Set<String> codeSet = new HashSet<String>();
            addFixedStockCodes(codeSet);
            while (iterator.hasNext()) {
                ChiCangListModel model = iterator.next();
                codeSet.add(model.getCode());
            }
            int size = codeSet.size();
            StringBuffer sb = new StringBuffer();
            if (size > 0) {
                sb.append("stocklist=");
                for (String code : codeSet) {
                    sb.append(code);
                    sb.append("|");
                }
                // Removes the trailing "|". The set always holds the two fixed codes, so size is
                // above 0 here.
                sb.deleteCharAt(sb.length() - 1);
            }
            sb.append("\r\nrowcount=").append(size);
            return sb.toString();
        }
        return null;
    }

    /**
     * @param codeSet 加入2个默认代码的集合
     */
    private void addFixedStockCodes(Set<String> codeSet) {
        if (null != codeSet) {
            codeSet.add("ag9999");// 增加2个默认代码
            codeSet.add("jd9999");
        }
    }

    private void updateHangqingFromStruct(StuffTableStruct tableStruct) {
        // Quote data is ignored until positions exist.
        if (null == chiCangModels) {
            return;
        }
        int rowCount = tableStruct.getRow();
        final String[] codes = tableStruct.getData(4);
        final String[] newPrices = tableStruct.getData(10);
        final String[] fallbackPrices = tableStruct.getData(66);
        final String[] balancePrices = tableStruct.getData(34338);
        final String[] highestPrices = tableStruct.getData(72);
        // All five arrays must be present and exactly rowCount long; otherwise the whole reply is
        // ignored.
        if (!isDataValid(rowCount, codes, newPrices, fallbackPrices, balancePrices, highestPrices)) {
            return;
        }
        // 根据代码和最高价确定取价方式
        int priceSource = TradeCalcUtil.choosePriceSource(codes, highestPrices);
        // 原始数据各行数据
        String code;
        String newPrice;
        String fallbackPrice;
        String highestPrice;
        // Each quote row updates every model with the same code, so two positions on one code are
        // both updated. The cost is rows × positions.
        for (int i = 0; i < rowCount; i++) {
            code = codes[i];
            newPrice = newPrices[i];
            fallbackPrice = fallbackPrices[i];
            highestPrice = highestPrices[i];
            for (ChiCangListModel mHoldInfoResponseModel : chiCangModels) {
                if (mHoldInfoResponseModel == null) {
                    continue;
                }
                if (mHoldInfoResponseModel.getCode() == null) {
                    continue;
                }
                if (TextUtils.equals(code, mHoldInfoResponseModel.getCode())) {
                    String newWeavePrice;
                    String highestWeavePrice;
                    // Source 3, or source 1 with a current trade date, uses the latest price for
                    // both values. Source 1 with a stale date uses the highest price for both,
                    // source 2 uses the latest and the highest, and any other source uses the
                    // latest.
                    if ((priceSource == 1 && !TradeCalcUtil.isDateStale(tradeTime)) || priceSource == 3) {// 使用最新价
                        newWeavePrice = newPrice;
                        highestWeavePrice = newPrice;
                    } else if (priceSource == 1 && TradeCalcUtil.isDateStale(tradeTime)) {// 使用最高价
                        newWeavePrice = highestPrice;
                        highestWeavePrice = highestPrice;
                    } else if (priceSource == 2) {
                        newWeavePrice = newPrice;
                        highestWeavePrice = highestPrice;
                    } else {// 其他情况使用最新价
                        newWeavePrice = newPrice;
                        highestWeavePrice = newPrice;
                    }

                    // A numeric latest price drives the profit recalculation. The shown price then
                    // uses newWeavePrice for codes in TradeCalcUtil's market list and
                    // highestWeavePrice otherwise, each falling back to the latest price when not
                    // numeric. A non-numeric latest price switches both steps to the column 66
                    // price.
                    if (NumberUtils.isNumber(newPrice)) {
                        calculateNewYingKui(mHoldInfoResponseModel, newPrice);
                        if (TradeCalcUtil.isInMarketList(code)) {
                            if (NumberUtils.isNumber(newWeavePrice)) {
                                TradeCalcUtil.updatePositionPrice(mHoldInfoResponseModel, newWeavePrice);
                            } else {
                                TradeCalcUtil.updatePositionPrice(mHoldInfoResponseModel, newPrice);
                            }
                        } else {
                            if (NumberUtils.isNumber(highestWeavePrice)) {
                                TradeCalcUtil.updatePositionPrice(mHoldInfoResponseModel, highestWeavePrice);
                            } else {
                                TradeCalcUtil.updatePositionPrice(mHoldInfoResponseModel, newPrice);
                            }
                        }
                    } else {
                        calculateNewYingKui(mHoldInfoResponseModel, fallbackPrice);
                        TradeCalcUtil.updatePositionPrice(mHoldInfoResponseModel, fallbackPrice);
                    }
                }
            }
        }

        // The listener notice and the table rewrite are posted to this view's queue, so they run
        // after every row has been merged.
        post(new Runnable() {

            @Override
            public void run() {
                notifyHangqingChanged();
                refreshChiCangTableWithNewData();
            }
        });
    }

    public void getSavedTableStruct() {
        // Feeds the shared saved struct to the requester as if it were a reply. chiCangRequester
        // is only created by requestRunnable, so a request must have run first.
        if (hasSavedStruct) {
            chiCangRequester.receive(savedTableStruct);
        }
    }

    /**
     * 接收行情更新持仓table的盈亏和现价数据等。
     */
    public void refreshChiCangTableWithNewData() {
        TableData dataModel = null;
        // The adapter's current model is updated in place; nothing happens without an adapter or a
        // model.
        if (null != getSimpleListAdapter()) {
            dataModel = getSimpleListAdapter().getModel2();
        }
        if (null == dataModel) {
            return;
        }
        if (null == chiCangModels) {
            return;
        }

        // With a total row (three or more rows), the model must have exactly one more row than
        // there are positions; with fewer rows, the counts must match. Otherwise the grid and the
        // positions come from different replies, and nothing is written.
        if (dataModel.getRowCount() >= 3 && dataModel.getRowCount() - 1 != chiCangModels.size()) {
            return;
        }

        if (dataModel.getRowCount() < 3 && dataModel.getRowCount() != chiCangModels.size()) {
            return;
        }
        String[][] strArray = dataModel.getCells();
        int[][] numbArray = dataModel.getNumbers();
        int rowCount = dataModel.getRowCount();
        int fixedColumnCount = columnIds.length;
        String[] yingKuis = new String[rowCount];// 最新竹币点盈亏
        String[] yingLiJiaChas = new String[rowCount];// 盈亏价差
        String[] yingKuiBiLis = new String[rowCount];// 盈亏比例
        String[] todayYingKuis = new String[rowCount];// 当日盈亏
        boolean smallYingKuiFlag = true;
        boolean smallTodayYingKuiFlag = true;
        BigDecimal yingKuiSum = new BigDecimal("0");// 持仓盈亏和
        BigDecimal todayYingKuiSum = new BigDecimal("0");
        for (int i = 0; i < chiCangModels.size(); i++) {
            // 最新竹币点盈亏
            String a = chiCangModels.get(i).getNewZhuBiYingKui();
            // 盈亏差价
            String b = chiCangModels.get(i).getYingLiJiaCha();
            // 盈亏比例
            String c = chiCangModels.get(i).getYingKuiBiLi();
            // 当日盈亏
            String d = chiCangModels.get(i).getTodayYingKui();

            // The latest profit adds to the sum when numeric and otherwise shows as "--".
            if (NumberUtils.isNumber(a)) {
                yingKuiSum = yingKuiSum.add(new BigDecimal(a));
            } else {
                a = "--";
            }
            // Today's profit is summed unrounded but shown rounded half-up to a whole number, so
            // "12.5" shows as "13" and "-0.4" as "0".
            if (NumberUtils.isNumber(d)) {
                todayYingKuiSum = todayYingKuiSum.add(new BigDecimal(d));
                d = String.valueOf(new BigDecimal(d).setScale(0, BigDecimal.ROUND_HALF_UP));
            } else {
                d = "--";
            }

            // A flag stays true only if no row had a number, which makes the matching total show
            // "--" instead of 0.
            if (NumberUtils.isNumber(a)) {
                smallYingKuiFlag = false;
            }
            if (NumberUtils.isNumber(d)) {
                smallTodayYingKuiFlag = false;
            }
            yingKuis[i] = a;
            yingLiJiaChas[i] = b;
            if (c == null) {
                c = "--";
            }
            yingKuiBiLis[i] = c;
            todayYingKuis[i] = d;
        }

        // Runs only when a total row exists. Sums are rounded half-up to integers, so profits 10.4
        // and 20.3 total "31". The price-difference and ratio totals are left blank.
        if (rowCount > chiCangModels.size()) {
            // 最后一行持仓盈亏合计
            int lastIndex = rowCount - 1;
            if (smallYingKuiFlag) {// 说明没有数字
                yingKuis[lastIndex] = "--";
            } else {
                yingKuis[lastIndex] = yingKuiSum.setScale(0, BigDecimal.ROUND_HALF_UP).toString();
            }
            yingLiJiaChas[lastIndex] = "";
            yingKuiBiLis[lastIndex] = "";
            if (smallTodayYingKuiFlag) {// 没有数字
                todayYingKuis[lastIndex] = "--";
            } else {
                todayYingKuis[lastIndex] = todayYingKuiSum.setScale(0, BigDecimal.ROUND_HALF_UP).toString();
            }
        }
        // Only columns 2147, 2148, 2149 and 2151 receive new values; every other column keeps the
        // cells from the position reply.
        for (int i = 0; i < fixedColumnCount; i++) {
            String[] columnValues = null;
            switch (columnIds[i]) {
                case 2147:
                    columnValues = yingKuis;
                    break;
                case 2148:
                    columnValues = yingLiJiaChas;
                    break;
                case 2149:
                    columnValues = yingKuiBiLis;
                    break;
                case 2151:
                    columnValues = todayYingKuis;
                    break;
                default:
                    break;
            }
            if (null != columnValues) {
                for (int j = 0; j < rowCount; j++) {
                    String tempColumnValue = columnValues[j];
                    // Numeric text replaces the cell only when it differs, and is coloured by sign
                    // through getPriceColor: red above zero, green below zero, white at zero.
                    if (NumberUtils.isNumber(tempColumnValue)) {// 是数字时才替换数据并按正负着色
                        if (!TextUtils.equals(tempColumnValue,
                                strArray[j][i])) {
                            strArray[j][i] = tempColumnValue;
                            numbArray[j][i] = getPriceColor(tempColumnValue);
                        }
                    } else {
                        // For column 2149 non-numeric text, such as a percent string, replaces the
                        // cell and is coloured by the sign parsePercent reads from it. In the
                        // other columns non-numeric text is not written, and the cell colour is
                        // reset to opaque white.
                        if (columnIds[i] == 2149) {
                            if (!TextUtils.equals(tempColumnValue,
                                    strArray[j][i])) {
                                strArray[j][i] = tempColumnValue;
                                int numbArray2 = getPriceColor(NumberUtils.parsePercent(tempColumnValue)
                                );
                                numbArray[j][i] = numbArray2;
                            }
                        } else {
                            numbArray[j][i] = 0xFFFFFFFF;
                        }
                    }
                }
            }
        }

        // 更换行情时刷新头部
        if (header != null) {
            header.isChiCangList();
        }
        // 更新持仓数据完毕以后通知adapter数据更新
        getSimpleListAdapter().notifyDataSetChanged();
    }

    private void notifyHangqingChanged() {
        // Reads the field once and passes the current positions, which may be null.
        OnChicangHangqingListener hListener = hangqingListener;
        if (null != hListener) {
            hListener.onChicangHangqingChanged(getChiCangListModels());
        }
    }

    public int[] getColumWidths() {
        return columnWidths;
    }

    @Override
    public void setContentViewVisible(boolean visible, String tip) {
        // When the content is shown, the list first restores its horizontal scroll position.
        if (visible && getListView() != null) {
            getListView().scrollXRestore();
        }
        super.setContentViewVisible(visible, tip);
    }

    @Override
    public void applyRowBackground(View convertView, int position) {
    }

    /**
     * Holds the quote request text and mode, and receives the quote replies for this table.
     */
    class HangqingRequest implements DataReceiver {
        public String requestText = "";// 行情请求的文本
        public int requestType = -1;// 0:订阅推送，1:单次请求

        @Override
        public void request() {

            // Nothing is sent until both the text and the type are set. Type 1 sends a one-shot
            // request and type 0 a push subscription with orderColumnIds; each send asks the
            // registry for this receiver's instance id.
            if (!TextUtils.isEmpty(requestText) && requestType != -1) {
                int id = ClientInstanceRegistry.tryAllocateInstanceId(this);
                if (requestType == 1) {
                    MiddlewareProxy.request(2250, 1307, id, requestText, false, false);
                } else if (requestType == 0) {
                    MiddlewareProxy
                            .subscribeRequest(
                                    2250,
                                    1264,
                                    id,
                                    requestText, true, false,
                                    orderColumnIds, null, 1);

                }
            }
        }

        @Override
        public void receive(final ResponseData responseData) {
            // Only table replies are handled. The merge runs on the UI thread because it changes
            // the models the adapter reads while drawing.
            if (responseData instanceof StuffTableStruct) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        updateHangqingFromStruct((StuffTableStruct) responseData);
                    }
                });
            }
        }
    }

    /**
     * Gets the updated position list after each quote merge.
     */
    public interface OnChicangHangqingListener {

        void onChicangHangqingChanged(List<ChiCangListModel> msgList);
    }

    /**
     * Called from onBackground before the quote push ends.
     */
    public interface OnBackgroundListener {
        void onChiCangTableBackground();
    }

    public interface OnChiCangDataArriveListener {
        /**
         * 持仓数据返回通知
         */
        void notifyChiCangDataArrived(List<ChiCangListModel> selectModels);
    }

    /**
     * pos is one of the FUNC_POS constants, and selectModel is the last tapped position model.
     */
    public interface OnFunctionBtnClickListener {
        /**
         * 操作按钮点击事件通知
         */
        void onChiCangFunctionClick(int pos, Object selectModel);
    }

    /**
     * Called on each row tap with whether the action bar is opening.
     */
    public interface OnStockSelectListener {
        /**
         * 操作列表回退事件通知
         */
        void notifyChiCangSelectStock(ChiCangListModel stockInfo,
                                      boolean isChiCangClicked);
    }
}

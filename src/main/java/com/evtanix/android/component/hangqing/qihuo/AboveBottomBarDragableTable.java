/*
 * A futures quote table that loads its rows through MiddlewareProxy, using an extra request string
 * and a column config supplied by its container. parseRuntimeParam reads typeKey and a futures
 * code from a pending action with id 73, which gotoQHList builds, and may show a delay tip for
 * exchange keys. request subscribes for pushed updates when the request text contains
 * newrealtime=1; otherwise it drops any subscription and sends a one-off request.
 * buildRequestTextWithRange removes that flag in restore state or when not sorting. onBackground
 * and dataSetChanged also drop the subscription.
 */
package com.evtanix.android.component.hangqing.qihuo;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.evtanix.android.futures.R;
import com.evtanix.android.futures.sp.SpFunctionConfig;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.Arrays;

import unnamed.ActionArgs;
import unnamed.MarketGroup2;
import unnamed.PendingAction;
import unnamed.StockAction;
import unnamed.StockCodeUtils;
import unnamed.TableData;

public class AboveBottomBarDragableTable extends SelfSelectionColumnDragableTable {


    /**
     * Returned unchanged by getExtrRequestStr, whatever isSort is.
     */
    private String extrRequestStr = "";
    private Object paramObject;
    private String typeKey;
    private ColumnTableConfig configParam;
    private boolean keepSortStatus = false;


    public AboveBottomBarDragableTable(Context context) {
        super(context);
    }

    public AboveBottomBarDragableTable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeepSortStatus(boolean keepStatus){
        keepSortStatus = keepStatus;
    }

    /**
     * The string is stored first so the request that follows uses it, and onActivity empties the
     * model. Unless the sort is kept, a table in restore state calls removeSortStatus instead of
     * request. The flush is sent either way.
     */
    public void changeTabel(String extrRequestStr) {
        this.extrRequestStr = extrRequestStr;
        onActivity();
        if (!keepSortStatus && isResoreState()) {
            removeSortStatus();
        } else {
            request();
        }
        MiddlewareProxy.requestFlush(false);
    }

    public void initExtrReqStr(String extrReqStr){
        extrRequestStr = extrReqStr;
    }

    public void setConfigParam(ColumnTableConfig configParam) {
        this.configParam = configParam;
    }
    public String getTypeKey() {
        return typeKey;
    }

    public boolean isDelayFlag(){
        // True only when typeKey is one of MarketGroup2.EXCHANGES; a null typeKey gives false.
        return Arrays.asList(MarketGroup2.EXCHANGES).contains(typeKey);
    }

    @Override
    public int getStockType(TableData tableData, int row) {
        String typeKey = getTypeKey();
        // For "main_exchange", every row reports -1 instead of the base class's per-row type.
        if (TextUtils.equals(typeKey, "main_exchange")) {
            return -1;
        }
        return super.getStockType(tableData, row);
    }

    public Object getParamObject() {
        return paramObject;
    }

    public void setTypeKey(String typeKey) {
        this.typeKey = typeKey;
    }

    @Override
    public void onDataRefresh() {
        refreshTable();
    }

    @Override
    public String getExtrRequestStr(boolean isSort) {
        return extrRequestStr;
    }

    @Override
    public ColumnTableConfig getBaseDataCollect() {
        return configParam;
    }


    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        setHeaderFixColumnVisisble(true);
        header.setBackgroundColorResId(R.color.color_e5e5e5_1b1b1e);
        header.setTopDividerColorResId(-1);
        header.setBottomDividerColorResId(-1);
        header.setmFixedColumnGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        header.setmContentColumnGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        overlayEnabled = true;
    }

    @Override
    public void onForeground() {
        super.onForeground();
    }

    @Override
    public void onActivity() {
        // Clears the shared request page list and the adapter's rows without calling super.
        MiddlewareProxy.clearRequestPageList();
        if (adapter != null) {
            adapter.clearModel();
        }
    }

    @Override
    public void parseRuntimeParam(ActionArgs args) {
        super.parseRuntimeParam(args);

        setNeedHeaderrestoreButton(true);
        switch (args.getActionId()) {
        // Matches the PendingAction(73, ...) built in gotoQHList. A String payload becomes
        // typeKey, and any other payload leaves it unchanged.
        case 73:
            Object data = args.getPayload();
            if (data instanceof String) {
                typeKey = (String) data;
                if (isDelayFlag()) {
                    SpFunctionConfig.showDelayTip(getContext());
                }
            }

            paramObject = args.getExtra("KEY_CODE_FUTURES");
            break;
        default:
            break;
        }
    }

    @Override
    public void dataSetChanged(int which) {
        // The push subscription is dropped before the base class handles the change.
        MiddlewareProxy.unSubscribe(dataCollect.requestId, dataCollect.getRequestType(), this);
        super.dataSetChanged(which);
    }

    @Override
    public void defaultRequest() {
        request();
    }

    @Override
    public void request() {
        // Nothing is sent until dataCollect exists and both its request id and its type differ
        // from -1.
        if (dataCollect != null && dataCollect.requestId != -1 && dataCollect.getRequestType() != -1) {
            String requestText;
            boolean isNeedOrder = !isResoreState();
            requestText = getRequestText(isNeedOrder);
            // With the flag, the table subscribes with its column types; without it, the old
            // subscription is removed first, so the table stops receiving pushes after it leaves
            // sorted mode.
            if (requestText.contains("newrealtime=1")) {
                MiddlewareProxy.subscribeRequest(
                        dataCollect.getRequestId(),
                        dataCollect.getRequestType(),
                        getInstanceId(),
                        requestText,
                        true,
                        false,
                        dataCollect.getColumnTypes(),
                        null,
                        1
                );
            } else {
                MiddlewareProxy.unSubscribe(dataCollect.requestId, dataCollect.getRequestType(), this);
                MiddlewareProxy.request(dataCollect.requestId, dataCollect.getRequestType(), getInstanceId(), requestText);
            }
        }
    }


    @Override
    public void requestVisibleRange() {
        // 可见行超出已缓存的数据范围时重新请求
        if (model == null || dataCollect == null || listView == null) {
            return;
        }
        // Requests when the first visible row is above stickyTop. Otherwise it requests only if
        // the last row reaches past stickyTop + rowCount but stays below stickyLeft, with rowCount
        // > 0. For example, with stickyTop 2, rowCount 20 and stickyLeft 50: a first row of 1
        // requests; a last row of 15 does not; 30 requests; 60 does not.
        int firstRow = listView.getFirstVisiblePosition();
        int lastRow = listView.getLastVisiblePosition();
        boolean needRequest = false;
        int stickyTopCount = model.stickyTop;
        if (firstRow < stickyTopCount) {
            needRequest = true;
        } else {
            if (lastRow < stickyTopCount + model.rowCount) {
                needRequest = false;
            } else {
                if (model.rowCount > 0 && lastRow < model.stickyLeft) {
                    needRequest = true;
                }
            }
        }
        if (needRequest) {
            request();
        }
    }

    @Override
    public String buildRequestTextWithRange(boolean isSort, boolean resort, int startIndex, int endIndex) {
        String requestText = super.buildRequestTextWithRange(isSort, resort, startIndex, endIndex);
        if (!TextUtils.isEmpty(requestText)) {
            // Removing the flag sends request() down its one-off path instead of subscribing.
            if (isResoreState() || !isSort) {
                requestText = requestText.replaceAll("newrealtime=1", "");
            }
        }
        return requestText;
    }

    @Override
    public void onBackground() {
        if (dataCollect != null) {
            // Unsubscribes before the base class goes to background.
            MiddlewareProxy.unSubscribe(dataCollect.requestId, dataCollect.getRequestType(), this);
        }
        super.onBackground();

    }

    /**
     * A variety name maps to "shangnengyuan"; otherwise the exchange code is mapped. An unmapped
     * code gives null and nothing is launched. Otherwise a StockAction(1, extCode) carries pending
     * action 73 with the name as KEY_CODE_FUTURES.
     */
    public static void gotoQHList(String code, String name, int extCode) {
        String middleName;
        if (StockCodeUtils.isVarietyCode(name)) {//品种
            middleName = "shangnengyuan";
        } else {//类型
            middleName = buildCodeListWithout(code);
        }

        if (TextUtils.isEmpty(middleName)) {
            return;
        }
        StockAction action = new StockAction(1, extCode);
        PendingAction pendingAction = new PendingAction(73, middleName);
        pendingAction.putExtra("KEY_CODE_FUTURES", name);//参见代码：parseRuntimeParam
        action.setPendingAction(pendingAction);
        MiddlewareProxy.executorAction(action);
    }

    private static String buildCodeListWithout(String code) {
        String codeList = null;
        // Only "67", "66", "65" and "129" map to a list name; any other code returns null.
        switch (code) {
        case "67"://郑州交易所
            codeList = "zhengshangsuo";
            break;
        case "66"://大连
            codeList = "dashangsuo";
            break;
        case "65"://上海
            codeList = "shangqisuo";
            break;
        case "129"://中金所
            codeList = "zhongjinsuo";
            break;
        default:
            break;
        }
        return codeList;
    }


    @Override
    public View getFooterView() {
        // Null means the table has no footer row.
        return null;
    }

}

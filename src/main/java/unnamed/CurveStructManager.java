/*
 * Owns the list of CurveRequestStruct objects together with four listener lists, a cursor
 * listener, the drawing callback and the current stock code. replaceStruct inserts or replaces a
 * struct by data id, and the change methods rewrite the period, history or quan entries in every
 * struct's parameter map in place, dropping keys the new request no longer uses. The getters
 * return the live lists, so callers that add to them change what this manager holds.
 */
package unnamed;

import java.util.ArrayList;

/**
 * 图表请求参数结构体管理类
 * 负责管理请求参数结构体列表和回调监听
 */
public class CurveStructManager {

    // 数据回调监听列表
    private ArrayList<OnStructDataListener> pageListeners = new ArrayList<OnStructDataListener>();
    private ArrayList<OnStructDataListener> klineListeners = new ArrayList<OnStructDataListener>();
    private ArrayList<OnStructDataListener> cfqListeners = new ArrayList<OnStructDataListener>();
    private ArrayList<OnStructDataListener> curveListeners = new ArrayList<OnStructDataListener>();
    
    // 图表结构体列表
    private ArrayList<CurveRequestStruct> structs = new ArrayList<CurveRequestStruct>();
    
    // 当前股票代码
    private String stockCode = null;
    
    // 光标监听器
    private OnStructDataListener cursorListener = null;
    
    // 画图回调接口
    private CurveCtrlCallback callback = null;

    /**
     * 判断是否是回调接口
     * @param curveCtrlCallback 回调接口
     * @return 是否是回调接口
     */
    public boolean isCallback(CurveCtrlCallback curveCtrlCallback) {
        // Compares by reference, not with equals.
        return callback == curveCtrlCallback;
    }

    public CurveCtrlCallback getCallback() {
        return callback;
    }

    public void setCallback(CurveCtrlCallback callback) {
        this.callback = callback;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public String getStockCode() {
        return stockCode;
    }

    public OnStructDataListener getCursorListener() {
        return cursorListener;
    }

    public void setCursorListener(OnStructDataListener listener) {
        this.cursorListener = listener;
    }

    public void addCfqListener(OnStructDataListener listener) {
        cfqListeners.add(listener);
    }

    public ArrayList<OnStructDataListener> getCfqListeners() {
        return cfqListeners;
    }

    public void addPageListener(OnStructDataListener listener) {
        pageListeners.add(listener);
    }

    public ArrayList<OnStructDataListener> getPageListeners() {
        return pageListeners;
    }

    public void addKlineListener(OnStructDataListener listener) {
        klineListeners.add(listener);
    }

    public ArrayList<OnStructDataListener> getKlineListeners() {
        return klineListeners;
    }

    public void addStruct(CurveRequestStruct struct) {
        structs.add(struct);
    }

    public ArrayList<CurveRequestStruct> getStructs() {
        return structs;
    }

    public ArrayList<OnStructDataListener> getCurveListeners() {
        return curveListeners;
    }

    public void addCurveListener(OnStructDataListener listener) {
        curveListeners.add(listener);
    }

    /**
     * 替换图表请求结构体参数
     */
    public void replaceStruct(CurveRequestStruct requestStruct) {
        if (requestStruct == null) {
            throw new IllegalStateException("CurveCtrlPage_replaceStruct:requestStruct 不能为空!");
        }
        int dataId = requestStruct.getDataId();
        int find = -1;
        int size = structs.size();
        // The loop does not stop at the first match, so the last struct with the same data id is
        // the one replaced; for data ids 5, 7, 5, replacing 5 overwrites index 2. Null entries are
        // skipped here.
        for (int i = 0; i < size; i++) {
            CurveRequestStruct tmp = structs.get(i);
            // 过滤无效数据结构体，匹配特定数据id,找到可替换位置
            if (tmp != null && tmp.getDataId() == dataId) {
                find = i;
            }
        }
        if (find != -1) {
            structs.set(find, requestStruct);
        } else {
            // No match appends, so the list grows by one only for a new data id.
            structs.add(requestStruct);
        }
    }

    /**
     * 切换周期
     * @param periodParams int 切换周期时的请求参数
     */
    public void changePeriod(int periodParams) {
        // Zero is allowed; only negatives throw.
        if (periodParams < 0) {
            throw new IllegalStateException("CurveCtrlPage_replaceStruct:requestStruct 不能为空!");
        }
        int structsSize = structs.size();
        // Unlike replaceStruct, this loop dereferences every element, so the list must hold no
        // null entries here.
        for (int i = 0; i < structsSize; i++) {
            CurveRequestStruct struct = structs.get(i);
            if (struct.getParamsMap() != null) {
                // For period 7 the map gets "period"="7", and date and klinecount are dropped so
                // no earlier date or count stays in the map.
                struct.getParamsMap().put("period", "" + periodParams);
                struct.getParamsMap().remove("date");
                struct.getParamsMap().remove("klinecount");
            }
        }
    }

    /**
     * 切换历史k线
     * @param startTime long 开始时间
     * @param count     int 历史K线数量
     */
    public void changeStructHistoryKlineParams(long startTime, int count) {
        // Both values must be zero or more; each check throws IllegalStateException otherwise.
        if (count < 0) { // 历史k线的数量
            throw new IllegalStateException("changeStructHistoryKlineParams:endTime 不能为空!");
        }
        if (startTime < 0) { // 历史k线周期开始时间
            throw new IllegalStateException("changeStructHistoryKlineParams:count 不能为空!");
        }
        int structsSize = structs.size();
        for (int i = 0; i < structsSize; i++) {
            CurveRequestStruct struct = structs.get(i);
            if (struct.getParamsMap() != null) {
                // Both are written as decimal strings, e.g. startTime 0 and count 120 give "0" and
                // "120"; unlike the other change methods nothing is removed.
                struct.getParamsMap().put("date", "" + startTime);
                struct.getParamsMap().put("klinecount", "" + count);
            }
        }
    }

    /**
     * 切换当前除权方式
     * @param state CFQ的请求参数
     */
    public void changeStructCFQParams(int state) {
        if (state < 0) {
            throw new IllegalStateException("changeStructCFQParams:state 不能为空!");
        }
        int structsSize = structs.size();
        for (int i = 0; i < structsSize; i++) {
            CurveRequestStruct struct = structs.get(i);
            if (struct.getParamsMap() != null) {
                // Same pattern as changePeriod, with the state stored under "quan".
                struct.getParamsMap().put("quan", "" + state);
                struct.getParamsMap().remove("date");
                struct.getParamsMap().remove("klinecount");
            }
        }
    }

    /**
     * 刷新结构体
     */
    public void refreshStructs() {
        int structsSize = structs.size();
        for (int i = 0; i < structsSize; i++) {
            CurveRequestStruct struct = structs.get(i);
            // Only structs flagged for refresh take their pending tech id; date is dropped from
            // every map while klinecount is kept.
            if (struct.isNeedRefresh()) {
                struct.applyPendingTechId();
            }
            if (struct.getParamsMap() != null) {
                struct.getParamsMap().remove("date"); // 请求结构体的参数需要去掉date
            }
        }
    }

    /**
     * 清理图表请求结构体参数
     */
    public void clearStructs() {
        int structsSize = structs.size();
        for (int i = 0; i < structsSize; i++) {
            // Callbacks are cleared before the list is emptied, so structs still held elsewhere no
            // longer point at them; all listener lists are left intact.
            CurveRequestStruct struct = structs.get(i);
            struct.setCallback(null);
        }
        structs.clear();
    }
}

/*
 * Keeps the user's watchlist of stocks in memory, saves it to a per-user file in the app's private
 * files directory, and sends the full code list to a sync manager. Adding or removing stocks
 * changes the list under its own lock, uploads all remaining codes joined by "|", and then
 * notifies each listener once per code. replaceStocks cleans the incoming entries and writes them
 * as JSON with a version and a "code,name#" string. Only after that write succeeds does it swap
 * the list on the main thread and signal sync success. initialize reads the same file back,
 * restores the version and the list, and then posts a sync-success notice.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自选股集中管理
 */
public class SelfStockManager implements OnAppExitListener {

    public static final String[] indexStockCodes = {"AUTD", "AGTD", "mAUTD", "USDIND"};

    /**
     * Bound to the main looper, so the list swap in replaceStocks and the sync-success callbacks
     * from both replaceStocks and loadStockFile run on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Compound steps on this list synchronize on the vector itself, which keeps registration,
     * removal and notification from interleaving.
     */
    private final Vector<SelfStockListener> selfStockListeners = new Vector<SelfStockListener>();

    /**
     * Newest additions sit at the front because addStocks inserts at index 0. Every multi-step
     * access in this class locks on this vector.
     */
    private final Vector<EQBasicStockInfo> selfStockList = new Vector<EQBasicStockInfo>();

    public SelfStockManager() {
    }

    /**
     * 添加 SelfStockListener
     */
    public void addSelfStockListener(SelfStockListener ssl) {
        synchronized (selfStockListeners) {
            // The check and the add share one lock, so concurrent callers cannot register the same
            // listener twice.
            if (!selfStockListeners.contains(ssl)) {
                selfStockListeners.add(ssl);
            }
            AppLog.logInfo("SelfStockManager", "selfStockListenerList.size()=" + selfStockListeners.size());
        }
    }

    /**
     * remove SelfStockListener
     */
    public void removeSelfStockListener(SelfStockListener ssl) {
        synchronized (selfStockListeners) {
            // Removing a listener that was never added does nothing.
            selfStockListeners.remove(ssl);
        }
    }

    /**
     * 通知自选股变动
     * 
     * @param isAdd
     *            是否为添加
     * @param code
     *            股票代码
     */
    private void notifySelfStockChanged(boolean isAdd, String code) {
        // The listener lock is held across every callback, so registrations and removals wait
        // until all listeners have been called.
        synchronized (selfStockListeners) {
            if (selfStockListeners.size() > 0) {
                SelfStockListener ssl = null;
                int len = selfStockListeners.size();
                for (int i = 0; i < len; i++) {
                    ssl = selfStockListeners.get(i);
                    // Listeners are called in registration order, on whatever thread changed the
                    // list.
                    ssl.selfStockChange(isAdd, code);
                }
            }
        }
    }

    /**
     * 通知自选股同步成功
     */
    private void notifySyncSuccess() {
        synchronized (selfStockListeners) {
            if (!selfStockListeners.isEmpty()) {
                SelfStockListener ssl = null;
                int len = selfStockListeners.size();
                for (int i = 0; i < len; i++) {
                    ssl = selfStockListeners.get(i);
                    // Runs on the main thread, because both callers reach this method through
                    // mainHandler.
                    ssl.syncSelfStockSuccess();
                }
            }
        }
    }

    /**
     * 查询自选股中是否有该代码
     * 
     * @param code
     * @return true：自选股中有该代码 false:自选股中没有该代码
     */
    public boolean containsStock(String code) {
        synchronized (selfStockList) {
            int count = selfStockList.size();
            for (int i = 0; i < count; i++) {
                // A null code never matches, so containsStock(null) returns false.
                if (code != null && code.equals(selfStockList.get(i).getCode())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 添加自选股，无效的股票会被过滤掉，其余的依次添加到列表开头。
     * 
     * @param stocks
     *            待添加的股票列表
     */
    public void addStocks(List<EQBasicStockInfo> stocks) {
        // Removes every entry that fillStockInfo rejects from the caller's own list. The surviving
        // entries have already been filled in by that same call. If nothing survives, nothing is
        // added, uploaded or notified.
        fillMissingStockInfo(stocks);
        if (stocks.isEmpty()) {
            return;
        }
        List<String> codes = new ArrayList<String>();
        synchronized (selfStockList) {
            for (EQBasicStockInfo stock : stocks) {
                // Each insert goes to index 0, so the input order is reversed at the head: adding
                // [A, B] to [C] gives [B, A, C]. Duplicates are not checked.
                selfStockList.add(0, stock);
            }
            // The code snapshot is taken inside the lock, so the upload matches the list as it was
            // right after the insert.
            collectStockCodes(codes);
        }
        // The upload and the listener calls happen outside the list lock.
        pushStockCodes(codes);
        for (EQBasicStockInfo stock : stocks) {
            notifySelfStockChanged(true, stock.getCode());
        }
    }

    /**
     * Returns false for a null stock or an empty code, which makes the caller drop it. Otherwise
     * it fills in a blank name and replaces an invalid market with lookups from the middleware,
     * changing the passed object in place.
     */
    private boolean fillStockInfo(EQBasicStockInfo stock) {
        if (stock == null) {
            return false;
        }
        String code = stock.getCode();
        if (TextUtils.isEmpty(code)) {
            return false;
        }
        if (TextUtils.isEmpty(stock.getName())) {
            stock.setName(MiddlewareProxy.getStockName(code));
        }
        if (!EQBasicStockInfo.isValidMarket(stock.getMarket())) {
            stock.setMarket(MiddlewareProxy.getStockMarket(code));
        }
        return true;
    }

    private void fillMissingStockInfo(List<EQBasicStockInfo> stocks) {
        ListUtils.removeIf(stocks, true, new Function1<EQBasicStockInfo, Boolean>() {
            @Override
            public Boolean invoke(EQBasicStockInfo stock) {
                return !fillStockInfo(stock);
            }
        });
    }

    /**
     * 收集当前全部的自选股代码
     */
    private void collectStockCodes(List<String> codeList) {
        // Callers must hold the selfStockList lock, as addStocks does. An empty list leaves
        // codeList untouched.
        if (selfStockList.isEmpty()) {
            return;
        }
        final int LEN = selfStockList.size();
        for (int i = 0; i < LEN; i++) {
            codeList.add(selfStockList.get(i).getCode());
        }
    }

    private void pushStockCodes(List<String> codeList) {
        // An empty list turns into an empty string, which is still uploaded. For example, removing
        // the last stock uploads "".
        String codeStr = joinStockCodes(codeList.toArray(new String[codeList.size()]));
        SelfStockSyncManager.getInstance().uploadStockCodes(codeStr);
    }

    /**
     * 删除股票
     * 
     * @param code
     *            待删除的股票代码
     */
    public void removeStock(String code) {
        List<String> codeList = new ArrayList<String>();
        synchronized (selfStockList) {
            Iterator<EQBasicStockInfo> iter = selfStockList.iterator();
            while (iter.hasNext()) {
                EQBasicStockInfo stockInfo = iter.next();
                // Every entry with a matching code is removed, not only the first. The other codes
                // are collected in the same pass.
                if (stockInfo.getCode() != null && stockInfo.getCode().equals(code)) {
                    iter.remove();
                } else {
                    codeList.add(stockInfo.getCode());
                }
            }
        }
        // The upload and the notification happen even when no entry matched.
        pushStockCodes(codeList);
        notifySelfStockChanged(false, code);
    }

    /**
     * For example, ["A", "B"] builds "A|B|", and the trailing bar is then trimmed to give "A|B".
     * An empty array gives "".
     */
    private String joinStockCodes(String[] stockCodes) {
        String result = "";
        if (stockCodes != null) {
            int len = stockCodes.length;
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < len; i++) {
                builder.append(stockCodes[i]).append("|");
            }
            // The last character is deleted only when something was appended, so an empty input
            // gives an empty result.
            result = (builder.length() > 0 ? builder.deleteCharAt(builder.length() - 1) : builder).toString();
        }
        return result;
    }

    /**
     * 替换自选股
     * 
     * @param stocks
     *            EQBasicStockInfo信息列表
     */
    public void replaceStocks(List<EQBasicStockInfo> stocks) {

        // The existing file is replaced only once the new content has been written. If the write
        // below fails, the in-memory list stays as it was and no listener is notified.
        final ArrayList<EQBasicStockInfo> list = new ArrayList<EQBasicStockInfo>();
        // Collects one "code,name#" record per kept entry. For example, code 600000 with name
        // "Gold" adds "600000,Gold#".
        StringBuffer stockBuffer = new StringBuffer();
        if (stocks != null) {
            int size = stocks.size();
            for (int i = 0; i < size; i++) {
                EQBasicStockInfo stockInfo = stocks.get(i);
                if (stockInfo == null) {
                    continue;
                }
                String stockcode = stockInfo.getCode();
                // 增加过滤，当code为空或也是"--"，屏蔽数据
                if (TextUtils.isEmpty(stockcode) || TextUtils.equals(stockcode, "--")) {
                    continue;
                }
                String name = stockInfo.getName();

                // 去掉自选股名称的首尾空格
                if (TextUtils.isEmpty(name)) {
                    name = MiddlewareProxy.getStockName(stockcode);
                }
                // If the lookup also gives no name, the code itself is used as the name.
                name = TextUtils.isEmpty(name) ? stockcode : name.trim();

                // A market that is not empty is kept as given, even if it is invalid.
                // fillStockInfo checks validity instead.
                String market = stockInfo.getMarket();
                if (TextUtils.isEmpty(market)) {
                    market = MiddlewareProxy.getStockMarket(stockcode);
                }
                // 以@开头的代码在市场217下改为市场92
                if ("217".equals(market) && stockcode.startsWith("@")) {
                    market = "92";
                }
                // New objects are built, so the caller's entries are not changed.
                list.add(new EQBasicStockInfo(name, stockcode, market));
                stockBuffer.append(stockcode).append(",").append(name).append("#");
            }
        }

        if (writeStockFile(stockBuffer.toString())) {
            // The final local list is handed to the main thread and not touched again here.
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Clear and addAll run under one lock, so readers that synchronize never see a
                    // half-replaced list. Listeners are notified while that lock is still held.
                    synchronized (selfStockList) {
                        selfStockList.clear();
                        selfStockList.addAll(list);
                        notifySyncSuccess();
                    }
                }
            });
        }

    }

    /**
     * Returns true only when the JSON was written to the temporary file and the rename over the
     * stock file succeeded. It returns false when there is no application context, when the file
     * cannot be created, or on any I/O or JSON error.
     */
    private boolean writeStockFile(String fdata) {
        boolean result = false;
        Context context = HexinApplication.getHxApplication();
        if (context == null) {
            return result;
        }

        File file = getStockFile(context);

        if (file != null) {
            // 第一次的时候，本地没有文件则先创建
            boolean isSuc = file.exists();
            // On the first save the file does not exist yet. If it cannot be created, nothing is
            // written and the method returns false.
            if (!isSuc) {
                try {
                    isSuc = file.createNewFile();
                } catch (IOException e) {
                    isSuc = false;
                }
            }
            if (isSuc) {
                FileOutputStream stream = null;
                try {
                    JSONObject json = new JSONObject();
                    // 增加版本号字段
                    long version = SelfStockSyncManager.getInstance().getVersion();
                    // loadStockFile reads this version back and restores it into
                    // SelfStockSyncManager.
                    json.put("version", version);
                    json.put("codeString", fdata);
                    // openFileOutput resolves the bare name inside getFilesDir(), the same
                    // directory getStockFile uses. The content goes to a temporary file first,
                    // which then replaces the stock file.
                    stream = context.openFileOutput(file.getName() + ".tmp", Context.MODE_PRIVATE);
                    stream.write(json.toString().getBytes());
                    stream.close();
                    // Setting the stream to null after a normal close stops the finally block from
                    // closing it again.
                    stream = null;
                    result = new File(file.getPath() + ".tmp").renameTo(file);
                } catch (IOException e) {
                    e.printStackTrace();
                    result = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                    result = false;
                } finally {
                    // This only runs when an exception was thrown before the normal close.
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Names the file "<userName>_selfstock_list" for a user with a name, and otherwise
     * "<cachedUserId>_selfstock_list". A null id gives "_selfstock_list". Returns null when
     * context is null.
     */
    private File getStockFile(Context context) {

        File file = null;

        UserInfoManager2 userInfo = MiddlewareProxy.getUserInfo();
        String name = null;
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getUserName())) {
            name = userInfo.getUserName() + "_" + "selfstock_list";
        } else {
            String userId = HexinUtils.getUserIdFromCache();
            if (userId == null) {
                userId = "";
            }
            name = userId + "_" + "selfstock_list";
        }

        if (context != null) {
            file = new File(context.getFilesDir() + File.separator + name);
        }

        return file;
    }

    /**
     * Starts the ContinuousContractManager refresh first, then reads the whole stock file on the
     * calling thread.
     */
    private void loadStockFile() {
        ContinuousContractManager.getInstance().startRefresh();

        Context context = HexinApplication.getHxApplication();

        File file = getStockFile(context);

        byte[] bytes = null;
        FileInputStream stream = null;
        if (file != null) {
            try {
                if (file.exists()) {
                    stream = new FileInputStream(file);
                    // The buffer is sized from available() and filled with one read.
                    bytes = new byte[stream.available()];
                    stream.read(bytes);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // If the file is missing or unreadable, bytes stays null and the list is left alone, but
        // the sync notice below is still posted.
        if (bytes != null) {
            String[] strs = null;
            try {
                JSONObject json = new JSONObject(new String(bytes));
                // A missing version becomes 0.
                long version = json.optLong("version", 0);
                SelfStockSyncManager.getInstance().setVersion(version);
                // For example, "A,Gold#B,Silver#" splits into ["A,Gold", "B,Silver"] because split
                // drops trailing empty strings. An empty codeString gives [""], which the comma
                // branch below skips.
                strs = json.optString("codeString", "").split("#");
            } catch (JSONException e) {
                // Malformed JSON gives no entries, and the stored version is not restored.
                strs = new String[0];
                e.printStackTrace();
            }
            final int LEN = strs.length;
            if (LEN > 0) {
                for (int i = 0; i < LEN; i++) {
                    String[] info = strs[i].split(",");
                    EQBasicStockInfo stockInfo = null;
                    // With exactly one comma the parts are code and name. The market always comes
                    // from a fresh lookup, not from the file.
                    if (info.length == 2) {
                        String code = info[0];
                        String lastmarket = MiddlewareProxy.getStockMarket(code);
                        if ("217".equals(lastmarket) && code.startsWith("@")) {
                            lastmarket = "92";
                        }
                        AppLog.logInfo("SelfStockManager", "本地取出的自选数据 market： " + lastmarket + "  code:  " + code);
                        stockInfo = new EQBasicStockInfo(info[1], code, lastmarket);
                    } else {
                        // 按第一个逗号拆分代码和名称
                        String sCode, sName;
                        // A record with extra commas keeps them in the name: "X,A,B" gives code
                        // "X" and name "A,B". A record with no comma is skipped.
                        int index = strs[i].indexOf(',');
                        if (index < 0 || index >= strs[i].length()) {
                            continue;
                        }
                        // 获取code
                        sCode = strs[i].substring(0, index);
                        // 获取名称
                        sName = strs[i].substring(++index);
                        // In this branch the market is used exactly as looked up.
                        String lastmarket = MiddlewareProxy.getStockMarket(sCode);
                        stockInfo = new EQBasicStockInfo(sName, sCode, lastmarket);
                    }

                    // Valid entries are appended in file order after any entries already in the
                    // list.
                    if (stockInfo != null && stockInfo.isValid()) {
                        selfStockList.add(stockInfo);
                    }
                }
            }
        }
        // Posted in every case, including when the file was missing or empty.
        mainHandler.post(() -> notifySyncSuccess());
    }

    /**
     * Only empties the in-memory list. It does not notify listeners, upload codes or change the
     * file.
     */
    public void clearStocks() {
        synchronized (selfStockList) {
            selfStockList.clear();
        }
    }

    /**
     * 返回自选股代码列表
     */
    public String[] getStockCodes() {
        // Returns null, not an empty array, when the list is empty.
        String[] stockCodes = null;
        synchronized (selfStockList) {
            final int LEN = selfStockList.size();
            if (LEN > 0) {
                stockCodes = new String[LEN];
                for (int i = 0; i < LEN; i++) {
                    stockCodes[i] = selfStockList.get(i).getCode();
                }
            }
        }
        return stockCodes;
    }

    /**
     * Returns the live vector itself. Callers doing multi-step reads should synchronize on it, as
     * this class does.
     */
    public Vector<EQBasicStockInfo> getSelfStockList() {
        return selfStockList;
    }

    /**
     * Loading runs on the caller's thread, and listeners hear about the result later on the main
     * thread.
     */
    public void initialize() {
        loadStockFile();
    }

    @Override
    public void onAppExit() {
        synchronized (selfStockListeners) {
            // Only the listeners are dropped. The stock list and the file stay as they are.
            selfStockListeners.clear();
        }
    }
}

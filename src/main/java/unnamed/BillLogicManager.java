/*
 * Stores settlement statement (交割单) texts for each trading date of the last logged-in CTP account,
 * in the background. onBillDataReceived checks the date and the account. enqueue then marks the
 * date pending and adds one string joining content, account key and date to a bounded queue, and
 * the caller that flips isRunning starts queueConsumer on the scheduler. The consumer splits each
 * string back and parses the text with a Lua script from AppConfigStore. It reads the real date
 * from the script's JSON and hands the results to CtpBillImporter. The session's pending and
 * recent date sets keep a date from being queued or parsed twice.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.accountanalysis.dbbean.BillOriginalData;
import com.evtanix.android.weituo.account.WeituoYYBInfo;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;
import org.litepal.LitePal;

public class BillLogicManager {


    /**
     * Holds at most 1024 strings of the form content + account key + date; put blocks while it is
     * full.
     */
    private static LinkedBlockingQueue<String> pendingQueue = new LinkedBlockingQueue<>(1024);
    /**
     * True while a consumer is scheduled or running; a compareAndSet from false to true picks the
     * single caller that may start one.
     */
    public static AtomicBoolean isRunning = new AtomicBoolean(false);

    /**
     * Handle of the last scheduled consumer, kept only so stop can cancel it.
     */
    private static ScheduledFuture<?> scheduledTask = null;
    private static Runnable queueConsumer = new Runnable() {
        @Override
        public void run() {
            while (isRunning.get()) {
                String signature = null;
                try {
                    // take blocks until an item arrives; if interrupted, signature stays null and
                    // the item step below is skipped.
                    signature = pendingQueue.take();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (!TextUtils.isEmpty(signature) && !Thread.currentThread().isInterrupted()) {
                    // Splitting on the account key recovers the two parts, content first and date
                    // second. The key is used as a regular expression, and content that also
                    // contains it yields more than two parts, so that item is dropped.
                    String[] split = signature.split(UserSession.getInstance().getAccountKey());
                    if (split.length == 2) {
                        processQueuedItem(split[0], split[1]);
                    }
                }

                if (pendingQueue.isEmpty()) {
                    isRunning.set(false);
                    // An item that came in meanwhile is taken here unless its enqueuer started a
                    // new consumer; either way only one consumer goes on.
                    if (pendingQueue.isEmpty() || !isRunning.compareAndSet(false, true)) {
                        break;
                    }
                }
            }
        }
    };

    /**
     * 停止队列，并清空队列
     */
    public static void stop() {
        // The flag is cleared first, so a running consumer leaves its loop after the item it is
        // on; the queue is then emptied and the scheduled task cancelled through ThreadPool.
        isRunning.set(false);
        if (!pendingQueue.isEmpty()) {
            pendingQueue.clear();
        }
        ThreadPool.cancel(scheduledTask, true);
    }


    public static void initCache() {
        // A selected index of -1 marks dates as not loaded. loadBillDates sets it to 0 when no
        // bills are stored and to 1 when some are, so the query runs again only while it stays -1,
        // which is the case when no account qualifies.
        if (UserSession.getInstance().getSelectedIndex() == -1) {
            loadBillDates();
        }
    }

    /**
     * 查询当前账户已保存的交割单日期，存入 RecentAccounts 和 PendingAccounts
     */
    private static void loadBillDates() {
        // Both sets are rebuilt from the database, so after this they hold exactly the stored
        // dates for this account.
        UserSession.getInstance().getRecentAccounts().clear();
        UserSession.getInstance().getPendingAccounts().clear();

        WeituoAccount lastLoginAccount = WeituoAccountManager.getInstance().getLastLoginAccount();
        if (lastLoginAccount == null || TradeCalcUtil.isAccountOpen(lastLoginAccount)) {
            return;
        }

        String branchCode = lastLoginAccount.getBranchCode();
        String clientId = lastLoginAccount.getClientId();
        String accountNo = lastLoginAccount.getAccountNo();
        // Only the date column is read, for bills matching branch code, client id and account
        // number.
        List<BillOriginalData> find = LitePal.select("date")
                .where("qsId = ? and wtId = ? and account = ?", branchCode, clientId, accountNo)
                .find(BillOriginalData.class);

        if (find.size() <= 0) {
            UserSession.getInstance().setSelectedIndex(0);
        } else {
            for (BillOriginalData billOriginalData : find) {
                String date = billOriginalData.getDate();
                UserSession.getInstance().getRecentAccounts().add(date);
                UserSession.getInstance().getPendingAccounts().add(date);
            }
            UserSession.getInstance().setSelectedIndex(1);
        }
    }


    /**
     * 处理收到的交割单信息
     */
    public static void onBillDataReceived(String date, String content) {
        if (TextUtils.isEmpty(date)) {
            return;
        }

        // Blank dates and dates whose yyyyMMdd check does not return 5 are dropped before any
        // account lookup.
        if (DateUtils2.checkDatePattern("yyyyMMdd", date) != 5) {
            return;
        }

        WeituoAccount lastLoginAccount = WeituoAccountManager.getInstance().getLastLoginAccount();
        if (lastLoginAccount == null || TradeCalcUtil.isAccountOpen(lastLoginAccount)) {
            return;
        }

        // Only CTP-type accounts are handled.
        if (lastLoginAccount.getAccountInfo().getWtType() != WeituoYYBInfo.WtType.CTP) {
            return;
        }

        // Loads the stored dates first, so the duplicate check in enqueue also covers bills saved
        // in earlier sessions.
        initCache();

        enqueue(date, content);
    }

    public static void enqueue(String date, String content) {
        // A date already pending is skipped, so the same statement received twice is queued once.
        if (isRecordProcessed(date)) {
            return;
        }

        // Marked pending before it is queued, so later calls for this date return at the check
        // above.
        UserSession.getInstance().getPendingAccounts().add(date);
        offerToQueue(date, content);
        // Only the caller that changes the flag from false to true schedules a consumer.
        if (isRunning.compareAndSet(false, true)) {
            startConsumer();
        }
    }

    private static void offerToQueue(String date, String content) {
        if (TextUtils.isEmpty(content)) {
            // "#" stands in for missing content; processBill stores only a stub for it.
            content = "#";
        }

        String signature = content + UserSession.getInstance().getAccountKey() + date;
        try {
            // The contains check keeps an identical string from being queued twice.
            if (!pendingQueue.contains(signature)) {
                pendingQueue.put(signature);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private static void startConsumer() {
        scheduledTask = ThreadPool.getScheduler()
                .schedule(queueConsumer, 0, TimeUnit.MILLISECONDS);
    }


    private static void processQueuedItem(String content, String date) {
        WeituoAccount lastLoginAccount = WeituoAccountManager.getInstance().getLastLoginAccount();
        // When the account no longer qualifies, the whole queue is stopped and cleared, not just
        // this item.
        if (lastLoginAccount == null || TradeCalcUtil.isAccountOpen(lastLoginAccount)) {
            stop();
            return;
        }

        if (lastLoginAccount.getAccountInfo().getWtType() != WeituoYYBInfo.WtType.CTP) {
            return;
        }
        processBill(date, content, lastLoginAccount);
    }

    private static void processBill(String date, String content, WeituoAccount lastLoginAccount) {
        // Recent holds dates already processed or stored, so each date is parsed at most once per
        // session.
        if (isDateKnown(date)) {
            return;
        }

        // Added before parsing, so a failed parse is not retried for this date in this session.
        UserSession.getInstance().getRecentAccounts().add(date);

        // 没有交割单内容时，存储一张空壳
        if (TextUtils.equals("#", content)) {
            CtpBillImporter.saveBillStub(lastLoginAccount, date);
            return;
        }


        String luaResultJson = parseWithLua(date, content, lastLoginAccount);
        if (TextUtils.isEmpty(luaResultJson)) {
            AppLog.logDebug("BillLogicManager", "lua解析失败");
            return;
        }


        // Empty when the JSON has no settlement segment or no date column.
        String realDate = extractDate(luaResultJson);

        // Example: queued date A, script reports B. The bill is saved under B unless B is already
        // known, and A gets a stub either way so it counts as handled.
        if (TextUtils.isEmpty(realDate) || TextUtils.equals(date, realDate)) {
            CtpBillImporter.parseAndSaveBill(lastLoginAccount, content, date, luaResultJson);
        } else {
            boolean billDateExist = isDateKnown(realDate);
            if (!billDateExist) {

                // 存入实际的日期
                CtpBillImporter.parseAndSaveBill(lastLoginAccount, content, realDate, luaResultJson);
                UserSession.getInstance().getPendingAccounts().add(realDate);
                UserSession.getInstance().getRecentAccounts().add(realDate);
            }
            CtpBillImporter.saveBillStub(lastLoginAccount, date);
        }
    }

    private static String parseWithLua(String date, String content, WeituoAccount lastLoginAccount) {
        // 用 lua 脚本解析交割单文本
        LuaState luaState = LuaStateFactory.newLuaState();
        // A null return makes processBill log and drop the item.
        if (luaState == null) {
            return null;
        }

        luaState.openLibs();

        String parseDataLua = AppConfigStore.INSTANCE.getCtpParseLua();
        // The script comes from AppConfigStore and must define a global parseWithText that takes the
        // text and returns one JSON string.
        luaState.LdoString(parseDataLua);
        luaState.getGlobal("parseWithText");
        luaState.pushString(content);

        // One argument and one result, no error handler; on failure the stack top holds the error
        // message instead of the JSON.
        int error = luaState.pcall(1, 1, 0);
        // Read before close, since the string belongs to the Lua state.
        String luaResultJson = luaState.toString(-1);

        luaState.close();

        if (error != 0) {
            // 解析异常，上报统计
            String accountNo = new String(Base643.encode(lastLoginAccount.getAccountNo().getBytes(), 0));
            String qsId = lastLoginAccount.getBranchCode();
            String wtId = lastLoginAccount.getClientId();
            BehaviorTracker.logPageSimple("capital_analysis_error." + qsId + "." + wtId + "." + accountNo + "." + date, false, false);
            return null;
        }
        return luaResultJson;
    }


    /**
     * Checks the pending set, which enqueue fills, unlike isDateKnown, which checks dates already
     * processed.
     */
    public static boolean isRecordProcessed(String tradingDate) {
        if (TextUtils.isEmpty(tradingDate)) {
            return false;
        }

        return UserSession.getInstance().getPendingAccounts().contains(tradingDate);
    }

    public static boolean isDateKnown(String date) {
        if (TextUtils.isEmpty(date)) {
            return false;
        }

        return UserSession.getInstance().getRecentAccounts().contains(date);
    }


    private static String extractDate(String luaResultJson) {
        String date = "";

        JSONObject transactionJo = null;
        try {
            // 遍历所有段，取出交易结算段
            JSONArray ja = new JSONArray(luaResultJson);
            for (int i = 0, length = ja.length(); i < length; i++) {
                JSONObject jo = ja.optJSONObject(i);

                if (jo == null) {
                    continue;
                }

                String segmentName = jo.optString("segment", "");
                // The first segment whose name contains 交易结算单 is used; later ones are ignored.
                if (segmentName.contains("交易结算单")) {
                    transactionJo = jo;
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (transactionJo == null) {
            return "";
        }

        JSONArray attr = transactionJo.optJSONArray("attr");
        JSONArray val = transactionJo.optJSONArray("val");
        if (attr == null || val == null) {
            // date is still "" here.
            return date;
        }

        int attributeIndex = -1;
        for (int i = 0, size = attr.length(); i < size; i++) {
            String attribute = attr.optString(i, "");
            // Only CJK characters are kept, so a label like "日期:" or " 日期 " becomes "日期" and
            // matches.
            String trim = attribute.replaceAll("[^\\u4e00-\\u9fa5]", "");
            if (trim.equals("日期")) {
                attributeIndex = i;
                break;
            }
        }

        // The value array must reach the matched column; otherwise "" is returned.
        if (attributeIndex != -1 && val.length() > attributeIndex) {
            date = val.optString(attributeIndex, "");
        }


        return date;
    }

}

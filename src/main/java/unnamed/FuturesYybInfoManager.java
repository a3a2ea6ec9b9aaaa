/*
 * Keeps an in-memory list of account groups, each tied to a futures company entry, and keeps it in
 * step with a JSON record stored under the current trade account. refresh reads that record,
 * reloadItems re-matches the current list, and onResult merges a downloaded list with local state.
 * replaceItems then keeps only groups that have accounts and a matching entry in
 * QihuoCompanyManager's list. addRecord and updateRecord change the list and then call
 * saveIfChanged, which writes the record and passes a Base64 payload built from the saved JSON to
 * the uploader. The list is guarded by its own monitor; version, lastSavedJson and pendingSave
 * carry state between the save, upload and callback paths.
 */
package unnamed;

import android.text.TextUtils;

import com.google.protobuf.ByteString;
import com.evtanix.android.weituo.account.HXEntityFileFactory;
import com.evtanix.android.weituo.account.HXUploadResponse;
import com.evtanix.android.weituo.account.WeituoYYBInfo;
import com.evtanix.middleware.MiddlewareProxy;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passed as the callback to both the uploader and the downloader built in the constructor, so
 * their results come back through onDataReceived, onFailed and onResult.
 */
public class FuturesYybInfoManager implements ResponseListener {

    /**
     * Notified after refresh, after reloadItems and after a downloaded list is applied in
     * onResult.
     */
    public interface SyncListener {
        /**
         * 数据加载或同步完成后调用
         */
        void onUdataSyncSuccess();
    }

    // 期货市场开店公司请求
    public static final String strRequestYybInfoName = "futuresyybinfo";

    /**
     * Every method that changes or walks this list does so inside synchronized (yybInfoList),
     * except getItems, which returns this same object.
     */
    private final List<AccountGroup> yybInfoList = new ArrayList<>();
    private final SelfStockUploader2 saveTask;
    // 期货公司信息下载
    private final SelfStockDownloader requestTask;
    /**
     * Reset to 0 by each local load, then set from the stored "version" field, and replaced
     * whenever saveToFile writes.
     */
    private long version = 0;
    // 上一次保存到文件的数据。如果相同的话，就没有必要再保存了
    private String lastSavedJson = null;

    private SyncListener listener = null;
    /**
     * Set when a save happens while an upload is still running; finishSync then sends one more
     * upload with the newest JSON and clears it.
     */
    private boolean pendingSave = false;

    void setListener(SyncListener listener) {
        this.listener = listener;
    }

    /**
     * Passes the current version to the downloader, whose requestDownload is overridden below with
     * an empty body.
     */
    void requestSync() {
        requestTask.requestDownload(version);
    }

    /**
     * Both tasks use the same request name, and both override their network call (upload,
     * requestDownload) with an empty body.
     */
    public FuturesYybInfoManager() {
        saveTask = new SelfStockUploader2(strRequestYybInfoName, this) {
            @Override
            public void upload(final String key, final long version) {
                // 不执行上传
            }
        };

        requestTask = new SelfStockDownloader(strRequestYybInfoName, this) {
            @Override
            public void receive(final ResponseData baseStruct) {
                // After the base handling, the runtime data manager is unpaused if one exists.
                super.receive(baseStruct);
                RuntimeDataManager service = MiddlewareProxy.getmRuntimeDataManager();
                if (service != null) {
                    service.setPaused(false);
                }
            }

            @Override
            public void requestDownload(final long version) {
                // 不执行下载
            }
        };
    }

    /**
     * 从文件加载 WeituoYYBInfo 信息
     */
    public void refresh() {
        replaceItems(loadLocalItems());
        notifySyncSuccess();
    }

    private void notifySyncSuccess() {
        SyncListener listener = this.listener;
        if (listener != null) {
            listener.onUdataSyncSuccess();
        }
    }

    /**
     * 读取本地的账号信息
     *
     */
    private List<AccountGroup> loadLocalItems() {
        //每次加载清空版本信息
        version = 0;
        // A temporary user gets an empty list, and version stays 0.
        if (MiddlewareProxy.isUserInfoTemp()) {
            return Collections.emptyList();
        } else {
            UserInfoManager2 userInfo = MiddlewareProxy.getUserInfo();
            if (userInfo == null) {
                return Collections.emptyList();
            }
            // The record is keyed by the trade account, the same key saveToFile writes under.
            final String json = AppConfigStore.INSTANCE.getUserAccount().readValue(userInfo.getTradeAccount());
            if (TextUtils.isEmpty(json)) {
                return Collections.emptyList();
            }
            try {
                final JSONObject jsonObject = new JSONObject(json);
                final JSONArray itemJsonArray = jsonObject.optJSONArray("yyblist");
                // Returning here, before the version is read, leaves version at 0 when "yyblist"
                // is missing or empty.
                if (itemJsonArray == null || itemJsonArray.length() <= 0) {
                    return Collections.emptyList();
                }
                List<AccountGroup> list = parseItems(itemJsonArray);
                //记录版本信息
                version = parseVersion(jsonObject.optString("version"), 0);
                return list;
            } catch (JSONException e) {
                // A malformed record gives an empty list; parseItems throws before the version
                // line runs, so version stays 0.
                e.printStackTrace();
            }

            return Collections.emptyList();
        }
    }

    /**
     * 解析items
     *
     * @param jsonArray
     * @return 不会返回null
     * @throws JSONException
     */
    private List<AccountGroup> parseItems(final JSONArray jsonArray) throws JSONException {
        final int length = jsonArray.length();
        final List<AccountGroup> list = new ArrayList<AccountGroup>();
        for (int i = 0; i < length; i++) {
            final AccountGroup item = AccountGroup.parseFromJson(jsonArray.getJSONObject(i));
            // Entries that parse to null or hold no accounts are dropped, so the result can be
            // shorter than the array.
            if (item != null && item.hasAccounts()) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * 解析版本信息
     *
     * @param value
     * @param defaultVal
     * @return
     */
    private long parseVersion(String value, long defaultVal) {
        // Only text that NumberUtils.isDecimal accepts is converted, and longValue drops the
        // fraction, e.g. "12.9" becomes 12. Anything else gives defaultVal.
        if (NumberUtils.isDecimal(value)) {
            BigDecimal bigDecimal = new BigDecimal(value);
            return bigDecimal.longValue();
        }
        return defaultVal;
    }

    /**
     * 用当前列表重新匹配开店公司信息
     */
    public void reloadItems() {
        // A copy is needed because replaceItems clears yybInfoList before walking its argument;
        // passing the list itself would empty it first.
        replaceItems(new ArrayList<AccountGroup>(yybInfoList));
        notifySyncSuccess();
    }

    /**
     * Filters the given list in place through its iterator, so the caller's list loses groups with
     * no accounts or with no matching company entry. Kept groups take the company list's own info
     * object. The module's cached info is cleared even when list is null.
     */
    private void replaceItems(List<AccountGroup> list) {
        synchronized (yybInfoList) {
            yybInfoList.clear();
            if (list != null) {
                for (Iterator<AccountGroup> i = list.iterator(); i.hasNext(); ) {
                    final AccountGroup group = i.next();
                    final WeituoYYBInfo groupYYBInfo = group.getYybInfo();
                    if (!group.hasAccounts()) {
                        i.remove();
                        continue;
                    }
                    // 找寻开店公司信息
                    final WeituoYYBInfo info = findInfo(groupYYBInfo.getBrokerId(), groupYYBInfo.getCompanyId());
                    if (info == null) {
                        i.remove();
                        continue;
                    }
                    group.setYybInfo(info);
                }
                yybInfoList.addAll(list);
            }
            // 清除开店公司的缓存，这样在读取的时候可以重新设置值
            final WTModuleManager wtModuleManager = WTModuleManager.getInstance();
            wtModuleManager.clearYYBInfo();
        }

    }

    /**
     * @param brokerId
     * @param companyId
     */
    public WeituoYYBInfo findInfo(String brokerId, String companyId) {
        // Linear scan that returns the first entry matching both ids, or null when none matches.
        final List<WeituoYYBInfo> companys = QihuoCompanyManager.getInstance().getCompanyList();
        for (WeituoYYBInfo info : companys) {
            if (info.getCompanyId().equals(companyId) && info.getBrokerId().equals(brokerId)) {
                return info;
            }
        }
        return null;
    }

    /**
     * @param companyId
     * @return
     */
    public String findNameByCode(String companyId) {
        // Matches on company id alone, so with several brokers sharing a company id the first one
        // in list order wins.
        List<WeituoYYBInfo> companys = QihuoCompanyManager.getInstance().getCompanyList();
        for (WeituoYYBInfo info : companys) {
            if (info.getCompanyId().equals(companyId)) {
                return info.name;
            }
        }
        return null;
    }

    /**
     * 添加一个项目信息，如果和旧的相同，则只刷新状态
     *
     * @param account
     */
    public void addRecord(WeituoAccount account) {
        // An account joins the first group whose company info isSameCompany reports as matching;
        // only when none matches is a new group created and the list reordered.
        synchronized (yybInfoList) {
            final WeituoYYBInfo accountGroupYybInfo = account.getAccountInfo();
            boolean found = false;
            for (int i = 0, size = yybInfoList.size(); i < size; i++) {
                final AccountGroup item = yybInfoList.get(i);
                // 先判断 公共信息是否一致
                if (item.getYybInfo().isSameCompany(accountGroupYybInfo)) {
                    found = true;
                    item.addAccount(account);
                    break;
                }
            }
            if (!found) {
                final AccountGroup info = new AccountGroup(accountGroupYybInfo);
                info.addAccount(account);
                yybInfoList.add(info);
                // Moves groups into the company list's order: for each company, the first matching
                // group is taken out and kept in tempList. Groups matching no company stay at the
                // end. Example: [B, X, A] with companies [A, B] becomes [A, B, X]. The break right
                // after remove stops the for-each from advancing over the changed list.
                final List<AccountGroup> tempList = new ArrayList<AccountGroup>();
                List<WeituoYYBInfo> companys = QihuoCompanyManager.getInstance().getCompanyList();
                for (WeituoYYBInfo item : companys) {
                    for (AccountGroup group : yybInfoList) {
                        if (group.getYybInfo().isSameCompany(item)) {
                            tempList.add(group);
                            yybInfoList.remove(group);
                            break;
                        }
                    }
                }
                yybInfoList.addAll(0, tempList);
            }
        }
        // Called outside the lock; saveToFile takes the lock again itself.
        saveIfChanged();
    }

    /**
     * 获取所有的记录
     *
     * @return
     */
    public List<WeituoAccount> getAllRecords() {
        synchronized (yybInfoList) {
            final List<WeituoAccount> accounts = new ArrayList<WeituoAccount>();
            for (AccountGroup item : yybInfoList) {
                accounts.addAll(item.getAccounts());
            }
            return accounts;
        }
    }

    /**
     * 移除一条账号记录，分组为空时一并移除
     *
     * @param account
     */
    public void updateRecord(WeituoAccount account) {
        // A null account is ignored and nothing is saved.
        if (account == null) {
            return;
        }
        synchronized (yybInfoList) {
            for (AccountGroup item : yybInfoList) {
                // 先判断 公共信息是否一致
                if (item.getYybInfo().isSameCompany(account.getAccountInfo())) {
                    // 移除条目
                    item.removeAccount(account);
                    // 判断是否有子条目，如果没有，则移除此项
                    if (!item.hasAccounts()) {
                        // Removing inside the for-each is followed at once by break, so iteration
                        // never goes on over the changed list.
                        yybInfoList.remove(item);
                    }
                    break;
                }
            }
        }
        saveIfChanged();
    }

    /**
     * 如果有必要的话，保存文件
     */
    private void saveIfChanged() {
        // saveToFile returns false when there is no user, when JSON and version are unchanged, or
        // when the write fails; in each case no upload starts.
        if (!saveToFile(version)) {
            return;
        }

        if (!saveTask.isUploading()) {
            // The payload uses lastSavedJson, which saveToFile has just refreshed.
            saveTask.upload(buildUploadPayload(lastSavedJson), version);
        } else {
            pendingSave = true;
        }
    }

    public long getVersion() {
        return version;
    }

    /**
     * Returns the live list, not a copy, so callers see later changes.
     */
    public List<AccountGroup> getItems() {
        return yybInfoList;
    }

    @Override
    public void onDataReceived(byte[] data, int id) {
        boolean unexpected = true;
        try {
            HXUploadResponse.UploadResponse response = HXUploadResponse.UploadResponse.parseFrom(data);
            if (response != null) {
                // A different server version makes saveToFile rewrite the record even when the
                // JSON is unchanged, because the version test in saveToFile then fails.
                if (response.getVersion() != getVersion()) {
                    saveToFile(response.getVersion());
                }
                // Only code 200 counts as success; any other code, a null response or a parse
                // exception falls through to onFailed with the same id.
                if (response.getCode() == 200) {
                    finishSync();
                    unexpected = false;
                }
            }
        } catch (Exception e) {
            CommonKt.logException(e);
        }

        if (unexpected) {
            onFailed(id);
        }
    }

    @Override
    public void onFailed(int id) {
        // Ids below 2 send the upload again with the current version; any other id ends the cycle
        // through finishSync.
        if (id < 2) {
            saveTask.upload(buildUploadPayload(lastSavedJson), version);
        } else {
            finishSync();
        }
    }

    private void finishSync() {
        // The task is reset before any pending upload, so the next upload starts from a cleared
        // state.
        saveTask.reset();
        if (pendingSave) {
            saveTask.upload(buildUploadPayload(lastSavedJson), version);
            pendingSave = false;
        }
    }

    @Override
    public void onResult(int id, String content, long version) {
        // Only id 200 with non-null content is handled; any other result changes nothing.
        if (id == 200 && content != null) {
            try {
                List<AccountGroup> list = parseItems(new JSONArray(content));
                synchronized (yybInfoList) {
                    // For each downloaded account that matchesAccount a local one in the same
                    // company group, the local seat code, update time, status and flags are copied
                    // onto it, so the server list does not overwrite local state.
                    if (!yybInfoList.isEmpty()) {
                        for (AccountGroup newGroup : list) {
                            for (AccountGroup oldGroup : yybInfoList) {
                                if (newGroup.getYybInfo().isSameCompany(oldGroup.getYybInfo())) {
                                    for (WeituoAccount newAccount : newGroup.getAccounts()) {
                                        for (WeituoAccount oldAccount : oldGroup.getAccounts()) {
                                            if (newAccount.matchesAccount(oldAccount)) {
                                                newAccount.setSeatCode(oldAccount.getSeatCode());
                                                newAccount.updateState(
                                                        oldAccount.getUpdateTime(),
                                                        oldAccount.getStatus(),
                                                        oldAccount.getFlags());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // After filtering, the record is saved under the server's version; saveToFile
                // skips the write when both JSON and version already match.
                replaceItems(list);
                saveToFile(version);
                notifySyncSuccess();
            } catch (JSONException e) {
                CommonKt.logException(e);
            }
        }
    }

    /**
     * Wraps content as one EntityFile whose id is the request name and whose value is the content
     * bytes, puts it in an UploadRequest, and Base64-encodes it. Any exception, including a null
     * content, is logged and gives an empty string.
     */
    private String buildUploadPayload(String content) {
        try {
            // getBytes() with no argument uses the platform default charset, both here and for the
            // id and value below.
            String st = new String(content.getBytes(), "utf-8");
            HXEntityFileFactory.EntityFile entity = HXEntityFileFactory.EntityFile.newBuilder().
                    setId(ByteString.copyFrom(new String(strRequestYybInfoName.getBytes(), "utf-8").getBytes())).
                    setValue(ByteString.copyFrom(st.getBytes())).build();

            HXEntityFileFactory.UploadRequest request = HXEntityFileFactory.UploadRequest.newBuilder().
                    addFile(entity).build();

            // Carriage returns and line feeds are stripped so the encoded payload is a single
            // line.
            return Base643.encodeToString(request.toByteArray(), 0).replace("\r", "").replace("\n", "");
        } catch (Exception e) {
            AppLog.logThrowable(e);
            return "";
        }
    }

    /**
     * 将列表保存到文件里面
     *
     * @param version
     * @return
     */
    private boolean saveToFile(long version) {
        // Without a user nothing is serialized, and lastSavedJson keeps its old value.
        final UserInfoManager2 manager = MiddlewareProxy.getUserInfo();
        if (null == manager) {
            return false;
        }
        final JSONArray jsonArray = new JSONArray();
        synchronized (yybInfoList) {
            for (AccountGroup item : yybInfoList) {
                final JSONObject jsonObject = item.toJson();
                if (jsonObject == null) {
                    continue;
                }

                jsonArray.put(jsonObject);
            }
        }
        //如果文件有保存
        String old = lastSavedJson;
        // lastSavedJson is replaced before the comparison, so it holds the new JSON even if the
        // write below fails.
        lastSavedJson = jsonArray.toString();
        // The write is skipped only when an earlier JSON exists, equals the new one and the
        // version is unchanged. With version 5 and the same JSON it returns false; asked for
        // version 6 it writes. The first save after startup always writes, because old is null.
        if (!TextUtils.isEmpty(old) && TextUtils.equals(old, lastSavedJson) && this.version == version) {
            return false;//文件内容一样停止保存
        }
        this.version = version;
        try {
            JSONObject jsonObject = new JSONObject();
            // The version is stored as a string, which parseVersion reads back on load.
            jsonObject.put("version", String.valueOf(this.version));
            jsonObject.put("yyblist", jsonArray);
            AppConfigStore.INSTANCE.getUserAccount().writeValue(manager.getTradeAccount(), jsonObject.toString());
            return true;
        } catch (Exception e) {
            AppLog.logError("WeituoYYBInfoManager", "saveInfoToFile Exception " + e.getMessage());
            return false;
        }
    }


}

/*
 * Builds the list of futures brokerage account entries from a JSON config through the
 * TimestampUpdateHandler hooks. handleResult parses a server response and caches it, and doRefresh
 * reloads the cached copy or falls back to a bundled asset. parseConfig walks account types,
 * companies and their wtid maps into WeituoYYBInfo entries, then appends
 * WeituoYYBInfo.monifuturesInfo and server companies. It then replaces companyList and calls
 * notifyManagers, which applies the local switch and condition-order settings to each entry under
 * a shared lock.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.android.futures.R;
import com.evtanix.android.weituo.account.WeituoYYBInfo;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 期货公司配置管理器
 *
 */
public class QihuoCompanyManager extends TimestampUpdateHandler {
    /**
     * A static lock that guards only notifyManagers; companyList itself is reassigned without it.
     */
    private static final Object lock = new Object();
    /**
     * Starts empty and is only ever replaced by a newly built list from parseConfig.
     */
    private List<WeituoYYBInfo> companyList = new ArrayList<>();
    private static final QihuoCompanyManager instance = new QihuoCompanyManager();

    public static QihuoCompanyManager getInstance() {
        return instance;
    }

    /**
     * 解析 json 数据 填充 yybInfo
     *
     * @param jsonObject 配置数据
     */
    private boolean parseConfig(JSONObject jsonObject) {
        List<WeituoYYBInfo> yybInfoList = new ArrayList<WeituoYYBInfo>();
        try {
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String accountType = iterator.next();
                JSONArray qihuoCompanyJson = jsonObject.optJSONArray(accountType);
                if (qihuoCompanyJson != null && qihuoCompanyJson.length() > 0) {
                    for (int i = 0; i < qihuoCompanyJson.length(); i++) {
                        // A non-object array element leaves property or wtObject null. The
                        // resulting exception is caught below and ends the whole walk, but the
                        // entries collected so far are still used.
                        JSONObject property = qihuoCompanyJson.optJSONObject(i);
                        String qsid = property.optString("qsid");
                        String companyName = property.optString("companyname");
                        String logoName = property.optString("logoname");
                        JSONArray wtIdList = property.optJSONArray("wtid");
                        if (wtIdList == null || wtIdList.length() == 0) continue;
                        for (int j = 0, count = wtIdList.length(); j < count; j++) {
                            JSONObject wtObject = wtIdList.optJSONObject(j);
                            Iterator<String> wtIterator = wtObject.keys();
                            if (wtIterator != null) {
                                while (wtIterator.hasNext()) {
                                    String wtid = wtIterator.next();
                                    String transType = wtObject.optString(wtid);
                                    // Empty trade types, and names that WtType.fromName maps to
                                    // UNKNOWN, are skipped.
                                    if (TextUtils.isEmpty(transType)) continue;
                                    WeituoYYBInfo.WtType type = WeituoYYBInfo.WtType.fromName(transType);
                                    if (type != WeituoYYBInfo.WtType.UNKNOWN) {
                                        // 将公司信息加到账户列表中
                                        WeituoYYBInfo weituoYYBInfo = WeituoYYBInfo.create(companyName, type, logoName, qsid, wtid);
                                        // The key combines the company name with the raw
                                        // trade-type text, so the same company and type under two
                                        // account types share a key.
                                        weituoYYBInfo.setKey(companyName + "_" + transType);
                                        weituoYYBInfo.setAccountType(accountType);
                                        yybInfoList.add(weituoYYBInfo);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            AppLog.logThrowable(ex);
        }
        // An empty result keeps the previous list and skips notification; true is returned either
        // way, so handleResult caches the content whenever it is valid JSON.
        if (!yybInfoList.isEmpty()) {
            // monifuturesInfo is added before the server companies, so the duplicate check in
            // appendAccountTypes also compares against it.
            yybInfoList.add(WeituoYYBInfo.monifuturesInfo);
            appendAccountTypes(yybInfoList);
            companyList = yybInfoList;
            notifyManagers();
        }
        return true;
    }

    /**
     * Adds each valid server company that has a non-empty qsid and wtid and a known type name,
     * unless an entry with the same company id and broker id already exists. Added entries use the
     * type name as their name, an empty logo and account type "A". Nothing is added when the
     * server manager is disabled or has no companies, and an error is logged while keeping what
     * was already added.
     */
    private void appendAccountTypes(List<WeituoYYBInfo> yybInfoList) {
        try {
            if (!ServerCompanyManager.getInstance().isEnabled()) {
                return;
            }
            List<ServerCompanyManager.Company> serverCompanys = ServerCompanyManager.getInstance().getCompanies();
            if (serverCompanys == null || serverCompanys.isEmpty()) return;
            for (ServerCompanyManager.Company company : serverCompanys) {
                if (!company.isValid() || TextUtils.isEmpty(company.getQsid()) || TextUtils.isEmpty(company.getWtid())) {
                    continue;
                }
                String wtTypeStr = company.getTypeName();
                WeituoYYBInfo.WtType type = WeituoYYBInfo.WtType.fromName(wtTypeStr);
                if (type == WeituoYYBInfo.WtType.UNKNOWN) continue;
                //已经存在接口配置的
                boolean isAlreadyInList = false;
                for (WeituoYYBInfo yybInfo : yybInfoList) {
                    if (!yybInfo.getCompanyId().equals(company.getQsid())) continue;
                    if (!yybInfo.getBrokerId().equals(company.getWtid())) continue;
                    isAlreadyInList = true;
                    break;
                }
                if (!isAlreadyInList) {
                    WeituoYYBInfo weituoYYBInfo = WeituoYYBInfo.create(wtTypeStr, type, "", company.getQsid(), company.getWtid());
                    weituoYYBInfo.setAccountType("A");
                    yybInfoList.add(weituoYYBInfo);
                }
            }
        } catch (Exception ex) {
            CommonKt.logException(ex);
        }
    }


    /**
     * Reads companyList once into a local and fetches both local configs once per call, then
     * applies them to each entry.
     */
    public void notifyManagers() {
        synchronized (lock) {
            List<WeituoYYBInfo> infos = companyList;
            SafeJsonObject switchParams = YybSwitchConfig.INSTANCE.getLocalConfig();
            SafeJsonObject conditionParams = ConditionOrderConfig.INSTANCE.getLocalConfig();
            for (WeituoYYBInfo info : infos) {
                YybSwitchConfig.INSTANCE.applySwitches(info, switchParams);
                ConditionOrderConfig.INSTANCE.applyConditionConfig(info, conditionParams);
            }
        }
    }

    /**
     * Returns the live list reference held by this manager.
     */
    public List<WeituoYYBInfo> getCompanyList() {
        return companyList;
    }

    @Override
    public long getCurrentTime() {
        // Both time hooks return the same value, computed from the clock at call time.
        return System.currentTimeMillis() * 2;
    }

    @Override
    public long getBaseTime() {
        return System.currentTimeMillis() * 2;
    }

    @Override
    public void doRefresh() {
        // Prefers the cached server response and falls back to the bundled asset
        // config/qihuo_company.json when nothing is cached.
        String companyConfig = SharedPrefs.getString(HexinApplication.getHxApplication(), "sp_name_qihuo_company_config", "sp_key_qihuo_company_config");
        if (TextUtils.isEmpty(companyConfig)) {
            companyConfig = HexinUtils.readStringFromAssets(HexinApplication.getHxApplication().getAssets(),
                    "config/qihuo_company.json");
        }
        if (!TextUtils.isEmpty(companyConfig)) {
            try {
                parseConfig(new JSONObject(companyConfig));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @NotNull
    @Override
    public String getRequestUrl() {
        String urlConfig = ResourceUrlManager.getStringByIdStatic(R.string.qihuo_company);
        // The URL resource is a format string that is filled with
        // HardwareConfigManager.appletVersion.
        return String.format(urlConfig, HardwareConfigManager.appletVersion);
    }

    @Override
    public boolean handleResult(@NotNull String content, long groupTime, long updateCycle) {
        try {
            if (parseConfig(new JSONObject(content))) {
                SharedPrefs.putString("sp_name_qihuo_company_config", "sp_key_qihuo_company_config", content);
                SharedPrefs.putLong("sp_name_qihuo_company_config", "sp_key_company_config_update_cycle",
                        updateCycle);
                //缓存group时间戳
                SharedPrefs.putLong("sp_name_qihuo_company_config", "sp_key_futures_company_group", groupTime);
                WeituoAccountManager.getInstance().getAccountStore().reloadItems();
                return true;
            }
        } catch (JSONException ex) {
            CommonKt.logException(ex);
        }
        return false;
    }
}

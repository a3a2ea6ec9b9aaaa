/*
 * Caches margin and fee rates per account and per code in memory, and persists them to a single
 * file for each daily period. Entries are keyed by the last logged-in account's number and client
 * id plus the stock code, joined with underscores. saveCache adds to memory only, saveToFile
 * writes the whole map, and loadFromFile reads it back. Periods end at 20:00: currentPeriod yields
 * a yyyyMMdd20 string that the file name carries, so a file loads only while the current hour is
 * before its period end; otherwise every file in the folder is deleted. Data is stored or returned
 * only while the cache switch is on.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.plat.android.HexinApplication;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:期货配资对比缓存
 */
public class QihuoCacheManager {
    private static QihuoCacheManager instance;
    // 内存中缓存
    // <<accountNo+client_id+stock_code>->Map>
    private Map<String, Map<String, String>> cacheMap = new HashMap<String, Map<String, String>>();

    public static QihuoCacheManager getInstance() {
        if (instance == null) {
            instance = new QihuoCacheManager();
        }
        return instance;
    }

    /**
     * 获取与后台的有没有相比较的缓存
     * @param stockCode
     * @return
     */
    public Map<String , String> getCachedInfo(String stockCode) {
        if (!VersionControl.isCacheSwitchOn()) {
            return null;
        }
        if (cacheMap == null || cacheMap.size() <= 0) {
            return null;
        }
        // The key parts come from the last logged-in account; without an account number, client id
        // or stock code, nothing is looked up.
        WeituoAccount account = WeituoAccountManager.getInstance().getLastLoginAccount();
        String accountNo = null;
        String key = null;
        if (account != null) {
            accountNo = account.getAccountNo();
            key = account.getClientId();
        }
        if (TextUtils.isEmpty(accountNo) || TextUtils.isEmpty(key) || TextUtils.isEmpty(stockCode)) {
            return null;
        }
        // Built in the same order as in putEntry: account number, client id, stock code.
        key = accountNo + "_" + key + "_" + stockCode;
        Map<String , String> entryMap = cacheMap.get(key);
        if (entryMap != null) {
            String cacheTime = entryMap.get("current_time");
            // The period is a yyyyMMdd20 string and current_time is a yyyyMMddHH string, so both
            // parse as ten-digit numbers that compare in time order.
            String currentHour = currentPeriod();
            // An entry whose current_time is missing or not all digits fails this test and is
            // removed from memory.
            if (isTimeBefore(cacheTime, currentHour)) {
                return entryMap;
            } else {
                cacheMap.remove(key);
            }
        }
        return null;
    }

    /**
     * 储存所有的配资率，手续费
     * @param baoZhengJinRate
     * @param shouXuFeiRate
     * @param shouXuFei
     * @param stockCode
     * @return
     */
    public boolean saveCache(String baoZhengJinRate, String shouXuFeiRate, String shouXuFei, String stockCode) {
        // The margin rate must be non-empty, must not start with a minus sign and must not be
        // numerically zero, so "0.00" is rejected. The two fee values may be zero. A value without
        // a leading minus passes isValidValue even if it is not a number.
        if (!isValidValue(baoZhengJinRate) || isZeroValue(baoZhengJinRate) || !isValidValue(shouXuFeiRate) ||
                !isValidValue(shouXuFei) || TextUtils.isEmpty(stockCode)) {
            return false;
        }
        // Once validation passes, the method returns true even when the switch is off or no
        // account is logged in and nothing is stored.
        if (VersionControl.isCacheSwitchOn()) {
            WeituoAccount account = WeituoAccountManager.getInstance().getLastLoginAccount();
            String key = null;
            String accountNo = null;
            if (account != null) {
                key = account.getClientId();
                accountNo = account.getAccountNo();
            }
            if (!TextUtils.isEmpty(accountNo) && !TextUtils.isEmpty(key)) {
                // Only memory is updated here; nothing reaches disk until saveToFile is called.
                putEntry(baoZhengJinRate, shouXuFeiRate, shouXuFei, accountNo, key, stockCode);
            }
        }
        return true;
    }


    /**
     * 存入文件
     */
    public void saveToFile() {
        if (!VersionControl.isCacheSwitchOn()) {
            return ;
        }
        if (cacheMap == null || cacheMap.size() == 0) {
            return;
        }
        // Serialized on the caller's thread, while the period in the file name is computed inside
        // the task when it runs.
        final String json = toJson(cacheMap).toString();
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // A new period gives a new file name, and the earlier file stays beside it until
                // loadFromFile finds more than one file and deletes them all.
                CacheStorage.writeFilesSubdirString("qihuoCache", "qihuoData_" + currentPeriod(), json);
            }
        });
    }

    /**
     * 从文件中加载磁盘内容到内存
     */
    public void loadFromFile() {
        if (!VersionControl.isCacheSwitchOn()) {
            return;
        }
        // True only when the folder holds exactly one file and that file's period has not ended
        // yet.
        if (hasCacheFile()) {
            String stringData = CacheStorage.readFilesSubdirString("qihuoCache", findCacheFileName());
            AppLog.logInfo("TradeCacheDataManager",stringData);
            if (!TextUtils.isEmpty(stringData)) {
                // The map is cleared only after non-empty text was read, so an empty file leaves
                // memory as it was; a JSON error partway keeps the accounts parsed before it.
                if (cacheMap != null) {
                    cacheMap.clear();
                }
                try {
                    Map<String,String> entryValueMap;

                    JSONObject json = new JSONObject(stringData);
                    JSONObject entry;
                    Iterator<String> iterator = json.keys();
                    String account;
                    while (iterator.hasNext()) {
                        account = iterator.next();
                        entry = json.getJSONObject(account);
                        Iterator<String> entryKeys = entry.keys();
                        String key;
                        entryValueMap = new HashMap<String, String>();
                        while (entryKeys.hasNext()) {
                            key = entryKeys.next();
                            entryValueMap.put(key, entry.optString(key));
                        }
                        cacheMap.put(account, entryValueMap);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // 把原有文件删除
            File[] files = new File(HexinApplication.getHxApplication().getFilesDir() + File.separator +
                    "qihuoCache").listFiles();
            // Reached when there is no file, there are several, or the single file's period has
            // ended; every file is removed so the next save starts fresh.
            if (files != null) {
                for (File file : files) {
                    CacheStorage.deleteFileAtPath(file.getAbsolutePath());
                }
            }
        }

    }

    /**
     * 装进map中
     * @param baoZhengJinRate
     * @param shouXuFeiRate
     * @param shouXuFei
     * @param accountNo
     * @param key
     * @param stockCode
     */
    private void putEntry(String baoZhengJinRate, String shouXuFeiRate, String shouXuFei, String accountNo, String key,
                          String stockCode) {
        if (!VersionControl.isCacheSwitchOn()) {
            return;
        }
        if (cacheMap != null) {
            // Each save replaces the whole entry for its key and stamps current_time with the hour
            // of the save in yyyyMMddHH form.
            Map<String,String> entryMap = new HashMap<String, String>();
            entryMap.put("baozhengjin_rate", baoZhengJinRate);
            entryMap.put("shouxufei_rate", shouXuFeiRate);
            entryMap.put("shouxufei", shouXuFei);

            entryMap.put("current_time", currentHour());
            cacheMap.put(accountNo+"_"+key+"_"+stockCode, entryMap);
        }
    }


    /**
     * 判断值是否有效
     * @param value
     * @return
     */
    private boolean isValidValue(String value) {
        if (TextUtils.isEmpty(value) || value.startsWith("-")) {
            return false;
        }
        return true;
    }

    private boolean isZeroValue(String value) {
        // Only numeric strings can count as zero, so "abc" gives false here.
        return NumberUtils.isDecimal(value) && Double.valueOf(value) == 0;
    }

    /**
     * 是否有缓存的文件
     * @return
     */
    private boolean hasCacheFile() {
        String fileName = findCacheFileName();
        if (!TextUtils.isEmpty(fileName)) {
            // Takes the text after the first underscore. For a name of qihuoData_ plus a
            // yyyyMMdd20 value, that is the value itself, which is then compared with the current
            // hour.
            return isExpiredHour(fileName.substring(fileName.indexOf("_")+1));
        }
        return false;
    }

    /**
     * 缓存目录下只有一个文件时返回其文件名
     * @return
     */
    private String findCacheFileName() {
        String folderPath = HexinApplication.getHxApplication().getFilesDir() + File.separator + "qihuoCache";
        File cacheFolder = new File(folderPath);
        if (cacheFolder.exists() && cacheFolder.isDirectory()) {
            File[] files = cacheFolder.listFiles();
            if (files == null) {
                return null;
            }
            // Exactly one file is expected; zero or several files give null, which makes
            // loadFromFile delete them.
            if (files.length == 1) {
                return files[0].getName();
            }
        }

        return null;
    }

    private JSONObject toJson(Map<String, Map<String, String>> cacheMap) {
        if (cacheMap == null) {
            return null;
        }
        JSONObject obj = new JSONObject();
        try {
            Map<String, String> entryMap;
            JSONObject entryMapObj;
            for (String key : cacheMap.keySet()) {
                entryMapObj = new JSONObject();
                entryMap = cacheMap.get(key);
                // Keys with a null entry map are left out of the JSON.
                if (entryMap == null) {
                    continue;
                }
                for (String entry : entryMap.keySet()) {
                    entryMapObj.put(entry, entryMap.get(entry));
                }
                obj.put(key, entryMapObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }


    /**
     * 判断当前时刻(精确到小时)是否早于给定时间
     * @param formerDate
     * @return
     */
    private boolean isExpiredHour(String formerDate) {
        // Returns true while now is still before the given hour. The current yyyyMMddHH and the
        // given value are compared as integers, so a value for hour 20 of day D is true up to
        // 19:59 of day D. Non-digit input gives false.
        DateFormat format = new SimpleDateFormat("yyyyMMddHH");
        String currentDate = format.format(new Date(System.currentTimeMillis()));
        if (NumberUtils.isDigits(formerDate) && NumberUtils.isDigits(currentDate)) {
            int ff = Integer.valueOf(formerDate);
            int cc = Integer.valueOf(currentDate);
            return cc < ff;
        }
        return false;
    }


    /**
     * 判断前者是否比后者时间早
     * @param formerTime
     * @param latterTime
     * @return
     */
    private boolean isTimeBefore(String formerTime, String latterTime) {
        // Any empty or non-digit input yields false.
        if (NumberUtils.isDigits(formerTime) && NumberUtils.isDigits(latterTime)) {
            int ff = Integer.valueOf(formerTime);
            int ll = Integer.valueOf(latterTime);
            return ff < ll;
        }
        return false;
    }

    /**
     * 当前时刻点
     * @return
     */
    private String currentPeriod() {
        DateFormat format = new SimpleDateFormat("yyyyMMdd");
        String currentDate = format.format(new Date(System.currentTimeMillis()));
        // Before 20:00 the period is today's yyyyMMdd followed by "20". From 20:00 on, the next
        // day's yyyyMMdd is used before "20" is appended.
        String currentPeriod = currentDate + "20";
        if (!isExpiredHour(currentPeriod) && NumberUtils.isDigits(currentDate)) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            currentPeriod = format.format(calendar.getTime()) + "20";
        }
        return currentPeriod;
    }

    private String currentHour() {
        // This hour stamp is what putEntry stores as current_time.
        DateFormat format = new SimpleDateFormat("yyyyMMddHH");
        String currentPeriod = format.format(new Date(System.currentTimeMillis()));

        return currentPeriod;
    }

}

/*
 * Collects and caches a client system info string of the form ClientSysInfo=... for each trading
 * type, with a different collector for each of CTP, JSD, UFX and DINGDIAN. infoMap holds one
 * CollectInfoEntry per type, and an entry counts only while it has info and that info is still
 * fresh. getCollectInfo and buildDebugInfo read entries on the caller's thread and load on demand.
 * Refresh and clear requests are posted to a background HandlerThread, which loads or removes
 * entries. Loads for one type are serialized by locking on that type's enum constant. Each loader
 * records success with putInfo and failure with setErrorInfo.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.apexsoft.deviceinfo.library.DeviceInfo;
import com.apexsoft.deviceinfo.library.DeviceResult;
import com.evtanix.android.futures.R;
import com.evtanix.android.weituo.account.WeituoYYBInfo;
import com.evtanix.plat.android.HexinApplication;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 *  Description: 采集信息的管理类
 */
public class TradeCollectInfoManager {
    /**
     * volatile so that the double-checked creation in getInstance publishes a fully built
     * instance.
     */
    private static volatile TradeCollectInfoManager instance;
    /**
     * Static, so UFX SDK init is attempted at most once per process, whatever init does.
     */
    private static boolean initialized = false;
    /**
     * A concurrent map, because the handler thread and caller threads read and change it at the
     * same time.
     */
    private final Map<WeituoYYBInfo.WtType, CollectInfoEntry> infoMap = new ConcurrentHashMap<WeituoYYBInfo.WtType, CollectInfoEntry>();
    /**
     * Bound to the looper of the "Trade" thread, so every posted message is handled there one at a
     * time.
     */
    private Handler handler;

    private TradeCollectInfoManager() {
        HandlerThread handlerThread = new HandlerThread("Trade");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // what 2 loads the type given in obj. For DINGDIAN it first checks permissions and
                // shows a toast when they are missing, then loads anyway.
                if (msg.what == 2) {
                    WeituoYYBInfo.WtType type = (WeituoYYBInfo.WtType)msg.obj;
                    if (type == WeituoYYBInfo.WtType.DINGDIAN) {
                        // 判断权限是否好了
                        boolean result = DeviceInfo.getInstance(HexinApplication.getHxApplication()).checkPermissions();
                        if (!result) {
                            ToastUtils.show(HexinApplication.getHxApplication().getResources().
                                    getString(R.string.request_infoclloect_tip));
                        }
                    }
                    loadInfo(type);
                } else if (msg.what == 1) {
                    // Refresh reloads only types that already have an entry, and loadInfo returns
                    // early for those still valid, so fresh entries are not reloaded.
                    for (WeituoYYBInfo.WtType type : infoMap.keySet()) {
                        loadInfo(type);
                    }
                } else if (msg.what == 3) {
                    // A WtType in obj clears that type; any other obj, including the null sent by
                    // clearAll, clears every type.
                    Object data = msg.obj;
                    if (data instanceof WeituoYYBInfo.WtType) {
                        infoMap.remove(data);
                    } else {
                        infoMap.clear();
                    }
                }
            }
        };

    }

    public static TradeCollectInfoManager getInstance() {
        if (instance == null) {
            synchronized(TradeCollectInfoManager.class) {
                if (instance == null) {
                    instance = new TradeCollectInfoManager();
                }
            }
        }
        return instance;
    }

    /**
     * 返回采集信息,格式为 ClientSysInfo=...
     * @param account
     * @return
     */
    public String getCollectInfo(WeituoYYBInfo account) {
        if (account == null) {
            return null;
        }
        if (account.isMoniYyb()) {
            return null;
        }
        final WeituoYYBInfo.WtType type = account.getWtType();
        String returnInfo;
        // This is the same lock loadInfo holds, so a read waits for any load of the same type in
        // progress and then sees its result.
        synchronized(type) {
            CollectInfoEntry entry = infoMap.get(type);
            if (entry != null && entry.isValid()) {
                returnInfo = entry.info;
            } else {
                returnInfo = "";
            }
        }
        // Loading then happens on the caller's thread and may return null when the collector
        // produced nothing.
        if (TextUtils.isEmpty(returnInfo)) {
            returnInfo = loadInfo(type);
        }
        return returnInfo;
    }

    /**
     * 请求刷新
     */
    public void requestRefresh() {
        // Dropping a pending refresh first merges rapid requests into one.
        handler.removeMessages(1);
        Message msg = Message.obtain();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    /**
     * 构造出debug信息
     * @param weituoYYBInfo
     * @param account
     * @return
     */
    public String buildDebugInfo(WeituoYYBInfo weituoYYBInfo, String account) {
        if (weituoYYBInfo == null) {
            return null;
        }
        if (weituoYYBInfo.isMoniYyb()) {
            return null;
        }
        final WeituoYYBInfo.WtType type = weituoYYBInfo.getWtType();
        CollectInfoEntry entry = infoMap.get(type);
        String errorInfo = "";
        if (entry != null) {
            errorInfo = entry.errorInfo;
        }
        // An empty result means no error was recorded; otherwise the message is prefixed with the
        // account and broker identifiers.
        if (!TextUtils.isEmpty(errorInfo)) {
            errorInfo = "account: " + account + " qsid: " + weituoYYBInfo.getCompanyId() + " wtid: " + weituoYYBInfo.getBrokerId() +
                    " name: " + weituoYYBInfo.getDisplayName() + " " + errorInfo;
        }
        return errorInfo;
    }

    public void clearAll() {
        // Removes every pending what-3 message, including per-type clears, because the full clear
        // covers them.
        handler.removeMessages(3);
        Message msg = Message.obtain();
        msg.what = 3;
        handler.sendMessage(msg);
    }

    /**
     * 释放掉信息
     * @param account
     */
    public void clearInfo(WeituoYYBInfo account) {
        if (account == null) {
            return;
        }
        if (account.isMoniYyb()) {
            return;
        }
        // Only a pending clear for this same type is dropped, so clears for other types and a full
        // clear still run.
        handler.removeMessages(3, account.getWtType());
        Message msg = Message.obtain();
        msg.what = 3;
        msg.obj = account.getWtType();
        handler.sendMessage(msg);
    }

    /**
     * 采集信息
     * @param accountType
     */
    private String loadInfo(final WeituoYYBInfo.WtType accountType) {
        CollectInfoEntry entry = infoMap.get(accountType);
        // Checked once without the lock, then again inside it, because another thread may have
        // finished the same load while this one waited.
        if (entry != null && entry.isValid()) {
            return entry.info;
        }
        synchronized(accountType) {
            entry = infoMap.get(accountType);
            if (entry != null && entry.isValid()) {
                return entry.info;
            }
            AppLog.logVerbose("TradeCollectInfo", " reload info " + accountType);
            String info;

            switch (accountType) {
                case CTP:
                    info = loadCtpInfo();
                    break;
                case JSD:
                    info = loadJsdInfo();
                    break;
                case UFX:
                    info = loadUfxInfo();
                    break;
                case DINGDIAN:
                    info = loadDingdianInfo();
                    break;
                default:
                    // Any other type yields an empty string and stores nothing.
                    info = "";
            }
            AppLog.logVerbose("TradeCollectInfo", " reload end " + accountType + " result = " + info);
            return info;
        }
    }

    /**
     * 加载CTP采集信息
     */
    private String loadCtpInfo() {
        byte[] collectInfo = new byte[0];
        String errorInfo = null;
        try {
            // If the collector throws, the preset asset info/ctp_default_info is used instead,
            // read in one call into an array sized by available().
            collectInfo = CtpInfoCollector.collectInfo(HexinApplication.getHxApplication());
        } catch (Throwable tthrow) {
            errorInfo = "ctp info getCollectInfo Exception:" + tthrow.toString();
            CommonKt.logException(tthrow);
            try {
                InputStream inputStream = HexinApplication.getHxApplication().getAssets().open("info/ctp_default_info");
                collectInfo = new byte[inputStream.available()];
                inputStream.read(collectInfo);
                inputStream.close();
            } catch (Exception exception) {
                CommonKt.logException(exception);
            }
        }
        String info;
        if (collectInfo != null && collectInfo.length > 0) {
            info =  "ClientSysInfo=" + Base643.encodeBytes(collectInfo, 2);
            putInfo(WeituoYYBInfo.WtType.CTP, info);
            // putInfo clears errorInfo, so the exception message is set after it; the entry then
            // holds the fallback data together with the reason it was used.
            if (!TextUtils.isEmpty(errorInfo)) {
                setErrorInfo(WeituoYYBInfo.WtType.CTP, errorInfo);
            }
            return info;
        }
        // Reached when neither the collector nor the asset gave bytes; this message replaces any
        // exception message.
        setErrorInfo(WeituoYYBInfo.WtType.CTP, "ctp info is empty");
        return null;
    }

    private String loadJsdInfo() {
        String collectInfo = null;
        try {
            // Only Exception is caught here, while CTP and UFX catch Throwable.
            collectInfo = JsdInfoCollector.collectInfo(HexinApplication.getHxApplication());
        } catch (Exception ex) {
            CommonKt.logException(ex);
        }
        String info;
        if (!TextUtils.isEmpty(collectInfo)) {
            info = "ClientSysInfo=" + collectInfo;
            putInfo(WeituoYYBInfo.WtType.JSD, info);
            return info;
        }
        setErrorInfo(WeituoYYBInfo.WtType.JSD, "jsd info is empty");
        return null;
    }

    private String loadUfxInfo() {
        // Runs inside loadInfo's lock for UFX, so two threads never attempt init at once.
        initUfxSdk();
        String firstInfo = null;
        String secondInfo = null;
        String type = null;
        String errorInfo = "";
        try {
            firstInfo = UfxSdkManager.getInstance().getFirstPart();
            secondInfo = UfxSdkManager.getInstance().getSecondPart();
            type = UfxSdkManager.getInstance().getType();
        } catch (Throwable e) {
            CommonKt.logException(e);
        }
        // An empty part, or a type of "1", switches to the fixed values below with type "3" and
        // records the SDK's error text.
        if (TextUtils.isEmpty(firstInfo) || TextUtils.isEmpty(secondInfo) || TextUtils.isEmpty(type) || TextUtils.equals(type, "1")) {
            errorInfo = "ufx info type: " + type + " errorinfo: " + UfxSdkManager.getInstance().getErrorInfo();
            final String firstInfo1 = "DR0/UlTf+3ePOpLHdood/J1J0uJBZce9ZiqOHv+dxQMWffZ+lmpveG0xFdc+95z+xafj1YrkWVEDyOeDbaEUpYprY46L/emV85hbC3GakKhp5zd25bP7iV/N4kPt6dWiDyrtiHaXcM1y4wBo+JR7iF+NuZHH1xrGPi8FVANlaEie4++GdlsZEmtxX5MesIZt0HnFYxsMN+0h3jE0uF/JyfI12Wk8fHx7hJym7HCtvDI3A86HJXGci+6UYJgGS1qxsItyKj/NVZmDPIeNfV+GukYGMP5lWWdZTM3fkvFRRsCkV/K59r487Cr8QV6iLMzOVYppQiRmIOu+HnK85lp+vM1q8JUDny8E7Gef35MOD3P0/vLCsIhMdW6QSfsKRQI33HnrvZZS2Zt/uZkmockLGLPx4Wl33Tl+6t1T4+Ltv546zVyPtS7qfTPvlYixhDE6bhWB0ax4egZzWxvUyubiWjZ+602kW85v/+q2mHDMV1c=";
            final String secondinfo1 = "+QGDdMdrcy599F+rF8DXsExI/heSQbmopkg31oFtFQvlrS/ccKbEt9iSqVPvf13S2Z9FPemiDxGnva9qQIn0AozgRMTTiWns2I3ch5yFszdK8BYH/vst6AwGxOFfAjV/o+Aew+ndBeKwtoLWqoAIPKyZoCrsG749RtFogMJttlo=";
            type = "3";
            firstInfo = firstInfo1;
            secondInfo = secondinfo1;
        }
        // Parts are joined as first^second^type, so this path always returns non-null info.
        final String info =  "ClientSysInfo=" + firstInfo + "^" + secondInfo + "^" + type;
        putInfo(WeituoYYBInfo.WtType.UFX, info);
        // Set after putInfo, so it ends as the empty string on success and as the message
        // otherwise.
        setErrorInfo(WeituoYYBInfo.WtType.UFX, errorInfo);
        return info;
    }

    /**
     * 顶点的加载
     */
    private String loadDingdianInfo() {
        final DeviceResult init = DeviceInfo.getInstance(HexinApplication.getHxApplication()).getInfo(0, 0);
        final String firstInfo = init.getResult();
        String info;
        // The result text must be non-empty; the RSA version and code returned with it are
        // appended after ^ separators.
        if (!TextUtils.isEmpty(firstInfo)) {
            info = "ClientSysInfo=" + firstInfo + "^" + init.getRsaVersion() + "^" + init.getCode();
            putInfo(WeituoYYBInfo.WtType.DINGDIAN, info);
            return info;
        }
        setErrorInfo(WeituoYYBInfo.WtType.DINGDIAN, "dingdian info is empty");
        return null;
    }

    /**
     * 初始化
     */
    private void initUfxSdk() {
        if (!initialized) {
            try {
                UfxSdkManager.getInstance().init(HexinApplication.getHxApplication());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set even when init threw, so a failed init is not retried.
            initialized = true;
        }
    }

    /**
     * put info
     * @param type
     * @param info
     */
    private void putInfo(WeituoYYBInfo.WtType type, String info) {
        // Creates the entry on first use; each success resets the timestamp and clears any earlier
        // error text.
        CollectInfoEntry entry = infoMap.get(type);
        if (entry == null) {
            entry = new CollectInfoEntry();
            infoMap.put(type, entry);
        }
        entry.type = type;
        entry.info = info;
        entry.timestamp = System.currentTimeMillis();
        entry.errorInfo = "";
    }

    private void setErrorInfo(WeituoYYBInfo.WtType type, String errorInfo) {
        // Leaves info and timestamp as they were, so an entry first created here has empty info
        // and counts as invalid.
        CollectInfoEntry entry = infoMap.get(type);
        if (entry == null) {
            entry = new CollectInfoEntry();
            infoMap.put(type, entry);
        }
        entry.errorInfo = errorInfo;
    }

    /**
     * A mutable record for one type: putInfo and setErrorInfo write its fields, and the manager
     * reads them directly.
     */
    class CollectInfoEntry {
        private WeituoYYBInfo.WtType type;
        private String info;
        private long timestamp;
        private String errorInfo;

        private CollectInfoEntry() {
        }

        /**
         * 是否有效,3分钟更新一次
         * @return
         */
        public boolean isValid() {
            // 3 * 60 * 1000 = 180000 ms since the last putInfo. An entry with empty info does not
            // count as valid.
            return !TextUtils.isEmpty(info) && (System.currentTimeMillis() - timestamp) <= 3 * 60 * 1000;
        }
    }

}

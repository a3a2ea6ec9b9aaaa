/*
 * Keeps the self-stock list in step between local storage and the cloud store, acting as the
 * ResponseListener of both an uploader and a downloader. uploadStockCodes encodes the '|'-joined
 * code string and skips a repeat of the last successful upload. It queues one pending request
 * while another is in flight, and onDataReceived and onFailed later finish, retry or send that
 * request. requestDownload replies arrive in onResult, which decodes the list and applies it on
 * the thread pool. The fields codes, currentVersion and preUploadContent link these paths, and
 * onUserChanged resets the version.
 */
package unnamed;

import android.text.TextUtils;

import com.google.protobuf.ByteString;
import com.evtanix.android.weituo.account.HXEntityFileFactory;
import com.evtanix.android.weituo.account.HXUploadResponse;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 自选股列表同步管理
 * 将自选股名称数据同步到股list（更新最新到对应数据到缓存中）
 * 将收藏数据整理成string，上传到云端
 * 将云端收藏到数据同步到本地
 *
 */

public class SelfStockSyncManager implements ResponseListener {

    private static SelfStockSyncManager instance;

    /**
     * 上传逻辑
     */
    private final SelfStockUploader2 uploader = new SelfStockUploader2(SELFSTOCK_STORENAME, this);

    /**
     * 下载逻辑
     */
    private final SelfStockDownloader downloader = new SelfStockDownloader(SELFSTOCK_STORENAME, this) {
        // Runs after the base receive even when that discarded the reply, so the middleware
        // running flag is cleared once any download reply arrives.
        @Override
        public void receive(ResponseData data) {
            super.receive(data);
            //下载控制进中间件，将交互的进度状态改变
            RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
            if (runtimeDataManager != null) {
                runtimeDataManager.setRunning(false);
            }
        }
    };


    /**
     * 标识是否有未完成的上传请求
     */
    private boolean isPendingRequest = false;

    /**
     * 当前数据版本
     */
    private long currentVersion = 0L;

    //store名称
    public static final String SELFSTOCK_STORENAME = "futuresselfcode";

    /**
     * 上一次上传字符，用于本地去重
     */
    private String preUploadContent = null;

    /**
     * Latest local code string, codes joined by '|'. Retries and pending uploads re-encode it, and
     * applyServerStocks rebuilds it from server data.
     */
    private String codes = "";

    /**
     * Creates the single instance lazily on the first call.
     */
    public static SelfStockSyncManager getInstance() {
        if (instance == null) {
            instance = new SelfStockSyncManager();
        }
        return instance;
    }


    /**
     * 调用中间件方法，同步选股列表
     * @param saveLists 更新后的selfstock 列表
     */
    private void syncSelfStocks(final List<EQBasicStockInfo> saveLists) {
        // Skipped while the app is exiting or when the list is null; otherwise the middleware sync
        // runs on the thread pool.
        if (!MiddlewareProxy.isAppExiting()) {
            if (saveLists != null) {
                Runnable syncWorker = new Runnable() {
                    @Override
                    public void run() {
                        MiddlewareProxy.syncSelfstock(saveLists);
                    }
                };
                ThreadPool.getInstance().execute(syncWorker);
            }
        }
    }

    /**
     * 将自选股数据转化（更新后的stockInfo）成protobuffer格式到string，用于云端存储上传
     * @param selfCodes 本地存储的用原始code码
     * @return
     */
    private String encodeStockCodes(String selfCodes) {
        try {
            // For each code, the first valid stock info with that code decides: an expired one is
            // dropped, and codes with no match are left out. Example: "A|B|C" with B expired and C
            // unknown gives an array holding only A.
            String[] codeArray = selfCodes.split("\\|");
            JSONArray array = new JSONArray();
            Vector<EQBasicStockInfo> infos = MiddlewareProxy.getSelfStockInfoList();
            for (String code : codeArray) {
                for (EQBasicStockInfo info : infos) {
                    if (info != null && info.isValid() && info.getCode().equals(code)) {
                        if (!info.isExpired()) {
                            JSONObject json = info.toJson();
                            array.put(json);
                        }
                        break;
                    }
                }
            }
            // The JSON is encoded with Base643 using flag -1 and wrapped as the value of an
            // EntityFile whose id is the store name. The serialized UploadRequest is encoded again
            // with flag 0 and stripped of CR and LF so it fits on one request line.
            String base64 = Base643.encode(array.toString().getBytes(), -1);
            HXEntityFileFactory.EntityFile file = HXEntityFileFactory.EntityFile.newBuilder()
                    .setId(ByteString.copyFrom(new String(SELFSTOCK_STORENAME.getBytes(), "utf-8").getBytes()))
                    .setValue(ByteString.copyFrom(base64.getBytes())).build();
            HXEntityFileFactory.UploadRequest uploadRequest = HXEntityFileFactory.UploadRequest.newBuilder().addFile(file).build();
            byte[] byteArray = uploadRequest.toByteArray();
            return Base643.encode(byteArray, 0).replace("\r", "").replace("\n", "");
        } catch (Exception e) {
            AppLog.logThrowable(e);
        }
        // Any failure yields "", which the uploader refuses to send.
        return "";
    }



    public void uploadStockCodes(String codes) {
        //保存当前到可selfCode数据（原始字符串，本地格式）
        if (codes == null) {
            codes = "";
        }
        // The duplicate check below applies only when no upload is running and an earlier success
        // was recorded. applyServerStocks clears preUploadContent, so the first upload after a
        // download is always sent.
        String encodeStockCodes = encodeStockCodes(codes);
        //与上次上传的内容相同则不再上传
        if (!uploader.isUploading() && !TextUtils.isEmpty(preUploadContent) && TextUtils.equals(preUploadContent, encodeStockCodes)) {
            return;
        }
        // Stored before uploading so retries and a queued request re-encode the newest list.
        this.codes = codes;

        if (!uploader.isUploading()) {
            uploader.upload(encodeStockCodes, currentVersion);
        } else {
            // Only a flag is kept, so several calls during one upload collapse into a single
            // follow-up that sends the latest codes.
            isPendingRequest = true;
        }
        //更新到stockInfo
        List<EQBasicStockInfo> saveLists = findStockInfos(codes);
        syncSelfStocks(saveLists);
    }

    /**
     * Uses the same matching rule as encodeStockCodes but returns the info objects in code order.
     */
    private List<EQBasicStockInfo> findStockInfos(String codes) {
        String[] codeArray = codes.split("\\|");
        Vector<EQBasicStockInfo> infos = MiddlewareProxy.getSelfStockInfoList();
        List<EQBasicStockInfo> saveLists = new ArrayList<>();
        for (String code : codeArray) {
            for (EQBasicStockInfo info : infos) {
                if (info != null && info.isValid() && info.getCode().equals(code)) {
                    if (!info.isExpired()) {
                        saveLists.add(info);
                    }
                    break;
                }
            }
        }
        return saveLists;
    }


    @Override
    public void onFailed(int retryCount) {
        // The uploader has already counted the attempt, so the first failure (count 1) retries
        // once. The second (count 2) gives up and moves on to any pending upload.
        if (retryCount < 2) {
            uploader.upload(encodeStockCodes(codes), currentVersion);
        } else {
            onUploadFinished();
        }
    }

    public long getVersion() {
        return currentVersion;
    }

    public void setVersion(long version) {
        this.currentVersion = version;
    }

    /**
     * 请求下载数据
     */
    public void    requestDownload() {
        downloader.requestDownload(currentVersion);
    }

    /**
     * The version is adopted before the code is checked, so a failed or empty reply also updates
     * it.
     */
    @Override
    public void onResult(int code, String data, long version) {
        try {
            setVersion(version);
            if (code == 200) {
                // 200表示有数据返回，为文件远程存在并下载到数据
                if (data != null) {
                    byte[] buffer = Base643.decode(data, -1);
                    data = new String(buffer);
                    JSONArray array = new JSONArray(data);
                    applyServerStocks(array);
                }
            } else if (code == 404) {
                // 404表示根据url访问，服务端没有找到文件，这样就将默认数据初始化
                JSONArray array = new JSONArray();
                // A 404 means no stored file exists yet, so these five default entries are applied
                // locally as if the server had sent them.
                JSONObject usdCIgnd = new JSONObject();
                usdCIgnd.put("stockCode", "850001");
                usdCIgnd.put("stockName", "示例商品指数");
                usdCIgnd.put("stockMarket", "64");
                array.put(usdCIgnd);

                JSONObject usdIgnd = new JSONObject();
                usdIgnd.put("stockCode", "USDIND");
                usdIgnd.put("stockName", "美元指数");
                usdIgnd.put("stockMarket", "97");
                array.put(usdIgnd);

                JSONObject usdCnh = new JSONObject();
                usdCnh.put("stockCode", "USDCNH");
                usdCnh.put("stockName", "美元/人民币(离)");
                usdCnh.put("stockMarket", "97");
                array.put(usdCnh);

                JSONObject crudeO = new JSONObject();
                crudeO.put("stockCode", "@CL0Y");
                crudeO.put("stockName", "轻质原油连续");
                crudeO.put("stockMarket", "217");
                array.put(crudeO);

                JSONObject BrentO = new JSONObject();
                BrentO.put("stockCode", "BRN0Y");
                BrentO.put("stockName", "布伦特原油连续");
                BrentO.put("stockMarket", "219");
                array.put(BrentO);

                applyServerStocks(array);
            }
        } catch (Exception e) {
            CommonKt.logException(e);
        }
    }

    /**
     * Runs on the thread pool. Each non-expired entry is merged into the stock database only when
     * the local record lacks a market, code or name. Its code is appended to the new codes string
     * and its info to the sync list.
     */
    private void applyServerStocks(final JSONArray serverStocks) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    int len = serverStocks.length();
                    StringBuilder codes = new StringBuilder();
                    List<EQBasicStockInfo> stockInfos = new ArrayList<>();
                    for (int i = 0; i < len; i++) {
                        JSONObject json = serverStocks.optJSONObject(i);
                        EQBasicStockInfo info = new EQBasicStockInfo();
                        info.fromJson(json);
                        if (!info.isExpired()) {
                            EQBasicStockInfo stockInfo = MiddlewareProxy.getStockInfo(info.getCode());
                            if (stockInfo == null) {
                                stockInfo = new EQBasicStockInfo();
                            }
                            if (!stockInfo.hasMarket() || !stockInfo.hasCode() ||
                                    !stockInfo.hasName()) {
                                stockInfo.setMarket(info.getMarket());
                                stockInfo.setCode(info.getCode());
                                stockInfo.setName(info.getName());
                                MiddlewareProxy.mergeStockInfoToDB(stockInfo);
                            }
                            codes.append(info.getCode());
                            if (i != len - 1) {
                                codes.append("|");
                            }
                            stockInfos.add(stockInfo);
                        }
                    }
                    SelfStockSyncManager.this.codes = codes.toString();
                    // Cleared so the next uploadStockCodes is not skipped as a duplicate.
                    preUploadContent = "";
                    syncSelfStocks(stockInfos);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * 上传响应
     */
    @Override
    public void onDataReceived(byte[] buffer, int retryCount) {
        boolean success = false;
        try {
            HXUploadResponse.UploadResponse uploadResponse = HXUploadResponse.UploadResponse.parseFrom(buffer);
            if (uploadResponse != null) {
                //服务端版本与当前版本不一致，更新版本并同步本地自选股
                if (uploadResponse.getVersion() != currentVersion) {
                    // A different server version is adopted and the local list re-synced even if
                    // the upload itself then fails.
                    setVersion(uploadResponse.getVersion());
                    syncSelfStocks(findStockInfos(codes));
                }
                // Only code 200 records the encoded content that uploadStockCodes compares against
                // next time, and only code 200 ends the upload as a success.
                if (uploadResponse.getCode() == 200) {
                    //上传成功，记录本次上传内容用于去重
                    preUploadContent = encodeStockCodes(codes);
                    onUploadFinished();
                    success = true;
                }
            }
        } catch (Exception e) {
            CommonKt.logException(e);
        }

        // Parse errors, null responses and non-200 codes all go through onFailed with the
        // uploader's count.
        if (!success) {
            onFailed(retryCount); // 尝试一次
        }
    }

    private void onUploadFinished() {
        // Clears the uploading flag and the retry count before sending a pending request, so that
        // request counts from one again.
        uploader.reset();
        retryPendingUpload();
    }


    private void retryPendingUpload() {
        // 只重试一次
        if (isPendingRequest) {
            uploader.upload(encodeStockCodes(codes), currentVersion);
            isPendingRequest = false;
        }
    }

    /**
     * 用户发生切换触发
     *
     * @param oldUid 老uid
     * @param newUid 新uid
     */
    public void onUserChanged(String oldUid, String newUid) {
        // Equal non-null ids are ignored. Any other pair, including two nulls, clears the local
        // list, resets the version to 0 and reloads the list.
        if (oldUid != null && oldUid.equals(newUid)) {
            // 非用户切换，无需处理
        } else {
            // 用户切换，数据重置,删除本地数据库等本地自选股数据
            MiddlewareProxy.clearSelfCodeList();
            currentVersion = 0L;
            MiddlewareProxy.initLocalSelfStockList();
        }
    }
}

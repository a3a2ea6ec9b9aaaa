/*
 * Fetches the stored self-stock file from the cloud store and passes its code, content and version
 * to a ResponseListener. requestDownload records the current trade account, caps retries and sends
 * the request. receive discards replies once the current user no longer matches, picks the file
 * whose id equals storeName and reports it. Both methods share the retry counter.
 */
package unnamed;

import android.text.TextUtils;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.evtanix.android.weituo.account.HXEntityFileFactory;
import com.evtanix.middleware.MiddlewareProxy;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

/**
 * 云端自选股列表获取类
 */

public class SelfStockDownloader implements DataReceiver {


    /**
     * 获取到云端数据后的回调
     */
    private ResponseListener listener;

    /**
     * 当前登录用户的uid
     */
    private String userId = "";

    /**
     * 持久化的配置名字
     */
    private String storeName = "";

    /**
     * 重试次数
     */
    private int retryCount = 0;


    public SelfStockDownloader(String storeName, ResponseListener listener) {
        this.listener = listener;
        this.storeName = storeName;
    }

    @Override
    public void receive(ResponseData data) {
        // The instance id is released before filtering, so a discarded reply still frees it.
        ClientInstanceRegistry.releaseInstanceId(this);
        //过滤帐号
        String currentUid = MiddlewareProxy.getUserId();
        // userId is the trade account stored by requestDownload, compared here against
        // MiddlewareProxy.getUserId().
        if (!TextUtils.equals(currentUid, userId)) {
            return;
        }
        if (data instanceof BinaryMessage) {
            BinaryMessage binaryMessage = (BinaryMessage) data;
            byte[] dataBytes = binaryMessage.getData();
            if (dataBytes != null) {
                try {
                    HXEntityFileFactory.DownloadResponse downloadResponse = HXEntityFileFactory.DownloadResponse.parseFrom(dataBytes);
                    if (downloadResponse != null) {
                        int code = downloadResponse.getCode();
                        long version = downloadResponse.getVersion();
                        String content = null;
                        // content stays null unless the code is 200 and a matching file is found;
                        // the listener is called with the code and version either way.
                        if (code == 200) {
                            List<HXEntityFileFactory.EntityFile> files = downloadResponse.getFileList();
                            if (files != null) {
                                ByteString value = findFileValue(files);
                                if (value != null) {
                                    // The bytes become a String using the platform default
                                    // charset.
                                    content = new String(value.toByteArray());
                                }
                            }
                        }
                        listener.onResult(code, content, version);
                    }
                } catch (InvalidProtocolBufferException e) {
                    CommonKt.logException(e);
                }
            }
        }
        // Reset after any reply for this user, even when parsing failed, so the next request
        // starts a fresh count.
        retryCount = 0;
    }

    private ByteString findFileValue(List<HXEntityFileFactory.EntityFile> files) {
        for (HXEntityFileFactory.EntityFile file : files) {
            ByteString id = file.getId();
            try {
                // File ids are URL-decoded as GBK before comparing with storeName; a decoding
                // error only skips that file.
                String s = URLDecoder.decode(new String(id.toByteArray()), "gbk");
                if (TextUtils.equals(s, storeName)) {
                    return file.getValue();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void request() {

    }

    /**
     * 获取自选股，请求云端存储
     */
    public void requestDownload(long version) {
        // The counter starts at 0 and rises by one per request, so one account gets 11 requests
        // before they stop. A changed trade account resets the counter.
        if (retryCount > 10) {
            return;
        }
        if(MiddlewareProxy.isUserInfoTemp()) return ;
        UserInfoManager2 mUserInfo = MiddlewareProxy.getUserInfo();
        if (mUserInfo == null) {
            return;
        }
        String accountCode = mUserInfo.getTradeAccount();
        if (!TextUtils.equals(accountCode, userId)) {
            retryCount = 0;
        }
        retryCount++;
        userId = accountCode;
        int xtype = ClientInstanceRegistry.tryAllocateInstanceId(this);
        int frameId = 1101;
        int functionId = 4215;
        String requestUrl = buildDownloadUrl(version);
        MiddlewareProxy.request(functionId, frameId, xtype, requestUrl, true, true);
    }

    /**
     * With store "futuresselfcode" and version 5 the text starts
     * "Url=reqtype=download&clienttype=mobileAndroid&storepath=/futuresselfcode&version=5&token=".
     * The user id, "&appname=futures" and the flag and Host header lines follow.
     */
    private String buildDownloadUrl(long version) {
        String storeName = "/" + this.storeName;
        String urlString = "Url=";
        String stackString = urlString + "reqtype=download" + "&clienttype=mobileAndroid" + "&storepath=" +
                storeName + "&version=" + version + "&token=" + MiddlewareProxy.getUserId() + "&appname=futures" + "\r\nflag=post\r\nHost=cloud_store\r\n";
        return stackString;
    }

}

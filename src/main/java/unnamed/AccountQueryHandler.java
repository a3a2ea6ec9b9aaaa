/*
 * Requests account details for the current trade account and applies the reply to the shared user
 * info. requestAccountInfo registers this handler for an instance id and sends the two-line query
 * text. The reply arrives in receive, which frees that id and caches the raw bytes under the trade
 * account. It then parses the bytes into a string-array table and copies the table's first values
 * into UserInfoManager2 before signalling load finish. clearCachedAccount drops the cached reply
 * for the same account.
 */
package unnamed;

import com.evtanix.exception.QueueFullException;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;

import java.io.ByteArrayInputStream;

public class AccountQueryHandler implements DataReceiver {
    public void requestAccountInfo(UserInfoManager2 userInfoManager, boolean flag) {
        try {
            // The id ties the reply back to this handler; receive releases it when a response
            // comes back.
            int instanceId = ClientInstanceRegistry.allocateInstanceId(this);
            // 4210 and 1101 are passed through unchanged with the id and the request text, and
            // flag is forwarded as given. A full queue is only printed and nothing else is done
            // here.
            MiddlewareProxy.request(4210, 1101, instanceId, buildQueryRequest(userInfoManager.getTradeAccount()), flag, true);
        } catch (QueueFullException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds two lines joined by CRLF. For account abc: host=auth, then
     * url=verify?reqtype=query_account&fieldid=109&notcheck=1&userid=abc&mode=2. A null account
     * gives userid=null.
     */
    private String buildQueryRequest(String s) {
        return (new StringBuilder())
                .append("host=").append("auth")
                .append("\r\n")
                .append("url=")
                .append("verify?reqtype=query_account&fieldid=109&notcheck=1&userid=" + s + "&mode=2")
                .toString();
    }

    @Override
    public void receive(ResponseData responseData) {
        // The id is released before any checks, so even a reply that is dropped below frees it.
        ClientInstanceRegistry.releaseInstanceId(this);
        if (!(responseData instanceof BinaryMessage))
            return;
        BinaryMessage binaryMessage = (BinaryMessage) responseData;
        if(binaryMessage.getData()==null)
            return;
        MobileDataCache m2 = MiddlewareProxy.getMobileDataCache();
        UserInfoManager2 userInfoManager = MiddlewareProxy.getUserInfo();
        // The raw bytes are cached only when the cache, the user info and the trade account are
        // all present; parsing goes on either way.
        if(m2!=null&&userInfoManager!=null&&userInfoManager.getTradeAccount()!=null){
            MiddlewareProxy.getMobileDataCache().saveUserInfoCache(binaryMessage.getData(), userInfoManager.getTradeAccount());
        }
        ByteArrayInputStream byteArrayInputStream = null;
        ExtDataTable extDataTable = null;
        byteArrayInputStream = new ByteArrayInputStream(binaryMessage.getData());
        extDataTable = ProtocolParser.parse(null, byteArrayInputStream);
        if(!(extDataTable instanceof StringArrayDataTable))
            return;
        StringArrayDataTable stringArrayDataTable = (StringArrayDataTable) extDataTable;
        // Both ckemail and ckmobile must exist with at least one element. Otherwise the reply is
        // ignored and the user info is left untouched.
        if(stringArrayDataTable.getArray("ckemail")==null||stringArrayDataTable.getArray("ckmobile")==null)
            return;
        if(stringArrayDataTable.getArray("ckemail").length<=0||stringArrayDataTable.getArray("ckmobile").length<=0)
            return;
        // Each optional field takes its first element, or stays null when its array is missing or
        // empty.
        String ckemail=null,ckmobile=null,ckmobile_sp=null,ckmobile_area=null,online=null;
        ckmobile = stringArrayDataTable.getArray("ckmobile")[0];
        ckemail = stringArrayDataTable.getArray("ckemail")[0];
        if (stringArrayDataTable.getArray("ckmobile_sp")!=null
                &&stringArrayDataTable.getArray("ckmobile_sp").length>=1)
            ckmobile_sp = stringArrayDataTable.getArray("ckmobile_sp")[0];
        if (stringArrayDataTable.getArray("ckmobile_area")!=null
                &&stringArrayDataTable.getArray("ckmobile_area").length>=1)
            ckmobile_area = stringArrayDataTable.getArray("ckmobile_area")[0];
        if (stringArrayDataTable.getArray("online")!=null
                &&stringArrayDataTable.getArray("online").length>=1)
            online = stringArrayDataTable.getArray("online")[0];
        UserInfoManager2 userinfo  =MiddlewareProxy.getUserInfo();
        if (userinfo == null)
            return;
        String userId = "";
        if(stringArrayDataTable.getArray("userid")!=null&&stringArrayDataTable.getArray("userid").length>0){
            userId = stringArrayDataTable.getArray("userid")[0];
        }
        // With no userid value the mobile record is skipped. A null mobile is stored as empty
        // text, and the value is trimmed and kept under the userid key.
        if(!"".equals(userId)){
            if (ckmobile == null)
                ckmobile = "";
            SharedPrefs.putString(HexinApplication.getHxApplication(), "sp_userinfo_mobile_record", userId, ckmobile.trim());
        }
        userinfo.setMobileOverride(ckmobile);
        userinfo.setUserLevel(ckemail);
        userinfo.setOnlineTime(online);
        userinfo.setToken(ckmobile_sp);
        userinfo.setDeviceId(ckmobile_area);
        // When flag_gcx is present and non-empty, its first value sets the server version. If that
        // first value is null or empty, the version is left as it was. A missing or empty array
        // sets the version to "0".
        if (stringArrayDataTable.getArray("flag_gcx")!=null
                &&stringArrayDataTable.getArray("flag_gcx").length>0){
            String flag = stringArrayDataTable.getArray("flag_gcx")[0];
            if(flag!=null&&!"".equals(flag)){
                userinfo.setServerVersion(flag);
            }
        }else{
            userinfo.setServerVersion("0");
        }
        userinfo.notifyLoadFinish(false);
        // Stamps the time of this successful apply, reached only after all the checks above pass.
        SharedPrefs.putLong(HexinApplication.getHxApplication(), "_sp_request_time", "sp_key_request_queryaccount", System.currentTimeMillis());
    }

    public static void clearCachedAccount() {
        MobileDataCache mobileDataCache = MiddlewareProxy.getMobileDataCache();
        UserInfoManager2 userInfoManager = MiddlewareProxy.getUserInfo();
        if(mobileDataCache!=null&&userInfoManager!=null&&userInfoManager.getTradeAccount()!=null)
            MiddlewareProxy.getMobileDataCache().deleteUserInfoCache(userInfoManager.getTradeAccount());
    }

    @Override
    public void request() {
    }
}

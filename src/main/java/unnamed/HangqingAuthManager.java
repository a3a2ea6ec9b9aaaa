/*
 * Runs the quote-server authentication handshake and keeps the cached credential blob that it
 * depends on. The attached connection manager reports each connect state to onConnectState, which
 * sends an HqAuthRequest. That request sends either a login packet carrying the stored blob or a
 * user-id packet. The reply comes back through onSessionReply to handleSessionReply, which parses
 * the binary payload, replaces the stored blob, updates session info and the saved ids, then reads
 * status bits. From those bits it clears the cache and reconnects, moves to the next server, or
 * marks authentication valid and notifies listeners. authValid and hqConfig are static and shared
 * by every instance; listeners live in a copy-on-write list guarded by syncLock.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.evtanix.android.component.login.LoginAndRegisterActivity;
import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.CommunicationService;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays both listener roles: connection events start authentication, and session replies come back
 * here to be parsed.
 */
public class HangqingAuthManager implements SessionListener, ConnectionManager.ConnectListener {

    /**
     * Set by attachConnection; the send methods and the reply handling call into it, so it has to
     * be attached before any request runs.
     */
    private ConnectionManager connection;

    /**
     * Notified with onAuthSuccess only for accepted replies to request id 2201, and on
     * registration when authValid is already true.
     */
    private final CopyOnWriteArrayList<AuthListener2> authListeners;

    private Context context;

    /**
     * Static, so every instance shares it. It goes false on connect state 0 and on status bit
     * 0x20, and true when a reply is accepted.
     */
    protected static boolean authValid = false;

    protected UserInfoManager2 sessionInfo;

    /**
     * Backup store for the credential blob, with internal and external version markers that
     * sendLoginPacket compares against the app version.
     */
    private PassportCacheManager championsStore;

    /**
     * Zero-length array used only as a monitor for listener registration and notification.
     */
    private final byte[] syncLock = new byte[0];

    /**
     * Static and overwritten by every constructor call; loadChampionsFile fetches it again if it
     * is still null.
     */
    private static HardwareConfigManager hqConfig;

    /**
     * 构造函数
     * 
     * @param context2
     */
    public HangqingAuthManager(Context context2) {
        context = context2;
        if (sessionInfo == null) {
            sessionInfo = new UserInfoManager2(null, context2);
        }
        hqConfig = MiddlewareProxy.getHangqingConfigManager();
        championsStore = new PassportCacheManager(context2);
        authListeners = new CopyOnWriteArrayList<AuthListener2>();
    }

    /**
     * 绑定通信管理器
     * 
     * @param c
     */
    public void attachConnection(ConnectionManager c) {
        connection = c;
        // Registers this object so that each connect-state change starts a new authentication
        // request.
        c.setConnectListener(this);
    }

    public boolean isPushEnabled() {
        // Push notices count as enabled when no value has been saved.
        return SharedPrefs.getBoolean("push_setting.dat", "open_push", true);
    }

    /**
     * 登录回执
     * 
     * @param struct2
     * @param action2
     */
    private void handleSessionReply(ResponseData struct2, AuthClientTask action2) {
        // A plain text-message reply counts as a failure: its text goes to onError with code
        // -100001, and nothing else is parsed.
        if (struct2 instanceof MessageStruct) {
            String text = ((MessageStruct) struct2).getMessage();
            if (action2 != null) {
                action2.onError(-100001, text);
            }
            return;
        }
        if (!(struct2 instanceof BinaryMessage)) {
            AppLog.showDebugDialog("openHqSessionReply -> !(struct instanceof StuffResourceStruct)");
            return;
        }
        byte[] buffer = ((BinaryMessage) struct2).getPayload();
        if (buffer == null) {
            AppLog.showDebugDialog("openHqSessionReply -> buffer = null");
            return;
        }
        // Fields are read strictly in order. First come the status byte, a short, and a
        // length-prefixed blob. Then an optional user text, an error text, skipped fields, the
        // sid, another field, an extension tag and a last field. Each length prefix is a short,
        // and a zero length means no bytes follow.
        ReadStream rs = new ReadStream(new ByteArrayInputStream(buffer));
        try {
            // Nine bytes is the status byte plus the four shorts read before the optional fields
            // when bit 0x80 is clear (1 + 2 + 2 + 2 + 2). A shorter reply is dropped with no
            // callback at all.
            if (rs.available() < 9) {
                return;
            }
            byte status = rs.readByte();

            if (null != connection) {
                connection.setRandom(rs.readShort());
            }
            boolean hasChampions = false;
            int l = rs.readShort();
            // A non-empty blob replaces every stored copy. hasChampions records this for the
            // listeners notified at the end.
            if (l > 0) {
                buffer = new byte[l];
                rs.read(buffer);
                storeChampions(buffer);
                hasChampions = true;
                if (MiddlewareProxy.getmRuntimeDataManager() != null) {
                    MiddlewareProxy.getmRuntimeDataManager().updateSyncFlags(
                            6, HexinApplication.getHxApplication(), 0x03);
                }

            }

            String text = null;
            // Status bit 0x80 says a user-text field is present. It is decoded as GBK and later
            // loaded into sessionInfo.
            if ((status & 0x80) == 0x80) {
                l = rs.readShort();
                if (l > 0) {
                    buffer = new byte[l];
                    rs.read(buffer, 0, l);
                    text = new String(buffer, "GBK");
                }
            }

            // The reply's request id steers the rest of the method. For 2201 the error callback is
            // skipped, and acceptance later adds onCancel and listener notification.
            int type = struct2.getRequestId();
            l = rs.readShort();
            if (l > 0) {
                String errorMsg = rs.readString(l);
                // An error text does not stop parsing; the reply is still processed in full after
                // onError.
                if (type != 2201) {
                    action2.onError(type, errorMsg);
                }
            }
            l = rs.readShort();
            if (l > 0) {
                rs.skipBytes(l);
            }
            // Each remaining field is read only while bytes are left, so a reply that ends early
            // still reaches the session updates below.
            if (rs.available() > 0) {
                rs.readByte(); // 放过标志位
                if (rs.available() > 0) {
                    l = rs.readShort(); // 放过data长度
                    if (l > 0) {
                        rs.skipBytes(l); // 跳过data内容
                    }
                }
            }

            String sid = null;
            String clientTag = null;
            // The sid is decoded with the platform default charset, unlike the GBK user text.
            if (rs.available() > 0) {
                l = rs.readShort();
                if (l > 0) {
                    buffer = new byte[l];
                    rs.read(buffer, 0, l);
                    sid = new String(buffer);
                }
            }

            // 跳过此字段
            if (rs.available() > 0) {
                l = rs.readShort();
                if (l > 0) {
                    buffer = new byte[l];
                    rs.read(buffer, 0, l);
                    new String(buffer).trim();
                }
            }
            // The trimmed extension tag is passed on to the behaviour-analysis instance, if one
            // exists.
            if (rs.available() > 0) { // 获取cbas扩展字段
                l = rs.readShort();
                if (l > 0) {
                    buffer = new byte[l];
                    rs.read(buffer, 0, l);
                    clientTag = new String(buffer);
                    clientTag = clientTag.trim();
                }
            }
            // The previous sid is kept before it is overwritten so that the VIP comparison further
            // down can tell whether the change matters.
            String bakUserSID = MiddlewareProxy.getSidFromLocal();// 保存用户之前的sid
            MiddlewareProxy.saveUserSidToLocal(sid);
            // loadContent must come before saveLastUsername, because the user name it saves comes
            // from the loaded text.
            sessionInfo.loadContent(text);
            saveLastUsername();
            sessionInfo.setSid(sid);

            UserBehaviorAnalysis cbas = MiddlewareProxy.getUserBehaviorInstance();
            if (cbas != null) {
                cbas.updateCbasInfo(clientTag);
            }
            String userId = null;
            // The user id is read back from the stored blob, which is the new one if this reply
            // carried one. The blob is GBK text split into CRLF lines of key=value, and the first
            // "userid" line with exactly one "=" wins. For example, "userid=abc" gives "abc",
            // while "userid=" splits into one part and is passed over.
            buffer = loadAuthBytes();
            if (null != buffer) {
                String strs[] = new String(buffer, "GBK").split("\r\n");
                for (int i = 0; i < strs.length; i++) {
                    String str[] = strs[i].split("=");
                    if (str[0].equals("userid")) {
                        if (str.length == 2) {
                            userId = str[1];
                            break;
                        }
                    }
                }
            }
            // A found id becomes the trade account and clears the pay-for-relogin flag. Without
            // one, the account is emptied and the flag is set.
            if (null != userId) {
                sessionInfo.checkAccountChanged(userId);
                sessionInfo.setTradeAccount(userId);
                HexinApplication.getHxApplication().setPayforRelogin(false);
            } else {
                sessionInfo.setTradeAccount("");
                HexinApplication.getHxApplication().setPayforRelogin(true);
            }
            // 从服务器获取到账号更新到shareinstance中
            saveLoginUserId();

            sessionInfo.setMobileOverride("");

            if (rs.available() > 0) {
                l = rs.readShort(); // 跳过该字段
                // The last field is skipped only when its length fits in the bytes that remain.
                if (l > 0 && l <= rs.available()) {
                    rs.skip(l);
                }
            }

            // Status bits are tested in order: 0x08 and 0x10 only clear the cache, and handling
            // goes on. Example: status 0x28 clears the cache for 0x08, then takes the 0x20 path
            // and returns.
            if ((status & 0x08) == 0x08) {
                clearAuthCache();
            }

            if ((status & 0x10) == 0x10) {
                clearAuthCache();
            }

            // Bit 0x20 invalidates authentication and reconnects every server with argument 7, the
            // same steps as resetAuthState plus the authValid reset.
            if ((status & 0x20) == 0x20) {
                clearAuthCache();
                authValid = false;
                connection.resetConnection(false);
                connection.reConnectAllServer(7);
                return;
            }

            // Bit 0x02 resets the connection and moves on to the next server, so this reply is
            // neither accepted nor rejected.
            if ((status & 0x02) == 0x02) {
                connection.resetConnection(false);

                AppLog.logInfo("sendlog", "HQAuth before connectNext m_bUserValid=" + status);
                connection.connectNextServer();
                return;
            }

            // sid不一致时仅校验vip状态是否一致
            boolean isBakUserVIP = HexinUtils.isUserVIP(bakUserSID);
            boolean isUserVIP = HexinUtils.isUserVIP(sessionInfo.getSid());
            AppLog.logDebug("HangqingAuthManager",
                    "HangqingAuthManager+openHqSessionReply:" + "isBakUserVIP=" + isBakUserVIP
                            + " ,isUserVIP=" + isUserVIP + " ,userName="
                            + sessionInfo.getUserName());
            // The reply is accepted when the sid did not change, or when it changed but the VIP
            // status stayed the same. Example: the old sid was VIP and the new one is not, so the
            // else branch resets and reconnects.
            if (TextUtils.equals(bakUserSID, sessionInfo.getSid()) || (isUserVIP == isBakUserVIP)) {
                if (!TextUtils.equals(bakUserSID, sessionInfo.getSid())) {
                    // The sid changed but the VIP status matched, so the recorded server-type
                    // choice is reset to -1.
                    MiddlewareProxy.recordUserSelectedServerType(-1);
                }

                connection.onHangqingAuthChanged(true);
                authValid = true;

                // 鉴权成功后释放场景
                try {
                    // Releasing the scene must not block success: any exception is printed and
                    // ignored.
                    ManagerRegistry.getScene().release();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Request ids 2201 to 2299 also send the connection's quote requests.
                if (isQuickLoginCode(type)) {
                    connection.sendHangqingRequests();
                }
                // Both branches fetch the welcome notice. For 2201, the quick-login flag is first
                // cleared and the task is cancelled.
                if (type == 2201) {

                    SharedPrefs.putBoolean("sp_name_newlogin",
                            "sp_key_is_ths_quick_login", false);
                    action2.onCancel();
                    fetchWelcomeNotice();
                }
                else {
                    fetchWelcomeNotice();
                }
                // onResult runs for every accepted reply; for 2201 it comes after onCancel.
                action2.onResult(type);
                if (authListeners != null && authListeners.size() > 0
                        && type == 2201) {
                    // Iterating under syncLock keeps registration from running during
                    // notification, even though the list itself is copy-on-write.
                    synchronized (syncLock) {
                        for (AuthListener2 item : authListeners) {
                            item.onAuthSuccess(hasChampions);
                        }
                    }

                }
            }
            else {
                // Rejected replies still clear the quick-login flag and cancel the task for 2201,
                // then reset the connection and reconnect.
                if (type == 2201) {

                    SharedPrefs.putBoolean("sp_name_newlogin",
                            "sp_key_is_ths_quick_login", false);
                    action2.onCancel();
                }
                AppLog.logDebug("HangqingAuthManager", "HangqingAuthManager_onUserSIDChanagerForVip:"
                        + "isBakUserVIP=" + isBakUserVIP + ",isUserVIP=" + isUserVIP
                        + ",userid=" + sessionInfo.getTradeAccount());
                connection.resetAndReconnect();
            }

        } catch (IOException e) {
            // A short or broken payload surfaces here as an IOException from a read. A debug
            // dialog is shown, and the finally block still closes the stream.
            e.printStackTrace();
            AppLog.showDebugDialog("openHqSessionReply ERROR:" + e.toString());
        } finally {
            try {
                rs.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    private void fetchWelcomeNotice() {
        // Runs on the thread pool. The URL is the configured base string plus buildQueryString,
        // and a notice is shown only when the JSON has both a non-empty "id" and a non-empty
        // "content".
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String url = ResourceUrlManager.getStringByIdStatic(R.string.wxts_base_url)
                        + HangqingAuthManager.this.buildQueryString();
                String content = HexinUtils.requestJsonString(url);
                if (!TextUtils.isEmpty(content)) {
                    try {
                        JSONObject obj = new JSONObject(content);
                        String id = obj.optString("id", null);
                        String message = obj.optString("content", null);
                        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(message)) {
                            showNotice(message, id);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Builds three key=value pairs joined by "%5E", the URL-encoded "^". Example:
     * for=F%5Eapp_version=V%5Euserid=U.
     */
    private String buildQueryString() {
        CommunicationService service = CommunicationService.getInstance();
        String forName;
        // 获取账号信息
        if (service != null) {
            // The component manager is itself a HangqingAuthManager. When the service or the
            // manager is missing, the fixed fallback value is used.
            HangqingAuthManager holder = service.getComponentManager();
            if (holder != null) {
                forName = holder.getConfigValue("for");
            }
            else {
                forName = "ths_am_gphone_fu";
            }
        }
        else {
            forName = "ths_am_gphone_fu";
        }
        // 获取用户信息
        String userName = MiddlewareProxy.getUserId();
        String appVersion = HardwareConfigManager.appletVersion;
        StringBuilder builder = new StringBuilder();
        builder.append("for");
        builder.append("=");
        builder.append(forName);
        builder.append("%5E");
        builder.append("app_version");
        builder.append("=");
        builder.append(appVersion);
        builder.append("%5E");
        builder.append("userid");
        builder.append("=");
        builder.append(userName);
        return builder.toString();
    }

    private void showNotice(String str, String id) {
        AppState ds = (AppState) ManagerRegistry.getScene();
        UiManager ui = MiddlewareProxy.getUiManager();
        // Without a UI manager, a scene or non-blank text there is nothing to show, so the notice
        // is dropped.
        if (null == ui || null == str || "".equals(str) || str.trim().length() <= 0 || ds == null) {
            return;
        }
        // A real id (non-empty and not "0") goes through checks: the scene must ask for it, push
        // must be enabled, and the saved login record must not be -2.
        if (null != id && !"".equals(id) && !"0".equals(id)) {

            boolean isNeedShowTips = ds.checkNoticeState(id, sessionInfo);

            long long_last_login = SharedPrefs.getLong(context, "_sp_login_record_state",
                    "login_show_time");

            if (!isNeedShowTips || !isPushEnabled() || long_last_login == -2) {
                return;
            }
            String sendTime = "false";
            // With an activity, a confirm dialog is shown and sendTime becomes "true" if it is
            // confirmed. Without one, the id is stored as pending and recorded as "false".
            if (null != ui.getActivity()) {
                if (ui
                        .showConfirmDialog(ui.getActivity().getResources().getString(
                                R.string.dialog_alert_title), str, 1)) {
                    sendTime = "true";
                }
                ds.recordNoticeShown(id, sessionInfo.getUserName(), sendTime, str);
            } else {
                if (MiddlewareProxy.getmRuntimeDataManager() != null) {
                    MiddlewareProxy.getmRuntimeDataManager().setPendingNoticeId(id);

                    ds.recordNoticeShown(id, sessionInfo.getUserName(), "false", str);
                }
            }
        } else {
            // A notice with no id is shown directly by a tab UI manager. Otherwise its text is
            // stored as pending.
            if (ui instanceof TabUIManager) {
                ui.showMessage(ui.getActivity().getResources().getString(
                        R.string.notice), str);
            }
            else {

                if (MiddlewareProxy.getmRuntimeDataManager() != null &&
                        (null == id || "".equals(id) || "0".equals(id))) {
                    MiddlewareProxy.getmRuntimeDataManager().setPendingNoticeText(str);
                }
            }
        }
    }

    private void saveLastUsername() {
        String username = sessionInfo.getUserName();
        // Visitor sessions and blank names are never saved as the last user name.
        if (!sessionInfo.isVisitor() && null != username && !"".equals(username.trim())) {
            SharedPrefs.putString(context, "_sp_last_username", "last_username", username);
        }
    }

    private void saveLoginUserId() {
        String userid = sessionInfo.getTradeAccount();
        if (!TextUtils.isEmpty(userid)) {
            SharedPrefs.putString(context, "_sp_last_username", "login_userid", userid);
        }
    }

    public String getAccountId() {
        // The same device info string is sent as the account id in the login packet.
        return hqConfig.buildDeviceInfo();
    }

    public String getConfigValue(String key) {
        if (hqConfig != null) {
            return hqConfig.getConfigProperty(key);
        }
        // Null only when no configuration manager was ever obtained.
        return null;
    }

    /**
     * 发送登录请求
     * 
     * @param flag
     */
    private void sendLoginPacket(boolean flag) {
        String accountId;
        byte[] hqbuffer;

        // The primary private file is tried first. It needs an update when the backup store's
        // internal version differs from the app version.
        hqbuffer = loadChampionsFile();
        boolean needUpdate = hqbuffer != null
                && !PassportCacheManager.appVersion.equals(championsStore.getInternalVersion());
        // If the primary file is missing, the backup is used. A backup whose external version
        // matches is copied back to the primary file and marked. A mismatched one only sets
        // needUpdate.
        if (hqbuffer == null) {
            hqbuffer = loadChampionsBackup();
            if (hqbuffer != null) {
                String externalVersion = championsStore.getExternalVersion();
                if (!PassportCacheManager.appVersion.equals(externalVersion)) {
                    needUpdate = true;
                }
                else {
                    writeFile(hqbuffer, "champions.dat");
                    championsStore.markVersion();
                }
            }
        }

        // The account id is sent only when there is no blob, when flag forces it, or when the blob
        // is outdated; otherwise an empty id is written.
        if (hqbuffer == null || flag || needUpdate) {
            accountId = getAccountId();
        }
        else {
            accountId = "";
        }
        // Counters are reset before the packet goes out.
        connection.resetCounters();

        MiniDataHead mdh;
        ByteArrayOutputStream ba;
        DataWriter2 dw;

        int buflen = hqbuffer != null ? hqbuffer.length : 0;
        mdh = PacketFactory.create();
        mdh.setId(0);
        int flags = mdh.getType();
        // Bits 0x70000 are added to the type bits that PacketFactory already set.
        flags |= 0x70000;
        mdh.setType(flags);
        // The length counts two bytes per character, matching the writeChars call. Example: a
        // 10-character id and a 100-byte blob give 2 + 20 + 2 + 100 = 124.
        mdh.setDataLength(2 // accId
                + accountId.length() * 2 // accId
                + 2 // champions
                + buflen); // champions buf

        mdh.setFrameId(0);
        mdh.setTextLength(0);

        ba = new ByteArrayOutputStream();
        dw = new DataWriter2(ba);
        mdh.writeHead(dw);
        try {
            dw.writeShort(accountId.length());
            dw.writeChars(accountId);
            dw.writeShort(buflen);
            if (buflen > 0) {
                dw.write(hqbuffer, 0, buflen);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                dw.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        byte buffer[] = ba.toByteArray();
        connection.sendBuffer2(buffer, true, 100, 0);
    }

    /**
     * 发送userid请求
     */
    private void sendUserIdPacket() {
        MiniDataHead mdh;
        ByteArrayOutputStream ba;
        DataWriter2 dw;
        // 发送userid
        String userid = null;
        String head = null;
        // The stored blob is scanned for a userid line. Unlike the reply parser there is no break,
        // so the last matching line wins.
        byte[] buffer = loadAuthBytes();

        if (null != buffer) {
            String strs[];
            try {
                strs = new String(buffer, "GBK").split("\r\n");

                for (int i = 0; i < strs.length; i++) {
                    String str[] = strs[i].split("=");
                    if (str[0].equals("userid")) {
                        if (str.length == 2) {
                            userid = str[1];
                        }
                    }
                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }
        // A fresh payload is built when there is no blob, no "userid" text, or no valid value.
        // Example: a blob whose only userid line is "userid=" leaves userid null and triggers a
        // rebuild.
        if (null == buffer || new String(buffer).indexOf("userid") < 0 || userid == null) {
            buffer = buildAuthPayload();
        }
        // The extension text from the connection goes in front of the data block, each preceded by
        // its own short length.
        head = connection.getExtraInfo();
        int buflen = buffer != null ? buffer.length : 0;
        int headLen = head != null ? head.length() : 0;
        mdh = PacketFactory.create();
        mdh.setId(0);
        int flags = mdh.getType();
        flags |= 0x70000;
        mdh.setType(flags);
        mdh.setDataLength(2 // 扩展长度
                + headLen // 扩展内容
                + 2 // 数据长度
                + buflen); // 数据内容

        mdh.setFrameId(0);
        mdh.setTextLength(0);

        ba = new ByteArrayOutputStream();
        dw = new DataWriter2(ba);
        mdh.writeHead(dw);
        try {
            dw.writeShort(headLen);
            if (headLen > 0) {
                dw.writeString(head);
            }
            dw.writeShort(buflen);
            if (buflen > 0) {
                dw.write(buffer, 0, buflen);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                dw.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        buffer = ba.toByteArray();
        // Unlike the login packet, this one goes through the session-aware send.
        connection.sendBufferWithSession(buffer, true, 8891, 0, 1);
    }

    private byte[] buildAuthPayload() {
        byte[] buffer;

        // The device id serves as both account and userid, and each key=value line ends with CRLF.
        String accountId = HexinUtils.getDeviceId(context);
        StringBuffer auth = new StringBuffer();
        auth.append("signauthver=").append("1").append("\r\n"); // 账户登录
        auth.append("account=").append(accountId).append("\r\n"); // 账户
        auth.append("userid=").append(accountId).append("\r\n"); // 默认使用硬件id为用户身份
        String appVer = HardwareConfigManager.appletVersion + HardwareConfigManager.appletVersionSuffix;
        auth.append("AppVer=").append(appVer).append("\r\n");
        byte[] info = new byte[] {
                // 2字节长度+1字节类型+2字节参数长度+参数内容
                5
        };
        // The layout is a two-byte total length, type byte 5, a two-byte value 4, then the text.
        // Example: 60 characters of text give 1 + 2 + 2 + 60 = 65.
        short slen = (short) (info.length + 2 + 2 + auth.length());
        buffer = new byte[slen];
        byte[] b = ByteConverter.shortToBytes(slen);
        System.arraycopy(b, 0, buffer, 0, 2);
        System.arraycopy(info, 0, buffer, 2, info.length);
        b = ByteConverter.shortToBytes((short) 0x4);
        System.arraycopy(b, 0, buffer, 3, 2);

        System.arraycopy(auth.toString().getBytes(), 0, buffer, 5, auth.length());
        return buffer;
    }

    /**
     * 重置
     */
    public void resetAuthState() {
        // Clears every cached blob and reconnects all servers. Unlike status bit 0x20, it leaves
        // authValid unchanged.
        clearAuthCache();
        connection.resetConnection(false);
        connection.reConnectAllServer(7);
    }

    private void storeChampions(byte[] buffer) {
        // Old copies are deleted before the new blob is written to the private file and the backup
        // store. markVersion then lets sendLoginPacket treat it as current.
        deleteAuthFiles();
        championsStore.deleteChampions();
        writeFile(buffer, "champions.dat");
        championsStore.writePassportFile(buffer, "champions.dat");
        championsStore.markVersion();
    }

    private void writeFile(byte[] buffer, String fileName) {
        OutputStream ws = null;
        try {
            // If the file cannot be opened, nothing is written and the blob is simply not cached.
            ws = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        if (ws == null) {
            return;
        }
        try {
            // transform works on the array it is given, as loadChampionsFile also relies on.
            // Cloning keeps the caller's plain bytes unchanged for the backup write that follows.
            byte[] output = buffer.clone();
            ByteCipher.transform(output, true);
            ws.write(output);
            ws.flush();
        } catch (IOException e) {
        } finally {
            try {
                ws.close();
            } catch (IOException e) {

            }
        }
    }

    private void clearAuthCache() {
        deleteAuthFiles();
        championsStore.deleteChampions();
    }

    /**
     * Deletes every file in the app's private directory whose name starts with "passport", plus
     * champions.dat.
     */
    private void deleteAuthFiles() {
        if (context == null) {
            return;
        }
        File dir = context.getFilesDir();
        File[] garbage = dir.listFiles();
        if (garbage == null) {
            return;
        }
        for (int i = 0; i < garbage.length; i++) {
            File file = garbage[i];
            if (!TextUtils.isEmpty(file.getName())) {
                if (file.getName().startsWith("passport")) {
                    file.delete();
                }
                else if ("champions.dat".equals(file.getName())) {
                    file.delete();
                }
            }
        }
    }

    private byte[] loadAuthBytes() {
        byte[] buffer;
        buffer = loadChampionsFile();
        if (buffer == null) {
            buffer = loadChampionsBackup();
        }
        return buffer;
    }

    private byte[] loadChampionsFile() {
        if (hqConfig == null) {
            hqConfig = MiddlewareProxy.getHangqingConfigManager();
        }

        byte[] buffer;
        // The bytes are read and then transformed back in place before being returned.
        buffer = CacheStorage.readFileBytes("champions.dat");
        ByteCipher.transform(buffer, false);
        return buffer;
    }

    private byte[] loadChampionsBackup() {
        if (championsStore == null) {
            // The store is created on first use if the field is empty.
            championsStore = new PassportCacheManager(context);
        }
        return championsStore.readPassportFile("champions.dat");
    }

    @Override
    public void onConnectState(int state) {
        // State 0 drops authentication. Every state sends a new request, whose type then picks the
        // packet to send.
        if (state == 0) {
            authValid = false;
        }
        sendRequest(new HqAuthRequest(state));
    }

    public UserInfoManager2 getSessionInfo() {
        return sessionInfo;
    }

    public void sendRequest(Request action) {
        // Attaching first routes the reply back to onSessionReply.
        action.attach(this);
        action.request();
    }

    @Override
    public void onSessionReply(ResponseData struct, Request action) {
        // Only type-1 replies belonging to an AuthClientTask are parsed; all others are ignored.
        if (action.getType() == 1) {
            if (action instanceof AuthClientTask) {
                handleSessionReply(struct, (AuthClientTask) action);
            }
        }
    }

    /**
     * 添加鉴权成功监听器,防止监听器会注册多次
     * 
     * @param changeListener
     */
    public void addAuthListener(AuthListener2 changeListener) {
        synchronized (syncLock) {
            // The contains check runs under the lock, so the same listener is never added twice.
            if (!authListeners.contains(changeListener)) {
                authListeners.add(changeListener);
            }
        }
        // 当登录成功后，直接调用listener的回调传回登录成功
        if (authValid) {
            changeListener.onAuthSuccess(false);
        }
    }

    public void clearAuthListeners() {
        synchronized (syncLock) {
            authListeners.clear();
        }
    }

    /**
     * 移除指定的监听器
     * 
     * @param changeListener
     */
    public void removeAuthListener(AuthListener2 changeListener) {
        synchronized (syncLock) {
            authListeners.remove(changeListener);
        }
    }

    /**
     * 请求号是否在2201-2299之间
     * 
     * @param type
     * @return
     */
    private boolean isQuickLoginCode(int type) {
        return type >= 2201
                && type <= 2299;
    }

    /**
     * 行情鉴权请求
     */
    public class HqAuthRequest extends AuthClientTask {
        private boolean busy = false;

        private int requestType = 0;

        private Dialog noticeDialog = null;

        public HqAuthRequest(int type) {
            // The request type is the connect state that was passed in, so it follows
            // onConnectState directly.
            requestType = type;
        }

        @Override
        public void request() {
            super.request();
            // Type 0 sends the login packet. Type 1 sends the user-id packet and then releases
            // this task's instance id. Any other type sends nothing beyond super.request.
            if (requestType == 0) {
                sendLoginPacket(busy);
            } else if (requestType == 1) {
                sendUserIdPacket();
                ClientInstanceRegistry.releaseInstanceId(this);
            }
        }

        /** The quote session's login succeeded: the chart's default indicators are set up, as after LoginRequest. */
        @Override
        public void onResult(int type) {
            TechDataManager.getInstance().ensureDefaults();
        }

        @Override
        public boolean onError(int type, String msg2) {
            // While a previous error dialog is still showing, new errors are swallowed. The method
            // returns true in both paths.
            if (noticeDialog != null && noticeDialog.isShowing()) {
                return true;
            } else {
                String message;
                if (TextUtils.isEmpty(msg2)) {
                    message = "登录失败，请重新登录";
                }
                else {
                    message = msg2;
                }
                // The dialog is posted after 300 ms. When no activity is resumed, the runnable
                // reposts itself every 500 ms until one is.
                ThreadUtils.postDelayedCompat(new Runnable() {

                    @Override
                    public void run() {
                        final Activity resumingActivity = MiddlewareProxy.getResumingActivity();
                        if (resumingActivity == null) {
                            ThreadUtils.postDelayedCompat(this, 500L);
                            return;
                        }
                        // The auth state is reset before the prompt is shown, so reconnection
                        // starts while the user reads the message.
                        resetAuthState();
                        String tips = resumingActivity.getResources()
                                .getString(R.string.revise_notice);
                        noticeDialog = DialogFactory.createPromptDialog(resumingActivity, tips,
                                message, resumingActivity.getResources()
                                        .getString(com.beldavia.app.sjkh.R.string.button_ok));
                        noticeDialog.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                noticeDialog.dismiss();
                                // The login screen opens on OK only when the message contains the
                                // password-error phrase.
                                if (message.contains("密码错误")) {
                                    Intent intent = new Intent(resumingActivity, LoginAndRegisterActivity.class);
                                    intent.putExtra("animation", false);
                                    intent.putExtra("relogin_notice", "");
                                    intent.putExtra("is_change_user", false);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                    resumingActivity.startActivity(intent);
                                }
                            }
                        });
                        noticeDialog.show();
                    }

                }, 300L);

            }
            return true;
        }
    }

}

/*
 * Holds the key/value configuration handed to the Lua trade module and manages the extracted Lua
 * script bundle. initConfigMap fills the static configMap with device, app and log-level values
 * and sets the PacketCipher key; buildResponseData later refreshes the session-dependent entries
 * and returns the whole map as {"data":{...}} for a JSON request with a non-empty "get" array.
 * extractResources unpacks weituo/resources.zip into the files dir and records the applet version,
 * which isLuaReady compares to decide whether extraction is needed again. The single instance
 * comes from a lazily loaded holder class.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.evtanix.android.futures.sp.SpWTModule;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.CommunicationService;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xerial.snappy.Snappy;

public class LuaResourceManager {

    /**
     * Static and shared; entries are only added or overwritten, never removed, so values from
     * earlier requests stay until replaced.
     */
    private static final Map<String, String> configMap = new HashMap<>();
    /**
     * One-shot flag: setReloadLua sets "1", the next buildRequestParams sends it as ReloadLua and
     * resets it, so later requests send an empty value.
     */
    private String luaReloadFlag = "";

    private LuaResourceManager() {
    }

    public static LuaResourceManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void initConfigMap() {
        String configPath = getConfigFilePath();
        String bootTime = String.valueOf(getBootTimeSeconds());
        // The key is derived from the same path and boot time that the map reports under
        // ConfigFilePath and SysBootTime.
        PacketCipher.getInstance().setKey(buildSessionKey(configPath, bootTime));

        configMap.put("ConfigFilePath", configPath);
        configMap.put("SysBootTime", bootTime);

        HardwareConfigManager hqConfig = MiddlewareProxy.getHangqingConfigManager();
        String progid = hqConfig.getConfigProperty("progid");
        // A missing progid property falls back to "500".
        if (progid == null) {
            progid = "500";
        }
        configMap.put("IMEI", hqConfig.getImei(true));
        configMap.put("IMSI", hqConfig.getImsi(true));
        configMap.put("Progid", progid);
        configMap.put("Mac", MiddlewareProxy.getMAC());
        configMap.put("UDID", hqConfig.getUniqueId());
        configMap.put("App", MiddlewareProxy.getHangqingConfigManager().getConfigProperty("app"));
        configMap.put("CommonFontHeight", String.valueOf(HexinUtils.getWindowHeight()));
        configMap.put("AppletVersion", HardwareConfigManager.fullAppletVersion);
        configMap.put("SysVer", String.valueOf(Build.VERSION.RELEASE));
        configMap.put("FunClientSupport", Snappy.getFunClientSupport());

        String level = SpWTModule.INSTANCE.getLogLevel();
        // A null or empty stored level falls back to DefaultLogLevel's "0".
        configMap.put("LogLevel", TextUtils.isEmpty(level) ? DefaultLogLevel.DEFAULT_LOG_LEVEL : level);
        configMap.put("WTZLFunClientSupport", "1");
    }

    public String getLogLevel() {
        return configMap.get("LogLevel");
    }

    // Boot time in seconds, derived from the reference time minus the time elapsed since boot.
    private long getBootTimeSeconds() {
        // Example: server time 50,000 ms and 20,000 ms since boot give (50,000 - 20,000) / 1000 =
        // 30 seconds; integer division drops any remainder.
        return (ServerTimeManager.INSTANCE.getServerTimeMillis()
                - SystemClock.elapsedRealtime()) / 1000L;
    }

    private String getConfigFilePath() {
        Context context = HexinApplication.getHxApplication();
        String path = context.getFilesDir() + File.separator + "resources";

        String result = "";
        try {
            // Decodes the path's default-charset bytes as UTF-8; an UnsupportedEncodingException
            // leaves the result empty.
            result = new String(path.getBytes(), "UTF8");
        } catch (UnsupportedEncodingException e) {
            AppLog.logThrowable(e);
        }
        return result;
    }

    private String buildSessionKey(String path, String time) {
        String safePath = TextUtils.isEmpty(path) ? "" : path;
        String safeTime = TextUtils.isEmpty(time) ? "" : time;
        // Joins path and time as "path_time", treating null or empty parts as empty strings, and
        // keeps the first 16 characters of the digest.
        return Md5SystemDigest.digest(String.format("%s_%s", safePath, safeTime))
                .substring(0, 16);
    }

    String buildResponseData(String request) {
        String result = "";
        if (!TextUtils.isEmpty(request)) {
            String[] array = parseGetArray(request);
            // Only a positive item count produces a response; otherwise, as for an empty request,
            // the result is the empty string.
            int size = ResourceCodecUtil.countItems(array);
            if (size > 0) {
                // The names in the array do not filter anything: the response holds every entry of
                // configMap.
                result = wrapInDataJson(array);
            }
        }
        return result;
    }

    private String[] parseGetArray(String request) {
        String[] result = null;
        try {
            JSONObject obj = new JSONObject(request);
            JSONArray array = obj.optJSONArray("get");
            if (array != null) {
                int len = array.length();
                result = new String[len];
                for (int i = 0; i < len; i++) {
                    // optString gives an empty string for an index with no value, so the result
                    // keeps the array's length.
                    result[i] = array.optString(i);
                }
            }
        } catch (JSONException e) {
            AppLog.logThrowable(e);
        }
        return result;
    }

    private String wrapInDataJson(String[] array) {
        String result = "";
        JsonObject dataObj = buildRequestParams(array);
        if (dataObj != null) {
            JsonObject wrapper = new JsonObject();
            wrapper.add("data", dataObj);
            result = wrapper.toString();
        }
        return result;
    }

    private JsonObject buildRequestParams(String[] array) {
        JsonObject result = null;
        if (ResourceCodecUtil.countItems(array) > 0) {
            String serverHost = "";
            CommunicationService service = CommunicationService.getInstance();
            if (service != null) {
                // Stored as host:retryCount; without a CommunicationService the previous
                // MobileServer value, if any, stays in the map.
                serverHost = service.getServerHost() + ":" + service.getRetryCount();
                configMap.put("MobileServer", serverHost);
            }

            String account = "";
            if (MiddlewareProxy.getUserInfo() != null) {
                account = MiddlewareProxy.getUserInfo().getAccount();
            }
            // Account and PwdMd5 are reset to empty when there is no user info, while Phone keeps
            // its last value in that case.
            configMap.put("Account", account);

            if (MiddlewareProxy.getUserInfo() != null) {
                String phone = MiddlewareProxy.getUserInfo().getPhone();
                configMap.put("Phone", phone);
            }

            String userId = MiddlewareProxy.getUserId();
            configMap.put("Userid", userId);

            String pwdMd5 = "";
            if (MiddlewareProxy.getUserInfo() != null) {
                pwdMd5 = MiddlewareProxy.getUserInfo().getPwdMd5();
            }
            configMap.put("PwdMd5", pwdMd5);

            String clientIp = ServerTimeManager.INSTANCE.getClientIp();
            if (!TextUtils.isEmpty(clientIp)) {
                // An empty client IP leaves any previously stored ClientIp untouched.
                configMap.put("ClientIp", clientIp);
            }

            String sessionId = ServerTimeManager.INSTANCE.getSessionId();
            configMap.put("SessionId", sessionId);

            configMap.put("ReloadLua", luaReloadFlag);
            if (!TextUtils.isEmpty(luaReloadFlag)) {
                luaReloadFlag = "";
            }

            Context ctx = HexinApplication.getHxApplication();
            String netType = HexinUtils.getCurrentNetworkType(ctx);
            if (TextUtils.isEmpty(netType)) {
                // An unknown network type is reported as the literal "unknow".
                netType = "unknow";
            }
            configMap.put("NetType", netType);

            result = new JsonObject();
            // Every entry, including those from initConfigMap, becomes a string property of the
            // data object.
            Set<Map.Entry<String, String>> entries = configMap.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                result.addProperty(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    public void setReloadLua() {
        luaReloadFlag = "1";
    }

    private boolean hasLuaEntryFile() {
        return new File(HexinApplication.getHxApplication().getFilesDir()
                + File.separator + "resources/scripts/wt_handleclientreq.lua").exists();
    }

    public boolean isAppletVersionOutdated() {
        String stored = SpWTModule.INSTANCE.getAppVersion();
        // Outdated means no version was ever saved, which holds until an extraction completes, or
        // the saved version differs from the running one.
        return TextUtils.isEmpty(stored)
                || !TextUtils.equals(HardwareConfigManager.fullAppletVersion, stored);
    }

    public boolean isLuaReady() {
        // Needs both the entry script on disk and a matching saved version; either one failing
        // makes notifyInitWTModule extract again.
        return hasLuaEntryFile() && !isAppletVersionOutdated();
    }

    // Unpacks the bundled resources archive into the files directory.
    public boolean extractResources() {
        Context context = HexinApplication.getHxApplication().getApplicationContext();
        String destDir = HexinApplication.getHxApplication().getFilesDir().toString();
        ZipInputStream zipInputStream = null;
        InputStream assetStream = null;
        try {
            assetStream = context.getAssets().open("weituo/resources.zip");
            zipInputStream = new ZipInputStream(assetStream);
            ZipEntry entry;
            // Each entry name is appended to the files dir, so resources/scripts/x.lua lands at
            // files/resources/scripts/x.lua, the layout that hasLuaEntryFile and getLuaInfo read.
            while ((entry = zipInputStream.getNextEntry()) != null) {
                File extractedFile;
                if (entry.isDirectory()) {
                    String dirPath = destDir + File.separator + entry.getName();
                    extractedFile = new File(dirPath);
                    extractedFile.mkdirs();
                } else {
                    String filePath = destDir + File.separator + entry.getName();
                    extractedFile = new File(filePath);
                    FileOutputStream fileOutputStream = new FileOutputStream(extractedFile);
                    try {
                        // Copies the current entry in 1024-byte chunks; read returns -1 at the end
                        // of this entry, not of the archive.
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = zipInputStream.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, len);
                        }
                        zipInputStream.closeEntry();
                    } finally {
                        fileOutputStream.close();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On an I/O failure the applet version is not saved, so isLuaReady keeps returning
            // false and the next init retries extraction.
            return false;
        } finally {
            try {
                if (zipInputStream != null) {
                    zipInputStream.close();
                }
                if (assetStream != null) {
                    assetStream.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        // Reached only after every entry was written.
        saveAppletVersion();
        return true;
    }

    private void saveAppletVersion() {
        SpWTModule.INSTANCE.setAppVersion(HardwareConfigManager.fullAppletVersion);
    }

    /**
     * Creating the singleton in a holder class defers it until getInstance first runs, and class
     * initialization makes it happen once.
     */
    static class InstanceHolder {
        private static final LuaResourceManager INSTANCE = new LuaResourceManager();
    }
}

/*
 * Sets up hot patching through HexinPatch and supplies it with the user id, app version, channel
 * and device data. init returns at once when the patch flags are zero. Otherwise it passes a
 * callback that fills in identity data before setup and forces the flags to zero on unsupported
 * SDKs. After setup, the callback refreshes the app config and checks for patch updates, but only
 * in the main process. On start, when patching is enabled, the manager registers itself as a user
 * state listener and later uploads the offline patch log; name changes then push the current user
 * id.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.evtanix.android.futures.sp.SpHideFunction;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;
import com.zenvivo.android.b2c.hxpatch.HexinPatch;
import com.zenvivo.android.b2c.hxpatch.ITinkerInitCallback;
import com.zenvivo.android.b2c.hxpatch.data.AppConfigInfo;
import com.tencent.tinker.entry.ApplicationLike;

import java.io.File;
import java.lang.reflect.Field;

import org.jetbrains.annotations.Nullable;

public class HexinPatchManager implements UserStateListener {
    /**
     * The JVM initializes Holder once, on the first getInstance call, so only one instance is ever
     * created.
     */
    static class Holder {
        private static final HexinPatchManager INSTANCE = new HexinPatchManager();
    }

    private HexinPatchManager() {
    }

    public static HexinPatchManager getInstance() {
        return Holder.INSTANCE;
    }

    public void init(ApplicationLike applicationLike) {
        ///如果Tinker flag 设置是TINKER_DISABLE，那么HexinPatch 将不做实际的处理
        if (applicationLike.getTinkerFlags() == 0) {
            // Returning here also means the callback's user id, version and log settings are never
            // applied.
            return;
        }

        HexinPatch.initTinker(
                applicationLike,
                SpHideFunction.INSTANCE.getEnableHXPatchTestUrl() ? "hxpatch/app_config_test.txt" : "hxpatch/app_config.txt",
                new ITinkerInitCallback() {

                    @Override
                    public void beforeInit() {
                        ///在这里传入用户ID
                        HexinPatch.setUserId(getInstance().getUserIdFromSp());

                        ///在这里传入App版本
                        HexinPatch.setSoftVer(getInstance().getAppVersion());

                        // 根据隐藏设置开关日志
                        HexinPatch.turnLog(SpHideFunction.INSTANCE.getEnableHXPatchLog());

                        ///这里对运行补丁机型的SDK做过滤，不在支持版本的机型上强制不允许运行。
                        if (applicationLike.getTinkerFlags() != 0 && !HexinPatch.isSDKVersionSupport()) {
                            // Writes zero into the private tinkerFlags field by reflection so the
                            // framework treats patching as disabled; if the field lookup or write
                            // fails, the trace is printed and the flags stay unchanged.
                            try {
                                Field sFieldTinkerFlags = ApplicationLike.class.getDeclaredField("tinkerFlags");
                                sFieldTinkerFlags.setAccessible(true);
                                sFieldTinkerFlags.set(applicationLike, 0);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onInitFinish() {
                        HexinPatchManager.getInstance().refreshAppConfig();

                        //只有在主进程上才检查更新
                        if (HexinPatch.isInMainProcess(HexinApplication.getHxApplication())) {
                            HexinPatch.getInstance().updatePatch(false);
                        }
                    }
                });
    }

    private void refreshAppConfig() {
        AppConfigInfo appConfigInfo = HexinPatch.getInstance().getAppConfigInfo();
        if (appConfigInfo != null) {
            // When no config manager is available, setChannel is skipped and the channel keeps the
            // value the config info already held.
            appConfigInfo.setInnerVer(HardwareConfigManager.fullAppletVersion); //补丁内部版本
            appConfigInfo.setSoftVer(getAppVersion()); //app版本
            HardwareConfigManager configManager = MiddlewareProxy.getHangqingConfigManager();
            if (configManager != null) {
                appConfigInfo.setChannel(configManager.getConfigProperty("channelid"));
            }
            appConfigInfo.setPhoneType(Build.MANUFACTURER);
            appConfigInfo.setAppName(HexinApplication.getHxApplication().getPackageName());
            HexinPatch.getInstance().setAppConfigInfo(appConfigInfo);
        }
    }

    /**
     * Returns an empty string when no application context exists or the package lookup fails.
     */
    private String getAppVersion() {
        String versionName = "";
        Context context = HexinApplication.getHxApplication();
        if (context != null) {
            PackageManager pkManager = context.getPackageManager();
            PackageInfo packInfo;
            try {
                packInfo = pkManager.getPackageInfo(context.getPackageName(), 0);
                versionName = packInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                AppLog.logThrowable(e);
            }
        }
        return versionName;
    }

    @Override
    public void onNameChanged(@Nullable String oldName, @Nullable String newName) {
        // 如果以登录状态启动则刷新DEX热更新系统的登录状态
        if (getInstance().isLoggedIn()) {
            // isLoggedIn only checks that patching is supported and enabled, so the id is pushed
            // whenever patching is active; getUserId falls back to the stored id and then to the
            // unique id.
            HexinPatch.setUserId(getUserId());
        }
    }

    /**
     * 在应用启动时注册用户状态监听，并延迟上传本地补丁离线日志
     */
    public void checkPatchOnStart() {
        try {
            // Listener registration and the log upload both happen only when patching is enabled;
            // any throwable is logged so startup continues.
            if (getInstance().isLoggedIn()) {
                // 注册用户状态监听
                UserInfoManager2 manager = MiddlewareProxy.getUserInfo();
                if (manager != null) {
                    manager.addLicense(this);
                }

                // The upload is posted 3000 ms later and then moves itself onto the thread pool.
                ThreadUtils.postDelayedCompat(new Runnable() {
                    @Override
                    public void run() {
                        // 发送离线补丁日志
                        sendPatchLogs();
                    }
                }, 3000);
            }
        } catch (Throwable e) {
            AppLog.logThrowable(e);
        }
    }

    /**
     * 获取登录状态
     */
    public boolean isLoggedIn() {
        return TinkerStatus.isSupported() && TinkerStatus.getInstance(HexinApplication.getHxApplication()).isEnabled();
    }

    /**
     * 上传离线补丁包更新日志
     */
    private void sendPatchLogs() {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Splits the log on CRLF and sends each line as separate feedback; the log is
                // cleared only after a non-empty read, so an empty file is left in place.
                File logFile = HexinPatch.getInstance().getPatchLogFile();
                if (logFile.exists()) {
                    String content = HexinUtils.readStringCache(logFile);
                    if (!TextUtils.isEmpty(content)) {
                        String[] logs = content.split("\r\n");
                        for (String log : logs) {
                            HexinPatch.getInstance().sendFeedback("0", log);
                        }

                        HexinPatch.getInstance().clearLog();
                    }
                }
            }
        });
    }

    public String getUserId() {
        String userId = MiddlewareProxy.getUserId();
        if (TextUtils.isEmpty(userId)) {
            userId = getUserIdFromSp();
        }

        return userId;
    }

    /**
     * Falls back from the stored login id to the config manager's unique id when no id is stored.
     */
    private String getUserIdFromSp() {
        String sharedPreferencesName = "_sp_last_username";
        String keyName = "login_userid";
        String userId = SharedPrefs.getString(sharedPreferencesName, keyName);

        if (TextUtils.isEmpty(userId)) {
            userId = MiddlewareProxy.getHangqingConfigManager().getUniqueId();
        }

        return userId;
    }

    @Override
    public String getUserLicense() {
        return "HXPatchManager";
    }

    @Override
    public boolean isMultiable() {
        return false;
    }

    @Override
    public void onSidChanged(@Nullable String oldSid, @Nullable String newSid) {
    }

    public String getPatchVersion() {
        return "1.9.14.5";
    }
}

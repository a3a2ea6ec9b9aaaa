/*
 * Sets up and fronts a Tinker-based hot-patch system. The static init path reads a JSON app config
 * from assets, creates the singleton, installs Tinker with upgrade retry, installs armeabi native
 * libraries and starts the crash handler. initTinker wraps that path: it first checks the SDK
 * level and process name, and it only logs any Throwable. Once init has run, getInstance returns
 * the singleton, whose methods hand patch requests, downloads, upgrades, cleanup, status queries,
 * feedback and log files to HxPatchClientAPI, PatchUpgrader, TinkerStatus, TinkerManager and
 * FileUtils. User id, software version, log level, reporter and crash protection are static and do
 * not need the singleton.
 */
package com.zenvivo.android.b2c.hxpatch;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.zenvivo.android.b2c.hxpatch.crash.HXPatchExceptionHandler;
import com.zenvivo.android.b2c.hxpatch.data.AppConfigInfo;
import com.zenvivo.android.b2c.hxpatch.data.PatchConfig;
import com.zenvivo.android.b2c.hxpatch.log.HexinLog;
import com.zenvivo.android.b2c.hxpatch.reporter.DefaultResultReporter;
import com.zenvivo.android.b2c.hxpatch.reporter.HexinEventReport;
import com.zenvivo.android.b2c.hxpatch.reporter.ResultReporter;
import com.zenvivo.android.b2c.hxpatch.server.DefaultPatchRequestCallback;
import com.zenvivo.android.b2c.hxpatch.server.HxPatchClientAPI;
import com.zenvivo.android.b2c.hxpatch.server.IPatchRequestCallback;
import com.zenvivo.android.b2c.hxpatch.util.FileUtils;
import com.zenvivo.android.b2c.hxpatch.util.TinkerManager;
import com.zenvivo.android.b2c.hxpatch.util.Utils;
import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;

import java.io.File;

import unnamed.LogRegistry;
import unnamed.NativeLibraryInstaller;
import unnamed.PatchCleaner;
import unnamed.PatchUpgrader;
import unnamed.TinkerStatus;

/**
 * 热修复
 */
public class HexinPatch {

    /**
     * Tag shared by every log line written from this class.
     */
    private static final String TAG = "HxPatch.HexinPatch";

    /**
     * Suffix for the remote process; checkCurProcess accepts it only as exactly the package name
     * plus ":remote".
     */
    private static final String PROCESS_NAME_REMOTE = "remote";

    /**
     * Suffix for the patch process; checkCurProcess accepts any process name ending in ":patch",
     * whatever comes before it.
     */
    private static final String PROCESS_NAME_PATCH = "patch";

    /**
     * Set only by init, and each call to init replaces it with a new instance; getInstance throws
     * while it is null.
     */
    private static volatile HexinPatch sHexinPatch;

    private Context context;

    private AppConfigInfo configInfo;

    /**
     * Defaults to <filesDir>/hxpatch in the constructor, and setPatchDirectory can replace it.
     * cleanPatch and both getCurrentPatchConfig methods read it at call time.
     */
    private String patchDirectory;

    /**
     * Falls back to "1" whenever setUserId gets null or an empty string.
     */
    private static String userId = "1";

    private static String softVer = "";

    /**
     * Written only by downloadPatch and read by getCurId, so it holds the last config whose
     * download was started.
     */
    private PatchConfig curConfig;

    /**
     * 初始化热修复
     * 
     * @param applicationLike
     */
    public static void init(ApplicationLike applicationLike, String configAssetsPath) {
        // init throws instead of returning, and initTinker catches that throw.
        if (applicationLike == null) {
            throw new RuntimeException("applicationLike is null");
        }
        // The config is parsed before the singleton is built, so a missing or invalid config
        // throws and leaves any earlier instance in place.
        AppConfigInfo appConfigInfo = getAppConfig(applicationLike.getApplication()
                , configAssetsPath);
        if (appConfigInfo == null) {
            throw new RuntimeException("App config 数据错误");
        }
        sHexinPatch = new HexinPatch(applicationLike.getApplication());
        sHexinPatch.setAppConfigInfo(appConfigInfo);
        // Each init installs a fresh default request callback, which replaces whatever
        // HxPatchClientAPI held before. A custom callback has to be set through
        // setPatchRequestCallback after init.
        DefaultPatchRequestCallback defaultPatchRequestCallback = new DefaultPatchRequestCallback();
        HxPatchClientAPI.getInstance().setPatchRequestCallback(defaultPatchRequestCallback);
        // 安装tinker
        TinkerManager.setTinkerApplicationLike(applicationLike);
        // The application-like and the retry flag are both set before installTinker is called.
        TinkerManager.setUpgradeRetryEnable(true); //重试
        TinkerManager.installTinker();
        // Runs after Tinker is installed and always uses the armeabi folder.
        sHexinPatch.installNativeLibraryABI();
        // 异常处理
        HXPatchExceptionHandler.getInstance().init(applicationLike.getApplication());
    }

    /**
     * @param applicationLike
     * @param callback
     */
    public static void initTinker(ApplicationLike applicationLike,
            String configAssetsPath,ITinkerInitCallback callback) {
        // Same as the four-argument form, with a DefaultResultReporter.
        initTinker(applicationLike, configAssetsPath, callback, new DefaultResultReporter());
    }

    /**
     * 初始化热修复
     * 
     * @param applicationLike
     * @param callback 用来在init之前做一些common param配置。
     * @param resultReporter
     */
    public static void initTinker(ApplicationLike applicationLike,
            String configAssetsPath,ITinkerInitCallback callback, ResultReporter resultReporter) {
        HexinLog.d(TAG, "initTinker");
        try {
            // Below Lollipop (API 21) nothing is installed and the caller gets no error.
            if (!isSDKVersionSupport()) {
                HexinLog.d(TAG, "when initTinker, sdk not support:" + Build.VERSION.SDK_INT);
                return;
            }
            if (applicationLike == null) {
                throw new RuntimeException("applicationLike is null");
            }
            // Only the main, ":patch" and ":remote" processes continue; other processes return
            // without installing anything.
            if (!checkCurProcess(applicationLike.getApplication())) {
                HexinLog.d(TAG, "when initTinker, not in main process");
                return;
            }
            // beforeInit runs before the reporter is set and before init, so on first start
            // getInstance would throw inside it. It can still call static setters such as
            // setUserId or setSoftVer.
            if (callback != null) {
                callback.beforeInit();
            }
            setResultReporter(resultReporter);
            init(applicationLike,configAssetsPath);
            if (callback != null) {
                callback.onInitFinish();
            }
        } catch (Throwable e) {
            // This catches every failure, including the RuntimeExceptions from init, and logs it;
            // onInitFinish is then skipped.
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * 是否主进程
     * @param context
     * @return
     */
    public static boolean isInMainProcess(Context context) {
        // An empty or unknown process name counts as not main. Otherwise the name must equal the
        // package name exactly, so "com.app:patch" returns false.
        String processName = Utils.getCurProcess(context);
        if (!TextUtils.isEmpty(processName)) {
            HexinLog.d(TAG, "processName is " + processName + " pid:"
                    + android.os.Process.myPid());
            return TextUtils.equals(context.getPackageName(), processName);
        }
        return false;
    }

    public static boolean isSDKVersionSupport() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * 检查当前进程是否支持热更新
     * 
     * @param context
     * @return
     */
    private static boolean checkCurProcess(Context context) {
        String processName = Utils.getCurProcess(context);
        if (!TextUtils.isEmpty(processName)) {
            HexinLog.d(TAG, "when initTinker, processName is " + processName +
                    " pid:" + android.os.Process.myPid());
            // Example with package "com.app": "com.app", "com.app:patch", "x:patch" and
            // "com.app:remote" pass, and "com.app:push" fails.
            if (TextUtils.equals(context.getPackageName(), processName)
                    || processName.endsWith(":" + PROCESS_NAME_PATCH)
                    || TextUtils.equals(processName, context.getPackageName() + ":" + PROCESS_NAME_REMOTE)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 从 assets 中获取配置信息
     * 
     * @param context
     * @return
     */
    private static AppConfigInfo getAppConfig(Context context, String configAssetsPath) {
        // An empty path returns null, which makes init throw "App config 数据错误".
        if(TextUtils.isEmpty(configAssetsPath)){
            return null;
        }
        if (context != null) {
            String json = FileUtils.readStringFromAssets(context.getAssets(), configAssetsPath);
            if (!TextUtils.isEmpty(json)) {
                Gson gson = new Gson();
                AppConfigInfo configInfo = gson.fromJson(json, AppConfigInfo.class);
                // A config that parses but fails isValidate is treated the same as a missing file.
                if (!configInfo.isValidate()) {
                    return null;
                }
                return configInfo;
            }
        }
        return null;
    }

    public static HexinPatch getInstance() {
        // This is a plain null check; it fails until init has completed once.
        if (sHexinPatch == null) {
            throw new RuntimeException("Please invoke init method first");
        }
        return sHexinPatch;
    }

    public Context getContext() {
        return context;
    }

    private HexinPatch(Context context) {
        this.context = context;
        // The default directory name is fixed under the application's files directory.
        this.patchDirectory = context.getFilesDir() + File.separator
                + "hxpatch";
    }

    /**
     * 清除加载的补丁
     */
    public void cleanPatch() {
        HexinLog.d(TAG, "cleanPatch");
        // Deletes this library's patch directory, then runs Tinker's cleaner, then deletes
        // Tinker's temp directory. The later lines only log what is left. It needs init to have
        // set the Tinker application-like.
        FileUtils.deleteAllPatch(getPatchDirectory());
        PatchCleaner.clean(TinkerManager.getTinkerApplicationLike());
        SharePatchFileUtil.deleteDir(SharePatchFileUtil.getPatchTempDirectory(
                TinkerManager.getTinkerApplicationLike().getApplication()));
        //本地修复检查
        File patchDirectoryFile = new File(getPatchDirectory());
        if (patchDirectoryFile.exists()) {
            HexinLog.d(TAG, "cleanPatch getPatchDirectory:" + patchDirectoryFile.length());
        } else {
            HexinLog.d(TAG, "cleanPatch getPatchDirectory not exit");
        }
        File patchTinkerFile = SharePatchFileUtil
                .getPatchDirectory(TinkerManager.getTinkerApplicationLike().getApplication());
        if (patchTinkerFile != null && patchTinkerFile.exists()) {
            HexinLog.d(TAG, "cleanPatch tinker:" + patchTinkerFile.getPath() + " ,length:"
                    + patchTinkerFile.length());
        } else {
            HexinLog.d(TAG, "cleanPatch tinker not exit");
        }
        File patchTinkerTempFile = SharePatchFileUtil
                .getPatchTempDirectory(TinkerManager.getTinkerApplicationLike().getApplication());
        if (patchTinkerTempFile != null && patchTinkerTempFile.exists()) {
            HexinLog.d(TAG, "cleanPatch tinker_temp:" + patchTinkerTempFile.getPath()
                    + " ,length:" + patchTinkerTempFile.length());
        } else {
            HexinLog.d(TAG, "cleanPatch tinker_temp not exit");
        }
    }

    public String getPatchDirectory() {
        return patchDirectory;
    }

    /**
     * 设置补丁存储目录
     * 
     * @param patchDirectory
     */
    public void setPatchDirectory(String patchDirectory) {
        this.patchDirectory = patchDirectory;
    }

    /**
     * 设置日志级别
     * 
     * @param level
     */
    public static void setLogLevel(int level) {
        // There are three cases: with no sink, a HexinLog is created and registered; with a
        // HexinLog already registered, only the static level changes; any other sink is replaced
        // by a new HexinLog.
        LogRegistry.Sink sink = LogRegistry.getSink();
        if (sink == null) {
            sink = new HexinLog();
            HexinLog.setLevel(level);
            LogRegistry.setSink(sink);
        } else if (sink instanceof HexinLog) {
            HexinLog.setLevel(level);
        } else {
            sink = new HexinLog();
            HexinLog.setLevel(level);
            LogRegistry.setSink(sink);
        }
    }

    /**
     * 是否显示log 
     * @param showLog
     */
    public static void turnLog(boolean showLog) {
        // true maps to level 0 and false to level 5 through setLogLevel.
        setLogLevel(showLog ? 0 : 5);
    }

    /**
     * id 表示用户id
     * 
     * @param id
     */
    public static void setUserId(String id) {
        // null and an empty string both reset the id to "1".
        HexinPatch.userId = TextUtils.isEmpty(id) ? "1" : id;
    }

    public static String getUserId() {
        return userId;
    }

    /**
     * 设置当前软件版本
     * 
     * @param softVer
     */
    public static void setSoftVer(String softVer) {
        // null becomes an empty string, so getSoftVer never returns null.
        HexinPatch.softVer = TextUtils.isEmpty(softVer) ? "" : softVer;
    }

    public static String getSoftVer() {
        return softVer;
    }

    /**
     * 收到补丁后执行升级
     * 
     * @param patchPath
     */
    public void onReceiveUpgradePatch(String patchPath) {
        HexinLog.d(TAG, "tinker onReceiveUpgradePatch: patchPath = " + patchPath
                + " , processName:" + ShareTinkerInternals.getProcessName(context));
        // The patch file at patchPath is handed to PatchUpgrader with this instance's context.
        PatchUpgrader.upgrade(context, patchPath);
    }

    /**
     * 获取当前补丁信息
     * 
     * @return
     */
    public PatchConfig getCurrentPatchConfig() {
        // Reads from patchDirectory at call time, so an earlier setPatchDirectory changes which
        // config is found.
        return FileUtils.getCurrentPatchConfig(getPatchDirectory());
    }

    /**
     * 获取当前补丁数据
     * 
     * @return
     */
    public String getCurrentPatchConfigStr() {
        return FileUtils.getCurrentPatchConfigStr(getPatchDirectory());
    }

    /**
     * 获取tinkerId
     * 
     * @return
     */
    public String getTinkerId() {
        // Reads the Tinker id declared in the application's manifest, not the id of a loaded
        // patch.
        return ShareTinkerInternals.getManifestTinkerID(context.getApplicationContext());
    }

    /**
     * 补丁是否已加载
     * 
     * @return
     */
    public boolean isPatchLoaded() {
        return TinkerStatus.get(context.getApplicationContext()).isLoaded();
    }

    /**
     * hotfix的补丁框架是否正常使用中
     * @return
     */
    public boolean isTinkerEnable() {
        return TinkerStatus.get(context).isEnabled();
    }

    public AppConfigInfo getAppConfigInfo() {
        return configInfo;
    }

    public void setAppConfigInfo(AppConfigInfo configInfo) {
        this.configInfo = configInfo;
    }

    public static void setResultReporter(ResultReporter resultReporter) {
        // The reporter is stored in HexinEventReport; initTinker sets it before calling init.
        HexinEventReport.setReporter(resultReporter);
    }

    private void setCurConfig(PatchConfig curConfig) {
        this.curConfig = curConfig;
    }

    public PatchConfig getCurConfig() {
        return curConfig;
    }

    public void updatePatch(boolean isDefaultRequestParamEnable) {
        // Asks HxPatchClientAPI for the hot-fix config and passes the flag through unchanged.
        HxPatchClientAPI.getInstance().requestHotFixConfig(isDefaultRequestParamEnable);
    }

    public void downloadPatch(PatchConfig patchConfig) {
        // curConfig is recorded before the download starts, so getCurId reports this patch even if
        // the download later fails.
        this.setCurConfig(patchConfig);
        HxPatchClientAPI.getInstance().downloadPatch(patchConfig);
    }

    /**
     * 设置通信组件实现
     * 
     * @param patchRequestCallback
     */
    public void setPatchRequestCallback(IPatchRequestCallback patchRequestCallback) {
        HxPatchClientAPI.getInstance().setPatchRequestCallback(patchRequestCallback);
    }

    /**
     * 发送意见反馈
     * 
     * @param feedback
     * @param contact
     */
    public void sendFeedback(String feedback, String contact) {
        HxPatchClientAPI.getInstance().sendFeedback(feedback, contact);
    }

    /**
     * 发送意见反馈
     * 
     * @param feedback
     * @param contact
     * @param ext
     */
    public void sendFeedback(String feedback, String contact, String ext) {
        HxPatchClientAPI.getInstance().sendFeedback(feedback, contact, ext);
    }

    /**
     * 保存补丁相关日志
     * 
     * @param args
     */
    public void saveLog(String tag, String args) {
        String content = Utils.buildPatchLog(tag, args);
        // Appends the line built from tag and args; clearLog truncates the same file.
        FileUtils.writeStringCache(getPatchLogFile(), content, true);
    }

    public void clearLog() {
        FileUtils.writeStringCache(getPatchLogFile(), "");
    }

    /**
     * 获取补丁相关日志文件
     */
    public File getPatchLogFile() {
        // This path is fixed under filesDir and does not follow setPatchDirectory.
        return new File(getContext().getFilesDir(), "hxpath_log.txt");
    }

    /**
     * 获取当前补丁的ID
     * 
     * @return
     */
    public String getCurId() {
        // Returns "1" when no download has been started on this instance.
        PatchConfig current = getCurConfig();
        if (curConfig != null) {
            return current.getId();
        }
        return "1";
    }

    /**
     * 是否启动异常时，自动修复
     * @param protect
     *            是否开启全局异常处理
     */
    public static void setCrashProtect(boolean protect, int protectLevel) {
        // Both the on/off flag and the level go to the handler singleton that init starts.
        HXPatchExceptionHandler.getInstance().setCrashProtect(protect);
        HXPatchExceptionHandler.getInstance().setProtectLevel(protectLevel);
    }

    /**
     * 停止启动异常时自动修复
     */
    public static void stopCrashProtect() {
        HXPatchExceptionHandler.getInstance().stopCrashProtect();
    }

    public static void setCrashLoadingInfo(Drawable drawable, String appName) {
        HXPatchExceptionHandler.getInstance().setCrashLoadingInfo(drawable, appName);
    }

    /**
     * 安装指定cpu类型的so
     * 
     * @param abi so文件存放的位置 armeabi x86 armeabi-v7a mips arm64-v8a
     */
    public void installNativeLibraryABI(String abi) {
        // abi names the library folder, for example "armeabi" or "arm64-v8a".
        NativeLibraryInstaller.install(context,abi);
    }

    /**
     * 安装armeabi的so
     */
    private void installNativeLibraryABI() {
        // Called from init, so armeabi libraries are installed on every successful start.
        installNativeLibraryABI("armeabi");
    }
}

/*
 * Runs the launch screen: it gates start-up on stored privacy consent, then initializes the app
 * and walks a three-step sequence before opening the next screen. After consent, startAppInit
 * records the start time and starts a thread whose run() loads resources and calls resetLoadStep;
 * advanceLoadStep then moves through connecting, loading start-up bundles and the readiness check,
 * each step advanced from the previous step's callback. gotoMainIfReady keeps the logo up for at
 * least one second from startTime, then LogoHandler opens the guide or main screen. A connection
 * failure shows a dialog offering exit, clear-and-exit or retry.
 */
package com.evtanix.plat.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.bull.BullBundleManager;
import com.evtanix.bull.outinterface.OnBundleLoaderListener;
import com.evtanix.bull.outinterface.OnInitBundleLoaderListener;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.oem.GuideActivity;
import com.evtanix.plat.android.privacy.CheckPrivacyActivity;

import java.util.Set;

import unnamed.AppLog;
import unnamed.AppState;
import unnamed.BehaviorTracker;
import unnamed.CbasJumpPageModel;
import unnamed.ClipUtils;
import unnamed.ColorUtils;
import unnamed.DialogFactory;
import unnamed.IntentUtils;
import unnamed.JumpLinkDomainManager;
import unnamed.ManagerRegistry;
import unnamed.NetworkUtils;
import unnamed.PassportCacheManager;
import unnamed.ReportRequestConfig;
import unnamed.ResourceUrlManager;
import unnamed.RsaKeyManager2;
import unnamed.RuntimeDataManager;
import unnamed.ServerConfigManager;
import unnamed.ServiceStarter;
import unnamed.SharedPrefs;
import unnamed.AlertDialog2;
import unnamed.VersionControl;
import unnamed.ViewUtils;

public class AndroidLogoActivity extends Activity implements Runnable {
    public static final String TAG = "AndroidLogoActivity";

    public static final String KEY_IMAGE_TYPE = "imagetype";
    public static final String KEY_TITLE = "title";
    public static final String KEY_JUMPURL = "jumpurl";
    /**
     * Value put under KEY_IMAGE_TYPE in the main-screen intent.
     */
    public static final int TYPE_IMAGE_LOGO = 100;


    /**
     * Copied into the main-screen intent only when stockName and stockCode are non-null and
     * stockType equals "stock_assistant".
     */
    private static String stockName;
    private static String stockCode;
    private static String stockType;


    /**
     * Set in startAppInit; gotoMainIfReady measures the one-second minimum from this moment.
     */
    private long startTime;

    /**
     * Created in onCreate on the UI thread, so its messages and posted runnables run there even
     * when sent from the loader thread.
     */
    private Handler mHandler = null;

    /**
     * Current start-up step: 1 connect, 2 load bundles, 3 readiness check; later values match no
     * step.
     */
    private int loadStep;
    /**
     * Replaced on each initCommunication call, including retries; the clear-and-exit button calls
     * handleNetworkError on the latest one.
     */
    private NetworkUtils initLoader;

    /**
     * Set only by the bundle-loading callbacks, on success or error; gotoMainIfReady returns early
     * until it is true.
     */
    private boolean bundlesLoaded = false;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Intent intent = this.getIntent();
        if (intent != null) {
            int flag = IntentUtils.getFlags(intent);
            // When the launcher brings an existing task to the front with no data URI, this new
            // instance just finishes instead of repeating the launch sequence.
            if ((flag & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                Set<String> categories = IntentUtils.getCategories(intent);

                if (categories != null && categories.contains(Intent.CATEGORY_LAUNCHER)) {
                    Uri uri = IntentUtils.getData(intent);

                    if (uri == null) {
                        finish();
                        return;
                    }
                }
            }
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        mHandler = new LogoHandler();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            HexinApplication.getHxApplication().setCanRecordEnterMsgCenterNum(true);
        }

        // 显示启动图
        setContentView(R.layout.launch_layout);

        // The consent flag defaults to false, so a first launch or cleared preferences shows the
        // privacy dialog and initialization waits for agreement.
        if (SharedPrefs.getBoolean("sp_name_app_start", "sp_key_status_privacy", false)) {
            startAppInit();
        } else {
            showPrivacyDialog();
        }
    }

    /**
     * 应用启动初始化，包括更新配置、读取缓存等
     */
    private void startAppInit() {
        // Taken before any init work so the one-second minimum covers this method and the loader
        // thread.
        startTime = System.currentTimeMillis();

        // 旧版本Passport缓存数据迁移到新版本
        PassportCacheManager passportCacheMgr = new PassportCacheManager(getApplicationContext());
        passportCacheMgr.migrateCache();
        VersionControl.getInstance().refresh();

        // 悟空行为分析，读取配置间隔时间
        ReportRequestConfig.INSTANCE.loadReportRequestInterval();

        RsaKeyManager2.getInstance();//短信登录获取密钥对
        ServerConfigManager.getInstance().loadServerConfigs();

        // 启动线程，加载资源，加载视图
        Thread thread = new Thread(this, TAG);
        // The thread runs this activity's run(), so resource loading happens off the UI thread.
        thread.start();
    }


    /**
     * Records an icon-entry page model as the runtime data manager's primary rule; when the
     * manager is unavailable it only logs an error.
     */
    private void reportIconEvent() {
        RuntimeDataManager rumtimedataManager = MiddlewareProxy.getmRuntimeDataManager();
        if (rumtimedataManager != null) {
            CbasJumpPageModel info = new CbasJumpPageModel("", "icon", null);
            rumtimedataManager.setPrimaryRule(info);
        } else {
            AppLog.logError("UserBehaviorAnalysis", "------  rumtimedataManager is null...");
        }
    }


    @Override
    protected void onDestroy() {
        // Exceptions from the superclass teardown are printed instead of propagating.
        try {
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示网络无法连接
     */
    private void showNetworkErrorDialog() {
        String tagILeft = this.getResources().getString(R.string.revise_notice);
        String btnLeft = this.getResources().getString(R.string.btn_exit_str);
        String btnRight = this.getResources().getString(R.string.network_noavailable_positivebutton);
        String btnCenter = this.getResources().getString(R.string.btn_retry_str);

        TextView textView = new TextView(this);
        textView.setText(R.string.network_not_avaliable);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.dimen_13dp));
        textView.setTextColor(ColorUtils.getColor(this, R.color.color_333333));

        final Dialog theDialog = DialogFactory.createThreeButtonViewDialog(this, tagILeft, textView, btnLeft, btnRight, btnCenter);

        final Button closeButtonOk = (Button) theDialog.findViewById(R.id.ok_btn);
        final Button closeButtonLeft = (Button) theDialog.findViewById(R.id.cancel_btn);
        final Button closeButtonCenter = (Button) theDialog.findViewById(R.id.middle_btn);

        // Left exits, middle calls handleNetworkError and exits, OK retries; cancelling with back
        // also finishes the activity.
        closeButtonLeft.setOnClickListener(v -> onNetworkErrorExit(theDialog, v));
        closeButtonCenter.setOnClickListener(v -> onNetworkErrorClearAndExit(theDialog, v));
        closeButtonOk.setOnClickListener(v -> onNetworkErrorRetry(theDialog, v));
        theDialog.setOnCancelListener(dialog -> onNetworkErrorCancel(dialog));

        theDialog.show();
    }

    /**
     * 网络不可用弹框--返回键
     */
    private void onNetworkErrorCancel(DialogInterface dialog) {
        finish();
    }

    /**
     * 网络不可用弹框--退出
     */
    private void onNetworkErrorExit(Dialog dialog, View view) {
        finish();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 网络不可用弹框--中间按钮
     */
    private void onNetworkErrorClearAndExit(Dialog dialog, View view) {
        // initLoader is set by initCommunication before the connect callback that leads to this
        // dialog, so it is non-null here.
        initLoader.handleNetworkError(this);
        finish();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 网络不可用弹框--重试
     */
    private void onNetworkErrorRetry(Dialog dialog, View view) {
        // Retries only the connection: loadStep stays at 1, so a later successful connect advances
        // to step 2 as on the first try.
        initCommunication();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void run() {
        // Executes on the thread started by startAppInit; if resource initialization throws, the
        // activity finishes and no load step starts.
        try {
            long startT = System.currentTimeMillis();

            AppState scene = (AppState) ManagerRegistry.getScene();
            //初始化资源文件
            scene.initRes();

            // Stores how long initRes took, in milliseconds.
            MiddlewareProxy.setPeriodForInitRes(System.currentTimeMillis() - startT);

        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logError("sendlog",
                    "AndroidLogoActivity initRes error msg =" + e.getMessage());
            // 解析资源文件异常，结束启动页
            finish();
            return;
        }
        reportIconEvent();

        resetLoadStep();
    }

    private void resetLoadStep() {
        // Starting from 0 makes the following advance begin at step 1, the connection.
        loadStep = 0;
        advanceLoadStep();
    }

    private void advanceLoadStep() {
        // Incremented before the switch, so each call runs the next step; e.g. when the connect
        // callback raises loadStep from 1 to 2, bundles load. Calls past step 3 do nothing.
        loadStep++;
        switch (loadStep) {
            case 1:
                initCommunication();
                break;
            case 2:
                loadInitBundles();
                break;
            case 3:
                gotoMainIfReady();
                break;
        }
    }

    private void loadInitBundles() {
        // Per-bundle callbacks only log; the init listener moves on to step 3 whether all bundles
        // finished or one failed.
        BullBundleManager.getInstance(HexinApplication.getHxApplication()).loadBundleWhenAppStart(new OnBundleLoaderListener() {
            @Override
            public void onBundleLoaderError(String bundleName, int reason) {
                AppLog.logError(TAG, "loadInitBundle  onBundleLoaderError");
            }

            @Override
            public void onBundleLoaderSucc(String bundleName) {
                AppLog.logError(TAG, "loadInitBundle  onBundleLoaderSucc");
            }
        }, new OnInitBundleLoaderListener() {
            @Override
            public void onBundlesLoaderFinish() {
                // Must be set before advancing, since step 3 returns early while it is false.
                bundlesLoaded = true;
                advanceLoadStep();
            }

            @Override
            public void onBundleLoaderError(String bundleName) {
                // 失败也放行
                bundlesLoaded = true;
                advanceLoadStep();
            }
        });
    }

    /***
     * 生成协议弹窗内容
     *
     * @param frontStr   前置内容
     * @param behindStr  后置内容
     * @param showLineSp 是否为挽回弹窗
     * @return 带有可点击协议链接的文本
     */
    private CharSequence buildPolicyText(String frontStr, String behindStr, boolean showLineSp) {
        String privacyStr = HexinApplication.getResString(R.string.privacy_policy_spacial);
        String policyStr = HexinApplication.getResString(R.string.user_policy_spacial);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(frontStr);

        // Offsets are taken before each append so a span covers exactly the inserted link text;
        // e.g. a 10-character front string and a 4-character privacy name give a span from 10 to
        // 14.
        int privacyStart = builder.length();
        int privacyEnd = privacyStart + privacyStr.length();
        builder.append(privacyStr);
        ClickableSpan privacyClick = createPolicyClickSpan(showLineSp, true);
        builder.setSpan(privacyClick, privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The joining text between the two links carries no span, so only the two names are
        // clickable.
        builder.append(HexinApplication.getResString(R.string.policy_join));

        int policyStart = builder.length();
        int policyEnd = policyStart + policyStr.length();
        builder.append(policyStr);
        ClickableSpan policyClick = createPolicyClickSpan(showLineSp, false);
        builder.setSpan(policyClick, policyStart, policyEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.append(behindStr);

        return builder;
    }

    /***
     * 创建策略点击span
     *
     * @param isWanHui 是否为挽回弹窗
     * @param isYszc   true是隐私政策点击，false是用户协议点击
     */
    private ClickableSpan createPolicyClickSpan(boolean isWanHui, boolean isYszc) {
        return new ClickableSpan() {
            @Override
            public void onClick(View view) {
                onPolicyLinkClicked(isWanHui, isYszc);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Only the color is set and the superclass is not called, so the link is drawn in
                // this color without the default underline.
                ds.setColor(HexinApplication.getResColor(R.color.new_color_4765c4));
            }
        };
    }

    /***
     * 策略点击事件分发处理
     *
     * @param isWanHui
     * @param isYszc
     */
    private void onPolicyLinkClicked(boolean isWanHui, boolean isYszc) {
        // 记录行为
        recordPolicyClick(isWanHui, isYszc);
        // 跳转协议
        openPolicyPage(isYszc);
    }

    /***
     * 记录点击行为
     *
     * @param isWanHui
     * @param isYszc
     */
    private void recordPolicyClick(boolean isWanHui, boolean isYszc) {
        // isWanHui adds "_wanhui" and isYszc picks ".yszc" over ".yhxy"; e.g. false and true give
        // "privacy.yszc", true and false give "privacy_wanhui.yhxy".
        String flag = "privacy";
        if (isWanHui && isYszc) {
            flag += "_wanhui.yszc";
        } else if (!isWanHui && isYszc) {
            flag += ".yszc";
        } else if (isWanHui && !isYszc) {
            flag += "_wanhui.yhxy";
        } else {
            flag += ".yhxy";
        }
        BehaviorTracker.logRecordFlag(flag, (CbasJumpPageModel) null, false);
    }

    /***
     * 打开协议页面
     *
     * @param isYszc
     */
    private void openPolicyPage(boolean isYszc) {
        // Defaults to the user agreement; isYszc switches both title and URL to the privacy
        // policy.
        String title = HexinApplication.getResString(R.string.user_policy);
        String url = ResourceUrlManager.getStringByIdStatic(R.string.user_protocol_url);
        if (isYszc) {
            title = HexinApplication.getResString(R.string.privacy_policy);
            url = ResourceUrlManager.getStringByIdStatic(R.string.privacy_protocol_url);
        }

        String channelID = MiddlewareProxy.getHangqingConfigManager().getConfigProperty("channelid");
        // The URL resource is a format template filled with the "channelid" config value.
        url = String.format(url, channelID);
        startPolicyPage(title, url);
    }

    /***
     * 新开协议详情页
     *
     * @param title    标题
     * @param protocol 协议地址
     */
    private void startPolicyPage(String title, String protocol) {
        // The detail page reads the "title" and "url" extras set here.
        Intent intent = new Intent(this, CheckPrivacyActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", protocol);
        startActivity(intent);
    }

    /**
     * 展示 不同意二次弹窗
     */
    private void showDisagreeDialog() {
        // Second dialog shown after a first refusal; its text uses the isWanHui link variant, and
        // it cannot be dismissed by back or an outside touch, so one of the two buttons must be
        // chosen.
        AlertDialog2.newBuilder(this)
                .setNegativeButton(R.string.disagree_and_exit, (dialog, which) -> onDisagreeExit(dialog, which))
                .setPositiveButton(R.string.str_agree, (AlertDialog2.OnButtonClickListener) (dialog, which) -> onDisagreeAgree(dialog, which))
                .setMessage(buildPolicyText(HexinApplication.getResString(R.string.str_disagree),
                        HexinApplication.getResString(R.string.privacy_policy_detainment),
                        true))
                .setBackgroundColorRes(android.R.color.transparent)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .show();
    }

    /**
     * 第二次展示--不同意，退出app
     */
    private void onDisagreeExit(DialogInterface dialog, int which) {
        String flag = "privacy_wanhui.btybtc";
        // The refusal is logged before the process is killed, while the app is still running.
        BehaviorTracker.logRecordFlag(flag, (CbasJumpPageModel) null, false);
        finish();
        // Kills this app's own process after finishing, ending the app rather than leaving it in
        // the background.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 第二次展示--不同意，同意app
     */
    private void onDisagreeAgree(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }

        String flag = "privacy_wanhui.ty";
        BehaviorTracker.logRecordFlag(flag, (CbasJumpPageModel) null, false);

        // 同意
        SharedPrefs.putBoolean("sp_name_app_start", "sp_key_status_privacy", true);
        HexinApplication.getHxApplication().initResourceAfterAgreePrivacyProtocol();
        // 继续初始化APP流程
        startAppInit();
    }

    /**
     * 展示 "同意 ,不同意， 隐私政策"弹窗
     */
    private void showPrivacyDialog() {
        // Used to cap the message area at half the screen height.
        int dialogHeight = ViewUtils.getScreenHeight(this);
        AlertDialog2.newBuilder(this)
                .setNegativeButton(R.string.str_disagree, (AlertDialog2.OnButtonClickListener) (dialog, which) -> onPrivacyDisagree(dialog, which))
                .setPositiveButton(R.string.str_agree, (AlertDialog2.OnButtonClickListener) (dialog, which) -> onPrivacyAgree(dialog, which))
                .setTitle(R.string.privacy_protocol_and_user_protocol)
                .setMessage(buildPolicyText(HexinApplication.getResString(R.string.privacy_protocol_content1),
                        HexinApplication.getResString(R.string.privacy_protocol_content2),
                        false))
                .setMessageGravity(Gravity.START)
                .setBackgroundColorRes(android.R.color.transparent)
                .setMaxHeight(dialogHeight / 2)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .show();
    }

    /**
     * 首次展示--"同意｜不同意｜隐私政策"--不同意
     */
    private void onPrivacyDisagree(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
        // 不同意点击事件
        String flag = "privacy.bty";
        BehaviorTracker.logRecordFlag(flag, (CbasJumpPageModel) null, false);
        // A first refusal never exits directly; it leads to the second dialog.
        showDisagreeDialog();
    }

    /**
     * 首次展示--"同意｜不同意｜隐私政策"--同意
     */
    private void onPrivacyAgree(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
        // 同意点击事件
        String flag = "privacy.ty";
        // Apart from the event flag, the steps below match onDisagreeAgree.
        BehaviorTracker.logRecordFlag(flag, (CbasJumpPageModel) null, false);
        // 同意
        SharedPrefs.putBoolean("sp_name_app_start", "sp_key_status_privacy", true);
        HexinApplication.getHxApplication().initResourceAfterAgreePrivacyProtocol();
        // 继续初始化APP流程
        startAppInit();
    }

    /**
     * 界面切换处理器
     *
     */
    public class LogoHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Message 21 opens the next screen unless the activity is already finishing; message
            // 38 re-runs the readiness check.
            switch (msg.what) {
                case 21:
                    if (AndroidLogoActivity.this.isFinishing()) {
                        return;
                    }

                    startMainActivity();

                    break;

                case 38:
                    gotoMainIfReady();
                    break;
            }
        }
    }

    /**
     * 启动第一个交互页面
     */
    private void gotoMainIfReady() {
        AppLog.logDebug(TAG, "readyGotoMain ");

        // Reached from step 3 or message 38; without loaded bundles it does nothing.
        if (!bundlesLoaded) {
            return;
        }

        // Example: at 300 ms since startTime, message 21 is sent with a 700 ms delay; at 1200 ms
        // it is sent at once. Going through mHandler moves the launch onto the UI thread.
        long delt = System.currentTimeMillis() - startTime;

        long acmin = 1000;
        if (delt >= acmin) {
            mHandler.sendEmptyMessage(21);
        } else {
            //差值至少保持1s
            mHandler.sendEmptyMessageDelayed(21, acmin - delt);
        }
    }

    /**
     * 网络通信初始化
     */
    private void initCommunication() {

        // A new instance is created on every call, including retries from the error dialog.
        initLoader = new NetworkUtils(getApplicationContext());

        NetworkUtils.NetworkCallback callback = new NetworkUtils.NetworkCallback() {
            @Override
            public void onConnected(int gateway) {
                // Starts the communication service and step 2 before requesting jump-link domains.
                startCommunicationService();
                advanceLoadStep();

                JumpLinkDomainManager.getInstance().requestDomains();
            }

            @Override
            public void onConnectFailed() {
                onCommunicationFailed();
            }
        };
        CommunicationService.setConnectType(1);
        initLoader.connect(callback);
    }

    /**
     * 启动通信服务
     * */
    private void startCommunicationService() {
        Intent intent = new Intent(this, CommunicationService.class);
        intent.putExtra("hexin_connect_hangqing_flag_key", "hexin_connect_hangqing_flag");
        ServiceStarter.startService(this, intent);
    }

    /**
     * 通信层初始化失败处理
     */
    private void onCommunicationFailed() {
        if (!isFinishing()) {
            // Posting through mHandler shows the dialog on the UI thread; nothing is shown once
            // the activity is finishing.
            mHandler.post(() -> showNetworkErrorDialogSafe());
        }
    }

    /**
     * 处理展示"网络不可达提示弹窗"
     */
    private void showNetworkErrorDialogSafe() {
        // If building or showing the dialog throws, the error is logged and the activity finishes
        // instead of staying on the logo.
        try {
            showNetworkErrorDialog();
        } catch (Exception exp) {
            AppLog.logThrowable(exp);
            finish();
        }
    }

    /**
     * 启动主界面
     * */
    private void startMainActivity() {
        // The guide screen opens only when the first-run preference (default true) and the
        // first_guide_page_show resource are both true; otherwise the main screen gets the launch
        // intent's extras and data URI so external scheme values pass through.
        boolean isFirst = SharedPrefs.getBoolean("sp_name_is_first", "sp_key_privacy_policy_confirm", true);
        boolean showGuidePage = getResources().getBoolean(R.bool.first_guide_page_show);
        Intent intent;
        if (isFirst && showGuidePage) {
            // 第一次进入，展示引导页
            intent = new Intent(this, GuideActivity.class);
        } else {
            intent = new Intent(this, Hexin.class);

            //外部自定义scheme传值
            Intent launchIntent = this.getIntent();
            if (launchIntent != null) {
                Bundle bundle = IntentUtils.getExtras(launchIntent);
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                Uri uri = IntentUtils.getData(launchIntent);
                if (uri != null) {
                    intent.setData(uri);
                }
            }
            if (stockName != null && stockCode != null && stockType.equals("stock_assistant")) {
                intent.putExtra("param_stock_name", stockName);
                intent.putExtra("param_stock_code", stockCode);
            }
            intent.putExtra(KEY_IMAGE_TYPE, TYPE_IMAGE_LOGO);
        }
        startMainWithDelay(intent);
    }

    // 在内容视图的下一次消息循环中再启动页面
    private void startMainWithDelay(Intent intent) {
        // Posting to the content view runs launchMain on the UI thread after work already queued
        // there.
        findViewById(android.R.id.content).post(() -> launchMain(intent));
    }

    private void launchMain(Intent intent) {
        // Clipboard text is read at launch time and passed under "clipContent".
        intent.putExtra("clipContent", ClipUtils.getClipboardText(HexinApplication.getHxApplication()));
        startActivity(intent);

        // 关闭页面切换动画
        overridePendingTransition(0, 0);

        // Finishing removes the logo screen, so back from the next screen does not return here.
        finish();
    }
}

/*
 * Turns text typed into an EditText into hidden debug commands. Once this object is added as that
 * view's TextWatcher, each edit cancels the previous pending check and posts a new one to a
 * main-looper Handler. The text is dispatched only after it has stayed the same for 500 ms. A few
 * keywords act directly: toggling log flags, wiping app data, or toggling the log manager. "HEXIN"
 * opens a list dialog of labelled tools, and any other text goes to the static runDebugCommand.
 * The tools open dialogs, flip settings held in singletons, preferences or static flags, or start
 * uploads and exports. Most dialogs use the EditText's context, so it must belong to a live
 * activity.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.evtanix.android.component.ConnectInfo;
import com.evtanix.android.component.hidefunction.ModifyUrlView;
import com.evtanix.android.component.hidefunction.SwitchPatchConfigView;
import com.evtanix.android.component.hidefunction.YybConfigView;
import com.evtanix.android.component.tools.GadgetPushSwitch;
import com.evtanix.android.futures.R;
import com.evtanix.android.futures.sp.SpFunctionConfig;
import com.evtanix.android.futures.sp.SpHideFunction;
import com.evtanix.android.pushservice.PushService;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.HXSwitchButtonNew;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.performancemonitor.blockmonitor.BlockMonitor;
import com.evtanix.performancemonitor.leakmonitor.LeakMonitor;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DebugMenu implements TextWatcher {
    /**
     * The watched view. The handler rereads its current text to confirm a debounced value, and
     * getContext and getResources2 are both derived from it.
     */
    private EditText inputEditText;

    // 菜单项数组
    private static String[] menuItems = {
            "查看基本信息",
            "push注册到测试环境",
            "切换服务器",
            "切换Push服务器",
            "https测试切换",
            "修改URL",
            "直连营业部配置修改",
            "查看直连信息",
            "黑白版切换",
            "退出登录",
            "行情认证信息",
            "内存泄漏检测开关",
            "埋点记录开关",
            "发送K线缓存",
            "卡顿检测开关",
            "FPS测算开关",
            "发送日志",
            "导出K线缓存到SD卡",
            "删除K线缓存",
            "push模拟数据发送工具",
            "拷贝cache文件",
            "交易登录是否需要获取设备信息",
            "登录同花顺不校验手机号",
            "查看本地用户来源/归属/居间ID",
            "日结单确认-日期模拟工具",
            "清空app数据（会强制退出）",
            "显示成交回报",
            "查看热修复信息",
            "查看剪贴板信息",
            "启动/禁用doraemon工具(下次启动生效)"
    };

    // 额外包含TCP Mock配置和FPS监控的菜单项
    private static String[] menuItemsWithDebug = {
            "查看基本信息",
            "push注册到测试环境",
            "切换服务器",
            "切换Push服务器",
            "https测试切换",
            "修改URL",
            "直连营业部配置修改",
            "查看直连信息",
            "黑白版切换",
            "退出登录",
            "行情认证信息",
            "内存泄漏检测开关",
            "埋点记录开关",
            "发送K线缓存",
            "卡顿检测开关",
            "FPS测算开关",
            "发送日志",
            "导出K线缓存到SD卡",
            "删除K线缓存",
            "push模拟数据发送工具",
            "拷贝cache文件",
            "交易登录是否需要获取设备信息",
            "登录同花顺不校验手机号",
            "查看本地用户来源/归属/居间ID",
            "日结单确认-日期模拟工具",
            "清空app数据（会强制退出）",
            "显示成交回报",
            "查看热修复信息",
            "查看剪贴板信息",
            "启动/禁用doraemon工具(下次启动生效)",
            "TCP Mock配置",
            "FPS监控"
    };


    /**
     * Bound to the main looper, so the delayed check runs on the UI thread where reading the
     * EditText is allowed. Messages with what == 1 carry the text as it was when posted.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String text = inputEditText.getText().toString();
                // Submits only when the view still holds exactly the posted snapshot. For example,
                // typing H, E, X, I, N quickly leaves a single pending message holding "HEXIN",
                // and that one is submitted once.
                if (text.equals(msg.obj)) {
                    onInputSubmitted(text);
                }
            }
        }
    };

    /**
     * 构造函数
     *
     * @param editText 要监控的EditText
     */
    public DebugMenu(EditText editText) {
        // Only stores the view. The TextWatcher callbacks below fire only after the caller
        // registers this object on that view.
        this.inputEditText = editText;
    }

    public Context getContext() {
        // Dialogs built with this context need it to be an activity context. The TCP Mock case
        // also casts it to FragmentActivity.
        return inputEditText.getContext();
    }

    public Resources getResources2() {
        // Shorthand for the view's resources, used by the https and block-check dialogs for string
        // lookups.
        return inputEditText.getContext().getResources();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // 不需要实现
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 不需要实现
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        // Removing what == 1 first cancels the previous pending check, so only the latest edit can
        // fire. Clearing the field leaves nothing pending at all.
        messageHandler.removeMessages(1);
        if (!text.isEmpty()) {
            Message message = new Message();
            message.what = 1;
            message.obj = text;
            // Posts a snapshot of the text. The handler compares it with the live text 500 ms
            // later and ignores it if they differ.
            messageHandler.sendMessageDelayed(message, 500);
        }
    }

    private void onInputSubmitted(String input) {
        // Reached only from the handler, so command handling always runs on the main thread.
        handleInput(input);
    }

    private void handleInput(String input) {
        // Keywords are matched case-insensitively in this order, so "hexin" or "HeXin" also opens
        // the menu. Text matching none of them falls through to runDebugCommand.
        if (input != null && input.length() >= 1) {
            // 检查是否是特定命令
            if (input.equalsIgnoreCase("HEXIN")) {
                showDebugMenu();
            } else if (input.equalsIgnoreCase("deleteAppData")) {
                clearAppData();
            } else if (input.equalsIgnoreCase("setlog")) {
                AppLog.toggleLog();
                // The toast reports the state read back after the toggle, so it shows the new
                // value.
                String msg = AppLog.isLogEnabled() ? "打开log开关" : "关闭log开关";
                ToastUtils.showWithContextDurationGravity(getContext(), msg, 2000, 1);
            } else if (input.equalsIgnoreCase("speed")) {
                AppLog.toggleSpeedLog();
            } else if (input.equalsIgnoreCase("loginfo")) {
                // 日志记录功能
                Context context = getContext().getApplicationContext();
                LogFloatManager logger = LogFloatManager.getInstance(context);
                logger.toggle();
            } else {
                // 执行调试命令
                runDebugCommand(input, getContext());
            }
        }
    }

    /**
     * 清空应用数据
     */
    private void clearAppData() {
        // The service lookup is typed as Object, and the instanceof check skips the call when the
        // result is null or another type. clearApplicationUserData wipes the app's data and the
        // platform then kills the process, which is why the menu label warns of a forced exit.
        Object activityManager = HexinApplication.getHxApplication().getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager instanceof ActivityManager) {
            ((ActivityManager) activityManager).clearApplicationUserData();
        }
    }

    /**
     * 运行调试命令
     */
    public static void runDebugCommand(String command, Context context) {
        // Static, so it works without a DebugMenu instance. Matching is case-insensitive, and text
        // that matches no branch does nothing, so ordinary words typed into the field have no
        // effect.
        if (command.equalsIgnoreCase("maidian")) {
            // Each branch shows or toggles a singleton tool. This branch and the loginfo branch
            // pass the application context rather than the view's context.
            HandlerProvider.getInstance(context.getApplicationContext()).show();
        } else if (command.equalsIgnoreCase("JSTOOL")) {
            DebugLogChannel.getInstance().show();
        } else if (command.equalsIgnoreCase("http")) {
            HttpChannel.getInstance().show();
        } else if (command.equalsIgnoreCase("fd")) {
            ProcessFdInspector.INSTANCE.show();
        } else if (command.equalsIgnoreCase("loginfo")) {
            LogFloatManager.getInstance(HexinApplication.getHxApplication()).toggle();
        }
    }

    /**
     * 显示调试菜单
     */
    private void showDebugMenu() {
        Context context = getContext();
        // The same array is passed to setItems and indexed in the click handler. The switch below
        // compares label text, so each entry must match its case string character for character,
        // and an entry without a matching case does nothing when tapped.
        final String[] items = DebugMenu.menuItems;

        // Rows added with setItems close the dialog automatically when tapped, so no case needs to
        // dismiss it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("Function Items")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's index into the array given to setItems, so it
                        // is always in range.
                        String selectedItem = items[which];

                        // The cases are keyed on the label string, not the row position, so
                        // reordering the array does not change behaviour but renaming a label
                        // does.
                        switch (selectedItem) {
                            case "发送K线缓存":
                                // sb, appletVersion, userName and userId are declared in this case
                                // and reassigned in the "发送日志" case below. All cases of a switch
                                // share one scope, so moving or removing this case breaks that
                                // one.
                                StringBuffer sb = new StringBuffer();
                                // The version string is the base version with its suffix appended
                                // directly.
                                String appletVersion = HardwareConfigManager.appletVersion + HardwareConfigManager.appletVersionSuffix;
                                String userName = "";
                                String userId = "";

                                // Both user fields stay empty strings when there is no user info
                                // or the field is null. A logged-out session therefore ends the
                                // URL with "&username=&userid=".
                                if (MiddlewareProxy.getUserInfo() != null && MiddlewareProxy.getUserInfo().getUserName() != null) {
                                    userName = MiddlewareProxy.getUserInfo().getUserName();
                                }

                                if (MiddlewareProxy.getUserInfo() != null && MiddlewareProxy.getUserInfo().getUserId() != null) {
                                    userId = MiddlewareProxy.getUserInfo().getUserId();
                                }

                                // The query text is appended directly to the resource string with
                                // no separator added. For example, user "abc" with id "42" yields
                                // base + "platform=gphone&appver=" + version +
                                // "&username=abc&userid=42".
                                sb.append(ResourceUrlManager.getStringByIdStatic(R.string.upload_log_url))
                                        .append("platform=gphone")
                                        .append("&appver=")
                                        .append(appletVersion)
                                        .append("&username=")
                                        .append(userName)
                                        .append("&userid=")
                                        .append(userId);

                                // userName is passed separately to the upload as well as inside
                                // the URL.
                                LogCacheManager.getInstance().uploadKlineZip(context, sb.toString(), userName);
                                break;

                            case "删除K线缓存":
                                LogCacheManager.getInstance().clearKlineCache(context);
                                break;

                            case "发送日志":
                                // Reuses the variables declared in the K-line case. It builds the
                                // same URL but hands it to uploadLogZip instead of uploadKlineZip.
                                sb = new StringBuffer();
                                appletVersion = HardwareConfigManager.appletVersion + HardwareConfigManager.appletVersionSuffix;
                                userName = "";
                                userId = "";

                                if (MiddlewareProxy.getUserInfo() != null && MiddlewareProxy.getUserInfo().getUserName() != null) {
                                    userName = MiddlewareProxy.getUserInfo().getUserName();
                                }

                                if (MiddlewareProxy.getUserInfo() != null && MiddlewareProxy.getUserInfo().getUserId() != null) {
                                    userId = MiddlewareProxy.getUserInfo().getUserId();
                                }

                                sb.append(ResourceUrlManager.getStringByIdStatic(R.string.upload_log_url))
                                        .append("platform=gphone")
                                        .append("&appver=")
                                        .append(appletVersion)
                                        .append("&username=")
                                        .append(userName)
                                        .append("&userid=")
                                        .append(userId);

                                LogCacheManager.getInstance().uploadLogZip(context, sb.toString(), userName);
                                break;

                            case "导出K线缓存到SD卡":
                                // The export is handed to a pool thread, so the menu returns
                                // immediately.
                                exportKlineCache();
                                break;

                            case "黑白版切换":
                                // Uses the middleware's current activity rather than this view's
                                // context.
                                ThemeManager.switchDayNight(MiddlewareProxy.getCurrentActivity());
                                break;

                            case "查看基本信息":
                                showAppInfo();
                                break;

                            case "查看剪贴板信息":
                                showClipboardInfo();
                                break;

                            case "交易登录是否需要获取设备信息":
                                toggleEntrustLoginDevice();
                                break;

                            case "卡顿检测开关":
                                showBlockCheckDialog();
                                break;

                            case "push模拟数据发送工具":
                                showPushTestDialog();
                                break;

                            case "直连营业部配置修改":
                                showYybConfigDialog();
                                break;

                            case "push注册到测试环境":
                                showPushDebugDialog();
                                break;

                            case "切换服务器":
                                new SwitchServerDialog(getContext()).show();
                                break;

                            case "切换Push服务器":
                                new PushServerDialog(getContext()).show();
                                break;

                            case "https测试切换":
                                showHttpsSwitchDialog();
                                break;

                            case "拷贝cache文件":
                                MiddlewareProxy.executorAction(
                                        new StartActivityAction(1, 3, false));
                                break;

                            case "清空app数据（会强制退出）":
                                // Same path as typing "deleteAppData" into the field.
                                clearAppData();
                                break;

                            case "查看直连信息":
                                new DebugOptionsDialog(getContext()).show();
                                break;

                            case "查看本地用户来源/归属/居间ID":
                                new SourceIdDialog(getContext()).show();
                                break;

                            case "日结单确认-日期模拟工具":
                                new DateInputDialog(getContext()).show();
                                break;

                            case "查看热修复信息":
                                // The patch config view opens only when the patch manager reports
                                // isLoggedIn(). Otherwise a toast is shown on the current
                                // activity.
                                if (HexinPatchManager.getInstance().isLoggedIn()) {
                                    new SwitchPatchConfigView(MiddlewareProxy.getCurrentActivity()).showInDialog();
                                } else {
                                    ToastUtils.showWithContextDurationGravity(MiddlewareProxy.getCurrentActivity(), "暂不支持热修复", 2000, 1);
                                }
                                break;

                            case "修改URL":
                                showModifyUrlDialog();
                                break;

                            case "内存泄漏检测开关":
                                showLeakCheckDialog();
                                break;

                            case "埋点记录开关":
                                showBuryPointDialog();
                                break;

                            case "退出登录":
                                // The login request is submitted to the auth network client first,
                                // and the stored account data is cleared right after in the same
                                // tap.
                                MiddlewareProxy.submitAuthNetWorkClientTask(new LoginRequest());
                                WeituoAccountManager.getInstance().clearAccountData();
                                break;

                            case "显示成交回报":
                                new EditTextDialog(getContext(), new SimulatedTradeReportItem()).show();
                                break;

                            case "行情认证信息":
                                showConnectInfo();
                                break;

                            case "登录同花顺不校验手机号":
                                // Sets the flag to true on every tap. Nothing happens when the
                                // runtime data manager is null.
                                RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
                                if (runtimeDataManager != null) {
                                    runtimeDataManager.setSkipPhoneCheck(true);
                                }
                                break;

                            case "FPS测算开关":
                                toggleFpsMonitor();
                                break;

                            case "启动/禁用doraemon工具(下次启动生效)":
                                SpHideFunction spHideFunction = SpHideFunction.INSTANCE;
                                // Writes back the negation of the currently stored value, so each
                                // tap flips it.
                                spHideFunction.setEnableDoraemon(!spHideFunction.getEnableDoraemon());
                                break;

                            case "TCP Mock配置":
                                TcpMockConfigDialog tcpMockDialog = new TcpMockConfigDialog();
                                // The cast requires the EditText's context to be a
                                // FragmentActivity, otherwise it throws ClassCastException. The
                                // dialog is added as a fragment under its TAG and appears once the
                                // transaction is committed.
                                FragmentActivity activity = (FragmentActivity) getContext();
                                activity.getSupportFragmentManager().beginTransaction()
                                        .add(tcpMockDialog, TcpMockConfigDialog.TAG)
                                        .commit();
                                break;

                            case "FPS监控":
                                showFpsMonitor();
                                break;
                        }
                    }
                });
        // show() creates and displays the dialog in one call.
        builder.show();
    }

    /**
     * 显示App信息
     */
    private void showAppInfo() {
        // Does nothing when the activity-finished check reports true.
        if (!HexinUtils.isHexinActivityFinished()) {
            String qaInfo = MiddlewareProxy.getQAInfo();
            // The text is built by repeated string concatenation, so any null value is appended as
            // the literal text "null".
            String info = new String();

            info += "\n是否是小米push：";
            info += PushStorage.hasPushRegistration(HexinApplication.getHxApplication()) ? "是" : "否";

            info += "\n是否是华为push：";
            info += PushStorage.hasXiaomiUserId(HexinApplication.getHxApplication()) ? "是" : "否";

            info += "\nuserId：";
            info += MiddlewareProxy.getUserId();

            info += "\nuserName：";
            // Shows "null" when there is no user info at all.
            info += MiddlewareProxy.getUserInfo() != null ? MiddlewareProxy.getUserInfo().getUserName() : "null";

            info += "\n";
            info += qaInfo;

            info += "\nlog开关状态：";
            info += AppLog.isLogEnabled() ? "开" : "关";

            info += "\n";
            info += "启用加固：" + false;

            info += "\n";
            info += "Fps监控灰度开关：";
            // Prints 关 when the gray flag is off and 开 when it is on.
            info += !ConfigUtils.isFpsGrayEnabled() ? "关" : "开";

            info += "\n";
            info += "\n测试地址：\n";
            info += ResourceUrlDump.getTestUrlResources(getContext());

            info += "\nhttp地址：\n";
            info += ResourceUrlDump.getHttpUrlResources(getContext());

            // ipv6相关信息
            info += "\n网络是否支持ipv6：\n";
            // The three ipv6 values are appended in their string forms, each on its own line after
            // a heading.
            info += IpAddressUtils.Companion.isIpv6Available();

            info += "\nipv6开关状态：\n";
            info += IpAddressUtils.Companion.isIpv6Enabled();

            info += "\n是否支持ipv6：\n";
            info += IpAddressUtils.Companion.getIpv6Flag();

            // The dialog context is the UI manager's activity, not this view's context. The
            // positive button has a null listener, so it only closes the dialog.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(MiddlewareProxy.getUiManager().getActivity());
            alertDialog.setTitle(R.string.app_info_title);
            alertDialog.setMessage(info);
            alertDialog.setPositiveButton(com.beldavia.app.sjkh.R.string.button_ok, (DialogInterface.OnClickListener) null);
            AlertDialog dlg = alertDialog.create();
            dlg.show();
        }
    }

    /**
     * 显示剪贴板信息
     */
    private void showClipboardInfo() {
        // Reads the stored client jump data from SpFunctionConfig, not the live system clipboard.
        String clientJumpData = SpFunctionConfig.INSTANCE.getClientJumpData();
        String text = new String();

        text += "***************************\n";
        text += "-----剪贴板 获取原始数据-----\n";
        text += "***************************\n";
        text += clientJumpData + "\n\n";

        // 获取拆分数据
        text += "***************************\n";
        text += "-----剪贴板 获取拆分数据-----\n";
        text += "***************************\n";

        // Each piece produced by splitting on "^" is printed inside its own pair of dashed lines,
        // after the raw value above.
        String[] stringArray = HexinUtils.split(clientJumpData, "^");
        for (int i = 0; i < stringArray.length; i++) {
            text += "---------------------------\n";
            text += stringArray[i] + "\n";
            text += "---------------------------\n\n";
        }

        // Uses the same dialog setup as showAppInfo: the UI manager's activity as context and an
        // OK button that only closes.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MiddlewareProxy.getUiManager().getActivity());
        alertDialog.setTitle(R.string.app_info_title);
        alertDialog.setMessage(text);
        alertDialog.setPositiveButton(com.beldavia.app.sjkh.R.string.button_ok, (DialogInterface.OnClickListener) null);
        AlertDialog dlg = alertDialog.create();
        dlg.show();
    }

    /**
     * 显示连接信息
     */
    private void showConnectInfo() {
        if (!HexinUtils.isHexinActivityFinished()) {
            // The view is inflated with the application context, while the dialog itself is built
            // on this view's context.
            Context context = HexinApplication.getHxApplication();
            LayoutInflater inflate = LayoutInflater.from(context);
            // The cast assumes the root of component_connect_info is a ConnectInfo.
            ConnectInfo connectInfo = (ConnectInfo) inflate.inflate(R.layout.component_connect_info, null, false);
            final CustomDialog cd = DialogFactory.createSimpleViewDialog(getContext(), "行情认证信息", connectInfo);
            // The layout's own cancel button closes the dialog, which in turn fires the dismiss
            // listener.
            connectInfo.findViewById(R.id.dialog_button_cancle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cd.dismiss();
                }
            });
            // onRemove runs on any dismissal, whether it comes from the cancel button or from
            // closing the dialog another way, so the view always gets its teardown call.
            cd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    connectInfo.onRemove();
                    dialog.dismiss();
                }
            });
            cd.show();
        }
    }

    /**
     * 显示修改URL对话框
     */
    private void showModifyUrlDialog() {
        // Skipped when there is no application object. The view comes from the application's
        // inflater and is placed in a dialog on this view's context.
        if (HexinApplication.getHxApplication() != null) {
            final ModifyUrlView modifyUrlView = (ModifyUrlView) ((LayoutInflater) HexinApplication
                    .getHxApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.view_modify_url, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.modity_url);
            builder.setView(modifyUrlView);
            builder.setPositiveButton(com.beldavia.app.sjkh.R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Edits are saved only on OK. Cancel closes the dialog without calling
                    // saveModify.
                    modifyUrlView.saveModify();
                }
            });
            builder.setNegativeButton(R.string.button_cancel, (DialogInterface.OnClickListener) null);
            builder.create().show();
        }
    }

    /**
     * 显示营业部配置对话框
     */
    private void showYybConfigDialog() {
        if (HexinApplication.getHxApplication() != null) {
            final YybConfigView view = (YybConfigView) ((LayoutInflater) HexinApplication
                    .getHxApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.view_yyb_config, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.hide_function_yyb_config);
            builder.setView(view);
            // The config view itself is the positive-button listener, so it must implement
            // DialogInterface.OnClickListener and receives the OK click directly.
            builder.setPositiveButton(com.beldavia.app.sjkh.R.string.button_ok, view);
            builder.setNegativeButton(R.string.button_cancel, (DialogInterface.OnClickListener) null);
            builder.create().show();
        }
    }

    /**
     * 显示Push测试对话框
     */
    private void showPushTestDialog() {
        if (HexinApplication.getHxApplication() != null) {
            final View pushPagerView = ((LayoutInflater) HexinApplication
                    .getHxApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.push_test_data_send_view, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.push_testData_send_tool_titile);
            builder.setView(pushPagerView);
            builder.setPositiveButton(R.string.com_sina_weibo_share_send,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The final pushPagerView reference lets the OK handler read the
                            // fields the user filled in.
                            sendPushTestData(pushPagerView);
                        }
                    });
            builder.setNegativeButton(R.string.button_cancel, (DialogInterface.OnClickListener) null);
            builder.create().show();
        }
    }

    /**
     * 发送Push测试数据
     */
    private void sendPushTestData(View view) {
        // Returns without sending anything when no view is passed.
        if (view == null) {
            return;
        }

        // Every one of these ids must exist in push_test_data_send_view. A missing one leaves a
        // null EditText and the getText calls below throw.
        EditText param_A = view.findViewById(R.id.param_A);
        EditText param_F = view.findViewById(R.id.param_F);
        EditText param_C = view.findViewById(R.id.param_C);
        EditText param_U = view.findViewById(R.id.param_U);
        EditText param_TY = view.findViewById(R.id.param_TY);
        EditText param_ST2 = view.findViewById(R.id.param_ST2);
        EditText param_ST = view.findViewById(R.id.param_ST);
        EditText param_IC = view.findViewById(R.id.param_IC);
        EditText param_EXT = view.findViewById(R.id.param_EXT);
        EditText param_desc = view.findViewById(R.id.param_desc);

        AppPushMessage pushMessage = new AppPushMessage();
        // appId "269", tip type "1" and action "70" are fixed constants. Only the description and
        // the JSON body come from the form.
        pushMessage.setUid(MiddlewareProxy.getUserId());
        pushMessage.setAppId("269");
        // Math.random() lies in [0, 1), so the id is an integer from 0 to 99999999; for example,
        // 0.12345678 gives 12345678. It is random, not guaranteed unique.
        pushMessage.setPushId(String.valueOf((int) (Math.random() * 100000000)));
        pushMessage.setTipType("1");
        pushMessage.setDesc(param_desc.getText().toString());
        pushMessage.setAction(String.valueOf(70));

        JSONObject json = new JSONObject();
        try {
            // The nine form values go into one JSON object under keys A, F, U, C, TY, IC, ST, ST2
            // and EXT. Empty fields become empty strings.
            json.put("A", param_A.getText().toString());
            json.put("F", param_F.getText().toString());
            json.put("U", param_U.getText().toString());
            json.put("C", param_C.getText().toString());
            json.put("TY", param_TY.getText().toString());
            json.put("IC", param_IC.getText().toString());
            json.put("ST", param_ST.getText().toString());
            json.put("ST2", param_ST2.getText().toString());
            json.put("EXT", param_EXT.getText().toString());
        } catch (JSONException e) {
            // JSONObject.put throws only for a null key or a non-finite number, which these
            // literal keys and string values cannot produce, so this branch only prints the trace.
            e.printStackTrace();
        }

        // The JSON text becomes the message body, and the finished message is handed to the push
        // manager singleton's receivePushMessage.
        pushMessage.setAppMsg(json.toString());
        PushManager3.getInstance().receivePushMessage(pushMessage);
    }

    /**
     * 显示埋点记录对话框
     */
    public void showBuryPointDialog() {
        // Does nothing when the activity-finished check reports true.
        if (!HexinUtils.isHexinActivityFinished()) {
            LinearLayout linearLayout = createBuryPointSwitch();
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            final CustomDialog cd = DialogFactory.createCustomViewDialog(
                    getContext(),
                    getContext().getResources().getString(R.string.burypoint_title),
                    linearLayout,
                    getContext().getResources().getString(com.beldavia.app.sjkh.R.string.button_ok));

            // The OK button only closes the dialog. The switch has already stored its state each
            // time it was flipped.
            Button okBtn = (Button) cd.findViewById(R.id.ok_btn);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cd.dismiss();
                }
            });
            cd.show();
        }
    }

    /**
     * 创建埋点开关控件
     */
    private LinearLayout createBuryPointSwitch() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        // The switch is sized from the 44dp and 25dp dimension resources and starts from the value
        // held in BuryPointSwitchStore.
        final HXSwitchButtonNew switchButton = new HXSwitchButtonNew(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                getContext().getResources().getDimensionPixelSize(R.dimen.dimen_44dp),
                getContext().getResources().getDimensionPixelSize(R.dimen.dimen_25dp));
        switchButton.setLayoutParams(layoutParams);
        switchButton.setChecked(BuryPointSwitchStore.isEnabled());

        TextView textView = new TextView(getContext());
        textView.setText(getContext().getResources().getString(R.string.burypoint_status));
        // COMPLEX_UNIT_PX makes the pixel size of dimen_5dp the literal text size.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.dimen_5dp));
        textView.setTextColor(ThemeManager.getColor(getContext(), R.color.theme_text_222222_dddddd));

        linearLayout.addView(textView);
        linearLayout.addView(switchButton);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        params.gravity = Gravity.CENTER_VERTICAL;
        linearLayout.setLayoutParams(params);
        linearLayout.setGravity(Gravity.CENTER);

        switchButton.setOnChangedListener(new HXSwitchButtonNew.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(HXSwitchButtonNew switchButton, boolean isChecked) {
                // The parameter named switchButton shadows the outer variable, and the branch
                // reads isChecked() from it rather than using the boolean argument. Each flip
                // writes to BuryPointSwitchStore immediately and shows a begin or end toast.
                if (switchButton.isChecked()) {
                    ToastUtils.showWithContextDurationGravity(
                            getContext(),
                            getContext().getResources().getString(R.string.burypoint_record_begin),
                            2000, 2);
                    BuryPointSwitchStore.setEnabled(true);
                } else {
                    ToastUtils.showWithContextDurationGravity(
                            getContext(),
                            getContext().getResources().getString(R.string.burypoint_record_end),
                            2000, 1);
                    BuryPointSwitchStore.setEnabled(false);
                }
            }
        });

        return linearLayout;
    }

    /**
     * 显示内存泄漏检测对话框
     */
    public void showLeakCheckDialog() {
        if (!HexinUtils.isHexinActivityFinished()) {
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            // The title, cancel and OK texts come from resources. The returned dialog already
            // contains linearLayout, so views added to it below appear when it is shown.
            final CustomDialog cd = DialogFactory.createTwoButtonViewDialog(
                    getContext(),
                    getContext().getResources().getString(R.string.leack_check_title),
                    linearLayout,
                    getContext().getResources().getString(R.string.button_cancel),
                    getContext().getResources().getString(com.beldavia.app.sjkh.R.string.button_ok),
                    true);

            // ok_btn and cancel_btn are looked up inside the dialog, so its layout must contain
            // both ids or the casts and listener calls fail.
            Button okBtn = (Button) cd.findViewById(R.id.ok_btn);
            final HXSwitchButtonNew switchButton = new HXSwitchButtonNew(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    getContext().getResources().getDimensionPixelSize(R.dimen.dimen_44dp),
                    getContext().getResources().getDimensionPixelSize(R.dimen.dimen_25dp));
            switchButton.setLayoutParams(layoutParams);

            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The choice is written to the "_sp_check_leak" preference on every OK, even
                    // when it did not change.
                    SharedPrefs.saveBoolean(getContext(), "_sp_check_leak", "check_leak", switchButton.isChecked());

                    // Start and stop compare the switch with the live LeakMonitor status, so
                    // nothing runs when they already agree. For example, with the monitor running
                    // and the switch turned off, stop is called once.
                    if (!switchButton.isChecked() && LeakMonitor.getLeakStatus()) {
                        LeakMonitor.stop();
                    }

                    if (switchButton.isChecked() && !LeakMonitor.getLeakStatus()) {
                        LeakMonitor.start(HexinApplication.getHxApplication());
                    }

                    cd.dismiss();
                }
            });

            Button cancelBtn = (Button) cd.findViewById(R.id.cancel_btn);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel leaves both the preference and the monitor untouched.
                    cd.dismiss();
                }
            });

            // The switch starts from the live monitor status, not from the stored preference.
            switchButton.setChecked(LeakMonitor.getLeakStatus());

            TextView textView = new TextView(getContext());
            textView.setText(getContext().getResources().getString(R.string.leack_check_status));
            textView.setTextColor(ThemeManager.getColor(getContext(), R.color.theme_text_222222_dddddd));

            linearLayout.addView(textView);
            linearLayout.addView(switchButton);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            params.gravity = Gravity.CENTER_VERTICAL;
            linearLayout.setLayoutParams(params);
            linearLayout.setGravity(Gravity.CENTER);

            cd.show();
        }
    }

    /**
     * 显示Push调试对话框
     */
    private void showPushDebugDialog() {
        // Does nothing when the activity-finished check reports true.
        if (!HexinUtils.isHexinActivityFinished()) {
            final GadgetPushSwitch pushSwitch = (GadgetPushSwitch) ((LayoutInflater) HexinApplication
                    .getHxApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.view_push_gadget, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            // The title depends on whether the test push server is currently selected.
            if (ServerConfig.useTestServer) {
                builder.setTitle(R.string.debug_push_logout);
            } else {
                builder.setTitle(R.string.debug_push_register);
            }

            builder.setView(pushSwitch);
            // Null listeners are placeholders. The positive button gets its real listener after
            // the dialog is shown.
            builder.setPositiveButton(R.string.transaction_button_ok, (DialogInterface.OnClickListener) null);
            builder.setNegativeButton(R.string.apply_opt_cancel, (DialogInterface.OnClickListener) null);

            final AlertDialog dialog = builder.create();
            // getButton returns null until the dialog is shown, so the listener is installed after
            // show(). Replacing the button's View listener also stops the automatic dismiss, hence
            // the explicit dismiss at the end.
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When getPushType() returns -1, the test server flag is set, and a running
                    // PushService is told to stop pushing, otherwise the service is started.
                    if (pushSwitch.getPushType() == -1) {
                        ServerConfig.useTestServer = true;

                        if (PushService.instance != null) {
                            PushService.instance.stopPushing();
                        } else {
                            Intent intent = new Intent(MiddlewareProxy.getCurrentActivity(), PushService.class);
                            ServiceStarter.start(MiddlewareProxy.getCurrentActivity(), intent);
                        }

                        // Whichever branch ran above, startPush runs 5000 ms later on the UI
                        // manager's handler.
                        MiddlewareProxy.getUiManager().getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                PushManager3.getInstance().startPush();
                            }
                        }, 5000);
                    } else {
                        // Any other push type sends a debug binding built from the current user id
                        // and the token, type and binding flag read from the gadget view.
                        PushConnectManager pushManager = PushConnectManager.getInstance();
                        pushManager.sendDebugBinding(
                                MiddlewareProxy.getUserId(),
                                pushSwitch.getToken(),
                                pushSwitch.getPushType(),
                                pushSwitch.getIsBinding());
                    }

                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * 显示卡顿检测对话框
     */
    private void showBlockCheckDialog() {
        final Context context = getContext();
        LinearLayout linearLayout = new LinearLayout(context);

        final CustomDialog cd = DialogFactory.createTwoButtonViewDialog(
                context,
                context.getResources().getString(R.string.leack_check_title),
                linearLayout,
                context.getResources().getString(R.string.button_cancel),
                context.getResources().getString(com.beldavia.app.sjkh.R.string.button_ok),
                true);

        Button okBtn = (Button) cd.findViewById(R.id.ok_btn);
        final HXSwitchButtonNew switchButton = new HXSwitchButtonNew(context);
        // The monitor status is captured once when the dialog opens. OK compares the switch with
        // this snapshot, not with the status at click time.
        final boolean blockCheckStatus = BlockMonitor.getBlockMonitorStatus();
        switchButton.setChecked(blockCheckStatus);

        // The switch is sized 100 by 50 raw pixels, unlike the dimension resources used by the
        // other switch dialogs.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(100, 50);

        TextView textView = new TextView(context);
        textView.setText(getResources2().getString(R.string.leack_check_status));
        textView.setTextColor(ThemeManager.getColor(context, R.color.theme_text_222222_dddddd));

        linearLayout.addView(textView);
        linearLayout.addView(switchButton, layoutParams);

        // The OK and cancel listeners are attached right after this call on the main thread,
        // before any click on them can be handled.
        cd.show();

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is stored in the "_sp_check_block" preference on every OK.
                SharedPrefs.saveBoolean(context, "_sp_check_block", "check_block", switchButton.isChecked());

                // For example, opened while off (snapshot false) with the switch turned on, this
                // shows a toast and calls BlockMonitor.start. If the switch ends where it began,
                // only the preference is written.
                if (!switchButton.isChecked() && blockCheckStatus) {
                    ToastUtils.showWithContextDurationGravity(getContext(), "关闭卡顿检测开关", 2000, 1);
                    BlockMonitor.stop();
                } else if (switchButton.isChecked() && !blockCheckStatus) {
                    ToastUtils.showWithContextDurationGravity(getContext(), "打开卡顿检测开关", 2000, 1);
                    BlockMonitor.start(HexinApplication.getHxApplication());
                }

                cd.dismiss();
            }
        });

        Button cancelBtn = (Button) cd.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cd.dismiss();
            }
        });
    }

    /**
     * 导出K线缓存
     */
    private void exportKlineCache() {
        // The export runs on a pool thread instead of the UI thread.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MobileDataCache dataCache = MiddlewareProxy.getMobileDataCache();
                // Nothing is exported when the middleware has no data cache.
                if (dataCache != null) {
                    dataCache.exportCacheStrings();
                }
            }
        });
    }

    /**
     * 切换FPS监控
     */
    private void toggleFpsMonitor() {
        // Below API 16 (Jelly Bean) only a toast is shown and the monitor is left alone.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            ToastUtils.showResId(R.string.perf_fps_android_api_level_too_low);
            return;
        }

        // Acts as a toggle on FpsMonitor.isShowing(). A visible window is hidden; otherwise a
        // window is built with interval 250 and a listener that logs each reported value.
        if (FpsMonitor.isShowing()) {
            FpsMonitor.hide();
            ToastUtils.showResId(R.string.perf_fps_turned_off);
        } else {
            FpsMonitor.getFpsWindow(HexinApplication.getHxApplication())
                    .setInterval(250)
                    .addListener(new FpsListener3() {
                        @Override
                        public void onFpsChanged(int fps) {
                            // Each log line is the localized label followed by the count, for
                            // example the label plus "58".
                            String info = HexinApplication.getHxApplication().getString(R.string.perf_fps_current_fps) + fps;
                            AppLog.logInfo("HexinHideFunctionLayout", info);
                        }
                    })
                    .show();
            ToastUtils.showResId(R.string.perf_fps_turned_on);
        }
    }

    /**
     * 显示HTTPS切换对话框
     */
    private void showHttpsSwitchDialog() {
        // Does nothing when the activity-finished check reports true.
        if (!HexinUtils.isHexinActivityFinished()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            // Both format arguments come from AppLog.isFloatLogEnabled(): false gives ("https",
            // "http") and true gives ("http", "https").
            builder.setMessage(String.format(
                    getResources2().getString(R.string.debug_https_to_http_content),
                    AppLog.isFloatLogEnabled() ? "http" : "https",
                    AppLog.isFloatLogEnabled() ? "https" : "http"));
            builder.setCancelable(true);
            builder.setPositiveButton(
                    getResources2().getString(com.beldavia.app.sjkh.R.string.button_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The toast text is built after the toggle, so it reports the new
                            // value. Starting from false, the flag becomes true and the toast
                            // receives "http".
                            AppLog.toggleFloatLog();
                            ToastUtils.showWithContextDuration(
                                    getContext(),
                                    String.format(
                                            getResources2().getString(R.string.debug_https_http_content),
                                            AppLog.isFloatLogEnabled() ? "http" : "https"),
                                    4000);
                            dialog.dismiss();
                        }
                    });
            // Cancel does nothing beyond the automatic dismiss that AlertDialog buttons perform.
            builder.setNegativeButton(
                    getResources2().getString(R.string.button_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 不需要执行任何操作
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * 显示FPS监控
     */
    private void showFpsMonitor() {
        // Asks the permission manager for the floating-window permission used for FPS display,
        // passing onFpsChanged as the callback for the int it delivers.
        FloatWindowPermissionManager.getInstance().requestPermissionFps(getContext(), it -> onFpsChanged(it));
    }

    private static void onFpsChanged(int it) {
    }

    private void toggleEntrustLoginDevice() {
        // XOR with true flips the static flag, for example true becomes false. The toast then
        // reports the new value.
        WeituoPermissionManager.granted ^= true;
        String message = WeituoPermissionManager.granted ? "委托登录需要设备信息" : "委托登录不需要设备信息";
        ToastUtils.show(message);
    }
}

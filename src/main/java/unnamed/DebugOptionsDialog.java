/*
 * Builds a debug dialog that shows read-only build, configuration and log-level text, plus a set
 * of check boxes. The box choices are kept in static fields, so they outlast any one dialog. The
 * constructor runs setupViews, which inflates the layout, fills the text views and binds each box
 * to its static value and listeners. Only then does it set the title, buttons and content.
 * Pressing the positive button copies every box back to the statics and to the protocol switch,
 * and may start trade logging and store a log level. Other code reads the choices through the
 * public static getters.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.futures.sp.SpAppConfig;
import com.evtanix.android.futures.sp.SpWTModule;
import com.evtanix.middleware.MiddlewareProxy;

import java.io.File;
import java.util.Arrays;

import kotlin.io.FilesKt;

import org.json.JSONException;

public class DebugOptionsDialog extends AlertDialog2.Builder<DebugOptionsDialog> {

    /**
     * These statics hold the last confirmed choices for the whole process, and each new dialog
     * prefills its boxes from them. Until the first confirm they are all false.
     */
    private static boolean conditionNative;
    private static boolean conditionUnnative;
    private static boolean loginNative;
    private static boolean loginUnnative;
    private static boolean loginRpc;
    private static boolean conditionRpc;
    private static boolean conditionTimeLimit;
    private static boolean conditionShow;

    /**
     * The box fields are assigned by the bind methods during setupViews and read by saveOptions
     * and by the one-of-three listeners, so both depend on binding having run.
     */
    private CheckBox oldProtocolBox;
    private CheckBox conditionRpcBox;
    private CheckBox conditionNativeBox;
    private CheckBox conditionUnnativeBox;
    private CheckBox loginNativeBox;
    private CheckBox loginUnnativeBox;
    private CheckBox loginRpcBox;

    private CheckBox conditionTimeLimitBox;

    private CheckBox conditionShowBox;

    public DebugOptionsDialog(Context context) {
        super(context);
        setupViews();
    }

    /**
     * Every step works on the one inflated view. The text and boxes are filled before
     * showConfirmDialog installs that view as the dialog content.
     */
    private void setupViews() {
        View view = createView();
        bindCopyLogButton(view);
        appendSdkVersion(view);
        appendVersions(view);
        appendAppConfig(view);
        appendLog(view);
        bindConditionBoxes(view);
        bindLoginBoxes(view);
        bindOldProtocol(view);
        showConfirmDialog(view);
    }

    private void bindCopyLogButton(View view) {
        view.findViewById(R.id.copy_rpc_log).setOnClickListener(__ -> copyLatestSdkLog(view, __));
    }

    /**
     * Looks in a folder named "log" beside the app files directory, which is the parent of
     * getFilesDir. It picks the file whose name sorts last and copies it into a "log" folder under
     * the external cache directory, then shows a toast with the copy's path. It returns silently
     * if the folder is missing, is not a directory, or lists no files.
     */
    private static void copyLatestSdkLog(View view, View __) {
        Context context = view.getContext();
        File filesDir = context.getFilesDir();
        File parentFile = filesDir.getParentFile();
        File externalLogDir = new File(parentFile, "log");
        if (!externalLogDir.exists()) {
            return;
        }
        if (!externalLogDir.isDirectory()) {
            return;
        }

        File[] files = externalLogDir.listFiles();
        if (files != null && files.length != 0) {
            // newest name first
            Arrays.sort(files, (f1, f2) -> f2.getName().compareTo(f1.getName()));
            File logFile = files[0];
            File copyFile = new File(context.getExternalCacheDir(), "log/" + logFile.getName());
            // Kotlin's copyTo with overwrite set to true replaces an earlier copy of the same name
            // and uses an 8192-byte buffer.
            FilesKt.copyTo(logFile, copyFile, true, 8192);
            ToastUtils.showLong("已复制sdk日志到" + copyFile.getAbsolutePath());
        }
    }

    private View createView() {
        // Inflated with no parent and attachToRoot false; showConfirmDialog later sets it as the
        // content.
        return LayoutInflater.from(getContext()).inflate(R.layout.hide_fun_wtmodule_info, null, false);
    }

    private void showConfirmDialog(View view) {
        setTitle("查看直连信息")
                .setPositiveButton(com.beldavia.app.sjkh.R.string.button_ok, (d, w) -> onConfirm(view, d, w))
                .setNeutralButton(R.string.cancel, null)
                .setContentView2(view);
    }

    /**
     * The dialog and which arguments are ignored; all saving happens in saveOptions.
     */
    private void onConfirm(View view, DialogInterface dialog, int which) {
        saveOptions(view);
    }

    /**
     * Reads every bound box, so it relies on setupViews having run. Each static is overwritten
     * with the box's current state, including the ones left unchanged.
     */
    private void saveOptions(View view) {
        setConditionShow(conditionShowBox.isChecked());

        setConditionRpc(conditionRpcBox.isChecked());

        setConditionNative(conditionNativeBox.isChecked());
        setConditionUnnative(conditionUnnativeBox.isChecked());

        setLoginNative(loginNativeBox.isChecked());
        setLoginUnnative(loginUnnativeBox.isChecked());

        setLoginRpc(loginRpcBox.isChecked());
        setConditionTimeLimit(conditionTimeLimitBox.isChecked());

        // Inverted: a checked old-protocol box disables ProtocolSwitch, matching the inverted
        // prefill in bindOldProtocol.
        boolean protocolEnabled = !oldProtocolBox.isChecked();
        ProtocolSwitch.setEnabled(protocolEnabled);

        // This box has no field and no prefill, so it opens in the layout's default state each
        // time. Checking it only starts logging; leaving it unchecked does not stop logging that
        // is already running.
        CheckBox showLogBox = view.findViewById(R.id.showlog_wtmodule);
        if (showLogBox.isChecked()) {
            TradeLogManager.getInstance().init(getContext());
        }

        EditText logLevelEdit = view.findViewById(R.id.log_level);
        // A blank field leaves the stored log level unchanged.
        if (!TextUtils.isEmpty(logLevelEdit.getText())) {
            SpWTModule.INSTANCE.setLogLevel(logLevelEdit.getText().toString());
        }

    }

    /**
     * The listeners are attached after the prefill, so restoring the saved states does not set off
     * the one-of-three unchecking.
     */
    private void bindLoginBoxes(View view) {
        loginRpcBox = (CheckBox) view.findViewById(R.id.login_rpc);
        loginNativeBox = (CheckBox) view.findViewById(R.id.login_native);
        loginUnnativeBox = (CheckBox) view.findViewById(R.id.login_unnative);

        loginRpcBox.setChecked(loginRpc);
        loginNativeBox.setChecked(loginNative);
        loginUnnativeBox.setChecked(loginUnnative);

        loginRpcBox.setOnCheckedChangeListener(this::onLoginRpcChanged);
        loginNativeBox.setOnCheckedChangeListener(this::onLoginNativeChanged);
        loginUnnativeBox.setOnCheckedChangeListener(this::onLoginUnnativeChanged);
    }

    /**
     * Checking one login mode unchecks the other two, so at most one is checked while none checked
     * is still allowed. The unchecks fire the other listeners with false, which do nothing, so the
     * calls do not loop.
     */
    private void onLoginRpcChanged(CompoundButton __, boolean isChecked) {
        if (isChecked) {
            loginNativeBox.setChecked(false);
            loginUnnativeBox.setChecked(false);
        }
    }

    private void onLoginNativeChanged(CompoundButton __, boolean isChecked) {
        if (isChecked) {
            loginRpcBox.setChecked(false);
            loginUnnativeBox.setChecked(false);
        }
    }

    private void onLoginUnnativeChanged(CompoundButton __, boolean isChecked) {
        if (isChecked) {
            loginNativeBox.setChecked(false);
            loginRpcBox.setChecked(false);
        }
    }

    private void bindOldProtocol(View parent) {
        oldProtocolBox = (CheckBox) parent.findViewById(R.id.wtmodule_oldprotocol);
        // Prefilled as the inverse of ProtocolSwitch.isEnabled(), so a checked box means the
        // switch is currently off.
        oldProtocolBox.setChecked(!ProtocolSwitch.isEnabled());
    }

    /**
     * The time-limit and show boxes have no listeners and change freely. The rpc, native and
     * unnative boxes follow the same one-of-three rule as the login boxes.
     */
    private void bindConditionBoxes(View view) {
        conditionTimeLimitBox = (CheckBox) view.findViewById(R.id.condition_time_limit);
        conditionTimeLimitBox.setChecked(conditionTimeLimit);

        conditionRpcBox = (CheckBox) view.findViewById(R.id.condition_rpc);
        conditionRpcBox.setChecked(conditionRpc);

        conditionNativeBox = (CheckBox) view.findViewById(R.id.condition_native);
        conditionNativeBox.setChecked(conditionNative);

        conditionUnnativeBox = (CheckBox) view.findViewById(R.id.condition_unnative);
        conditionUnnativeBox.setChecked(conditionUnnative);

        conditionRpcBox.setOnCheckedChangeListener(this::onConditionRpcChanged);
        conditionNativeBox.setOnCheckedChangeListener(this::onConditionNativeChanged);
        conditionUnnativeBox.setOnCheckedChangeListener(this::onConditionUnnativeChanged);

        conditionShowBox = (CheckBox) view.findViewById(R.id.condition_show);
        conditionShowBox.setChecked(conditionShow);
    }

    /**
     * For example, checking the rpc condition box while native is checked unchecks native, and
     * unnative as well.
     */
    private void onConditionRpcChanged(CompoundButton compoundButton, boolean b) {
        if (b) {
            conditionNativeBox.setChecked(false);
            conditionUnnativeBox.setChecked(false);
        }
    }

    private void onConditionNativeChanged(CompoundButton compoundButton, boolean b) {
        if (b) {
            conditionRpcBox.setChecked(false);
            conditionUnnativeBox.setChecked(false);
        }
    }

    private void onConditionUnnativeChanged(CompoundButton compoundButton, boolean b) {
        if (b) {
            conditionRpcBox.setChecked(false);
            conditionNativeBox.setChecked(false);
        }
    }

    private void appendLog(View view) {
        // A null log level appends nothing, so the label keeps its layout text.
        String logLevel = LuaResourceManager.getInstance().getLogLevel();

        TextView logText = (TextView) view.findViewById(R.id.log);
        logText.append(logLevel != null ? logLevel : "");
    }

    private void appendAppConfig(View view) {
        TextView appConfigText = (TextView) view.findViewById(R.id.tv_app_config);
        // The views in this method and the next append to the layout's existing label text instead
        // of replacing it.
        appConfigText.append(SpAppConfig.INSTANCE.getCacheContent());
    }

    private void appendVersions(View view) {
        TextView luaText = (TextView) view.findViewById(R.id.tv_lua_version);
        luaText.append(AppConfigStore.INSTANCE.getLuaVersion());

        TextView luaCommitText = (TextView) view.findViewById(R.id.tv_lua_commit_info);
        luaCommitText.append(AppConfigStore.INSTANCE.getLuaCommitInfo());

        TextView aaLuaText = (TextView) view.findViewById(R.id.tv_aalua_version);
        aaLuaText.append(AppConfigStore.INSTANCE.getAaLuaVersion());

        TextView yybNatureText = (TextView) view.findViewById(R.id.tv_yyb_nature);
        yybNatureText.append(formatJson(AppConfigStore.INSTANCE.getYybnatureData()));

        TextView reducePlanText = (TextView) view.findViewById(R.id.tv_reduce_plan);
        // The reduce-plan value is looked up for the current user id.
        reducePlanText.append(AppConfigStore.INSTANCE.getZlreduceplan().readValue(MiddlewareProxy.getUserId()));

        TextView luaInfoText = (TextView) view.findViewById(R.id.tv_lua_info);
        // Unlike the other views, this one uses setText, which replaces any layout text.
        luaInfoText.setText(LuaInfoUtils.getLuaInfo());
    }

    private void appendSdkVersion(View view) {
        // The version lines are joined by newlines into one block and appended under the SDK
        // version label.
        StringBuilder sdk_version_sb = new StringBuilder()
                .append("SDK Git Version: ")
                .append("\n")
                .append("  sdk: ")
                .append("wjf_20210831_oem__8afda92")
                .append("\n")
                .append("  ant: ")
                .append("b1f330dc__b1f330d")
                .append("\n")
                .append("  gateway: ")
                .append("gw-2.14.0__508da89")
                .append("\n")
                .append("  protocol: ")
                .append("d0c05880__d0c0588")
                .append("\n")
                .append("  gateway_sdk: ")
                .append("2a594cbb__2a594cb");

        TextView sdkVersionText = (TextView) view.findViewById(R.id.tv_weituo_sdk_version);
        sdkVersionText.append(sdk_version_sb.toString());
    }

    /**
     * Re-indents the JSON with four spaces per level. If toString raises a JSONException, the
     * stack trace is printed and an empty string is returned.
     */
    private String formatJson(String json) {
        SafeJsonObject jsonObject = SafeJsonObject.factory.parse(json);
        try {
            return jsonObject.toString(4);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * These public getters expose the last confirmed choices to other code. conditionShow has only
     * a setter in this class.
     */
    public static boolean isConditionNative() {
        return conditionNative;
    }

    public static boolean isLoginNative() {
        return loginNative;
    }

    private static void setLoginNative(boolean loginNative) {
        DebugOptionsDialog.loginNative = loginNative;
    }

    public static boolean isConditionRpc() {
        return conditionRpc;
    }

    public static void setConditionRpc(boolean conditionRpc) {
        DebugOptionsDialog.conditionRpc = conditionRpc;
    }

    public static void setConditionNative(boolean conditionNative) {
        DebugOptionsDialog.conditionNative = conditionNative;
    }

    public static boolean isConditionUnnative() {
        return conditionUnnative;
    }

    public static void setConditionUnnative(boolean conditionUnnative) {
        DebugOptionsDialog.conditionUnnative = conditionUnnative;
    }

    public static boolean isLoginUnnative() {
        return loginUnnative;
    }

    public static void setLoginUnnative(boolean loginUnnative) {
        DebugOptionsDialog.loginUnnative = loginUnnative;
    }

    public static boolean isLoginRpc() {
        return loginRpc;
    }

    public static void setLoginRpc(boolean loginRpc) {
        DebugOptionsDialog.loginRpc = loginRpc;
    }

    public static boolean isConditionTimeLimit() {
        return conditionTimeLimit;
    }

    public static void setConditionTimeLimit(boolean conditionTimeLimit) {
        DebugOptionsDialog.conditionTimeLimit = conditionTimeLimit;
    }

    public static void setConditionShow(boolean conditionShow) {
        DebugOptionsDialog.conditionShow = conditionShow;
    }
}

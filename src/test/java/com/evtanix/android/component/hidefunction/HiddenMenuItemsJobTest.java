/*
 * Drives the app from its start into the hidden debug menu and checks what each item or command
 * leaves behind: dialogs, toasts, a popup, floating windows, a started activity and static
 * settings. The helpers build on one another: typeCommand reaches the settings page, long-presses
 * its title and types a command; tapItem types HEXIN and clicks a named entry in the menu's list
 * dialog; openDialog goes one step further to the URL editor. Tests change static state (the URL
 * manager's singleton, the test-server flag, the default ProxySelector). The @After method or a
 * finally block puts each of these back so the next test starts from defaults.
 */
package com.evtanix.android.component.hidefunction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.evtanix.android.cbas.FloatInfoView;
import com.evtanix.android.futures.R;
import com.evtanix.android.futures.sp.SpHideFunction;
import com.evtanix.android.service.push.TransactionBackReport;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.FileManagerActivity;
import com.evtanix.plat.android.Hexin;
import com.evtanix.util.LogTool.LogInfoFloatView;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import start.AndroidHost;
import stubserver.PushServer;
import unnamed.AppLog;
import unnamed.ResourceUrlManager;
import unnamed.ServerConfig;
import unnamed.SharedPrefs;
import unnamed.StockAction;

/**
 * Items of the hidden debug menu. "修改URL": the dialog lists the test URL config's items, a key
 * filters them, and a ticked item's edited address replaces the app's URL setting on OK. "查看热修复信息":
 * with hot patching off (as the code sets it) the item only reports that it is not supported.
 * "push注册到测试环境" shows the push gadget and puts the push client on the test server;
 * "切换Push服务器" points the push client at the address entered, where it binds the app; the push test tool's
 * message reaches the message centre and shows as the trade report popup; "显示成交回报" takes a range whose step is no
 * number and closes; "行情认证信息" shows the quote
 * connection and the quote server's info; "拷贝cache文件" opens the file manager, which lists the storage's files. The command "loginfo" shows
 * the log watch window, which lists what the app logs; "http" shows the HTTP log window, which can be kept for the
 * next launch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sandbox.hiddenmenuitems")
public class HiddenMenuItemsJobTest {

    @After
    public void dropTheUrlSettings() throws Exception {
        // Reaches the private static field instance by reflection and sets it to null, so the
        // config parsed or saved in one test is not held by the manager the class keeps for the
        // next.
        java.lang.reflect.Field instance = ResourceUrlManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The push tests set this flag, directly or through the push-register item, so it is
        // cleared here rather than in each test.
        ServerConfig.useTestServer = false;
    }

    /**
     * Searches every dialog recorded so far, not only the latest, because the menu's list dialog
     * and earlier dialogs stay recorded. It returns the view from the first dialog that is still
     * showing and holds the id, and fails the test when none does.
     */
    private static View shownView(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d.findViewById(id);
            }
        }
        throw new AssertionError("no dialog shows view " + id);
    }

    /** From the start: the settings page, a long press on its title, and the command typed in the field it shows. */
    private static void typeCommand(AndroidHost host, String command) throws Exception {
        Hexin main = host.startToMainScreen();
        // The idle after the action lets the page switch run, so the title view exists before it
        // is looked up.
        MiddlewareProxy.executorAction(new StockAction(1, 2282));
        host.idle();
        assertTrue(AndroidHost.longClickable(main.getWindow().getDecorView(), R.id.title_bar_middle).performLongClick());
        host.idle();
        ((EditText) main.findViewById(R.id.function_editview)).setText(command);
        // Idles twelve times rather than once, so that work posted by the text change, and work
        // that this work posts in turn, has run before the caller looks for the menu or window it
        // opens.
        for (int i = 0; i < 12; i++) {
            host.idle();
        }
    }

    private static void tapItem(AndroidHost host, String item) throws Exception {
        typeCommand(host, "HEXIN");
        ListView items = null;
        // Keeps the last shown AlertDialog that has a list view, which is taken to be the menu
        // opened by HEXIN.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && ((AlertDialog) d).getListView() != null) {
                items = ((AlertDialog) d).getListView();
            }
        }
        // Clicks every row whose text equals the item. If none matches, nothing is clicked, and
        // the caller's later lookups fail instead.
        for (int i = 0; i < items.getCount(); i++) {
            if (item.equals(items.getItemAtPosition(i))) {
                items.performItemClick(null, i, i);
            }
        }
        host.idle();
    }

    /**
     * Finds the URL editor by its list id and returns the list's parent. The cast holds only while
     * that list sits directly inside ModifyUrlView.
     */
    private static ModifyUrlView openDialog(AndroidHost host) throws Exception {
        tapItem(host, "修改URL");
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View view = d.findViewById(R.id.lv);
            if (view != null) {
                return (ModifyUrlView) view.getParent();
            }
        }
        throw new AssertionError("no modify-URL dialog");
    }

    /**
     * Two config items go in: upload_log_url, whose Chinese label contains the key typed below,
     * and ads_url, whose label does not.
     */
    @Test
    public void editedTickedUrlReplacesTheSetting() throws Exception {
        // the test URL config as its download delivers it (its host is not served here)
        ResourceUrlManager.getInstance().parseConfig("{\"hexin\":["
                + "{\"name\":\"upload_log_url\",\"cname\":\"日志上传\",\"testurl\":\"http://127.0.0.1:1/a\"},"
                + "{\"name\":\"ads_url\",\"cname\":\"广告\",\"testurl\":\"http://127.0.0.1:1/b\"}]}");
        AndroidHost host = new AndroidHost(RuntimeEnvironment.getApplication());
        ModifyUrlView view = openDialog(host);
        ListView list = view.findViewById(R.id.lv);
        // With the key field still empty, both items are listed.
        assertEquals(2, list.getAdapter().getCount());

        ((EditText) view.findViewById(R.id.et_key)).setText("日志");
        // The key matches only the upload_log_url label, so one row is left, and it is row 0.
        assertEquals(1, list.getAdapter().getCount());
        // getView builds the adapter's row, so the edit and the tick below reach the adapter's
        // item even though the row is not attached to the list.
        View row = list.getAdapter().getView(0, null, list);
        ((EditText) row.findViewById(R.id.et_test_url)).setText("http://127.0.0.1:2/log");
        ((CheckBox) row.findViewById(R.id.cbox)).setChecked(true);
        // The URL editor is the dialog opened last, so its positive button is the one that saves.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();

        assertTrue(ResourceUrlManager.getInstance().isValid());
        // The edited, ticked address replaces the setting for upload_log_url.
        assertEquals("http://127.0.0.1:2/log", ResourceUrlManager.getUrl(R.string.upload_log_url));
        // ads_url was not ticked, so its URL still equals the app's own string resource.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ads_url),
                ResourceUrlManager.getUrl(R.string.ads_url));
    }

    /**
     * No config is parsed first, so opening the dialog makes it download the test config from a
     * host that is not served here.
     */
    @Test
    public void configThatCannotBeFetchedLeavesTheSettingsAlone() throws Exception {
        AndroidHost host = new AndroidHost(RuntimeEnvironment.getApplication());
        ModifyUrlView view = openDialog(host);
        // Polls up to 100 times with a 50 ms sleep and an idle each time, about five seconds,
        // until some toast has been shown.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            host.idle();
        }
        assertEquals("下载测试urlconfig文件失败", ShadowToast.getTextOfLatestToast());
        // The failed download leaves the list empty.
        assertEquals(0, ((ListView) view.findViewById(R.id.lv)).getAdapter().getCount());
        // Saving with nothing listed leaves the manager not valid, as before.
        view.saveModify();
        assertFalse(ResourceUrlManager.getInstance().isValid());
    }

    @Test
    public void testTabConfigButtonAsksForTheTabConfig() throws Exception {
        // The already-parsed empty config keeps the dialog from asking for the URL config, so the
        // only download seen should be the tab config.
        ResourceUrlManager.getInstance().parseConfig("{\"hexin\":[]}"); // the URL config is there already
        // A copy-on-write list, because select runs on whichever thread opens the connection while
        // the test thread reads the list afterwards.
        List<URI> asked = new CopyOnWriteArrayList<>();
        ProxySelector system = ProxySelector.getDefault();
        // Replaces the default ProxySelector with one that records each URI it is asked about.
        // Returning NO_PROXY lets the request still go out directly and fail, which produces the
        // failure toast.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                asked.add(uri);
                return List.of(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            AndroidHost host = new AndroidHost(RuntimeEnvironment.getApplication());
            assertTrue(openDialog(host).findViewById(R.id.b_download_tabconfig).performClick());
            for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
                Thread.sleep(50);
                host.idle();
            }
        } finally {
            // Restores the system selector in finally, so a failing wait or assertion does not
            // leave the recording selector in place for later tests.
            ProxySelector.setDefault(system);
        }
        assertEquals("下载测试tabconfig文件失败", ShadowToast.getTextOfLatestToast()); // its host is not served here
        // The tab config file was requested, and the list of recorded URIs is shown if it was not.
        assertTrue(asked.toString(), asked.stream().anyMatch(uri -> uri.getPath().endsWith("tabconfig.txt")));
        // The URL config was not fetched again, because one was already present.
        assertFalse(asked.toString(), asked.stream().anyMatch(uri -> uri.getPath().endsWith("urlconfig.txt")));
    }

    @Test
    public void patchInfoReportsThatHotPatchingIsOff() throws Exception {
        tapItem(new AndroidHost(RuntimeEnvironment.getApplication()), "查看热修复信息");
        assertEquals("暂不支持热修复", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Pressing OK in the push gadget's dialog should switch the push client to the test server, at
     * the host and port asserted below.
     */
    @Test
    public void pushRegisterPutsThePushClientOnTheTestServer() throws Exception {
        AndroidHost host = new AndroidHost(RuntimeEnvironment.getApplication());
        tapItem(host, "push注册到测试环境");
        // The gadget's title ends with Hexin.
        assertTrue(((TextView) shownView(R.id.title_text)).getText().toString().endsWith("Hexin"));
        // With no phone maker's push registered, the group of maker choices is hidden.
        assertEquals(View.GONE, shownView(R.id.rg_push).getVisibility()); // no phone maker's push registered
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();

        assertTrue(ServerConfig.useTestServer);
        assertEquals("127.0.0.1", ServerConfig.getHost());
        assertEquals(9887, ServerConfig.getPort());
    }

    @Test
    public void pushServerSwitchBindsTheAppAtTheAddressEntered() throws Exception {
        try (PushServer server = new PushServer(0)) {
            AndroidHost host = new AndroidHost(RuntimeEnvironment.getApplication());
            tapItem(host, "切换Push服务器");
            ((TextView) shownView(R.id.ip_edit)).setText("127.0.0.1");
            ((TextView) shownView(R.id.port_edit)).setText(String.valueOf(server.port()));
            ((SwitchCompat) shownView(R.id.hxsbtn_default_one_hour)).setChecked(true);
            assertTrue(shownView(R.id.positiveButton).performClick());

            // The confirm button stores the entered host and port at once, before any binding.
            assertEquals("127.0.0.1", ServerConfig.getHost());
            assertEquals(server.port(), ServerConfig.getPort());
            assertTrue("the push client did not bind", host.await(400, () -> server.boundUid("194") != null));
        }
    }

    @Test
    public void pushTestToolSendsItsMessageToTheMessageCentre() throws Exception {
        // Cleared again by the @After method.
        ServerConfig.useTestServer = true; // registered to the test environment, whose app id the tool's messages carry
        AndroidHost host = new AndroidHost(RuntimeEnvironment.getApplication());
        tapItem(host, "push模拟数据发送工具");
        ((TextView) shownView(R.id.param_desc)).setText("Test notice");
        ((TextView) shownView(R.id.param_TY)).setText("1");
        ((TextView) shownView(R.id.param_IC)).setText("1");
        ((TextView) shownView(R.id.param_ST)).setText("Order filled");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();

        // The message reaches the message centre, which sets this preference flag.
        assertTrue(SharedPrefs.getBoolean("sp_name_message_center_falg", "sp_key_message_center_falg", false));
        // in the foreground it shows as the trade report popup
        java.lang.reflect.Field shown = TransactionBackReport.class.getDeclaredField("popupWindow");
        shown.setAccessible(true);
        View report = ((PopupWindow) shown.get(TransactionBackReport.getInstance())).getContentView();
        // The ST field's text shows in tishi_tv, and the description's text shows in
        // report_content.
        assertEquals("Order filled", ((TextView) report.findViewById(R.id.tishi_tv)).getText().toString());
        assertEquals("Test notice", ((TextView) report.findViewById(R.id.report_content)).getText().toString());
    }

    /** "显示成交回报" with a range whose step is not a number: OK takes it and closes the dialog. */
    @Test
    public void tradeReportRangeWithAStepThatIsNoNumberClosesTheDialog() throws Exception {
        AndroidHost host = new AndroidHost(RuntimeEnvironment.getApplication());
        tapItem(host, "显示成交回报");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.content_layout)).getChildAt(0)).setText("5000-10000,x");
        assertTrue(dialog.findViewById(R.id.positiveButton).performClick());
        host.idle();
        // OK accepts the input without failing and dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void quoteAuthInfoShowsTheConnection() throws Exception {
        // Starts the shared quote stub server only if none is running yet.
        stubserver.Main.startIfAbsent(); // the quote server whose info (page 1256) the dialog shows
        AndroidHost host = new AndroidHost(RuntimeEnvironment.getApplication());
        tapItem(host, "行情认证信息");
        TextView current = (TextView) shownView(R.id.current_info_detail);
        assertTrue(current.getText().length() > 0);
        TextView server = (TextView) shownView(R.id.all_hangqing_info_detail);
        // The result of this wait is not asserted. The next line checks the prefix with the port
        // and prints the actual text if it does not match.
        host.await(400, () -> server.getText().toString().startsWith("行情服务器："));
        assertTrue(server.getText().toString(), server.getText().toString().startsWith("行情服务器：127.0.0.1:"));
        assertTrue(shownView(R.id.dialog_button_cancle).performClick());
        host.idle();
        // After the cancel button, the dialog's views are no longer shown.
        assertFalse(current.isShown());
    }

    @Test
    public void copyCacheFilesOpensTheFileManager() throws Exception {
        // Mounts external storage and writes report.txt to it before the item runs, so the file
        // manager has a file to list.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File report = new File(Environment.getExternalStorageDirectory(), "report.txt");
        Files.write(report.toPath(), "log".getBytes());
        AndroidHost host = new AndroidHost(RuntimeEnvironment.getApplication());
        tapItem(host, "拷贝cache文件");
        // The started activity is recorded, not launched, so the test builds FileManagerActivity
        // itself from the recorded intent.
        Intent started = shadowOf(MiddlewareProxy.getHexin()).getNextStartedActivity();
        assertEquals(FileManagerActivity.class.getName(), started.getComponent().getClassName());
        FileManagerActivity manager = Robolectric.buildActivity(FileManagerActivity.class, started).setup().get();

        // Switches the listing to the SD card storage, where report.txt was written.
        assertTrue(manager.findViewById(R.id.btn_file_type_sdcard).performClick());
        ListView files = manager.findViewById(R.id.filemanager_listview);
        boolean listed = false;
        // Builds each row through the adapter and ORs in whether its name is report.txt, so a
        // match at any position passes.
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            View row = files.getAdapter().getView(i, null, files);
            listed |= "report.txt".equals(((TextView) row.findViewById(R.id.filemanager_item_name)).getText().toString());
        }
        assertTrue(listed);
    }

    @Test
    public void logInfoCommandShowsTheLogWatchWindow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AndroidHost host = new AndroidHost(app);
        typeCommand(host, "loginfo");
        LogInfoFloatView window = null;
        // The window is added through the WindowManager, not shown as a dialog, so it is looked
        // for among the views the shadow window manager holds. The last match is kept.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View v : windows.getViews()) {
            if (v instanceof LogInfoFloatView) {
                window = (LogInfoFloatView) v;
            }
        }
        assertTrue("no log watch window", window != null);

        AppLog.logInfo("LogWatch", "order sent");
        host.idle();
        ListView entries = window.findViewById(R.id.log_info_list);
        // The newest entry is taken from the adapter's last row.
        View row = entries.getAdapter().getView(entries.getAdapter().getCount() - 1, null, entries);
        assertEquals("order sent", ((TextView) row.findViewById(R.id.log_info_content)).getText().toString());
    }

    @Test
    public void httpCommandShowsTheHttpLogWindow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        typeCommand(new AndroidHost(app), "http");
        FloatInfoView window = null;
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View v : windows.getViews()) {
            if (v instanceof FloatInfoView) {
                window = (FloatInfoView) v;
            }
        }
        assertTrue("no HTTP log window", window != null);
        // The checkbox on the HTTP log window decides whether the window is shown again at the
        // next launch.
        CheckBox showAtLaunch = window.findViewById(R.id.launch_app_show);
        assertTrue(showAtLaunch.isShown());
        showAtLaunch.setChecked(true);
        // Ticking it stores "http" under the key "http" in the launch-show preferences at once,
        // with no confirm step.
        assertEquals("http", SpHideFunction.INSTANCE.getLaunchShowFloatWindow().getValueByKey("http"));
    }
}

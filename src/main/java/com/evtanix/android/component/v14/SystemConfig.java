/*
 * Builds the system settings screen on top of an inflated layout. After inflation it shows and
 * wires the entries listed in a resource array, and restores two persisted switches. It also
 * prepares a server picker view that is never attached here but is shown later as dialog content.
 * Clicks on the entries go through one onClick switch that logs a behaviour flag and then acts,
 * such as opening the picker, clearing cached limit files or opening a web page. The view
 * registers as a user-state listener when inflated and unregisters in onRemove, and it refreshes
 * the picker's saved selection when the session id changes.
 */
package com.evtanix.android.component.v14;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.common.library.divider.DividerLinearLayout;
import com.common.library.view.HXSwitchCompat;
import com.evtanix.android.futures.R;
import com.evtanix.android.futures.sp.SpDingPanRecord;
import com.evtanix.android.futures.sp.SpSystemSeting;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.NetworkUtils;
import unnamed.CbasJumpPageModel;
import unnamed.BehaviorTracker;
import unnamed.ClientInfoCache;
import unnamed.VipLimitManager;
import unnamed.AutoUpdateManager;
import unnamed.ComponentLifecycle;
import unnamed.ToastUtils;
import unnamed.UserInfoManager2;
import unnamed.StockAction;
import unnamed.ActionArgs;
import unnamed.ThreadUtils;
import unnamed.UserStateListener;
import unnamed.ClientHtmlJump;
import unnamed.CacheStorage;

/**
 * Implements three sets of callbacks: view clicks, page lifecycle and user-state changes. Most of
 * the lifecycle hooks are left empty.
 */
public class SystemConfig extends DividerLinearLayout implements View.OnClickListener, ComponentLifecycle, UserStateListener {

    private static final int[] clickViewIds = {R.id.system_config_server, R.id.system_config_kline, R.id.system_config_dingpan, R.id.system_config_clear_cache
            , R.id.system_config_runtime_info};
    public static final String TAG = "SystemConfig";

    /**
     * Inflated once in onFinishInflate and reused as the dialog content each time the server entry
     * is clicked; onSidChanged also refreshes it.
     */
    private SystemSettingServierselect serverSelectView;

    private View screenShotView;


    public SystemConfig(Context context) {
        this(context, null);
    }

    public SystemConfig(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Casting the context to Activity requires this view to be inflated with an Activity
        // context; any other context throws ClassCastException here.
        LayoutInflater li = ((Activity) getContext()).getLayoutInflater();
        // With attachToRoot false, the picker gets layout params from this view but is not added
        // as a child; it only appears inside the server dialog.
        serverSelectView = (SystemSettingServierselect) li.inflate(R.layout.component_server_select, this, false);

        // Each id in the resource array is looked up in this layout, and ids with no matching view
        // are skipped. The array can therefore list entries a layout omits; every entry that is
        // found is forced visible and routed to onClick.
        int[] layoutResIds = getLayoutId();
        for (int layoutResId : layoutResIds) {
            View view = findViewById(layoutResId);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
                view.setOnClickListener(this);
            }
        }

        // Reads the stored server type up front, so lastPosition is set before any click opens the
        // dialog.
        serverSelectView.initSelectedServer();
        screenShotView = findViewById(R.id.screen_shot_on_view);
        screenShotView.setOnClickListener(this);
        HXSwitchCompat screenShotBtn = (HXSwitchCompat) findViewById(R.id.screen_shot_btn);
        // The stored state is applied before the listener is attached, so restoring it neither
        // logs a toggle nor writes the setting back.
        screenShotBtn.setChecked(SpSystemSeting.INSTANCE.getScreenShotState());
        screenShotBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BehaviorTracker.logStockAction(1, "usercenter_xitongshezhi.jiepingfenxiang", null, false);
                SpSystemSeting.INSTANCE.setScreenShotState(isChecked);
            }
        });
        // Registers for user-state callbacks such as onSidChanged; onRemove undoes this, so the
        // two calls must stay paired.
        UserInfoManager2 userInfo = MiddlewareProxy.getUserInfo();
        if (userInfo != null) {
            userInfo.addLicense(this);
        }
        setupScreenKeepSwitch();
    }

    @Override
    public void onRemove() {
        UserInfoManager2 userInfo = MiddlewareProxy.getUserInfo();
        if (userInfo != null) {
            userInfo.removeLicense(this);
        }
    }

    private void setupScreenKeepSwitch() {
        SwitchCompat toggle = (SwitchCompat) findViewById(R.id.screen_keep_checkout_btn);
        // Same order as the screenshot switch: restore first, then listen, so only user toggles
        // are saved and logged.
        toggle.setChecked(SpSystemSeting.INSTANCE.isScreenKeepOn());
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The setting is saved before a flag is logged, with one flag for on and another
                // for off.
                SpSystemSeting.INSTANCE.setScreenKeepOn(isChecked);
                if (isChecked) {
                    BehaviorTracker.logRecordFlag("usercenter_xitongshezhi.changliangkai", (CbasJumpPageModel) null, false);
                } else {
                    BehaviorTracker.logRecordFlag("usercenter_xitongshezhi.changliangguan", (CbasJumpPageModel) null, false);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.system_config_server:
                BehaviorTracker.logRecordFlag("usercenter_xitongshezhi.qhfwq", (CbasJumpPageModel) null, false);
                // Re-reads the stored type first, so the dialog opens with the committed server
                // checked rather than a row left over from a cancelled dialog. Passing null means
                // no label is updated after a successful switch.
                serverSelectView.initSelectedServer();
                serverSelectView.selectConnectServerType(null);
                break;
            case R.id.system_config_kline:
                BehaviorTracker.logRecordFlag("usercenter_xitongshezhi.zhibiao", (CbasJumpPageModel) null, false);
                MiddlewareProxy.executorAction(new StockAction(1, 1724, false));
                break;
            case R.id.system_config_dingpan:
                BehaviorTracker.logPageToggle("dingpan", true);
                // Marks the ad bar as clicked before navigating to the page.
                SpDingPanRecord.setHasClickedDingPanAdBar(true);
                MiddlewareProxy.executorAction(new StockAction(1, 2285));
                break;
            case R.id.system_config_clear_cache:
                BehaviorTracker.logRecordFlag("usercenter_xitongshezhi.qchc", (CbasJumpPageModel) null, false);
                String id = MiddlewareProxy.getUserId();
                // The VIP limit cache is keyed per user as prefix plus user id, so only the
                // current user's entry is removed, along with the leijinLimitKey entry.
                CacheStorage.deleteCacheFile(VipLimitManager.prefix + id);
                CacheStorage.deleteCacheFile(VipLimitManager.leijinLimitKey);
                // The success toast is posted after a fixed 1000 ms delay; it does not wait for or
                // check the deletions.
                ThreadUtils.postDelayedCompat(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(getResources().getString(R.string.clear_cached_success));
                    }
                }, 1000);
                break;
            case R.id.system_config_check_new_version:
                checkNewVersion();
                break;
            case R.id.system_config_runtime_info:
                ClientInfoCache.getInstance().prepareRuntimeInfo();
                BehaviorTracker.logStockAction(1, "usercenter_xitongshezhi.scycsj", null, false);
                break;
            case R.id.system_config_service_policy:
                String serviceTitle = getResources().getString(R.string.title_service_policy);
                // Both policy entries and the advertisement entry open a URL taken from string
                // resources, each with its own title and the same 2804 argument.
                ClientHtmlJump.openUrl(getResources().getString(R.string.user_protocol_url), serviceTitle, 2804);
                break;
            case R.id.system_config_privacy_policy:
                String privacyTitle = getResources().getString(R.string.title_privacy_policy);
                ClientHtmlJump.openUrl(getResources().getString(R.string.privacy_protocol_url), privacyTitle, 2804);
                break;
            case R.id.system_config_direction_advertisement:
                String advertisementTitle = getResources().getString(R.string.direction_advertisement);
                ClientHtmlJump.openUrl(getResources().getString(R.string.directional_recommendation), advertisementTitle, 2804);
                break;
            default:
                break;
        }
    }

    /**
     * Returns 0 for any key.
     */
    public int OnNotifyProcess(String notKey) {
        return 0;
    }

    /**
     * The lifecycle hooks from here through unlock do nothing; onRemove is the only hook that does
     * work for this view.
     */
    @Override
    public void onForeground() {
    }

    @Override
    public void onBackground() {

    }

    @Override
    public void onPageFinishInflate() {

    }

    @Override
    public String getUserLicense() {
        // A fixed identifier, the same for every instance.
        return "systemConfig";
    }

    @Override
    public void parseRuntimeParam(ActionArgs args) {

    }

    @Override
    public void onActivity() {

    }

    @Override
    public void lock() {

    }

    @Override
    public void unlock() {
    }

    @Override
    public boolean isMultiable() {
        return false;
    }

    @Override
    public void onSidChanged(String oldSid, String newSid) {
        // A null on either side, or an unchanged sid, is ignored; only a real switch between two
        // non-null sids refreshes the picker.
        if (newSid == null || oldSid == null) {
            return;
        }
        if (!oldSid.equals(newSid)) {

            // When no server was chosen, initSelectedServer derives the default type from whether
            // the sid is VIP, so a new sid can change the saved position. The refresh is posted to
            // the UI thread, whatever thread delivers the callback.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    serverSelectView.initSelectedServer();
                }
            });
        }
    }

    @Override
    public void onNameChanged(String oldName, String newName) {

    }

    private int[] getLayoutId() {
        // Resource ids are copied out of the typed array, with 0 for any entry that is not a
        // resource. The array is recycled before returning, as TypedArray requires.
        TypedArray ta = getResources().obtainTypedArray(R.array.system_config_layout_id);
        int resIdCount = ta.length();
        int[] result = new int[resIdCount];
        for (int i = 0; i < resIdCount; i++) {
            result[i] = ta.getResourceId(i, 0);
        }
        ta.recycle();
        return result;
    }

    private void checkNewVersion() {
        //检查更新先判断网络
        if (NetworkUtils.isNetworkAvailable()) {
            // The update check runs only when a network is available; otherwise only the
            // no-network message is shown.
            AutoUpdateManager.getInstance().checkAutoUpdate(false);
        } else {
            ToastUtils.showWithGravity(getContext().getResources().getString(R.string.dialog_loading_nonetwork), 0, 4000);
        }
    }
}

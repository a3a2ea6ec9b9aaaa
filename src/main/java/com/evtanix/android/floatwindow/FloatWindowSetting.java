/*
 * Builds the settings screen for the floating quote window: an on/off switch, a bottom/center
 * position choice, and a list of items of which at most two may be selected. The switch state and
 * position are stored through SharedPrefs, and the selection through DingpanManager; each
 * selection change also tells the small floating view to refresh. Turning the switch on starts a
 * permission request whose callbacks may set awaitingPermission or awaitingSelfStockCheck, and
 * onForeground resolves those flags when the screen returns. The view registers as a self-stock
 * listener on inflate and unregisters in onRemove, and self-stock sync callbacks rebuild the list.
 */
package com.evtanix.android.floatwindow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.view.HXSwitchButton;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.List;

import unnamed.ActionRequest;
import unnamed.StockAction;
import unnamed.AuthProcessListener;
import unnamed.DingpanManager;
import unnamed.FloatWindowComponent;
import unnamed.FloatWindowController;
import unnamed.PermissionManager;
import unnamed.ActionArgs;
import unnamed.SelfStockListener;
import unnamed.BehaviorTracker;
import unnamed.TitleStruct;
import unnamed.ToastUtils;
import unnamed.SharedPrefs;

/**
 * 悬浮窗口设置界面
 */

public class FloatWindowSetting extends LinearLayout implements FloatWindowComponent, SelfStockListener, View.OnClickListener, AuthProcessListener {

    private ListView listView;
    private ItemAdapter adapter;
    private TextView centerText, bottomText;
    private ImageView bottomImage, centerImage;

    private HXSwitchButton switchButton;
    /**
     * Upper limit on selected list items, checked before each new selection in the row click
     * handler.
     */
    private final int maxSelectCount = 2;

    /**
     * Set only when the permission callback returns code 2; checked and cleared by
     * checkPermissionResult on the next onForeground.
     */
    private boolean awaitingPermission = false;
    /**
     * Set when a non-temporary user has the self-stock action launched; consumed and cleared by
     * selfStockCheckTask.
     */
    private boolean awaitingSelfStockCheck = false;
    /**
     * Bound to the main looper, so the delayed check and the sync callback touch views on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs 200 ms after each onForeground. If a self-stock check is pending, it turns the switch
     * on when the self-stock list is non-empty, and otherwise shows a toast and turns it off. The
     * flag is cleared either way, so one launch yields one check.
     */
    private Runnable selfStockCheckTask = new Runnable() {
        @Override
        public void run() {
            if (awaitingSelfStockCheck) {
                if (MiddlewareProxy.getSelfStockInfoSize() > 0) {
                    switchButton.setChecked(true);
                } else {
                    String msg = getResources().getString(R.string.floatwindow_not_added_selfstock);
                    ToastUtils.show(getContext(), msg, 2000, 0);
                    switchButton.setChecked(false);
                }
            }
            awaitingSelfStockCheck = false;
        }
    };

    public FloatWindowSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatWindowSetting(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initViews must run after inflation so findViewById finds the children; the listener is
        // added afterwards, once switchButton and adapter exist.
        initViews();
        MiddlewareProxy.addSelfStockChangeListener(this);
    }

    private void initViews() {
        switchButton = (HXSwitchButton) findViewById(R.id.switch_button);
        // The switch defaults to on when nothing has been stored.
        switchButton.setChecked(SharedPrefs.getBoolean("sp_floatWindow", "sp_key_floatWindow_state", true));
        switchButton.setOnChangedListener(new HXSwitchButton.OnChangedListener() {
            @Override
            public void onChanged(HXSwitchButton switchButton, boolean isChecked) {
                // Turning on saves true before the permission request, whose callbacks may set the
                // switch back off. Turning off saves false and calls DingpanManager.clearDingpan.
                if (isChecked) {
                    SharedPrefs.putBoolean("sp_floatWindow", "sp_key_floatWindow_state", true);
                    requestFloatPermission();
                    reportClick("_shezhi.kaiqi");
                } else {
                    SharedPrefs.putBoolean("sp_floatWindow", "sp_key_floatWindow_state", false);
                    DingpanManager.clearDingpan();
                }
            }
        });

        bottomText = (TextView) findViewById(R.id.floatwindow_bottom);
        centerText = (TextView) findViewById(R.id.floatwindow_center);

        bottomImage = (ImageView) findViewById(R.id.iv_dingpan_bottom);
        centerImage = (ImageView) findViewById(R.id.iv_dingpan_center);

        centerText.setOnClickListener(this);
        bottomText.setOnClickListener(this);
        centerImage.setOnClickListener(this);
        bottomImage.setOnClickListener(this);

        // The position defaults to bottom (true) when nothing has been stored.
        boolean isBottomLocation = SharedPrefs.getBoolean("sp_floatWindow", "sp_key_floatWindow_position", true);
        setPositionBtnBackground(isBottomLocation);

        listView = (ListView) findViewById(R.id.floatwindowListview);
        listView.setDivider(null);
        adapter = new ItemAdapter();
        // The selected items are marked before reaching the adapter, so getView draws their radio
        // buttons as checked.
        List<DataItemModel> selectedItems = DingpanManager.getSelectedItems();
        markSelectedItems(selectedItems);
        adapter.setItems(selectedItems);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Text and image for one position share a case, so tapping either one updates the
        // highlight, saves the choice and reports the event.
        switch (v.getId()) {
            case R.id.floatwindow_bottom:
            case R.id.iv_dingpan_bottom:
                setPositionBtnBackground(true);
                SharedPrefs.putBoolean("sp_floatWindow", "sp_key_floatWindow_position", true);
                reportClick("_shezhi.dibu");
                break;
            case R.id.floatwindow_center:
            case R.id.iv_dingpan_center:
                setPositionBtnBackground(false);
                SharedPrefs.putBoolean("sp_floatWindow", "sp_key_floatWindow_position", false);
                reportClick("_shezhi.juzhong");
                break;
            default:
                break;
        }
    }

    /**
     * Two callbacks come back. The permission callback acts on codes 2, 0 and 3 and ignores any
     * other code. The DingpanManager callback acts on result codes 0 and 1.
     */
    private void requestFloatPermission() {
        PermissionManager.getInstance().requestPermission(getContext(), new PermissionManager.PermissionCallback() {
            @Override
            public void onResult(int code) {
                // Code 2 leaves the switch unchanged; the decision is deferred to
                // checkPermissionResult on the next onForeground.
                if (code == 2) {
                    // 1. 权限
                    awaitingPermission = true;
                    return;
                }

                if (code == 0) {
                    switchButton.setChecked(false);
                    return;
                }

                // Code 3 turns the switch off and shows the
                // floatwindow_permission_request_manually string.
                if (code == 3) {
                    switchButton.setChecked(false);
                    String msg = getResources().getString(R.string.floatwindow_permission_request_manually);
                    ToastUtils.show(getContext(), msg, 2000, 0);
                    return;
                }
            }
        }, new DingpanManager.DingpanCallback() {
            @Override
            public void onResult(int resultCode) {
                if (resultCode == 0) {
                    switchButton.setChecked(false);
                    return;
                }

                if (resultCode == 1) {
                    // A temporary user is sent to login with the switch off. Otherwise the
                    // self-stock action StockAction(1, 2228) is executed, and the flag makes the
                    // next foreground check inspect the self-stock list.
                    if (MiddlewareProxy.isUserInfoTemp()) {
                        switchButton.setChecked(false);
                        MiddlewareProxy.gotoLoginActivity();
                    } else {
                        // 2. 自选股
                        awaitingSelfStockCheck = true;
                        ActionRequest request = new StockAction(1, 2228);
                        MiddlewareProxy.executorAction(request);
                    }
                    return;
                }
            }
        });
    }

    /**
     * 标记已选中的期货
     */
    private void markSelectedItems(List<DataItemModel> selectedItems) {
        // Sets selected on each chosen item whose code equals the non-empty code of some item in
        // the full list; flags are only ever set to true, never cleared. Example: all = [A, B, C]
        // and selected = [B, X] marks B only.
        List<DataItemModel> allItems = DingpanManager.getAllItems((DingpanManager.DingpanCallback) null);
        for (int i = 0; i < allItems.size(); i++) {
            DataItemModel allItem = allItems.get(i);

            for (int j = 0; j < selectedItems.size(); j++) {
                if (!TextUtils.isEmpty(allItem.code) && allItem.code.equals(selectedItems.get(j).code)) {
                    selectedItems.get(j).selected = true;
                }
            }
        }
    }

    /**
     * 设置位置按钮的背景
     *
     * @param isBottom 是否使用底部的背景
     */
    private void setPositionBtnBackground(boolean isBottom) {
        // Exactly one of the two position labels gets the ffae00 colour and the selected
        // background; the two image views are left unchanged.
        if (isBottom) {
            bottomText.setTextColor(getResources().getColor(R.color.color_ffae00));
            bottomText.setBackgroundResource(R.drawable.tv_floatwindow_bg_selected);

            centerText.setTextColor(getResources().getColor(R.color.color_3d3d42));
            centerText.setBackgroundResource(R.drawable.tv_floatwindow_bg_notselected);
        } else {
            bottomText.setTextColor(getResources().getColor(R.color.color_3d3d42));
            bottomText.setBackgroundResource(R.drawable.tv_floatwindow_bg_notselected);

            centerText.setTextColor(getResources().getColor(R.color.color_ffae00));
            centerText.setBackgroundResource(R.drawable.tv_floatwindow_bg_selected);
        }
    }

    @Override
    public void onForeground() {
        // 从系统设置返回时，校验是否开启权限
        syncSwitchWithPermission();
        checkPermissionResult();
        scheduleSelfStockCheck();
    }

    private void syncSwitchWithPermission() {
        // This only ever turns the switch off; when permission is granted the switch keeps
        // whatever state it had.
        if (!PermissionManager.getInstance().hasPermission(getContext())) {
            switchButton.setChecked(false);
        }
    }

    private void checkPermissionResult() {
        // awaitingPermission is cleared even when it was not set, so each pending request is
        // checked exactly once.
        if (awaitingPermission) {
            if (PermissionManager.getInstance().hasPermission(getContext())) {
                switchButton.setChecked(true);
            } else {
                String msg = getResources().getString(R.string.floatwindow_permission_request_fail);
                ToastUtils.show(getContext(), msg, 2000, 0);
                switchButton.setChecked(false);
            }
        }
        awaitingPermission = false;
    }

    private void scheduleSelfStockCheck() {
        // Removing the queued task first means repeated foreground calls within 200 ms leave a
        // single pending check.
        handler.removeCallbacks(selfStockCheckTask);
        handler.postDelayed(selfStockCheckTask, 200);
    }

    @Override
    public TitleStruct getTitleStruct() {
        return null;
    }

    @Override
    public void lock() {

    }

    @Override
    public void unlock() {

    }

    @Override
    public void onComponentContainerForeground() {

    }

    @Override
    public void onComponentContainerBackground() {

    }

    @Override
    public void onComponentContainerRemove() {

    }

    @Override
    public void onActivity() {

    }

    @Override
    public void onBackground() {

    }

    @Override
    public void onRemove() {
        // Pairs with the addSelfStockChangeListener call in onFinishInflate.
        MiddlewareProxy.removeSelfStockChangeListener(this);
    }

    @Override
    public void parseRuntimeParam(ActionArgs arg0) {

    }

    @Override
    public boolean onMenuItemSelected(MenuItem menuItem) {
        return false;
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    @Override
    public void selfStockChange(boolean success, String msg) {

    }

    @Override
    public void syncSelfStockSuccess() {
        // Posted to the main looper before touching views. The list is reloaded and re-marked, and
        // the switch is turned on when the self-stock list is non-empty; it is never turned off
        // here.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // adapter stays null until initViews has run.
                if (adapter != null) {
                    List<DataItemModel> selectedItems = DingpanManager.getSelectedItems();
                    markSelectedItems(selectedItems);
                    adapter.setItems(selectedItems);
                    adapter.notifyDataSetChanged();
                }
                if (MiddlewareProxy.getSelfStockInfoSize() > 0) {
                    switchButton.setChecked(true);
                }
            }
        });
    }

    public int OnNotifyProcess(String s) {
        return 0;
    }

    /**
     * item的数据适配器
     */
    public class ItemAdapter extends BaseAdapter {
        /**
         * Held by reference. Row clicks flip selected on these models in place, and
         * saveAdapterStocks passes this same list to DingpanManager.saveItems.
         */
        private List<DataItemModel> items; // item的所有数据

        public void setItems(List<DataItemModel> allItems) {
            items = allItems;
            notifyDataSetChanged();
        }

        public List<DataItemModel> getItems() {
            return items;
        }

        @Override
        public int getCount() {
            // A list that was never set counts as empty.
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public DataItemModel getItemAt(int position) {
            if (items == null) {
                return null;
            }
            // Out-of-range positions return null instead of throwing; getView then shows "--" for
            // the name.
            if (position < 0 || position >= items.size()) {
                return null;
            }
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            RelativeLayout view;
            // Recycled rows are reused as they are; a new row is inflated only when the list has
            // none to offer.
            if (convertView == null) {
                RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.floatwindow_setting_item, null);
                view = layout;
                convertView = layout;
            } else {
                view = (RelativeLayout) convertView;
            }

            // The tag holds the row position as a string.
            view.setTag("" + position);

            final DataItemModel model = getItemAt(position);
            ((TextView) convertView.findViewById(R.id.heyue_name)).setText(model == null ? "--" : model.name);
            final RadioButton radioButton = (RadioButton) convertView.findViewById(R.id.heyue_switch);
            // A fresh listener is set on every bind and captures this position's model and radio
            // button, so a recycled row always acts on its current item.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deselecting the only checked item is refused with a toast, so tapping cannot
                    // drop the count from 1 to 0.
                    if (radioButton.isChecked()) {
                        // 取消
                        if (countSelected() == 1) {
                            String msg = getResources().getString(R.string.dingpang_min_count);
                            ToastUtils.show(getContext(), msg, 2000, 0);
                        } else {
                            if (model != null) {
                                model.selected = false;
                            }
                            radioButton.setChecked(false);
                            radioButton.setBackgroundResource(R.drawable.floatwindow_setting_unselected);
                            saveSelectedStocks();
                        }
                        return;
                    }

                    // 选中
                    // 已经选择太多
                    if ((countSelected() + 1) > maxSelectCount) {
                        String msg = getResources().getString(R.string.dingpang_max_count);
                        ToastUtils.show(getContext(), msg, 2000, 0);
                        return;
                    }

                    if (model != null) {
                        model.selected = true;
                        reportClick("_shezhi." + model.code);
                    }
                    radioButton.setChecked(true);
                    radioButton.setBackgroundResource(R.drawable.floatwindow_setting_selected);
                    saveSelectedStocks();
                }
            });

            // The radio state and background are redrawn from model.selected on every bind,
            // because recycled rows keep the previous item's look.
            if (model != null && model.selected) {
                radioButton.setChecked(true);
                radioButton.setBackgroundResource(R.drawable.floatwindow_setting_selected);
            } else {
                radioButton.setChecked(false);
                radioButton.setBackgroundResource(R.drawable.floatwindow_setting_unselected);
            }

            return view;
        }

        /**
         * 返回当前已选中的数量
         */
        private int countSelected() {
            // Counts selected non-null models by walking positions through getItemAt; a null list
            // counts as 0.
            if (items == null) {
                return 0;
            }
            int count = 0;
            for (int i = 0; i < items.size(); i++) {
                if (getItemAt(i) == null) {
                    continue;
                }
                if (getItemAt(i).selected) {
                    count++;
                }
            }
            return count;
        }
    }

    /**
     * Saving comes first, so the stored selection is already updated when the small view is told
     * it changed.
     */
    private void saveSelectedStocks() {
        saveAdapterStocks();        // 1. 保存adapter中的选中情况
        refreshFloatWindow();       // 2. 通知悬浮窗口刷新
    }

    private void saveAdapterStocks() {
        if (adapter == null) {
            return;
        }
        List<DataItemModel> items = adapter.getItems();
        DingpanManager.saveItems(items);
    }

    private void refreshFloatWindow() {
        // The refresh is skipped when FloatWindowController has no small view.
        FloatWindowSmallView smallView = FloatWindowController.getSmallView();
        if (smallView != null) {
            smallView.onSelectedMetalsChanged();
        }
    }

    private void reportClick(String name) {
        // Every event name gets the dingpan prefix; for example, "_shezhi.kaiqi" is logged as
        // "dingpan_shezhi.kaiqi".
        BehaviorTracker.logPageToggle("dingpan" + name, false);
    }

}

/*
 * A pull-to-refresh service page, built on ServePageNodeCreator, that asks FirstpageNodeManager
 * for its content nodes. It does so when it comes to the foreground, when the user pulls to
 * refresh and when user info finishes loading, each time only if the device reports an active
 * network. Container lifecycle calls are forwarded to the base through dispatchEvent with codes 2,
 * 1 and 3. The title hides its left side and shows a customer-service button on the right, which
 * opens a confirm dialog that can start a phone call. A Handler created during inflation forwards
 * some message codes to the main UI handler and turns others into alerts.
 */
package com.evtanix.android.component.servepage;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.evtanix.android.component.TitleBarTextView;
import com.evtanix.android.component.firstpage.FirstpageVerticalScroller;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import unnamed.ActionRequest;
import unnamed.StockAction;
import unnamed.DialogFactory;
import unnamed.FirstpageNodeManager;
import unnamed.BehaviorTracker;
import unnamed.PageHeaderConfig;
import unnamed.ThemeChangeListener;
import unnamed.ToastUtils;
import unnamed.UiManager;
import unnamed.UserInfo;

/**
 * Service page with pull-to-refresh. It registers for theme, user-info and data callbacks in
 * onFinishInflate, and removes them in onComponentContainerRemove.
 */
public class ServePage extends ServePageNodeCreator implements ThemeChangeListener, UserInfo.OnLoadListener,
        PullToRefreshBase.OnRefreshListener<FirstpageVerticalScroller> {
    /**
     * Created in onFinishInflate and used in onComponentContainerForeground, so the page must be
     * inflated before it comes to the foreground.
     */
    private MessageHandler2 messageHandler;
    private boolean loaded = false;
    private PopupWindow popupWindow;

    public ServePage(Context context) {
        super(context);
    }

    public ServePage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setBackgroundColor(getResources().getColor(R.color.color_e5e5e5));
        messageHandler = new MessageHandler2();
        // The page is its own refresh listener; onRefresh either requests nodes or ends the
        // refresh at once.
        setOnRefreshListener(this);
        setScrollingWhileRefreshingEnabled(true);
        setShowViewWhileRefreshing(true);
        ThemeManager.addThemeChangeListener(this);
        UserInfo userInfo = MiddlewareProxy.getUserInfo();
        if (userInfo != null) {
            userInfo.addLoadListener(this);
        }
        // Paired with setNodeListener(null) in onComponentContainerRemove.
        FirstpageNodeManager.getInstance().setNodeListener(this);
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        // Every menu item runs the same action and is reported as handled.
        MiddlewareProxy.executorAction(new StockAction(1, 1726));
        return true;
    }

    public void onComponentContainerForeground() {
        super.onComponentContainerForeground();
        dispatchEvent(2);
        if (isConnected(getContext())) {
            // Without a network no request is made and no toast is shown, unlike in onRefresh.
            FirstpageNodeManager.getInstance().requestNodes(this);
        }
        // MessageHandler2 has no case for 4, so this message falls to default and does nothing.
        messageHandler.sendEmptyMessage(4);
    }

    public void onComponentContainerBackground() {
        dispatchEvent(1);
        // Closes any showing popup so it does not stay on screen while the page is hidden.
        dismissPopupWindow();
    }

    private void dismissPopupWindow() {
        // Any exception from dismiss is swallowed, and popupWindow is cleared only after a window
        // that was showing is dismissed.
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * True for a connected or connecting active network; false when the service or the active
     * network is unavailable.
     */
    public boolean isConnected(Context context) {
        ConnectivityManager connectMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectMgr != null) {
            NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
            if (networkInfo != null)
                return networkInfo.isConnectedOrConnecting();
        }
        return false;
    }

    public void onRefresh(PullToRefreshBase<FirstpageVerticalScroller> refreshView) {
        if (isConnected(getContext())) {
            FirstpageNodeManager.getInstance().requestNodes(this);
        } else {
            // Offline, the page shows a toast and ends the refresh at once, so the pull indicator
            // does not stay spinning with no request in flight.
            ToastUtils.showToast(getContext(),
                    getContext().getResources().getString(R.string.network_not_avaliable),
                    2000, 1);
            onRefreshComplete();
        }
    }

    public PageHeaderConfig getTitleStruct() {
        PageHeaderConfig titleStruct = new PageHeaderConfig();
        // Builds a new header on every call, with the left side hidden and the customer-service
        // button on the right.
        titleStruct.setShowLeft(false);
        View rightViews = getRightView();
        titleStruct.setRightView(rightViews);
        return titleStruct;
    }

    private View getRightView() {
        TitleBarTextView textView = (TitleBarTextView) LayoutInflater.from(getContext()).inflate(
                R.layout.view_title_left, null);
        textView.setText(getResources().getString(R.string.customer_service_text));
        // A tap logs "kefu" first, then opens the call dialog with the phone number taken from
        // resources.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportKefuClick();
                showCallDialog(getContext(), getResources().getString(R.string.customer_service_phonenumber));// 显示打电话弹出框
            }
        });
        return textView;
    }

    private void reportKefuClick() {
        BehaviorTracker.logPageToggle("kefu", true);
    }

    /**
     * Reuses a confirm dialog from DialogFactory and adjusts it. The title and top line are hidden
     * and the message is centered and padded. Cancel only dismisses, while OK logs "kefu.boda",
     * starts the phone call activity and then dismisses.
     */
    private void showCallDialog(final Context context, final String phoneNumber) {
        Resources resource = context.getResources();
        final Dialog dialog = DialogFactory.createWeituoConfirmDialog(context, "", phoneNumber,
                resource.getString(R.string.button_cancel),
                resource.getString(R.string.wt_call_phone));
        final Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_btn);
        final Button okBtn = (Button) dialog.findViewById(R.id.ok_btn);
        TextView message = (TextView) dialog.findViewById(R.id.prompt_content);

        // The message is the resource format string with the phone number filled into its
        // placeholder.
        String text = String.format(
                context.getResources().getString(R.string.wt_forget_pwd_dialog_conetent),
                phoneNumber);
        // The same pixel offset goes above and below the message, with none at the sides.
        int padingHight = resource.getDimensionPixelOffset(R.dimen.mgkh_default_320dp_of_5);// 间距
        message.setPadding(0, padingHight, 0, padingHight);
        message.setText(text);
        message.setGravity(Gravity.CENTER);

        dialog.findViewById(R.id.dialog_title).setVisibility(View.GONE);
        dialog.findViewById(R.id.top_line).setVisibility(View.GONE);

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reportBodaKefuClick();
                // 跳转到打电话界面
                HexinUtils.startPhoneCallActivity(context, phoneNumber);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void reportBodaKefuClick() {
        BehaviorTracker.logPageToggle("kefu.boda", true);
    }

    @Override
    public void notifyThemeChanged() {
        changeBackground();
    }

    /**
     * Clears the node listener first, then dispatches code 3, then unregisters the theme and
     * user-info listeners, undoing what onFinishInflate registered.
     */
    public void onComponentContainerRemove() {
        super.onComponentContainerRemove();
        FirstpageNodeManager.getInstance().setNodeListener(null);
        dispatchEvent(3);
        ThemeManager.removeThemeChangeListener(this);
        UserInfo userInfo = MiddlewareProxy.getUserInfo();
        if (userInfo != null) {
            userInfo.removeLoadListener(this);
        }
    }

    @Override
    public void changeBackground() {
        super.changeBackground();
        // Reapplied after super.changeBackground, so this fixed color is what remains after a
        // theme change.
        setBackgroundColor(getResources().getColor(R.color.color_e5e5e5));
    }

    @Override
    public void onLoadUserInfoFinish() {
        // Follows the same connectivity rule as the foreground path: nodes are requested only when
        // connected.
        if (isConnected(getContext())) {
            FirstpageNodeManager.getInstance().requestNodes(this);
        }
    }

    /**
     * Created with the no-arg Handler constructor, so it binds to the Looper of the thread running
     * onFinishInflate. Code 8 (a StockAction in obj) goes to the main screen's handler, which
     * dispatches the action; 3 and 23 show alerts, and other
     * codes are ignored.
     */
    class MessageHandler2 extends Handler {
        private MessageHandler2() {
        }

        public void handleMessage(Message message) {
            switch (message.what) {
                case 8:
                    UiManager uim = MiddlewareProxy.getUiManager();
                    if (uim != null) {
                        // Message.obtain(message) sends a copy, because the Looper recycles the
                        // original after handleMessage returns and it must not be queued again.
                        uim.getHandler().sendMessage(Message.obtain(message));
                    }
                    break;
                case 3:
                    showAlert(getContext().getResources().getString(R.string.revise_notice),
                            getContext().getResources().getString(R.string.order_request_fail));
                    break;
                case 23:
                    showAlert(getContext().getResources()
                            .getString(R.string.error),
                            getContext().getResources().getString(R.string.order_auth_error));
                    break;
                default:
                    break;
            }
        }
    }

    private void showAlert(String title, String message) {
        UiManager uim = MiddlewareProxy.getUiManager();
        // Does nothing when no UiManager is available.
        if (uim != null) {
            uim.showMessage(title, message);
        }
    }

    @Override
    public boolean getBottomVisiable() {
        return true;
    }

}

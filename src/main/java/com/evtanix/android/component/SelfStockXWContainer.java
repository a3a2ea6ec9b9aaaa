/*
 * Page container for self-stock views tagged "xw" or "gg". On its first foreground it counts how
 * many times the page has been shown and opens a feedback dialog on the third showing. The count
 * is kept in SharedPrefs under a per-tag key, and only while the applet version equals one fixed
 * string. Both dialog buttons dismiss it and log an event; the second also launches a browser
 * action with a tag-specific feedback URL. The title bar carries a search bar on the right.
 */
package com.evtanix.android.component;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.ActionArgs;
import unnamed.BehaviorTracker;
import unnamed.BrowserEntity;
import unnamed.ComponentContainer;
import unnamed.DialogFactory;
import unnamed.HardwareConfigManager;
import unnamed.PageHeaderConfig;
import unnamed.ResourceUrlManager;
import unnamed.SharedPrefs;
import unnamed.StockAction;
import unnamed.TitleBarLayouts;

public class SelfStockXWContainer extends RelativeLayout implements OnClickListener, ComponentContainer {

    /**
     * Limits counting to the first foreground of each instance, so returning to the same page does
     * not count again.
     */
    private boolean isFirstForeground = true;
    /**
     * 1 for tag "xw", 2 for "gg", -1 otherwise; refreshed on every foreground and read by
     * showFeedbackDialog to choose the text and URL.
     */
    private int type;
    private String feedbackContent;
    private String feedbackUrl;

    public SelfStockXWContainer(Context context) {
        super(context);
    }

    public SelfStockXWContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        PageHeaderConfig phc = new PageHeaderConfig();
        View view = TitleBarLayouts.inflateSearchBar(getContext());
        phc.setRightView(view);
        return phc;
    }

    @Override
    public void onComponentContainerForeground() {
        type = getType();
        if (isFirstForeground) {
            isFirstForeground = false;
            if (type == -1 || !isTargetVersion()) {
                return;
            }
            // Type is 1 or 2 at this point because -1 has already returned, so key always ends up
            // as one of the two names.
            String key = "";
            if (type == 1) {
                key = "sp_key_show_xw_times";
            } else if (type == 2) {
                key = "sp_key_show_gg_times";
            }
            int showTimes = SharedPrefs.getInt(getContext(), "_sp_show_selfstock_feedback", key, 0);
            //第3次显示时弹出反馈对话框
            if (showTimes <= 3) {
                showTimes++;
                SharedPrefs.putInt(getContext(), "_sp_show_selfstock_feedback", key, showTimes);
            }

            if (showTimes == 3) {
                showFeedbackDialog();
            }
        }
    }

    private int getType() {
        // Requires a tag on the view; its string form is compared exactly, so any other or
        // differently cased tag gives -1.
        String tag = getTag().toString();
        if ("xw".equals(tag)) {
            return 1;
        }
        if ("gg".equals(tag)) {
            return 2;
        }
        return -1;
    }

    private boolean isTargetVersion() {
        if (HardwareConfigManager.appletVersion.equals("FUG037.08.144")) {
            return true;
        }
        return false;
    }

    private void showFeedbackDialog() {
        if (type == 1) {
            feedbackContent = getContext().getString(R.string.feedback_content_xw);
            feedbackUrl = ResourceUrlManager.getStringByIdStatic(R.string.feedback_xw_url);
        } else if (type == 2) {
            feedbackContent = getContext().getString(R.string.feedback_content_gg);
            feedbackUrl = ResourceUrlManager.getStringByIdStatic(R.string.feedback_gg_url);
        }
        // feedbackContent and feedbackUrl are fields set just above from type; the ok listener
        // reads feedbackUrl when it is clicked, not when it is created.
        final Dialog confirmDialog = DialogFactory.createWeituoConfirmDialog(getContext(),
                getContext().getString(R.string.feedback_dialog_title),
                feedbackContent,
                getContext().getString(R.string.feedback_no_problem),
                getContext().getString(R.string.feedback_dialog_has_problem));
        Button cancelBtn = (Button) confirmDialog.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
                BehaviorTracker.trackEvent("diaocha.meiyou");
            }
        });
        Button okBtn = (Button) confirmDialog.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
                BehaviorTracker.trackEvent("diaocha.tiyijian");
                // The action is built with fixed ids, and the browser entity is wrapped in
                // ActionArgs with id 19 before MiddlewareProxy runs it.
                StockAction action = new StockAction(1, 2804);
                BrowserEntity entity = new BrowserEntity();
                entity.setUrl(feedbackUrl);
                entity.setTitle(getContext().getString(R.string.feedback_title));
                action.setRuntimeParam(new ActionArgs(19, entity));
                MiddlewareProxy.executorAction(action);
            }
        });
        confirmDialog.show();
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onComponentContainerBackground() {

    }

    @Override
    public void onComponentContainerRemove() {

    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

}

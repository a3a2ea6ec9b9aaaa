/*
 * Shows the page used when trading is closed here, and steers the user to one of two external
 * apps, chosen by VersionControl.isShenHuangJinTrade(). On each foreground it checks whether the
 * chosen app is installed, sets the message text, and wires the download area either to launch the
 * app or to download its APK. The "sp_not_prompt" preference decides whether a confirmation dialog
 * appears, both on click and when the page comes to the front. launchedFlag, set just before the
 * app is launched, stops that automatic dialog on the next foreground only.
 */
package com.evtanix.android.weituo.component;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.service.update.EQSiteInfoBean;
import com.evtanix.util.HexinUtils;

import unnamed.ComponentContainer;
import unnamed.DialogFactory;
import unnamed.PageHeaderConfig;
import unnamed.SharedPrefs;
import unnamed.ResourceUrlManager;
import unnamed.DownloadManager;
import unnamed.BehaviorTracker;
import unnamed.VersionControl;

public class TradeClosed extends RelativeLayout implements ComponentContainer {
    public static final String DEFAULT_APP_NAME = "JinYingZaiXian";
    /**
     * At most one dialog is held: showOpenDialog dismisses the previous one before replacing it,
     * and onComponentContainerRemove dismisses it and clears the reference.
     */
    private Dialog dialog;
    private ImageView downloadIcon;
    private TextView downloadLabel;
    private TextView contentView;
    private ViewGroup downloadLayout;
    /**
     * Set to true right before another app is started, and cleared by consumeLaunchFlag on the
     * next foreground. Coming back from the launched app therefore does not pop the dialog up
     * again.
     */
    private boolean launchedFlag = false;

    public TradeClosed(Context context) {
        super(context);
    }

    public TradeClosed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * onComponentContainerForeground uses these views without null checks, so it relies on
     * inflation having finished first.
     */
    private void initViews() {
        setBackgroundColor(getContext().getResources().getColor(R.color.global_bg_color_111314));
        contentView = (TextView) findViewById(com.evtanix.android.futures.R.id.content);
        downloadIcon = (ImageView) findViewById(R.id.downloadImageView);
        downloadLabel = (TextView) findViewById(R.id.downloadTextView);
        downloadLayout = (ViewGroup) findViewById(R.id.downloadLayout);
    }

    private void showOpenDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Selects both the labels and, in the ok handler, the package to start; the two must
        // agree.
        boolean para = VersionControl.isShenHuangJinTrade();
        String okBtnLable = getResources().getString(
                para ? R.string.trade_closed_open_jyzx : R.string.trade_closed_open_yjt);

        String cancelBtnLable = getResources().getString(R.string.trade_closed_btn_cancel);
        String okBtnLable2 = getResources().getString(R.string.trade_closed_btn_open);
        dialog = DialogFactory.createDownloadDialog(getContext(), okBtnLable, cancelBtnLable, okBtnLable2);

        // The checkbox starts from the stored preference, so the user sees the choice they made
        // last time.
        final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.checkBox);
        checkBox.setChecked(SharedPrefs.getBoolean(
                "sp_not_prompt",
                "sp_key_not_prompt", false));
        // Cancel only logs and dismisses; the preference is left unchanged even if the checkbox
        // was toggled.
        dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BehaviorTracker.logPageToggle("szhj.quxiao", false);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        dialog.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isChecked()) {
                    BehaviorTracker.logPageToggle("szhj.butishi", false);
                } else {
                    BehaviorTracker.logPageToggle("szhj.dakai", false);
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The checkbox value is saved only here, on ok. A checked box makes the click
                // handler and the foreground check launch the app without asking.
                SharedPrefs.putBoolean("sp_not_prompt",
                        "sp_key_not_prompt",
                        checkBox.isChecked());
                launchedFlag = true;
                HexinUtils.startApp(getContext(), VersionControl.isShenHuangJinTrade() ?
                        "com.eno.gold" : "com.sh.android.EGold.activity");
            }
        });
        dialog.show();
    }

    @Override
    public void onComponentContainerBackground() {
    }

    /**
     * 进入前台，判断有没有开启弹框的必要
     */
    @Override
    public void onComponentContainerForeground() {
        // Every foreground rebuilds the text and replaces the click listener, so an install or
        // uninstall made while the page was hidden shows up on return.
        boolean para = VersionControl.isShenHuangJinTrade();
        String cronfigText = VersionControl.getConditionConfig();
        if (HexinUtils.isAppInstalled(getContext(), para ? "com.eno.gold" : "com.sh.android.EGold.activity")) {
            // Null, empty or whitespace-only config text uses the full default message. Any other
            // text is shown followed by a tail string.
            if (cronfigText == null || cronfigText.trim().equals("")) {
                contentView.setText(getResources().getString(
                        para ? R.string.trade_closed_content_open_jyzx : R.string.trade_closed_content_open_yjt));
            } else {
                String strContent = cronfigText
                        + getResources()
                        .getString(
                                para ? R.string.trade_closed_content_open_tail_jyzx : R.string.trade_closed_content_open_tail_yjt);
                contentView.setText(strContent);
            }
            // With the app installed the download icon is hidden and the label becomes the open
            // label.
            downloadIcon.setVisibility(View.GONE);
            downloadLabel.setText(getResources().getString(
                    para ? R.string.trade_closed_jyzx : R.string.trade_closed_yjt));
            downloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BehaviorTracker.logPageToggle("dakai", true);
                    // The preference is read at click time, so a choice saved in the dialog
                    // applies to the next click without rebuilding the listener.
                    boolean disable = SharedPrefs.getBoolean(
                            "sp_not_prompt",
                            "sp_key_not_prompt", false);
                    if (!disable) {
                        showOpenDialog();
                    } else {
                        launchedFlag = true;
                        // Uses the para captured when the listener was set, while the dialog's ok
                        // button asks VersionControl again.
                        HexinUtils.startApp(getContext(), para ? "com.eno.gold" : "com.sh.android.EGold.activity");
                    }
                }
            });
        } else {
            if (cronfigText == null || cronfigText.trim().equals("")) {
                contentView.setText(getResources().getString(
                        para ? R.string.trade_closed_content_download_jyzx : R.string.trade_closed_content_download_yjt));
            } else {
                String strContent = cronfigText
                        + getResources().getString(
                        para ? R.string.trade_closed_content_download_tail_jyzx : R.string.trade_closed_content_download_tail_yjt);
                contentView.setText(strContent);
            }
            downloadIcon.setVisibility(View.VISIBLE);
            downloadLabel.setText(getResources().getString(
                    para ? R.string.trade_closed_download_jyzx : R.string.trade_closed_download_yjt));
            downloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BehaviorTracker.logPageToggle("xiazai", true);
                    if (HexinUtils.isCanUseSdcard()) {
                        String url = ResourceUrlManager.getStringByIdStatic(VersionControl.isShenHuangJinTrade()
                                ? R.string.jyzx_download_url : R.string.yjt_download_url);
                        // Takes the part between the last '/' and the last '.' (or the end when no
                        // '.' follows the last '/'), e.g.
                        // ".../files/app.apk" gives "app". An empty result, as in ".../.apk",
                        // falls back to DEFAULT_APP_NAME.
                        int slashIndex = url.lastIndexOf('/');
                        int dotIndex = url.lastIndexOf('.');
                        // With no '/' at all, slashIndex is -1 and the name starts at index 0;
                        // e.g. "app.apk" gives "app".
                        String fileName = url.substring(slashIndex + 1, dotIndex > slashIndex ? dotIndex : url.length());
                        if (TextUtils.isEmpty(fileName)) {
                            fileName = DEFAULT_APP_NAME;
                        }
                        EQSiteInfoBean bean = HexinUtils.buildEQSiteInfoBean(url,
                                fileName + ".apk", fileName, "");
                        // A null bean skips the download with no message to the user.
                        if (bean != null) {
                            DownloadManager.getInstance().startDownload(getContext(), bean);
                        }
                    } else {
                        HexinUtils.showNeedSDCardDialog(getContext());
                    }
                }
            });
        }

        // consumeLaunchFlag is the left operand, so it runs and clears the flag on every
        // foreground. The dialog opens on its own only if no launch just happened, the app is
        // installed, and the user has not chosen to skip the prompt.
        if (!consumeLaunchFlag() && HexinUtils.isAppInstalled(getContext(),
                !para ? "com.sh.android.EGold.activity" : "com.eno.gold")) {
            boolean disable = SharedPrefs.getBoolean(
                    "sp_not_prompt",
                    "sp_key_not_prompt", false);
            if (disable) {
                return;
            }
            showOpenDialog();
        }
    }

    /**
     * Returns true once after a launch, then false until launchedFlag is set again.
     */
    private boolean consumeLaunchFlag() {
        if (launchedFlag) {
            launchedFlag = false;
            return true;
        }
        return false;
    }

    @Override
    public void onComponentContainerRemove() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        // No header config is supplied, the bottom area is shown, and menu items are not handled.
        return null;
    }

    @Override
    public boolean getBottomVisiable() {
        return true;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

}

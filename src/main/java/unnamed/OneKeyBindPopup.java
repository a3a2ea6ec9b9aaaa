/*
 * Popup, three quarters of the window height, that offers one-tap binding of the number fetched
 * through OneKeyLoginManager, or a switch to the regular binding path through NormalBindCallback.
 * Construction inflates the layout, wires the views and starts the number fetch. Fetch events
 * drive the spinner and fill in the provider and number; on failure they dismiss the popup and
 * fall back with backToNormalBind(true). A one-tap press needs the privacy agreement checked,
 * otherwise a confirm dialog appears first, and then hands the work to PhoneBindTask.
 * showAtLocation dims the host Activity window and registers for push notices, and dismiss undoes
 * both.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.library.SuperTextView;
import com.evtanix.android.component.login.view.LoginPrivacyAgreementView;
import com.evtanix.android.futures.R;
import com.evtanix.android.weituo.account.WeituoBindPhoneView;
import com.evtanix.util.HexinUtils;

public class OneKeyBindPopup extends PopupWindow implements LoadingAnimator, View.OnClickListener, PushManager3.PushHandledCallback {
    /**
     * Target alpha of the host window while the popup shows; animated from 1 down to this value on
     * show and back to 1 on dismiss.
     */
    private float backgroundAlpha = 0.5f;
    /**
     * Always an Activity, since both constructors take one; setWindowAlpha and startOneKeyLogin
     * cast it back.
     */
    private Context context;
    private View popupView;
    private OneKeyLoginManager phoneManager;
    private ImageView closeButton;
    /** 一键绑定按钮文字 */
    private TextView oneKeyText;
    /** 一键绑定按钮图标 */
    private ImageView oneKeyIcon;
    private TextView providerText;
    private PhoneBindTask bindTask;
    private NormalBindCallback bindListener;
    private WeituoBindPhoneView.BindSuccessListener phoneCallback;
    private LoginPrivacyAgreementView privacyView;
    private ImageView loadingImage;
    private SuperTextView normalWayButton;
    private LinearLayout oneKeyLayout;
    private TextView bindingTipText;
    private AlertDialog2.Builder agreementDialog;
    /**
     * Turns the loading image 20 degrees about its centre every 90 ms, which is 18 steps and about
     * 1.62 s per full turn; it keeps reposting until resetLoadingState or dismiss removes it.
     */
    private Runnable rotateRunnable = new Runnable() {
        @Override
        public void run() {
            if (loadingImage != null) {
                float centerX = loadingImage.getWidth() * 1.0f / 2;
                float centerY = loadingImage.getHeight() * 1.0f / 2;
                loadingImage.getImageMatrix().postRotate(20, centerX, centerY);
                loadingImage.invalidate();
                ThreadUtils.postDelayed(rotateRunnable, 90);
            }
        }
    };

    public OneKeyBindPopup(Activity mContext, NormalBindCallback callback) {
        this.context = mContext;
        this.bindListener = callback;
        this.phoneManager = OneKeyLoginManager.getInstance();
        this.bindTask = new PhoneBindTask();
        init();
    }

    /**
     * Adds a listener that is passed on to bindTask with each one-tap bind.
     */
    public OneKeyBindPopup(Activity mContext, NormalBindCallback callback, WeituoBindPhoneView.BindSuccessListener successListener) {
        this(mContext, callback);
        this.phoneCallback = successListener;
    }

    private void init() {
        int smallAnimationStyle = R.style.anim_popupwindow;
        this.setAnimationStyle(smallAnimationStyle);
        // Height is three quarters of the window height; width fills the parent.
        this.setHeight((HexinUtils.getWindowHeight() * 3) / 4);
        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        // Content must be set before initViews, which looks up its children in popupView.
        popupView = LayoutInflater.from(context).inflate(R.layout.popupwin_one_key_binding, null);
        this.setContentView(popupView);
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        initViews();
        // Started only after initViews because its callbacks touch the views: spinner, provider
        // and number text.
        phoneManager.startOneKeyLogin((Activity) context, new NumberFetchListener() {
            @Override
            public void startFetchNumber() {
                startAnim();
            }

            @Override
            public void fetchNumberTimeOut() {
                stopAnim();
            }

            @Override
            public void getNumberSuccess() {
                stopAnim();
                // View work from fetch callbacks goes through runOnUiThread; on success the
                // provider and number are read into the views again.
                ThreadUtils.runOnUiThread(() -> refreshContent());
            }

            @Override
            public void getNumberFailed() {
                stopAnim();
                // A failed fetch closes the popup and passes true to backToNormalBind, while the
                // manual choice in onClick passes false.
                ThreadUtils.runOnUiThread(() -> {
                    dismiss();
                    bindListener.backToNormalBind(true);
                });
            }
        });
    }

    private void initViews() {
        providerText = (TextView) popupView.findViewById(R.id.tv_login_service_provider);
        oneKeyText = (TextView) popupView.findViewById(R.id.bind_one_key_text);
        oneKeyIcon = (ImageView) popupView.findViewById(R.id.bind_one_key_icon);
        loadingImage = (ImageView) popupView.findViewById(R.id.img_bind_loading);
        closeButton = popupView.findViewById(R.id.close);
        oneKeyLayout = popupView.findViewById(R.id.bind_one_key);
        normalWayButton = (SuperTextView) popupView.findViewById(R.id.bind_normal_way);
        bindingTipText = popupView.findViewById(R.id.tv_binding_tip);
        closeButton.setOnClickListener(this);
        oneKeyLayout.setOnClickListener(this);
        normalWayButton.setOnClickListener(this);
        phoneNumberText = popupView.findViewById(R.id.tv_phone_number);
        // INVISIBLE keeps the tip's space in the layout while it is hidden.
        if(VersionControl.isSourceIdAllowed()){
            bindingTipText.setVisibility(View.INVISIBLE);
        }else {
            bindingTipText.setVisibility(View.VISIBLE);
        }
        privacyView = popupView.findViewById(R.id.protocol_ll);
        // Shows whatever the manager holds now; getNumberSuccess refreshes it again.
        refreshContent();
    }

    private TextView phoneNumberText;

    private void refreshContent() {
        providerText.setText(OneKeyLoginManager.getProviderNameRes());
        phoneNumberText.setText(phoneManager.getPhoneNumber());
        updateAgreementText();
    }

    @Override
    public void setContentView(View contentView) {
        if (contentView != null) {
            // measure(0, 0) passes UNSPECIFIED specs, so the content gets its preferred size
            // before it is set; a null view is ignored and super is not called.
            contentView.measure(0, 0);
            super.setContentView(contentView);
        }
    }

    private void updateAgreementText() {
        // The policy flag follows whether the one-tap text is visible, which it is not while the
        // spinner replaces it.
        phoneManager.setShowPolicy(oneKeyText.getVisibility() == View.VISIBLE);
        CharSequence privacyText = phoneManager.buildPrivacyText(true, false, false);
        privacyView.setAgreementText(privacyText);
    }

    public Context getContext() {
        return context;
    }

    /**
     * 显示Popup 的动画
     */
    private ValueAnimator createShowAnimator() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, backgroundAlpha);
        valueAnimator.addUpdateListener(this::onShowAnimationUpdate);
        valueAnimator.setDuration(360L);
        return valueAnimator;
    }

    private void onShowAnimationUpdate(ValueAnimator animation) {
        // Frames that arrive after the popup has closed are ignored.
        if (this.isShowing()) {
            float alpha = (Float) animation.getAnimatedValue();
            setWindowAlpha(alpha);
        }
    }

    /**
     * 隐藏Popup 的动画
     */
    private ValueAnimator createHideAnimator() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(backgroundAlpha, 1f);
        valueAnimator.addUpdateListener(this::onHideAnimationUpdate);
        valueAnimator.setDuration(320L);
        return valueAnimator;
    }

    /**
     * No isShowing check here: this runs after super.dismiss, so such a check would leave the
     * window dimmed.
     */
    private void onHideAnimationUpdate(ValueAnimator animation) {
        float alpha = (Float) animation.getAnimatedValue();
        setWindowAlpha(alpha);
    }

    private void setWindowAlpha(float alpha) {
        // Dims the whole Activity window behind the popup.
        Activity activity = (Activity) getContext();
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind_normal_way:
                dismiss();
                bindListener.backToNormalBind(false);
                OneKeyLoginManager.reportYjBind("yzmbangding");
                break;
            case R.id.bind_one_key:
                // Without the agreement checked, the dialog appears and binding waits for its
                // confirm button.
                if (!isAgreementChecked()) {
                    showAgreementDialog();
                    return;
                }
                startOneKeyBind();
                break;
            case R.id.close:
                dismiss();
                break;
            default:
        }
    }

    private void startOneKeyBind() {
        // Hands the operator type, this popup, the context and both callbacks to bindTask, then
        // reports a one-tap bind event.
        bindTask.bindPhoneNumber(phoneManager.getOperatorType(), this, context, this, bindListener, phoneCallback);
        OneKeyLoginManager.reportYjBind("yjbangding");
    }

    /**
     * A missing privacy view counts as agreed.
     */
    private boolean isAgreementChecked() {
        return privacyView != null ? privacyView.isChecked() : true;
    }

    private void showAgreementDialog() {
        // The builder is created once and reused; its buttons and message are set again on each
        // show.
        if (agreementDialog == null) {
            agreementDialog = AlertDialog2.newBuilder(getContext());
        }
        agreementDialog.setNegativeButton(R.string.button_cancel, OneKeyBindPopup::onCancelAgreement);
        // The confirm listener is cast to NoAutoDismissListener, and onConfirmAgreement dismisses
        // the dialog itself.
        agreementDialog.setPositiveButton(R.string.confirm_button,
                (AlertDialog2.NoAutoDismissListener) this::onConfirmAgreement);
        agreementDialog.setMessageGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        agreementDialog.setMessage(phoneManager.buildPrivacyText(true, true, false));
        agreementDialog.setMessageHighlightColor(getContext().getResources().getColor(com.beldavia.picture.R.color.transparent));
        agreementDialog.setCanceledOnTouchOutside2(false);
        agreementDialog.createAndShow();
    }

    private static void onCancelAgreement(DialogInterface dialog, int which) {
        AppLog.logInfo("BindPhonePopupWindow", "user cancel agreement policyAgreement");
    }

    /**
     * Ticks the agreement box before binding, so a later tap skips the dialog.
     */
    private void onConfirmAgreement(DialogInterface dialog, int which) {
        privacyView.setChecked(true);
        agreementDialog.create().dismiss();
        startOneKeyBind();
    }

    @Override
    public void startAnim() {
        ThreadUtils.runOnUiThread(this::showLoading);
    }

    @Override
    public void stopAnim() {
        ThreadUtils.runOnUiThread(this::resetLoadingState);
    }

    /**
     * Hides the text and icon, shows the spinner and blocks clicks on the one-tap layout until
     * resetLoadingState.
     */
    private void showLoading() {
        oneKeyText.setVisibility(View.GONE);
        oneKeyIcon.setVisibility(View.GONE);
        loadingImage.setVisibility(View.VISIBLE);
        if (loadingImage != null) {
            ThreadUtils.postDelayed(rotateRunnable, 90);
        }
        if (oneKeyLayout != null) {
            oneKeyLayout.setClickable(false);
        }
    }

    /**
     * Undoes showLoading: stops the rotation, hides the spinner, shows the text and icon again and
     * re-enables clicks.
     */
    public void resetLoadingState() {
        if (loadingImage != null) {
            ThreadUtils.removeCallbacks(rotateRunnable);
            loadingImage.setVisibility(View.GONE);
        }
        oneKeyText.setVisibility(View.VISIBLE);
        oneKeyIcon.setVisibility(View.VISIBLE);
        if (oneKeyLayout != null) {
            oneKeyLayout.setClickable(true);
        }
    }

    /**
     * These overrides are empty, so the popup shows only through showAtLocation.
     */
    @Override
    public void showAsDropDown(View anchor) {

    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {

    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {

    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        ValueAnimator animator = this.createShowAnimator();
        animator.start();
        // Registers this popup so a handled push dismisses it; dismiss clears the registration.
        PushManager3.getInstance().setHandledCallback(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Stops the spinner, removes bindTask's pending timeout from the queue and
        // restores the window alpha. Close, fetch failure and push all lead here, so this may run
        // more than once.
        ThreadUtils.removeCallbacks(rotateRunnable);
        ThreadUtils.removeCallbacks(bindTask.getTimeoutRunnable());
        ValueAnimator hideAnimator = createHideAnimator();
        hideAnimator.start();
        PushManager3.getInstance().setHandledCallback((PushManager3.PushHandledCallback) null);
    }

    /**
     * Reaches here only while registered, that is between showAtLocation and dismiss.
     */
    @Override
    public void onPushHandled() {
        dismiss();
    }
}

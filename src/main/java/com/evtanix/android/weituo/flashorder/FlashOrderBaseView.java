/*
 * Base panel for a flash-order view: it holds the order direction, the quote and the current alert
 * dialog, and gives empty defaults that concrete views override. showAlertDialog picks a dialog by
 * result id, and its dismiss listener either closes the whole flash order through
 * FlashOrderManager on success or calls refreshFlashOrderView on failure. A TextToSpeech engine is
 * created when the view is attached and shut down when it is detached, so the speech helpers only
 * have an engine while the view is on screen. flashOrderType steers the wording of those helpers:
 * 1 picks the buy-quantity text and 2 the buy-price text.
 */
package com.evtanix.android.weituo.flashorder;

import android.content.Context;
import android.content.DialogInterface;
import android.speech.tts.TextToSpeech;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.evtanix.android.futures.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.app.event.struct.EQHQStockInfo;

import java.util.Map;

import unnamed.AppLog;
import unnamed.BehaviorTracker;
import unnamed.CustomDialog;
import unnamed.DialogFactory;
import unnamed.FlashOrderManager;
import unnamed.FlashOrderView;

public abstract class FlashOrderBaseView extends RelativeLayout implements FlashOrderView {
    /**
     * 交易成功的标识id
     */
    public static final int BUY_SUCCESS_ID = 3004;

    /**
     * 交易失败的标识id
     */
    public static final int BUY_FAIL_ID = 3005;

    /**
     * 卖出成功的标识id
     */
    public static final int SALE_SUCCESS_ID = 3006;

    /**
     * 卖出失败的标识
     */
    public static final int SALE_FAIL_ID = 3007;


    /**
     * Order direction read by the speech helpers: 1 selects buy-quantity wording in
     * setOrderNumberSpeech, 2 selects buy-price wording in setPriceSpeech; it defaults to 1 and is
     * exposed through getFlashOrderType.
     */
    protected int flashOrderType = 1;

    /**
     * Appended to getCbasPrefix() to form the event key logged when the check button of the
     * success dialog is pressed; with the default prefix the key is "1ok.chedan".
     */
    protected String cbasSuffix = "ok.chedan";
    /**
     * The one alert shown now or last shown; showAlertDialog refills this slot and dismissDialog
     * clears it.
     */
    protected CustomDialog alertDialog;
    protected EQHQStockInfo stockInfo;
    /**
     * Built in onAttachedToWindow and released in onDetachedFromWindow, so it is null while the
     * view is detached.
     */
    private TextToSpeech textToSpeech = null;

    public FlashOrderBaseView(Context context) {
        super(context);
    }

    public FlashOrderBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FlashOrderBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initData(int flashOrderType, EQHQStockInfo stockHQInfo, int tradeType) {
        // Uilts use just in child class
    }

    /**
     * Speech in progress is stopped before the engine shuts down, then the reference is dropped so
     * a later initTextToSpeech builds a fresh engine; a second call finds null and does nothing.
     */
    public void stopTextToSpeech() {
        if (textToSpeech != null) {
            if (textToSpeech.isSpeaking()) {
                textToSpeech.stop();
            }
            textToSpeech.shutdown();
            textToSpeech = null;
        }
    }

    public void refreshFlashOrderView() {
        // Uilts use just in child class
    }

    public Runnable getRunnable() {
        Runnable task = new Runnable() {

            @Override
            public void run() {

            }
        };
        return task;
    }

    public void setDuiShouJia(String duishoujia) {
        // Uilts use just in child class
    }

    public void clearData() {
        // Uilts use just in child class
    }

    /**
     * Returns early while an earlier alert is still showing, so a result arriving in that window
     * is dropped rather than stacked. Success ids get the two-button check dialog and any other id
     * the one-button notice; for example BUY_FAIL_ID 3005 gives the notice and refreshes the view
     * on dismiss, while an id matching none of the four constants gives the notice and does
     * nothing on dismiss.
     */
    public void showAlertDialog(String alertMsg, final int dialogType) {
        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }
        if (dialogType == BUY_SUCCESS_ID || dialogType == SALE_SUCCESS_ID) {
            alertDialog = createTradeCheckDialog(alertMsg);
        } else {
            alertDialog = createNoticeDialog(alertMsg);
        }
        // Set after creation so that every way of closing, including the dismiss calls inside the
        // button handlers, runs the same follow-up.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dialogType == BUY_SUCCESS_ID || dialogType == SALE_SUCCESS_ID) {
                    AppLog.logDebug("FlashOrderManager", " onTouch");
                    FlashOrderManager.getInstance().dismissFlashOrder();
                } else if (dialogType == BUY_FAIL_ID || dialogType == SALE_FAIL_ID) {
                    refreshFlashOrderView();
                }
            }
        });
        alertDialog.show();
    }

    /**
     * The ok button only dismisses; the follow-up work happens in the dismiss listener that
     * showAlertDialog attaches afterwards.
     */
    private CustomDialog createNoticeDialog(String alertMsg) {
        String title = getResources().getString(R.string.notice);
        String okButtonText = getResources().getString(com.beldavia.app.sjkh.R.string.button_ok);
        final CustomDialog dialog = DialogFactory.createPromptDialog(getContext(), title, (CharSequence) alertMsg, okButtonText);
        View okButton = dialog.findViewById(R.id.ok_btn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Close only dismisses; the check button dismisses and also logs an action key built from
     * getCbasPrefix() plus cbasSuffix.
     */
    private CustomDialog createTradeCheckDialog(String alertMsg) {
        String title = getResources().getString(R.string.notice);
        String closeText = getResources().getString(R.string.button_close);
        String checkText = getResources().getString(R.string.flash_trade_check_chengjiao);
        final CustomDialog dialog = DialogFactory.createWeituoConfirmDialog(getContext(), title, alertMsg, closeText, checkText);
        View closeButton = dialog.findViewById(R.id.cancel_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        View okButton = dialog.findViewById(R.id.ok_btn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                BehaviorTracker.logStockAction(1, getCbasPrefix() + cbasSuffix, null, false);
            }
        });
        return dialog;
    }

    public void changeOrderBtnVisible(boolean isShow) {
        // Uilts use just in child class
    }

    public void changeCurrentPriceVisible(boolean isShow) {
        // Uilts use just in child class
    }

    /**
     * Default of -1 for views that report no supported type.
     */
    public int getCurrentSupportType() {
        // Uilts use just in child class
        return -1;
    }

    /**
     * Any flashOrderType other than 1 uses the sell-quantity label; the number is appended exactly
     * as passed in.
     */
    public void setOrderNumberSpeech(String number) {
        if (this.flashOrderType == 1) {
            speakToUser(getContext().getString(R.string.buy_number_str) + number);
        } else {
            speakToUser(getContext().getString(R.string.sale_number_str) + number);
        }
    }

    public void removeData() {
        // Uilts use just in child class
    }

    public EQBasicStockInfo getStockInfo() {
        return stockInfo;
    }

    @Override
    public void setFlashOrderPrice(String price) {
        // Uilts use just in child class
    }

    @Override
    public void setFlashOrderVolume(String volume) {
        // Uilts use just in child class
    }

    public String getCbasPrefix() {
        return "1";
    }

    /**
     * Dismissing here still fires the listener from showAlertDialog, so a success dialog closed
     * this way also closes the flash order; clearing the field afterwards keeps the next alert
     * from being blocked.
     */
    public void dismissDialog() {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    public int getFlashOrderType() {
        return flashOrderType;
    }

    public void hideKeyboard() {
        // Uilts use just in child class
    }

    public boolean setConfirmLayoutView(boolean isVisible) {
        return true;
    }

    public boolean isKeyboardShow() {
        return false;
    }

    /**
     * An engine is only built when none exists, so attaching again without a detach in between
     * does not create a second one.
     */
    public void initTextToSpeech() {
        if (textToSpeech == null) {
            textToSpeech = new TextToSpeech(getContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                }
            });
        }
    }

    public void speakToUser(String msg) {
    }

    public void setPriceSpeech(String price) {
        // 卖空时报买价，其余报卖价
        if (flashOrderType == 2) {
            speakToUser(getContext().getString(R.string.buy_price) + price);
        } else {
            speakToUser(getContext().getString(R.string.sale_price) + price);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releasing the engine on detach keeps the speech service from outliving the view.
        stopTextToSpeech();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the shutdown in onDetachedFromWindow, so each attach gets a working engine.
        initTextToSpeech();
    }

    @Override
    public void setViewData(Map<String, String> map) {
    }
}

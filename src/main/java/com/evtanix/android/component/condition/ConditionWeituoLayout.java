/*
 * Condition-order entry panel: a volume field with plus/minus buttons, a price field, two radio
 * groups (buy or sell, open or close), and a tip popup placed above the volume row.
 * onFinishInflate must run before any setter or getter, since they use the views it looks up.
 * setTransactionInfoProvider must come before checkTradePrice, which reads the minimum price step
 * from it. A change in either group re-fires the volume text watcher with a null Editable so
 * outside listeners re-evaluate. The tip hides itself five seconds after the latest show, through
 * hideTipRunnable.
 */
package com.evtanix.android.component.condition;

import android.content.Context;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.common.library.ShapeRadioGroup;
import com.evtanix.android.component.condition.model.WeituoPrice;
import com.evtanix.android.component.curve.patternline.DrawLineGuideBackgroundView;
import com.evtanix.android.futures.R;
import com.evtanix.android.weituo.trade.TradePriceEditText;
import com.evtanix.android.weituo.trade.TradeVolumeEditText;
import com.evtanix.android.weituo.model.PriceType;

import java.math.BigDecimal;

import org.jetbrains.annotations.Nullable;

import unnamed.BehaviorTracker;
import unnamed.ToastUtils;
import unnamed.TipPopupWindow;
import unnamed.ThreadUtils;
import unnamed.CommonKt;
import unnamed.AfterTextChangedListener;
import unnamed.PriceProvider;
import unnamed.PositionInfo;

public class ConditionWeituoLayout extends ConstraintLayout implements View.OnClickListener {

    private TradeVolumeEditText volumeEditText;
    private TradePriceEditText priceEditText;
    private ShapeRadioGroup operationRadioGroup;
    private ShapeRadioGroup mmRadioGroup;
    /**
     * Shared with both edit texts and also read directly by checkTradePrice for the minimum price
     * step.
     */
    private PositionInfo transactionInfoProvider;
    /**
     * Created lazily by the first showTipPopWindow and reused afterwards; only its text changes.
     */
    private PopupWindow tipPopupWindow;

    public ConditionWeituoLayout(Context context) {
        super(context);
    }

    public ConditionWeituoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConditionWeituoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPriceProvider(PriceProvider priceProvider) {
        priceEditText.setHQProvider(priceProvider);
    }

    public void setTransactionInfoProvider(PositionInfo transactionInfoProvider) {
        this.transactionInfoProvider = transactionInfoProvider;
        priceEditText.setTransactionInfoProvider(transactionInfoProvider);
        volumeEditText.setTransactionInfoProvider(transactionInfoProvider);
    }

    /**
     * Wraps the caller's listener so the volume unit label is visible only while the field has
     * text; a null listener still gets the label behaviour. The radio groups fetch this wrapper
     * through getAfterTextWatcher and call it with null, so the outer listener must accept a null
     * Editable.
     */
    public void setVolumeChangedListener(final @Nullable AfterTextChangedListener listener) {
        volumeEditText.setAfterTextWatcher(new AfterTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(volumeEditText.getText())) {
                    ConditionWeituoLayout.this.findViewById(R.id.tvNumUnit).setVisibility(View.VISIBLE);
                } else {
                    ConditionWeituoLayout.this.findViewById(R.id.tvNumUnit).setVisibility(View.GONE);
                }
                if(listener != null) {
                    listener.afterTextChanged(s);
                }
            }
        });
    }

    public void hideTipPopWindow() {
        hideTipRunnable.run();
    }

    public void showTipPopWindow(String content) {
        // The first call builds the content view and popup; the background paint colour is set
        // only then.
        if (tipPopupWindow == null) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.profit_loss_tip_pop, this, false);
            Paint bgPaint = ((DrawLineGuideBackgroundView) view.findViewById(R.id.draw_line_bg)).getPaint();
            bgPaint.setColor(getResources().getColor(R.color.new_color_000000));
            tipPopupWindow = new TipPopupWindow(getContext());
            tipPopupWindow.setContentView(view);
            tipPopupWindow.setOutsideTouchable(false);
        }
        final View contentView = tipPopupWindow.getContentView();
        ((TextView) contentView.findViewById(R.id.content_text)).setText(content);

        // Cancels any pending hide before posting a new one, so the five seconds restart from the
        // latest call.
        ThreadUtils.removeCallbacksCompat(hideTipRunnable);
        ThreadUtils.postDelayed(hideTipRunnable, 5 * 1000);

        // An already visible popup keeps its position and only gets the new text and timer.
        if (tipPopupWindow.isShowing()) return;
        final View anchorView = this.findViewById(R.id.rlNum);
        // Posting to the anchor defers placement until the anchor has been laid out and has a real
        // size.
        anchorView.post(new Runnable() {
            @Override
            public void run() {
                //宽高在View绘制好之前获取不到, 需要调用 measure 手动测量.
                contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

                int width = contentView.getMeasuredWidth();
                // Centres the popup on the anchor horizontally: an anchor 300 px wide and content
                // 200 px wide give an xOff of 50.
                int xOff = (anchorView.getWidth() - width) / 2;
                // showAsDropDown places the popup below the anchor's bottom; moving it up by the
                // anchor's height plus the popup's height puts the popup's bottom edge on the
                // anchor's top edge.
                int yOff = -anchorView.getHeight() - contentView.getMeasuredHeight();
                tipPopupWindow.showAsDropDown(anchorView, xOff, yOff);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        volumeEditText = findViewById(R.id.etNumber);
        priceEditText = findViewById(R.id.etPriceChooseCp);
        // These clicks only log events or step the volume; the ShapeRadioGroup callbacks handle
        // checking within the groups.
        findViewById(R.id.ivReduceVolume).setOnClickListener(this);
        findViewById(R.id.ivAddVolume).setOnClickListener(this);
        findViewById(R.id.kaichang).setOnClickListener(this);
        findViewById(R.id.pingcang).setOnClickListener(this);
        findViewById(R.id.mairu).setOnClickListener(this);
        findViewById(R.id.maichu).setOnClickListener(this);

        initRadioGroups();
    }

    private void initRadioGroups() {
        operationRadioGroup = findViewById(R.id.llTradeOperateKpCp);
        operationRadioGroup.setOnCheckedChangeListener(new ShapeRadioGroup.CheckedChangeCallback() {
            @Override
            public void onGroupCheckedChanged(ShapeRadioGroup group, int checkedId) {
                // Every other child gets a transparent background and the checked one the
                // highlight, so only one child looks selected.
                View checkView = findViewById(checkedId);
                int childCount = operationRadioGroup.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View v = operationRadioGroup.getChildAt(i);
                    if (v.getId() != checkedId) {
                        v.setBackgroundResource(com.beldavia.picture.R.color.transparent);
                    }
                }
                checkView.setBackgroundResource(R.drawable.common_bg_solid_994765c4_r_3);

                //平仓
                if (checkedId == R.id.pingcang) {
                    AfterTextChangedListener listener = volumeEditText.getAfterTextWatcher();
                    if (listener != null) {
                        listener.afterTextChanged(null);
                    }
                } else {
                    hideTipRunnable.run();
                }
            }
        });

        mmRadioGroup = findViewById(R.id.llTradeOperateMmCp);
        mmRadioGroup.setOnCheckedChangeListener(new ShapeRadioGroup.CheckedChangeCallback() {
            @Override
            public void onGroupCheckedChanged(ShapeRadioGroup group, int checkedId) {
                View checkView = findViewById(checkedId);
                int childCount = mmRadioGroup.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View v = mmRadioGroup.getChildAt(i);
                    if (v.getId() != checkedId) {
                        v.setBackgroundResource(com.beldavia.picture.R.color.transparent);
                    }
                }
                // Buy and sell use different highlight drawables; any id other than mairu gets the
                // sell style.
                if (checkedId == R.id.mairu) {
                    checkView.setBackgroundResource(R.drawable.trade_bg_condition_operation_buy);
                } else {
                    checkView.setBackgroundResource(R.drawable.trade_bg_condition_operation_sell);
                }

                // 选中事件
                hideTipRunnable.run();

                //trigger事件
                AfterTextChangedListener listener = volumeEditText.getAfterTextWatcher();
                if (listener != null) {
                    listener.afterTextChanged(null);
                }
            }
        });
    }

    /**
     * A direction other than BUY, including UNKNOWN, checks sell; an operation other than OPEN
     * checks close. UNKNOWN therefore shows as sell-close.
     */
    public void setTransactionType(TransactionType type) {
        if (type.getDirect() == TransactionType.Direct.BUY) {
            mmRadioGroup.check(R.id.mairu);
        } else {
            mmRadioGroup.check(R.id.maichu);
        }
        if (type.getOperation() == TransactionType.Operation.OPEN) {
            operationRadioGroup.check(R.id.kaichang);
        } else {
            operationRadioGroup.check(R.id.pingcang);
        }
    }

    /**
     * Reverses setTransactionType but with opposite defaults: an unchecked operation group means
     * open, and anything but maichu means buy, so with nothing checked this returns BuyOpen.
     */
    public TransactionType getTransactionType() {
        TransactionType.Operation operation = TransactionType.Operation.OPEN;
        int operationId = operationRadioGroup.getCheckedRadioButtonId();
        if (operationId == R.id.pingcang) {
            operation = TransactionType.Operation.OFFSET;
        }
        int mmId = mmRadioGroup.getCheckedRadioButtonId();
        return  mmId == R.id.maichu ? TransactionType.findByDirectAndOperation(TransactionType.Direct.SELL, operation) : TransactionType.findByDirectAndOperation(TransactionType.Direct.BUY, operation);
    }

    /**
     * Combines the price field's current type and raw text with the direction; parsing is left to
     * WeituoPrice.
     */
    public WeituoPrice getWeituoPrice(TransactionType transactionType) {
        return WeituoPrice.createFromPriceType(priceEditText.getPriceType(),
                priceEditText.getText().toString(),
                transactionType);
    }

    /**
     * A limit price fills the text; another enabled type switches the field's price type; a
     * disabled type falls back to TYPE_BUY1_DUISHOU.
     */
    public void setTradePrice(WeituoPrice weituoPrice) {
        WeituoPrice.Type type = weituoPrice.getType();
        if (type == WeituoPrice.Type.TYPE_LIMIT) {
            priceEditText.setText(weituoPrice.getPrice());
        } else if (type.isEnabled()) {
            priceEditText.setPriceType(type.getPriceType());
        } else {
            //目前默认买一对手价
            priceEditText.setPriceType(WeituoPrice.Type.TYPE_BUY1_DUISHOU.getPriceType());
        }
    }

    /**
     * Negative volumes clear the field; the tip is hidden before the text changes.
     */
    public void setTradeVolume(int trVolume) {
        hideTipRunnable.run();
        if (trVolume < 0) {
            volumeEditText.setText("");
        } else {
            volumeEditText.setText(String.valueOf(trVolume));
        }

    }

    public int getTradeVolume() {
        // Empty or unparsable text yields -1, which checkTradeVoulme rejects like zero.
        return CommonKt.parseIntOr(volumeEditText.getText().toString(), -1);
    }

    public TradeVolumeEditText getTradeVolumeEt() {
        return volumeEditText;
    }

    public TradePriceEditText getWeituojiaEt() {
        return priceEditText;
    }

    /**
     * Returns at once if the popup was never created; it also removes its own pending post, so a
     * manual hide cancels the timed one.
     */
    private Runnable hideTipRunnable = new Runnable() {
        @Override
        public void run() {
            if (tipPopupWindow == null) return;
            ThreadUtils.removeCallbacksCompat(hideTipRunnable);
            if (tipPopupWindow.isShowing()) {
                tipPopupWindow.dismiss();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivReduceVolume:
                BehaviorTracker.logPageToggle("wtssjian", true);
                volumeEditText.volumeSub();
                break;
            case R.id.ivAddVolume:
                BehaviorTracker.logPageToggle("wtssjia", true);
                volumeEditText.volumeAdd();
                break;
            case R.id.mairu:
                BehaviorTracker.logPage("mairu");
                break;
            case R.id.maichu:
                BehaviorTracker.logPage("maichu");
                break;
            case R.id.kaichang:
                BehaviorTracker.logPage("kaicang");
                break;
            case R.id.pingcang:
                BehaviorTracker.logPage("pingcang");
                break;
        }
    }

    /**
     * 检查价格数据是否真确
     *
     * @return boolean
     */
    public boolean checkTradePrice() {
        // Only limit prices are checked; any other price type always passes.
        final PriceType priceType = this.priceEditText.getPriceType();
        if (priceType == WeituoPrice.Type.TYPE_LIMIT.getPriceType()) {
            final String price = this.getWeituojiaEt().getText().toString();
            double price_double = CommonKt.parseDoubleOr(price, -1D);
            // Unparsable text gives -1, so it skips this zero check and fails the format check
            // below.
            if (price_double == 0) {
                ToastUtils.showResIdWithDuration(R.string.trade_price_can_not_be_zero, Toast.LENGTH_LONG);
                return false;
            }
            // 校验价格输入
            if (price_double < 0 || price.endsWith(".")
                    || price.startsWith(".") || (price.startsWith("0") && !price.startsWith("0."))) {
                ToastUtils.showResIdWithDuration(R.string.trade_price_error_tip, Toast.LENGTH_LONG);
                return false;
            }
            // A non-positive step becomes 1, so then only whole prices pass.
            double priceStep = this.transactionInfoProvider.getMinPriceChangeUnit();
            if (priceStep <= 0) {
                priceStep = 1;
            }
            // BigDecimal.valueOf works from the shortest decimal string, so 3.2 remainder 0.2 is
            // exactly zero, where a double % could leave a tiny residue. With step 0.2, 3.25
            // leaves 0.05 and is rejected.
            double tmpPrice = BigDecimal.valueOf(price_double).remainder(BigDecimal.valueOf(priceStep)).doubleValue();
            if (tmpPrice != 0) {
                ToastUtils.showResIdWithDuration(R.string.trade_no_minpricechange_price, Toast.LENGTH_LONG);
                return false;
            }
        }
        return true;
    }

    /**
     * 检查委托量
     */
    public boolean checkTradeVoulme() {
        // Zero, negative values, and empty or unparsable input (-1) all fail.
        if (getTradeVolume() <= 0) {
            ToastUtils.showResIdWithDuration(R.string.trade_volume_error, Toast.LENGTH_LONG);
            return false;
        }

        return true;
    }

}

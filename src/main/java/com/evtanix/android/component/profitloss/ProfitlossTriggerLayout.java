/*
 * Form panel for choosing a profit/loss kind from four tab-like TextViews and entering a trigger
 * price. onFinishInflate binds each tab to its kind, prepares the price field and wires clicks.
 * setPriceProvider and setTransactionInfoProvider must come after it, because the field is null
 * before then. The current choice is kept only in the tabs' selected flags, which
 * getCurrOperatProfitLoss reads back. The price field's tag records whether its value came from
 * setTrigger, and getTrigger uses that tag to decide whether the Trigger it builds is marked
 * default.
 */
package com.evtanix.android.component.profitloss;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.common.library.SuperTextView;
import com.evtanix.android.component.condition.IOperation;
import com.evtanix.android.component.condition.TransactionType;
import com.evtanix.android.futures.R;
import com.evtanix.android.weituo.model.PriceType;
import com.evtanix.android.weituo.trade.TradePriceEditText;

import unnamed.Trigger;
import unnamed.TriggerValue;
import unnamed.CommonKt;
import unnamed.IndexedMap;
import unnamed.PositionInfo;
import unnamed.PriceProvider;
import unnamed.BehaviorTracker;
import unnamed.ToastUtils;

/**
 * 用于止盈止损布局
 */
public class ProfitlossTriggerLayout extends ConstraintLayout implements View.OnClickListener {

    /**
     * Keys are the tab views and values their kinds. keyAt and valueAt walk the entries by index,
     * so the same index gives a matching view and kind.
     */
    private final IndexedMap<TextView, IOperation.ProfitLoss> profitLossViews = new IndexedMap<>();
    private TradePriceEditText triggerPriceEt;
    private PriceProvider priceProvider;

    public ProfitlossTriggerLayout(Context context) {
        super(context);
    }

    public ProfitlossTriggerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfitlossTriggerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Four tabs are registered. Each id must exist in the inflated layout, because the views
        // are used later without null checks.
        profitLossViews.put((TextView)findViewById(R.id.tvProfitLossL), IOperation.ProfitLoss.STOP_LOSS); //止损
        profitLossViews.put((TextView)findViewById(R.id.tvProfitLossP), IOperation.ProfitLoss.TAKE_PROFIT);//止盈
        profitLossViews.put((TextView)findViewById(R.id.tvbaobenP), IOperation.ProfitLoss.BREAK_EEVEN);//保本
        profitLossViews.put((TextView)findViewById(R.id.tvdynamicLoss), IOperation.ProfitLoss.DYNAMIC_STOP_LOSS);//动态止损

        triggerPriceEt = (TradePriceEditText)findViewById(R.id.etTriggerJiage);
        // Tag "" means no set value. setTrigger sets "-1000", and getTrigger marks any other tag default.
        triggerPriceEt.setTag("");
        triggerPriceEt.setEditTextType(PriceType.ChuFaJia.getTip());
        triggerPriceEt.setPriceType(PriceType.ChuFaJia);

        OnClickListener pclick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.tvProfitLossP) {
                    BehaviorTracker.logPageToggle("zhiying", true);
                } else if (v.getId() == R.id.tvProfitLossL) {
                    BehaviorTracker.logPageToggle("zhisun", true);
                }
                // Only the take-profit and stop-loss tabs are logged, but all four go through the
                // same selection path.
                selectProfitLoss(profitLossViews.get(v));
            }
        };

        for (int i = 0, size = profitLossViews.size(); i < size; ++i) {
            profitLossViews.keyAt(i).setOnClickListener(pclick);
        }
        findViewById(R.id.ivAddPrice).setOnClickListener(this);
        findViewById(R.id.ivReducePrice).setOnClickListener(this);
    }

    public TradePriceEditText getTriggerJiageEt() {
        return triggerPriceEt;
    }

    public void setPriceProvider(PriceProvider provider) {
        priceProvider = provider;
        // The provider is kept in a field, but within this class it is only forwarded to the price
        // field.
        triggerPriceEt.setHQProvider(priceProvider);
    }

    public void setTransactionInfoProvider(PositionInfo provider){
        triggerPriceEt.setTransactionInfoProvider(provider);
    }

    private void selectProfitLoss(IOperation.ProfitLoss profitLoss) {
        final int size = profitLossViews.size();
        TextView txSelected = null;
        TextView tv = null;
        // One pass finds both the currently selected tab and the tab for the requested kind.
        for (int i = 0; i < size; ++i) {
            IOperation.ProfitLoss o = profitLossViews.valueAt(i);
            TextView nv = profitLossViews.keyAt(i);
            if (nv.isSelected()) txSelected = nv;
            if (o == profitLoss)
                tv = nv;
        }

        // Nothing happens for a kind with no tab, including null, or for the tab that is already
        // selected. Re-clicking therefore never toggles a tab off.
        if (tv == null || tv == txSelected) return;

        // Before the first selection no tab is selected, so there may be nothing to clear.
        if (txSelected != null) {
            txSelected.setSelected(false);
            SuperTextView.fakeBoldText(txSelected, false);
        }

        tv.setSelected(true);
        SuperTextView.fakeBoldText(tv, true);
        // Runs on every change with the newly selected tab and the divider id, so the layout
        // follows the current selection.
        CommonKt.attachBelowId(tv, R.id.view_devide);
        // Stop loss and take profit share the same price label and show the expected profit/loss
        // rows. Break-even changes only the label. Dynamic stop loss changes the label and hides
        // both expected rows.
        if (profitLoss == IOperation.ProfitLoss.STOP_LOSS
                || profitLoss == IOperation.ProfitLoss.TAKE_PROFIT) {
            ((TextView) findViewById(R.id.nvPriceTip)).setText(R.string.trade_price);
            findViewById(R.id.tvExpectProfitLossTip).setVisibility(View.VISIBLE);
            findViewById(R.id.tvExpectProfitLoss).setVisibility(View.VISIBLE);
        } else if (profitLoss == IOperation.ProfitLoss.BREAK_EEVEN) {
            ((TextView) findViewById(R.id.nvPriceTip)).setText(R.string.trade_break_eeven_price);
            findViewById(R.id.tvExpectProfitLossTip).setVisibility(View.VISIBLE);
            findViewById(R.id.tvExpectProfitLoss).setVisibility(View.VISIBLE);
        } else if (profitLoss == IOperation.ProfitLoss.DYNAMIC_STOP_LOSS) {
            ((TextView) findViewById(R.id.nvPriceTip)).setText(R.string.trade_dynamic_price);
            findViewById(R.id.tvExpectProfitLossTip).setVisibility(View.GONE);
            findViewById(R.id.tvExpectProfitLoss).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivAddPrice) {
            BehaviorTracker.logPageToggle("cfjgjia", true);
            // The size of each price step is decided inside TradePriceEditText.
            triggerPriceEt.priceAdd();
        } else if (id == R.id.ivReducePrice) {
            BehaviorTracker.logPageToggle("cfjgjian", true);
            triggerPriceEt.priceSub();
        }
    }

    /**
     * 获取触发价格，为空时返回-1
     */
    public double getTriggerPrice() {
        String strPrice = triggerPriceEt.getText().toString();
        // Empty text returns -1. Non-empty text that fails to parse returns 0.0, so callers can
        // tell an empty field from unreadable input.
        if (TextUtils.isEmpty(strPrice)) return -1;
        else return CommonKt.parseDoubleOr(strPrice,0.0);
    }

    public void setTrigger(TriggerValue trigger) {
        // Only a non-default ProfitLossValue fills the field and sets tag "-1000". Anything else
        // clears both the tag and the text.
        if (trigger instanceof TriggerValue.ProfitLossValue && !((TriggerValue.ProfitLossValue) trigger).isDefault()) {
            triggerPriceEt.setTag("-1000");
            triggerPriceEt.setText(trigger.getText());
        } else {
            triggerPriceEt.setTag("");
            triggerPriceEt.setText("");
        }
    }

    public Trigger getTrigger(TransactionType stt, IOperation.ProfitLoss profitLoss) {
        // The Trigger type comes from the profit/loss kind combined with the transaction type. The
        // field text is copied into its value even when it is empty.
        final Trigger trigger = profitLoss.resolveAction(stt);
        String text = triggerPriceEt.getText().toString();
        TriggerValue tt = trigger.toValue();
        tt.setText(text);
        // The tag is changed only by setTrigger and onFinishInflate, not by typing. A value filled
        // in by setTrigger therefore stays non-default even after the user edits it, while text
        // typed into an empty field is marked default.
        if (!"-1000".equals(triggerPriceEt.getTag()) && tt instanceof TriggerValue.ProfitLossValue) {
            ((TriggerValue.ProfitLossValue)tt).setDefault(true);
        }
        return trigger;
    }

    public void setTradeStatusProfitLoss(IOperation.ProfitLoss profitLoss) {
        selectProfitLoss(profitLoss);
    }

    public IOperation.ProfitLoss getCurrOperatProfitLoss() {
        IOperation.ProfitLoss profitLoss = null;
        // Returns the first selected tab's kind, or null if no tab has been selected yet.
        for (int i = 0, size = profitLossViews.size(); i < size; ++i) {
            final TextView tv = profitLossViews.keyAt(i);
            if (tv.isSelected()) {
                profitLoss = profitLossViews.valueAt(i);
                break;
            }
        }
        return profitLoss;
    }

    public boolean checkTriggerPrice() {
        String txTriggerPrice = getTriggerJiageEt().getText().toString();
        // Because && binds tighter than ||, the last test reads "starts with 0 and not with 0.".
        // Unparseable text maps to -1 and fails the first test. Examples: "0.5" passes; "0" fails
        // on value; "012" fails the leading-zero test; "5." and ".5" fail on the dot tests.
        if (CommonKt.parseDoubleOr(txTriggerPrice, -1.0) <= 0
                || txTriggerPrice.endsWith(".")
                || txTriggerPrice.startsWith(".")
                || txTriggerPrice.startsWith("0") && !txTriggerPrice.startsWith("0.")) {
            // Any rejected input shows one long toast with the same message and returns false;
            // callers should stop on false.
            ToastUtils.showResIdWithDuration(R.string.trade_trigger_price_error, Toast.LENGTH_LONG);
            return false;
        }
        return true;
    }
}

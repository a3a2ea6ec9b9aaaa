/*
 * Fills a condition order card from a ConditionInfo. showinfo binds the contract name and dates,
 * then the trigger condition, then side, lots and order price. Every step finds its child views by
 * id, so the card must already hold the matching layout before showinfo is called.
 */
package com.evtanix.android.component.condition;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.library.SuperTextView;
import com.evtanix.android.component.condition.model.WeituoPrice;
import com.evtanix.android.futures.R;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.ConditionInfo;
import unnamed.DigitalFontSpan;
import unnamed.ServerTimeManager;
import unnamed.TriggerValue;

public class ConditionCardItem extends RelativeLayout {

    public ConditionCardItem(Context context) {
        super(context);
    }

    public ConditionCardItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConditionCardItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showinfo(ConditionInfo cardInfo) {
        bindTimeInfo(cardInfo);
        bindTriggerInfo(cardInfo);
        bindWeituoInfo(cardInfo);
    }

    /**
     * The expiry date is compared with the server date as yyyyMMdd text. When they are equal, a
     * filled "ends today" badge is shown. Otherwise an outlined badge shows the date.
     */
    private void bindTimeInfo(ConditionInfo cardInfo) {
        TextView titleView = (TextView) findViewById(R.id.heyue_name);
        titleView.setText(cardInfo.getDisplayStockName());

        SuperTextView endTimeView = (SuperTextView) findViewById(R.id.end_time);
        String endTime = cardInfo.getExpireDate();
        // Server time is used instead of the device clock, so a wrong local clock does not change
        // which cards count as ending today.
        Date currentTime = new Date(ServerTimeManager.INSTANCE.getServerTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String currentDate = dateFormat.format(currentTime);
        if (currentDate.equals(endTime)) {
            endTimeView.setText(R.string.trade_tondy_end_time);
            endTimeView.setTextColor(getResources().getColor(R.color.new_color_ffffff));
            endTimeView.setStrokeColor(getResources().getColor(com.beldavia.picture.R.color.transparent));
            endTimeView.setSolidColor(getResources().getColor(R.color.new_color_80ff0012));
            endTimeView.setPressedColor(getResources().getColor(R.color.new_color_dddddd));
            endTimeView.setPressedStrokeColor(getResources().getColor(R.color.new_color_dddddd));
            endTimeView.setPressedTextColor(getResources().getColor(R.color.new_color_ffffff));
            endTimeView.useShape();
        } else {
            String normalEndTime = endTime;
            // Only an 8-character date is split 4-2-2 with dots. Other text is shown unchanged,
            // and a null date is concatenated as "null".
            if (endTime != null && endTime.length() == 8) {
                normalEndTime = endTime.substring(0, 4) + "." + endTime.substring(4, 6) + "." + endTime.substring(6);
            }

            endTimeView.setText(getContext().getString(R.string.trade_end_time) + " " + normalEndTime);
            endTimeView.setTextColor(getResources().getColor(R.color.new_color_4765c4));
            endTimeView.setStrokeColor(getResources().getColor(R.color.new_color_4765c4));
            endTimeView.setSolidColor(getResources().getColor(com.beldavia.picture.R.color.transparent));
            endTimeView.setPressedColor(getResources().getColor(com.beldavia.picture.R.color.transparent));
            endTimeView.setPressedStrokeColor(getResources().getColor(R.color.new_color_888888));
            endTimeView.setPressedTextColor(getResources().getColor(R.color.new_color_888888));
            endTimeView.useShape();
        }

        String startTimeText = getContext().getString(R.string.trade_start_time) + " " + cardInfo.getUpdateTimeText();
        TextView startTimeView = (TextView) findViewById(R.id.start_time);
        startTimeView.setText(startTimeText);
    }

    /**
     * The extension row starts hidden. It is shown only for a time trigger that has a profit/loss
     * extension.
     */
    protected void bindTriggerInfo(ConditionInfo cardInfo) {
        SuperTextView triggerTypeTitle = (SuperTextView) findViewById(R.id.chufa);
        SuperTextView triggerTypeContent = (SuperTextView) findViewById(R.id.chufaTv);
        SuperTextView extendTitle = (SuperTextView) findViewById(R.id.fujia);
        SuperTextView extendContent = (SuperTextView) findViewById(R.id.fujiaTv);

        TriggerValue triggerValue = cardInfo.getTrigger().toValue();
        TriggerValue extendValue = cardInfo.getTriggerValue();
        extendTitle.setVisibility(GONE);
        extendContent.setVisibility(GONE);

        if (triggerValue instanceof TriggerValue.ProfitLossValue) {
            triggerTypeTitle.setText(R.string.trade_trigger_price);
            triggerTypeContent.setText("");

            // Slots 0 to 4 build "value sign latest-price sign value". Slot 2 always holds the
            // latest-price label, a negative value goes to slots 0 and 1 on the left, and a
            // positive one goes to slots 3 and 4 on the right. With a negative extension and a
            // positive trigger, the result reads "ext ≤ latest ≤ trigger". When both have the same
            // sign, the trigger is written last and overwrites the extension's slots.
            SparseArray<CharSequence> contentPlace = new SparseArray<CharSequence>(5);
            contentPlace.put(2, HexinApplication.getResString(R.string.trade_latest_price));

            if (extendValue instanceof TriggerValue.ProfitLossValue) {
                if (((TriggerValue.ProfitLossValue) extendValue).isNegative()) {
                    contentPlace.put(1, " \u2264 ");
                    contentPlace.put(0, DigitalFontSpan.spanDigitalText(extendValue.getText()));
                } else {
                    contentPlace.put(3, " \u2264 ");
                    contentPlace.put(4, DigitalFontSpan.spanDigitalText(extendValue.getText()));
                }

                if (((TriggerValue.ProfitLossValue) triggerValue).isNegative()) {
                    contentPlace.put(1, " \u2264 ");
                    contentPlace.put(0, DigitalFontSpan.spanDigitalText(triggerValue.getText()));
                } else {
                    contentPlace.put(3, " \u2264 ");
                    contentPlace.put(4, DigitalFontSpan.spanDigitalText(triggerValue.getText()));
                }
            } else {
                // With no extension, a negative value reads "latest ≥ v" and a non-negative one
                // reads "latest ≤ v". Both land on the right side.
                if (((TriggerValue.ProfitLossValue) triggerValue).isNegative()) {
                    contentPlace.put(3, " \u2265 ");
                    contentPlace.put(4, DigitalFontSpan.spanDigitalText(triggerValue.getText()));
                } else {
                    contentPlace.put(3, " \u2264 ");
                    contentPlace.put(4, DigitalFontSpan.spanDigitalText(triggerValue.getText()));
                }
            }

            // SparseArray.keyAt runs in ascending key order, so slots are appended left to right.
            // Unused slots return null and are skipped.
            for (int i = 0, size = contentPlace.size(); i < size; i++) {
                CharSequence text = contentPlace.get(contentPlace.keyAt(i));
                if (!TextUtils.isEmpty(text)) {
                    triggerTypeContent.append(text);
                }
            }

        } else {
            // Time trigger: the trigger text is shown as is, and any profit/loss extension moves
            // to its own row using the same sign rule as the single-value case.
            triggerTypeTitle.setText(R.string.trade_trigger_time);
            triggerTypeContent.setText(triggerValue.getText());

            if (extendValue instanceof TriggerValue.ProfitLossValue) {
                extendTitle.setVisibility(VISIBLE);
                extendContent.setVisibility(VISIBLE);
                extendContent.setText(HexinApplication.getResString(R.string.trade_latest_price));
                if (((TriggerValue.ProfitLossValue) extendValue).isNegative()) {
                    extendContent.append(" \u2265 ");
                } else {
                    extendContent.append(" \u2264 ");
                }
                extendContent.append(DigitalFontSpan.spanDigitalText(extendValue.getText()));
            }
        }
    }

    /**
     * Shows lots with a unit suffix, then the direction and operation text on a badge. A limit
     * price is shown in digital font with a currency unit; any other price type is shown as plain
     * text.
     */
    protected void bindWeituoInfo(ConditionInfo cardInfo) {
        SuperTextView to = (SuperTextView) findViewById(R.id.shoushu);
        to.setText(DigitalFontSpan.spanDigitalText(String.valueOf(cardInfo.getLots())));
        to.append(getContext().getString(R.string.trade_volume));

        SuperTextView directToAction = (SuperTextView) findViewById(R.id.weituo_state);
        SuperTextView price = (SuperTextView) findViewById(R.id.weituojiage);
        TransactionType type = cardInfo.getTransactionType();
        IOperation operation = cardInfo.getOperation();
        directToAction.setText(type.getDirect().getDes() + operation.getDes());

        // Starts from a default color that BUY and SELL replace. Any other direction keeps the
        // default. The chosen color is passed through the day-mode transform.
        int color = 0xffffffff;
        if (type.getDirect() == TransactionType.Direct.BUY) {
            color = 0xffff0000;
        } else if (type.getDirect() == TransactionType.Direct.SELL) {
            color = 0xff00ff00;
        }
        directToAction.setSolidColor(HexinUtils.getDayTransformedColor(color, HexinApplication.getHxApplication()));
        directToAction.useShape();


        WeituoPrice tradePrice = cardInfo.getTradePrice();
        if (tradePrice.getType() == WeituoPrice.Type.TYPE_LIMIT) {
            price.setText(DigitalFontSpan.spanDigitalText(tradePrice.getPrice()));
            price.append(getContext().getString(R.string.trade_yuan));
        } else {
            price.setText(tradePrice.getPrice());
        }
    }
}

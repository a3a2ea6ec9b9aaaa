/*
 * Fills one profit/loss card from a ConditionInfo. showinfo runs three steps in turn: contract
 * name with end and start time, then the trigger text, then lot count, direction label and order
 * price. Every child view is found by id on each call, so the card's layout must contain all the
 * ids used. Each call overwrites text and colours, so one card can be reused for different
 * entries.
 */
package com.evtanix.android.component.profitloss;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.library.SuperTextView;
import com.evtanix.android.component.condition.IOperation;
import com.evtanix.android.component.condition.TransactionType;
import com.evtanix.android.component.condition.model.WeituoPrice;
import com.evtanix.android.futures.R;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.ConditionInfo;
import unnamed.TriggerValue;
import unnamed.NumberFormatter;
import unnamed.ServerTimeManager;

public class ProfitLossCardItem extends RelativeLayout {
    public ProfitLossCardItem(Context context) {
        super(context);
    }

    public ProfitLossCardItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfitLossCardItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showinfo(ConditionInfo info) {
        // The three steps write to separate views and do not depend on each other's results.
        showEndAndStartTime(info);
        showTriggerPrice(info);
        showVolumeAndPrice(info);
    }

    private void showEndAndStartTime(ConditionInfo info) {
        // Besides the times, this step also sets the contract name.
        TextView tv = (TextView) findViewById(R.id.heyue_name);
        tv.setText(info.getDisplayStockName());

        SuperTextView endTime = (SuperTextView) findViewById(R.id.end_time);
        String endDate = info.getEndDate();
        // "Today" comes from ServerTimeManager, not the device clock. It is formatted in the device's
        // default time zone and compared with the item's yyyyMMdd end date.
        Date nowDate = new Date(ServerTimeManager.INSTANCE.getServerTimeMillis());
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // calls.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String nowDateStr = sdf.format(nowDate);
        //判断一下今天
        if (nowDateStr.equals(endDate)) {
            // For entries ending today, the badge gets a solid fill with a transparent stroke and
            // white text. Other entries get an outline-only style with no fill. useShape() comes
            // last so it applies the colours set just before it.
            endTime.setText(HexinApplication.getResString(R.string.trade_tondy_end_time));
            endTime.setTextColor(getResources().getColor(R.color.new_color_ffffff));
            endTime.setStrokeColor(getResources().getColor(com.beldavia.picture.R.color.transparent));
            endTime.setSolidColor(getResources().getColor(R.color.new_color_80ff0012));
            endTime.setPressedColor(getResources().getColor(R.color.new_color_dddddd));
            endTime.setPressedStrokeColor(getResources().getColor(R.color.new_color_dddddd));
            endTime.setPressedTextColor(getResources().getColor(R.color.new_color_ffffff));
            endTime.useShape();
        } else {
            // Only an 8-character value is reformatted, from yyyyMMdd to yyyy.MM.dd. Any other
            // length is shown unchanged after the label.
            if(endDate!=null&&endDate.length()==8){
                endDate = endDate.substring(0, 4) +"."+ endDate.substring(4, 6) +"."+ endDate.substring(6);
            }
            endTime.setText(HexinApplication.getResString(R.string.trade_end_time) + " " + endDate);
            endTime.setTextColor(getResources().getColor(R.color.new_color_4765c4));
            endTime.setStrokeColor(getResources().getColor(R.color.new_color_4765c4));
            endTime.setSolidColor(getResources().getColor(com.beldavia.picture.R.color.transparent));
            endTime.setPressedColor(getResources().getColor(com.beldavia.picture.R.color.transparent));
            endTime.setPressedStrokeColor(getResources().getColor(R.color.new_color_888888));
            endTime.setPressedTextColor(getResources().getColor(R.color.new_color_888888));
            endTime.useShape();
        }
        String startDate = info.getCreateTime();
        // The creation time is appended exactly as returned, with no formatting.
        String startTime = HexinApplication.getResString(R.string.trade_start_time) + " " + startDate;
        ((TextView)findViewById(R.id.start_time)).setText(startTime);
    }

	/**
	 * 初始化触发条件
	 */
	protected void showTriggerPrice(ConditionInfo info) {
		SuperTextView chufa = (SuperTextView) findViewById(R.id.chufa);
		// info.getTrigger() must not be null here.
		TriggerValue threshold = info.getTrigger().toValue();
		chufa.setText(HexinApplication.getResString(R.string.trade_trigger_price1));
		// The trigger text is appended after the label, so the label set by setText comes first.
		chufa.append(threshold.getText());
	}

	/**
	 * 初始化条件单 手数，和委托价格
	 */
	protected void showVolumeAndPrice(ConditionInfo info) {
		SuperTextView volume = (SuperTextView) findViewById(R.id.shoushu);
        volume.setText(HexinApplication.getResString(R.string.trade_volume_count) + "：");
		// The lot count is turned into a string and styled as digits, followed by the unit string.
		volume.append(NumberFormatter.spanDigitalText(String.valueOf(info.getLots())));
        volume.append(HexinApplication.getResString(R.string.trade_volume));
		SuperTextView weituoState = (SuperTextView) findViewById(R.id.weituo_state);
		SuperTextView weituoView = (SuperTextView) findViewById(R.id.weituo);
		TransactionType actionType = info.getTransactionType();
		IOperation actionName = info.getOperation();
		// The badge text has the form "offset label/operation description".
		weituoState.setText(TransactionType.getOffsetLabel(actionType)+"/"+actionName.getDes());
        // Color.RED marks OffsetLong and Color.GREEN marks OffsetShort. Any other type keeps -1,
        // which as an ARGB int is opaque white (0xFFFFFFFF). The chosen colour is passed through
        // getDayTransformedColor before use.
        int color = -1;
        if (actionType == TransactionType.OffsetLong) {
            color = Color.RED;
        } else if (actionType == TransactionType.OffsetShort) {
            color = Color.GREEN;
        }
		weituoState.setSolidColor(HexinUtils.getDayTransformedColor(color,HexinApplication.getHxApplication()));
		weituoState.useShape();

		weituoView.setText(HexinApplication.getResString(R.string.trade_weituo_price) + "：");
		WeituoPrice weituoPrice = info.getTradePrice();
		// A limit price gets digit styling and the currency unit appended. Any other price type
		// shows its price text plainly with no unit.
		if (weituoPrice.getType() == WeituoPrice.Type.TYPE_LIMIT) {
			weituoView.append(NumberFormatter.spanDigitalText(weituoPrice.getPrice()));
            weituoView.append(HexinApplication.getResString(R.string.trade_yuan));
		} else {
			weituoView.append(weituoPrice.getPrice());
		}
	}

}

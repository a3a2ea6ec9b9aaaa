/*
 * Fills one text column of a condition-order row, chosen by column index: the direction label,
 * price, lot count, trigger condition, status, expiry date or update time. Indexes with no case
 * (0, 5 and above 8) leave the view exactly as it was.
 */
package unnamed;

import android.graphics.Color;
import android.widget.TextView;

import com.evtanix.android.component.condition.IOperation;
import com.evtanix.android.component.condition.TransactionType;
import com.evtanix.android.component.condition.model.ConditionForwardClient;
import com.evtanix.android.futures.R;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

/**
 * 条件单详情列表适配器
 * <p>
 * 根据列位置绑定条件单基本信息、触发条件、有效期等字段数据。
 */
public class ConditionDetailBinder extends ConditionListAdapter {

    public ConditionDetailBinder(ConditionForwardClient client) {
        super(client);
    }

    @Override
    protected void fillColumn(int position, ItemHolder holder, ConditionInfo info, TextView textView) {
        switch (position) {
            case 1:
                TransactionType type = info.getTransactionType();
                IOperation operation = info.getOperation();
                // The shown label is the offset label of the transaction type followed directly by
                // the operation's description, with no separator between them.
                textView.setText(TransactionType.getOffsetLabel(type) + operation.getDes());
                // -1 is opaque white as an ARGB int, and it stays the colour for any type other
                // than OffsetLong or OffsetShort.
                int color = -1;
                if (type == TransactionType.OffsetLong) {
                    color = Color.RED;
                } else if (type == TransactionType.OffsetShort) {
                    color = Color.GREEN;
                }
                // All three colour cases pass through the day transform with the application
                // context before they are applied.
                color = HexinUtils.getDayTransformedColor(color, HexinApplication.getHxApplication());
                textView.setTextColor(color);
                break;
            case 2:
                textView.setText(info.getTradePrice().getPrice());
                break;
            case 3:
                // Lots are shown through DigitalFontSpan instead of as plain text, unlike the same
                // column in ConditionTextBinder.
                textView.setText(DigitalFontSpan.spanDigitalText(String.valueOf(info.getLots())));
                break;
            case 4:
                TriggerValue trigger = info.getTrigger().toValue();
                textView.setText(HexinApplication.getResString(R.string.trade_trigger_condition) + ": ");
                textView.append(trigger.getText());
                break;
            case 6:
                textView.setText(info.getStatus().getDescription());
                break;
            case 7:
                String expireDate = info.getExpireDate();
                // An eight-character value such as 12345678 becomes 1234.56.78; longer values keep
                // every character from index 6 on in the last part, and null or shorter values are
                // shown unchanged.
                if (expireDate != null && expireDate.length() >= 8) {
                    expireDate = expireDate.substring(0, 4) + "." + expireDate.substring(4, 6) + "." + expireDate.substring(6);
                }
                textView.setText(expireDate);
                break;
            case 8:
                textView.setText(info.getUpdateTimeText());
                break;
        }
    }

}

/*
 * Fills one text column of a condition-history row by column index and styles the status and
 * offset columns. The status column also shows a warning icon for error rows with a note; tapping
 * it shows that note through showTip. Indexes with no case (5, 9 and above 11) only get the icon
 * and listener reset at the top.
 */
package unnamed;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.common.library.DrawableTextView;
import com.evtanix.android.component.condition.ConditionStatus;
import com.evtanix.android.component.condition.TransactionType;
import com.evtanix.android.futures.R;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

/**
 * 条件单历史记录列表适配器
 * <p>
 * 根据列位置绑定条件单各字段数据，支持状态和操作类型的样式设置。
 */
public class ConditionTextBinder extends ConditionHistoryAdapter {

    @Override
    protected void fillColumn(final int position, ItemHolder holder, ConditionInfo info, TextView textView) {
        // The same view can be filled again for another row. So any warning icon and click handler
        // are cleared first, and only the error branch of case 6 adds them back.
        if (textView instanceof DrawableTextView) {
            DrawableTextView tv = ((DrawableTextView) textView);
            tv.setDrawable(0, null);
            tv.setOnClickListener(null);
        }
        switch (position) {
            case 0:
                textView.setText(info.getDisplayStockName());
                break;
            case 1:
                // Unlike the detail binder, this column shows only the operation description,
                // while the offset label goes to column 11.
                textView.setText(info.getOperation().getDes());
                break;
            case 2:
                textView.setText(info.getTradePrice().getPrice());
                break;
            case 3:
                // Lots are plain text here, with no digital-font span.
                textView.setText(String.valueOf(info.getLots()));
                break;
            case 4:
                TriggerValue trigger = info.getTrigger().toValue();
                // The label, a colon and the trigger text are joined into one string and set in a
                // single call.
                textView.setText(HexinApplication.getResString(R.string.trade_price_trigger) + ": " + trigger.getText());
                break;
            case 6:
                ConditionStatus status = info.getStatus();
                // Triggered rows use the theme main colour, Invalid rows grey, and Error or
                // ErrorDelegate rows red; any other status keeps whatever text colour the view
                // already had.
                if (status == ConditionStatus.Triggered) {
                    textView.setTextColor(holder.getResources().getColor(R.color.theme_main_color));
                } else if (status == ConditionStatus.Invalid) {
                    textView.setTextColor(holder.getResources().getColor(R.color.new_color_888888));
                } else if (status == ConditionStatus.Error || status == ConditionStatus.ErrorDelegate) {
                    textView.setTextColor(holder.getResources().getColor(R.color.new_color_ff0012));
                    // The warning icon needs both a DrawableTextView and a non-empty note; it is
                    // sized 15dp by 15dp from the dimension resource before it is attached.
                    if (textView instanceof DrawableTextView && !TextUtils.isEmpty(info.getNote())) {
                        DrawableTextView tv = ((DrawableTextView) textView);
                        tv.setLheight(textView.getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_15dp));
                        tv.setLwidth(textView.getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_15dp));
                        tv.setDrawable(0, R.drawable.heyue_warn);
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showTip(textView, info.getNote());
                            }
                        });
                    }
                }
                // The description is set after the colour branches, so every status, styled or
                // not, shows its text.
                textView.setText(status.getDescription());
                break;
            case 7:
                String expireDate = info.getExpireDate();
                if (expireDate != null && expireDate.length() >= 8) {
                    // An eight-character value such as 12345678 becomes 1234.56.78; null or
                    // shorter values are shown as they are.
                    expireDate = expireDate.substring(0, 4) + "." + expireDate.substring(4, 6) + "." + expireDate.substring(6);
                }
                textView.setText(expireDate);
                break;
            case 8:
                textView.setText(info.getUpdateTimeText());
                break;
            case 10:
                // Column 10 shows the end time string unchanged.
                textView.setText(info.getEndTime());
                break;
            case 11:
                TransactionType type = info.getTransactionType();
                textView.setText(TransactionType.getOffsetLabel(type));
                // -1 is opaque white as an ARGB int and stays the colour when the type is neither
                // OffsetLong nor OffsetShort; every case then goes through the day transform.
                int color = -1;
                if (type == TransactionType.OffsetLong) {
                    color = Color.RED;
                } else if (type == TransactionType.OffsetShort) {
                    color = Color.GREEN;
                }
                color = HexinUtils.getDayTransformedColor(color, HexinApplication.getHxApplication());
                textView.setTextColor(color);
                break;
        }
    }

}

/*
 * Builds a dialog that lets the user enter two eight-digit date strings, each prefilled from
 * stored preferences. On confirm it checks both strings, stores them and turns on a
 * date-simulation flag. The dialog closes only when the code calls create().dismiss(), so a failed
 * check leaves it open with a toast. The neutral button clears both stored dates and turns the
 * flag off.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.evtanix.android.futures.R;
import com.evtanix.android.futures.sp.SpHideFunction;

public class DateInputDialog extends AlertDialog2.Builder<DateInputDialog> {

    public DateInputDialog(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Inflated with a null parent; the view is attached later as dialog content through
        // setContentView2.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_bill_check_date_input_view, null);

        EditText serverDateEditText = (EditText) view.findViewById(R.id.bill_server_date);
        serverDateEditText.setText(SpHideFunction.INSTANCE.getBillCheckServerDate());

        EditText tradeDateEditText = (EditText) view.findViewById(R.id.bill_trade_date);
        tradeDateEditText.setText(SpHideFunction.INSTANCE.getBillCheckTradeDate());

        setTitle("结算单确认-日期模拟工具")
                .setPositiveButton(R.string.ok, new AlertDialog2.NoAutoDismissListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (serverDateEditText != null) {
                            String serverDateStr = serverDateEditText.getText().toString();
                            // The input must be exactly eight characters, all digits: "12345678"
                            // passes, while "1234567" and "1234-567" fail.
                            if (serverDateStr.length() == 8 && NumberUtils.isDigits(serverDateStr)) {
                                SpHideFunction.INSTANCE.setBillCheckServerDate(serverDateStr);
                            } else {
                                ToastUtils.show("请输入正确格式日期");
                                // Returning here skips the trade-date step and leaves the dialog
                                // open, so the user can correct the input.
                                return;
                            }
                        }

                        if (tradeDateEditText != null) {
                            String tradeDateStr = tradeDateEditText.getText().toString();
                            if (tradeDateStr.length() == 8 && NumberUtils.isDigits(tradeDateStr)) {
                                SpHideFunction.INSTANCE.setBillCheckTradeDate(tradeDateStr);
                                // The simulation flag is set only after the trade date passes the
                                // same eight-digit check, and the dialog then closes.
                                SpHideFunction.INSTANCE.setRunBillDateTest(true);
                                create().dismiss();
                            } else {
                                ToastUtils.show("请输入正确格式日期");
                            }
                        }

                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setContentView2(view);

        setNeutralButton("结束工具", new AlertDialog2.NoAutoDismissListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both dates are cleared with empty strings, not null, before the flag is turned
                // off.
                SpHideFunction.INSTANCE.setBillCheckTradeDate("");
                SpHideFunction.INSTANCE.setBillCheckServerDate("");
                SpHideFunction.INSTANCE.setRunBillDateTest(false);
                ToastUtils.show("结算单确认-日期模拟工具 已关闭");
                create().dismiss();
            }
        });
    }
}

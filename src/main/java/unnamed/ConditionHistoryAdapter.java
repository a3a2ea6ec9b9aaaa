/*
 * Table adapter that shows finished condition orders, one row per ConditionInfo given to setItems.
 * onCreateCell picks a fixed layout for column 9, and onBindCell routes by cell type either to the
 * date cell or to bindCell, which fills the other columns through fillColumn. onBindRow draws row
 * dividers so that rows sharing an end date read as one group. onCreateRow stores the list view,
 * and both showTip and onBindRow read it, so a row must be created before either runs. For Error
 * statuses that carry a note, a warning icon opens one shared tip popup with the note.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.library.DrawableTextView;
import com.common.library.divider.DividerView;
import com.evtanix.android.component.condition.ConditionStatus;
import com.evtanix.android.component.condition.IOperation;
import com.evtanix.android.component.condition.TransactionType;
import com.evtanix.android.component.curve.patternline.DrawLineGuideBackgroundView;
import com.evtanix.android.futures.R;
import com.evtanix.android.view.table.compat.ColumnDragableListView;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.util.List;

import unnamed.TriggerValue.ProfitLossValue;

public class ConditionHistoryAdapter extends TableBaseAdapter {

    /**
     * May be null, in which case getCount is 0; the bind methods index into it directly and rely
     * on rows only being bound below getCount.
     */
    private List<ConditionInfo> items;

    /**
     * Set in onCreateRow from the parent view and null until then; showTip takes its context and
     * resources from it.
     */
    private ColumnDragableListView listView;
    /**
     * Built lazily on the first showTip call and reused for every later message.
     */
    private PopupWindow tipPopup;

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public void setItems(List<ConditionInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Shows an end date only when it differs from the previous row's, so dates A, A, B display as
     * A, blank, B; equal dates merge only when adjacent, and a null date is always written as is.
     */
    public void bindHistoryDateCell(int row, int column, ItemHolder holder) {
        ConditionInfo info = items.get(row);
        ConditionInfo preInfo = null;
        if (row != 0) {
            preInfo = items.get(row - 1);
        }
        if (preInfo != null && info.getEndDate() != null && info.getEndDate().equals(preInfo.getEndDate())) {
            ((TextView) holder.findView(R.id.date)).setText("");
        } else {
            ((TextView) holder.findView(R.id.date)).setText(info.getEndDate());
        }
    }

    /**
     * The text colour is reset to the default first because cells are recycled and fillColumn
     * changes the colour only for columns 1 and 6; text left empty becomes "--".
     */
    public void bindCell(int row, int column, CellViewHolder holder) {
        ConditionInfo info = items.get(row);
        TextView text = (TextView) holder.findView(com.evtanix.android.futures.R.id.text);
        text.setTextColor(holder.getContext().getResources().getColor(R.color.new_color_222222));
        fillColumn(holder.getCellType(), holder, info, text);
        if (TextUtils.isEmpty(text.getText())) {
            text.setText("--");
        }
    }

    /**
     * The column argument is the holder's cell type. A DrawableTextView has its icon and click
     * listener cleared first, so a recycled cell cannot keep the warning icon of an earlier Error
     * row.
     */
    protected void fillColumn(int column, ItemHolder holder, ConditionInfo info, final TextView text) {
        boolean isDrawableText = text instanceof DrawableTextView;
        if (isDrawableText) {
            DrawableTextView drawableText = (DrawableTextView) text;
            drawableText.setDrawable(0, null);
            drawableText.setOnClickListener(null);
        }
        switch (column) {
            case 0:
                text.setText(info.getDisplayStockName());
                break;
            case 1: {
                TransactionType openTran = info.getTransactionType();
                IOperation operation = info.getOperation();
                // The label is the direction description followed by the operation description.
                text.setText(openTran.getDirect().getDes() + operation.getDes());

                // White is kept for any direction other than BUY or SELL; every colour then passes
                // through getDayTransformedColor.
                int color = Color.WHITE;
                if (openTran.getDirect() == TransactionType.Direct.BUY) {
                    color = Color.RED;
                } else if (openTran.getDirect() == TransactionType.Direct.SELL) {
                    color = Color.GREEN;
                }
                color = HexinUtils.getDayTransformedColor(color, HexinApplication.getHxApplication());
                text.setTextColor(color);
            }
            break;
            case 2:
                text.setText(info.getTradePrice().getPrice());
                break;
            case 3:
                text.setText(String.valueOf(info.getLots()));
                break;
            case 4: {
                // Uses the trigger's own value, which for an AndCondition is the left side only. A
                // ProfitLossValue is prefixed with the latest-price label and "≥" when negative or
                // "≤" otherwise, and the value text is appended in every case.
                TriggerValue triggerText = info.getTrigger().toValue();
                text.setText("");
                if (triggerText instanceof ProfitLossValue) {
                    text.append(HexinApplication.getResString(R.string.trade_latest_price));
                    if (((ProfitLossValue) triggerText).isNegative()) {
                        text.append(" ≥ ");
                    } else {
                        text.append(" ≤ ");
                    }
                }
                text.append(triggerText.getText());
            }
            break;
            case 5: {
                // Unlike column 4, text is written only for a ProfitLossValue; any other value
                // leaves the cell empty, and bindCell then shows "--".
                text.setText("");
                TriggerValue triggerText = info.getTriggerValue();
                if (triggerText instanceof ProfitLossValue) {
                    text.append(HexinApplication.getResString(R.string.trade_latest_price));
                    if (((ProfitLossValue) triggerText).isNegative()) {
                        text.append(" ≥ ");
                    } else {
                        text.append(" ≤ ");
                    }
                    text.append(triggerText.getText());
                }
            }
            break;
            case 6: {
                ConditionStatus status = info.getStatus();
                if (status == ConditionStatus.Triggered) {
                    text.setTextColor(holder.getResources().getColor(R.color.theme_main_color));
                } else if (status == ConditionStatus.Invalid) {
                    text.setTextColor(holder.getResources().getColor(R.color.new_color_888888));
                } else if (status == ConditionStatus.Error || status == ConditionStatus.ErrorDelegate) {
                    // Both error statuses turn red. The 15dp warning icon and its
                    // click-to-show-note listener are added only when the view is a
                    // DrawableTextView and the note is non-empty.
                    text.setTextColor(holder.getResources().getColor(R.color.new_color_ff0012));
                    if (isDrawableText && !TextUtils.isEmpty(info.getNote())) {
                        DrawableTextView drawableTextView = (DrawableTextView) text;
                        drawableTextView.setLheight(text.getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_15dp));
                        drawableTextView.setLwidth(text.getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_15dp));
                        drawableTextView.setDrawable(0, R.drawable.heyue_warn);
                        drawableTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showTip(text, info.getNote());
                            }
                        });
                    }
                }
                // Set after the colour and icon; a status not matched above keeps the default
                // colour.
                text.setText(status.getDescription());
            }
            break;
            case 7: {
                String dateText = info.getExpireDate();
                // An expiry of eight or more characters is dotted as 4.2.rest, for example
                // "12345678" becomes "1234.56.78"; shorter or null text is shown unchanged.
                if (dateText != null && dateText.length() >= 8) {
                    dateText = dateText.substring(0, 4) + "." + dateText.substring(4, 6) + "." + dateText.substring(6);
                }
                text.setText(dateText);
            }
            break;
            case 8:
                text.setText(info.getUpdateTimeText());
                break;
            // Column 9 is bound by bindHistoryDateCell instead, and column 10 shows the end time.
            case 10:
                text.setText(info.getEndTime());
                break;
        }
    }

    /**
     * The popup is built once; each call only swaps the message, then positioning is posted to the
     * target view so it runs after the pending layout pass.
     */
    protected void showTip(final View targetView, final String message) {
        final Context context = listView.getContext();
        if (tipPopup == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.condition_history_tip_pop, null, false);
            DrawLineGuideBackgroundView drawable = (DrawLineGuideBackgroundView) view.findViewById(R.id.draw_line_bg);
            drawable.setDy(listView.getResources().getDimensionPixelOffset(R.dimen.dimen_6dp));
            drawable.getPaint().setColor(listView.getResources().getColor(R.color.new_color_000000));

            tipPopup = new TipPopupWindow(context);
            tipPopup.setContentView(view);
            tipPopup.setOutsideTouchable(true);
            tipPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    BehaviorTracker.logPageToggle("wtzhushi.close", true);
                }
            });
        }

        final View contentView = tipPopup.getContentView();
        final DrawLineGuideBackgroundView guideView = (DrawLineGuideBackgroundView) contentView.findViewById(R.id.draw_line_bg);
        TextView textView = (TextView) contentView.findViewById(R.id.content_text);
        textView.setText(message);

        targetView.post(new Runnable() {
            @Override
            public void run() {
                // Passing 0 for both specs measures the content unconstrained, so the measured
                // size is the popup's natural size.
                contentView.measure(0, 0);
                int[] location = new int[2];
                targetView.getLocationOnScreen(location);
                int yoffset;
                // A target whose top lies in the upper half of the real screen height gets the
                // popup below it with the arrow up, offset by -dy to overlap the arrow; otherwise
                // the popup goes above, offset by -(target height + popup height) + dy.
                if (location[1] <= ScreenSizeUtils.getRealScreenHeight(context) / 2) {
                    guideView.setArrowUp(true);
                    yoffset = -guideView.getDy();
                } else {
                    guideView.setArrowUp(false);
                    yoffset = -targetView.getHeight() - contentView.getMeasuredHeight()
                            + guideView.getDy();
                }
                BehaviorTracker.logPageToggle("wtzhushi", true);
                // Centres horizontally: a 40px target and a 200px popup give an x offset of (40 -
                // 200) / 2 = -80.
                tipPopup.showAsDropDown(targetView,
                        (targetView.getWidth() - contentView.getMeasuredWidth()) / 2, yoffset);
            }
        });
    }

    /**
     * Does nothing when no tip has been built or it is already hidden.
     */
    public void dismissTip() {
        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
        }
    }

    @Override
    public Object getCellItem(int position, int column) {
        return null;
    }

    @Override
    public Object getRowItem(int i) {
        // Returns null when there is no list or the index is at or past its end.
        if (items == null || i >= items.size()) {
            return null;
        }
        return items.get(i);
    }

    @Override
    public CellViewHolder onCreateCell(ViewGroup parent, int column) {
        // Column 9 gets the fixed date-cell layout, and onBindCell later recognises it by that
        // cell type.
        if (column == 9) {
            return new CellViewHolder(parent.getContext(), R.layout.view_condition_item_history_fixed_cell);
        } else {
            return new CellViewHolder(parent.getContext(), R.layout.view_condition_item_cell);
        }
    }

    @Override
    public void onBindCell(CellViewHolder listHolder, int column, int row) {
        // Routing uses the holder's cell type, not the column argument.
        if (listHolder.getCellType() == 9) {
            bindHistoryDateCell(row, column, (ItemHolder) listHolder);
        } else {
            bindCell(row, column, listHolder);
        }
    }

    @Override
    public RowViewHolder onCreateRow(ViewGroup parent, int row) {
        // Captures the parent as the list view, which showTip and onBindRow depend on; the cast
        // requires the parent to be a ColumnDragableListView.
        listView = (ColumnDragableListView) parent;
        return new RowViewHolder(parent.getContext(), R.layout.view_condition_list_history_item) {
            @Override
            public RowScrollHost getRowHost() {
                return (RowScrollHost) findView(com.evtanix.android.futures.R.id.list_item);
            }
        };
    }

    @Override
    public void onBindRow(RowViewHolder holder, int row) {
        // A full-width divider (start length 0) is drawn only when this row and the next both have
        // non-empty, different end dates, closing a date group; otherwise, the last row included,
        // the divider starts after column 0's width in a light colour.
        final ConditionInfo info = items.get(row);
        ConditionInfo nextInfo = null;
        if (row != getCount() - 1) {
            nextInfo = items.get(row + 1);
        }

        DividerView dividerView = (DividerView) holder.findView(R.id.divider);
        if (!TextUtils.isEmpty(info.getEndDate()) && nextInfo != null && !TextUtils.isEmpty(nextInfo.getEndDate()) && !info.getEndDate().equals(nextInfo.getEndDate())) {
            dividerView.setStartLength(0);
        } else {
            dividerView.setStartLength(listView.getListHeader().getCellAdapter().getCellWidth(0));
            dividerView.setStartColor(holder.getContext().getResources().getColor(R.color.new_color_f8f8f8));
        }
        // Logs each bound row only when handler logging is enabled.
        if (AppLog.handlerLogEnabled) {
            AppLog.logDebug("CloudService", info.toString());
        }
    }
}

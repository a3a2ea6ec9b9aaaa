/*
 * Table adapter for active condition orders in which tapping a row opens an action bar with
 * delete, confirm-delete, edit and pause/activate buttons. The two id sets record which row is
 * expanded and which is awaiting delete confirmation, so the state survives view recycling;
 * onItemClick and the delete button change them and call notifyDataSetChanged, and onBindRow
 * rebuilds the bar from them. Cancel, pause and activate go to the ConditionForwardClient, and
 * edit goes to ConditionManager. Paused rows are drawn with grey text and a grey background.
 */
package unnamed;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.common.library.SuperTextView;
import com.evtanix.android.component.condition.IOperation;
import com.evtanix.android.component.condition.TransactionType;
import com.evtanix.android.component.condition.model.ConditionForwardClient;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;
import com.evtanix.android.futures.R;

import java.util.HashSet;

import unnamed.TriggerValue.ProfitLossValue;
import java.util.List;
import java.util.Set;

public class ConditionListAdapter extends TableBaseAdapter implements AdapterView.OnItemClickListener {

    private List<ConditionInfo> items;
    /**
     * Ids whose delete button was pressed once and now show the confirm button; the delete handler
     * clears the set before adding, so it holds at most one id.
     */
    private Set<String> confirmDeleteIds = new HashSet<>();
    /**
     * Id of the expanded row; onItemClick clears the set before adding, so at most one row is
     * expanded.
     */
    private Set<String> expandedIds = new HashSet<>();
    private ConditionForwardClient forwardClient;

    public ConditionListAdapter(ConditionForwardClient client) {
        this.forwardClient = client;
    }

    /**
     * Collapses every row and drops any pending delete confirmation.
     */
    public void clearSelection() {
        confirmDeleteIds.clear();
        expandedIds.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public void setItems(List<ConditionInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Used for cell type 0: shows only the name, greyed when the condition is paused.
     */
    public void bindSimpleCell(int row, int column, ItemHolder holder) {
        ConditionInfo info = items.get(row);
        TextView text = (TextView) holder.findView(R.id.text);
        text.setText(info.getDisplayStockName());
        if (info.isPaused()) {
            text.setTextColor(holder.getResources().getColor(
                    com.evtanix.android.futures.R.color.new_color_888888));
        } else {
            text.setTextColor(holder.getResources().getColor(
                    com.evtanix.android.futures.R.color.new_color_222222));
        }
    }

    /**
     * The paused grey is applied after fillColumn, so it overrides the buy or sell colour; text
     * left empty becomes "--".
     */
    public void bindCell(int row, int column, CellViewHolder holder) {
        ConditionInfo info = items.get(row);
        TextView text = (TextView) holder.findView(R.id.text);
        text.setTextColor(holder.getResources().getColor(com.evtanix.android.futures.R.color.new_color_222222));
        fillColumn(holder.getCellType(), holder, info, text);
        if (info.isPaused()) {
            text.setTextColor(holder.getResources().getColor(
                    com.evtanix.android.futures.R.color.new_color_888888));
        }
        if (TextUtils.isEmpty(text.getText())) {
            text.setText("--");
        }
    }

    protected void fillColumn(int column, ItemHolder holder,
                              ConditionInfo info, TextView text) {
        // Type 0 never reaches this switch, and any column without a case leaves the text empty.
        switch (column) {
            case 1: {
                TransactionType openTran = info.getTransactionType();
                IOperation operation = info.getOperation();
                text.setText(openTran.getDirect().getDes() + operation.getDes());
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
                // The lot count is wrapped in the digital-font span, as are the profit/loss values
                // below.
                text.setText(DigitalFontSpan.spanDigitalText(String.valueOf(info.getLots())));
                break;
            case 4: {
                // Column 4 writes the trigger's own value, which for an AndCondition is the left
                // side; only a ProfitLossValue gets the price label, comparator and digital span,
                // and other values are appended as plain text.
                TriggerValue triggerText = info.getTrigger().toValue();
                text.setText("");
                if (triggerText instanceof ProfitLossValue) {
                    text.append(HexinApplication.getResString(com.evtanix.android.futures.R.string.trade_latest_price));
                    if (((ProfitLossValue) triggerText).isNegative()) {
                        text.append(" ≥ ");
                    } else {
                        text.append(" ≤ ");
                    }
                    text.append(DigitalFontSpan.spanDigitalText(triggerText.getText()));
                } else {
                    text.append(triggerText.getText());
                }
            }
            break;
            // Shows nothing unless the value is a ProfitLossValue, so other rows end up as "--".
            case 5: {
                text.setText("");
                TriggerValue triggerText = info.getTriggerValue();
                if (triggerText instanceof ProfitLossValue) {
                    text.append(HexinApplication.getResString(com.evtanix.android.futures.R.string.trade_latest_price));
                    if (((ProfitLossValue) triggerText).isNegative()) {
                        text.append(" ≥ ");
                    } else {
                        text.append(" ≤ ");
                    }
                    text.append(DigitalFontSpan.spanDigitalText(triggerText.getText()));
                }
            }
            break;
            case 6:
                text.setText(info.getStatus().getDescription());
                break;
            case 7: {
                String dateText = info.getExpireDate();
                // Dots an expiry of eight or more characters as 4.2.rest, so "12345678" becomes
                // "1234.56.78".
                if (dateText != null && dateText.length() >= 8) {
                    dateText = dateText.substring(0, 4) + "." + dateText.substring(4, 6) + "." + dateText.substring(6);
                }
                text.setText(dateText);
            }
            break;
            case 8:
                text.setText(info.getUpdateTimeText());
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        View button = view.findViewById(com.evtanix.android.futures.R.id.caozuo);
        final ConditionInfo info = items.get(position);
        if (button.isShown()) {
            button.setVisibility(View.GONE);
            expandedIds.remove(info.getId());
            confirmDeleteIds.remove(info.getId());
            notifyDataSetChanged();
        } else {
            button.setVisibility(View.VISIBLE);
            expandedIds.clear();
            expandedIds.add(info.getId());
            confirmDeleteIds.remove(info.getId());
            notifyDataSetChanged();
        }
    }

    @Override
    public Object getCellItem(int position, int column) {
        return null;
    }

    @Override
    public Object getRowItem(int i) {
        // Indexes the list directly, so the caller must pass a valid row.
        return items.get(i);
    }

    @Override
    public CellViewHolder onCreateCell(ViewGroup parent, int column) {
        // All columns share one cell layout; only binding differs by type.
        return new CellViewHolder(parent.getContext(), com.evtanix.android.futures.R.layout.view_condition_item_cell);
    }

    @Override
    public void onBindCell(CellViewHolder listHolder, int column, int row) {
        // Cell type 0 shows just the name; every other type goes through fillColumn.
        if (listHolder.getCellType() == 0) {
            bindSimpleCell(row, column, (ItemHolder) listHolder);
        } else {
            bindCell(row, column, listHolder);
        }
    }

    @Override
    public RowViewHolder onCreateRow(ViewGroup parent, int row) {
        return new RowViewHolder(parent.getContext(), com.evtanix.android.futures.R.layout.view_condition_list_item) {
            @Override
            public RowScrollHost getRowHost() {
                return (RowScrollHost) findView(R.id.list_item);
            }
        };
    }

    @Override
    public void onBindRow(RowViewHolder holder, int row) {
        // Listeners are created again on each bind and capture this row's info, since row views
        // are recycled across conditions.
        final ConditionInfo info = items.get(row);
        View view = holder.findView(com.evtanix.android.futures.R.id.caozuo);
        if (expandedIds.contains(info.getId())) {
            view.setVisibility(View.VISIBLE);
            SuperTextView removeButton = (SuperTextView) view.findViewById(com.evtanix.android.futures.R.id.delete);
            SuperTextView removeOkButton = (SuperTextView) view.findViewById(com.evtanix.android.futures.R.id.delete_ok);
            SuperTextView modifyButton = (SuperTextView) view.findViewById(com.evtanix.android.futures.R.id.edit);
            SuperTextView pauseButton = (SuperTextView) view.findViewById(com.evtanix.android.futures.R.id.pause);
            // The first delete press marks only this row as awaiting confirmation; the rebind then
            // swaps the delete button for the confirm button.
            removeButton.setOnClickListener(new ProfitLossRiskDialog.RiskDialogClickListener() {
                @Override
                public void handleClick(View v) {
                    confirmDeleteIds.clear();
                    confirmDeleteIds.add(info.getId());
                    notifyDataSetChanged();
                }
            });
            removeOkButton.setOnClickListener(new ProfitLossRiskDialog.RiskDialogClickListener() {
                @Override
                public void handleClick(View v) {
                    BehaviorTracker.logPage("querenshanchu");
                    // Only the confirm press actually submits the cancellation.
                    forwardClient.submit(info, ConditionForwardClient.ForwardType.Cancel);
                }
            });
            modifyButton.setOnClickListener(new ProfitLossRiskDialog.RiskDialogClickListener() {
                @Override
                public void handleClick(View v) {
                    BehaviorTracker.logPage("xiugai");
                    ConditionManager.Companion.getInstance().sendModifyConditionAuto(info);
                }
            });
            pauseButton.setOnClickListener(new ProfitLossRiskDialog.RiskDialogClickListener() {
                @Override
                public void handleClick(View v) {
                    // The paused state is read at click time, so one button either activates or
                    // pauses.
                    if (info.isPaused()) {
                        BehaviorTracker.logPage("kaiqi");
                        forwardClient.submit(info, ConditionForwardClient.ForwardType.Activate);
                    } else {
                        BehaviorTracker.logPage("zanting");
                        forwardClient.submit(info, ConditionForwardClient.ForwardType.Pause);
                    }
                }
            });
            // Exactly one of delete and confirm-delete is visible, chosen from confirmDeleteIds.
            if (confirmDeleteIds.contains(info.getId())) {
                removeOkButton.setVisibility(View.VISIBLE);
                removeButton.setVisibility(View.GONE);
            } else {
                removeOkButton.setVisibility(View.GONE);
                removeButton.setVisibility(View.VISIBLE);
            }
            // A paused row relabels the pause button as activate and locks all three buttons; an
            // active row restores the pause label and unlocks them.
            if (info.isPaused()) {
                pauseButton.setText(com.evtanix.android.futures.R.string.trade_active);
                pauseButton.setLocked(true);
                modifyButton.setLocked(true);
                removeButton.setLocked(true);
            } else {
                pauseButton.setText(com.evtanix.android.futures.R.string.trade_pause);
                pauseButton.unlock();
                modifyButton.unlock();
                removeButton.unlock();
            }
        } else {
            // Rows that are not expanded hide the whole action bar.
            view.setVisibility(View.GONE);
        }

        // The background is set in both branches so a recycled row does not keep the paused grey.
        if (info.isPaused()) {
            holder.getItemView().setBackgroundResource(com.evtanix.android.futures.R.color.new_color_eeeeee);
        } else {
            holder.getItemView().setBackgroundResource(com.beldavia.picture.R.color.transparent);
        }
        // Logs each bound row only when handler logging is enabled.
        if (AppLog.handlerLogEnabled) {
            AppLog.logDebug("CloudService", info.toString());
        }
    }
}

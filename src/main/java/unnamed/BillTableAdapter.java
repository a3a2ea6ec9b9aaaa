/*
 * Renders bill rows in a table. onCreateRow wraps each row in a TableListItem, and onCreateCell
 * inflates one shared layout with a text view and a flag image. onBindCell sends cell type 0 to
 * bindFlagCell and every other type to bindTextCell. Both paths hide the flag, reset the text
 * colour, let the subclass's fillCell write the text, and fall back to "--" when the text stays
 * empty. Summary rows, which have a count but no stock name, never get a direction flag, and
 * onBindRow shades rows by whether they carry a count.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.table.compat.TableListItem;

import java.util.ArrayList;

/**
 * Binds a table of BillBean rows; subclasses set each cell's text through fillCell.
 */
public abstract class BillTableAdapter<T extends BillBean>  extends TableBaseAdapter {
    /**
     * Held by reference from setBills, so clearBills empties the caller's list as well; null means
     * no rows.
     */
    private ArrayList<T> bills;

    /**
     * When false, onBindRow leaves rows that have a count untouched; when true, those rows get the
     * bar colour.
     */
    boolean highlightAll = false;



    public BillTableAdapter() {
        super();
    }

    @Override
    public int getCount() {
        return bills == null ? 0 : (bills.size());
    }

    public void setBills(ArrayList<T> bills) {
        this.bills = bills;
        notifyDataSetChanged();
    }

    public void clearBills() {
        if (bills != null) {
            bills.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public CellViewHolder onCreateCell(ViewGroup parent, int cellType){
        // Every cell type uses this one layout, which is why both bind paths can look up R.id.text
        // and R.id.ivDkFlag.
        return new CellViewHolder(parent.getContext(), R.layout.bill_table_item_flag_dk);
    }


    @Override
    public RowViewHolder onCreateRow(ViewGroup parent, int rowType){
        return new RowViewHolder(parent.getContext(), new TableListItem(parent.getContext())) {
            @Override
            public RowScrollHost getRowHost() {
                return (RowScrollHost) getItemView();
            }
        };
    }

    @Override
    public void onBindCell(CellViewHolder cell, int row, int column){
        // Cell type 0 is the flag column, whose cells are ItemHolder instances.
        if (cell.getCellType() == 0){
            bindFlagCell(column, row, (ItemHolder) cell);
        }else {
            bindTextCell(column, row, cell);
        }
    }

    /**
     * For example, count "3" with an empty stock name returns true, while any row that has a stock
     * name returns false.
     */
    protected boolean isSummaryRow(T item){
        if (!TextUtils.isEmpty(item.getCount())
                && TextUtils.isEmpty(item.getStockName())) {
            return true;
        }
        return false;
    }

    /**
     * 旗标列绑定列数据
     */
    private void bindFlagCell(int cellType, int row, ItemHolder cellHolder) {
        T item = bills.get(row);
        if (item == null) {
            return;
        }
        TextView text = (TextView) cellHolder.findView(R.id.text);
        ImageView flagView = (ImageView)cellHolder.findView(R.id.ivDkFlag);

        String buyOrSell = item.getBuyOrSell();
        String kp = item.getKp();
        String dk = item.getDk();

        // Hidden first because cells are reused; it reappears only when a direction is found
        // below.
        flagView.setVisibility(View.GONE);


        if (!isSummaryRow( item)) {
            // With kp holding "开" (open) or "平" (close) and buyOrSell holding "买" (buy) or "卖"
            // (sell), open+buy or close+sell picks the _d flag, and open+sell or close+buy picks
            // the _k flag; for example, kp "开" with "卖" makes isSale true.
            boolean isBuy = (kp.contains("开") && buyOrSell.contains("买")) || ((kp.contains("平") && buyOrSell.contains("卖")));
            boolean isSale = (kp.contains("开") && buyOrSell.contains("卖")) || ((kp.contains("平") && buyOrSell.contains("买")));

            if (isBuy || isSale) {
                flagView.setVisibility(View.VISIBLE);
            }


            if (isBuy) {
                flagView.setImageResource( ThemeManager.getDrawableRes( R.drawable.moni_history_bill_table_flag_d));

            } else if (isSale) {
                flagView.setImageResource( ThemeManager.getDrawableRes(R.drawable.moni_history_bill_table_flag_k));
            }

            // dk decides only when kp and buyOrSell matched no case: "多" (long) gives _d and "空"
            // (short) gives _k, and if dk holds both, the later check wins with _k.
            if (flagView.getVisibility() == View.GONE) {
                if (dk.contains("多")) {
                    flagView.setVisibility(View.VISIBLE);
                    flagView.setImageResource( ThemeManager.getDrawableRes( R.drawable.moni_history_bill_table_flag_d));
                }
                if (dk.contains("空")) {
                    flagView.setVisibility(View.VISIBLE);
                    flagView.setImageResource( ThemeManager.getDrawableRes( R.drawable.moni_history_bill_table_flag_k));
                }
            }
        }
        text.setTextColor(cellHolder.getContext().getResources().getColor(R.color.new_color_222222));
        // The type passed to fillCell comes from the holder's item key, not from the column
        // argument.
        fillCell((int) cellHolder.getItemKey(), cellHolder, item, text);

        // Unlike bindTextCell, this placeholder also applies to summary rows.
        if (TextUtils.isEmpty(text.getText())) {
            text.setText("--");
        }
    }

    private void bindTextCell(int cellType, int row, CellViewHolder  cell) {
        T item = bills.get(row);

        TextView text = (TextView) cell.findView(R.id.text);
        ImageView flagView = (ImageView)cell.findView(R.id.ivDkFlag);

        flagView.setVisibility(View.GONE);

        text.setTextColor(cell.getContext().getResources().getColor(R.color.new_color_222222));

        fillCell(cell.getCellType(), cell, item, text);

        // Summary rows keep an empty cell blank instead of showing "--".
        if (isSummaryRow( item)) {
            return;
        }

        if (TextUtils.isEmpty(text.getText())) {
            text.setText("--");
        }
    }

    protected abstract void fillCell(int cellType, ItemHolder cellHolder, T item, TextView text);

    @Override
    public void onBindRow(RowViewHolder rowHolder, int position){
        T item = bills.get(position);

        // Rows with a count return early unless highlightAll is set, keeping whatever background
        // the row view already had; rows without a count always get the theme background.
        if (!TextUtils.isEmpty(item.getCount()) && !highlightAll) {
            return;
        }

        if (!TextUtils.isEmpty(item.getCount())){
            rowHolder.getItemView().setBackgroundColor(
                    ThemeManager.getColor(R.color.bar_ffffff_27272c));
        }else{
            rowHolder.getItemView().setBackgroundColor(
                    ThemeManager.getColor(R.color.theme_bg_f8f8f8_212121));
        }
    }

    @Override
    public Object getRowItem(int row){

        // A missing list or a row past the end yields null.
        if (bills == null || row >= bills.size()){
            return null;
        }

        return bills.get(row);
    }

    @Override
    public Object getCellItem(int row, int column){
        return null;
    }

}

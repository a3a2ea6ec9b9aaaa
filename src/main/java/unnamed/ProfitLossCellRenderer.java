/*
 * Fills one cell of a bill table row by column index (0 to 22). Summary rows show a count in
 * column 0, keep values in columns 1, 3, 6, 10, 12, 14, 15, 16 and 22, and blank the other text
 * columns. Columns 3, 10, 15 and 22 are then recoloured by sign by parsing the text just written.
 */
package unnamed;

import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

/**
 * 表格单元格填充器
 * <p>
 * 根据列位置填充各字段内容，部分数值字段按正负设置颜色。
 */
public class ProfitLossCellRenderer extends BillTableAdapter<BillBean> {

    public ProfitLossCellRenderer() {
    }

    public ProfitLossCellRenderer(boolean highlightAll) {
        this.highlightAll = highlightAll;
    }

    @Override
    protected void fillCell(int col, ItemHolder holder, BillBean data, TextView cell) {
        // With null data the cell keeps its previous text and colour.
        if (data == null) {
            return;
        }
        // The default colour is set on every fill because applyTrendColor may have coloured this
        // reused cell for an earlier row. Only the four signed columns change it again.
        cell.setTextColor(ThemeManager.getColor(R.color.theme_text_222222_dddddd));
        switch (col) {
            case 0:
                if (isSummaryRow(data)) {
                    // For a summary row, the name column shows the row's count instead of a stock
                    // name.
                    cell.setText(data.getCount());
                } else {
                    cell.setText(data.getStockName());
                }
                break;
            case 1:
                cell.setText(NumberUtils.formatDecimals(data.getBondsNum(), 0));
                break;
            case 2:
                if (isSummaryRow(data)) {
                    cell.setText("");
                } else {
                    cell.setText(NumberUtils.formatThreeDecimals(data.getPrice()));
                }
                break;
            case 3:
                cell.setText(NumberUtils.formatDecimals(data.getProfitAndLoss(), 0));
                // applyTrendColor reads back the formatted text just set, so the colour follows
                // the displayed string, not the raw value.
                applyTrendColor(cell);
                break;
            case 4:
                if (isSummaryRow(data)) {
                    cell.setText("");
                } else {
                    cell.setText(NumberUtils.formatThreeDecimals(data.getYSettlement()));
                }
                break;
            case 5:
            // Columns 5 and 21 show the same TSettlement value.
            case 21:
                if (isSummaryRow(data)) {
                    cell.setText("");
                } else {
                    cell.setText(NumberUtils.formatThreeDecimals(data.getTSettlement()));
                }
                break;
            case 6:
                cell.setText(NumberUtils.formatDecimals(data.getEnsure(), 2));
                break;
            case 7:
                if (isSummaryRow(data)) {
                    cell.setText("");
                } else {
                    cell.setText(data.getExchange());
                }
                break;
            case 8:
                if (isSummaryRow(data)) {
                    cell.setText("");
                } else {
                    cell.setText(data.getKp());
                }
                break;
            case 9:
                if (isSummaryRow(data)) {
                    cell.setText("");
                } else {
                    cell.setText(data.getBuyOrSell());
                }
                break;
            case 10:
                // Like column 3, this value is coloured by its sign after formatting.
                cell.setText(NumberUtils.formatDecimals(data.getBounds(), 0));
                applyTrendColor(cell);
                break;
            case 11:
                if (isSummaryRow(data)) {
                    cell.setText("");
                } else {
                    cell.setText(data.getDk());
                }
                break;
            case 12:
                cell.setText(NumberUtils.formatDecimals(data.getShouShu(), 0));
                break;
            case 13:
                if (isSummaryRow(data)) {
                    cell.setText("");
                } else {
                    cell.setText(NumberUtils.formatThreeDecimals(data.getFinalPrice()));
                }
                break;
            case 14:
                cell.setText(NumberUtils.formatDecimals(data.getTurnover(), 0));
                break;
            case 15:
                cell.setText(NumberUtils.formatDecimals(data.getPcyk(), 0));
                // Coloured by sign in the same way as columns 3, 10 and 22.
                applyTrendColor(cell);
                break;
            case 16:
                cell.setText(NumberUtils.formatDecimals(data.getCommission(), 2));
                break;
            case 17:
                if (isSummaryRow(data)) {
                    cell.setText("");
                } else {
                    cell.setText(data.getTradeDate());
                }
                break;
            case 18:
                if (isSummaryRow(data)) {
                    cell.setText("");
                } else {
                    cell.setText(data.getTradTime());
                }
                break;
            case 19:
                if (isSummaryRow(data)) {
                    cell.setText("");
                } else {
                    cell.setText(data.getOpenDate());
                }
                break;
            case 20:
                if (isSummaryRow(data)) {
                    cell.setText("");
                } else {
                    cell.setText(NumberUtils.formatThreeDecimals(data.getOpenPrice()));
                }
                break;
            case 22:
                cell.setText(NumberUtils.formatDecimals(data.getDspcyk(), 0));
                applyTrendColor(cell);
                break;
        }
    }

    /**
     * 根据数值设置文字颜色：负值绿色、零值默认色、正值红色
     */
    private void applyTrendColor(TextView cell) {
        // The colour is derived from the displayed text. For example, -12 turns green, 35 turns
        // red, and 0 or -0 (which parses to -0.0 and equals 0) keeps the default colour.
        String str = cell.getText().toString();
        try {
            double val = Double.valueOf(str);
            if (val < 0) {
                cell.setTextColor(ThemeManager.getColor(R.color.theme_text_0e8936_009b32));
            } else if (val == 0) {
                cell.setTextColor(ThemeManager.getColor(R.color.theme_text_222222_dddddd));
            } else {
                cell.setTextColor(ThemeManager.getColor(R.color.theme_red_ff0012_ff2433));
            }
        } catch (Exception ignored) {
        }
    }
}

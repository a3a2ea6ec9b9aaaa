/*
 * Shows a ranked list of recommended contracts in a RecyclerView. Each row displays the contract
 * code, the name, and a rank badge whose drawable is looked up from the row position. setStocks
 * replaces the backing list and redraws every row. Clicks become the adapter position and go to
 * the listener given through setListener. Each holder captures that listener when it is created,
 * so it must be set before rows are made.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.plat.android.HexinApplication;

import java.util.List;

public class HotStockAdapter extends RecyclerView.Adapter<HotStockAdapter.StockViewHolder> {

    private List<StockRecommendResponse.RecommendStock> stocks;

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setStocks(List<StockRecommendResponse.RecommendStock> stocks) {
        this.stocks = stocks;
        notifyDataSetChanged();
    }

    @Override
    @SuppressLint("InflateParams")
    public StockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout_ attributes on the row's root are not applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hot_stock_recommend_rl_view, null);
        return new StockViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(StockViewHolder holder, int position) {
        if (position <= stocks.size()) {
            StockRecommendResponse.RecommendStock stock = stocks.get(position);
            holder.codeText.setText(stock.getContractCode());
            holder.nameText.setText(stock.getContractName());
            // The drawable name comes from the 1-based rank: position 0 resolves
            // theme_icon_number_1 and position 2 resolves theme_icon_number_3. A name that doesn't
            // exist yields id 0, which is still passed to ThemeManager.getDrawableRes.
            int resId = HexinApplication.getHxApplication().getResources().getIdentifier("theme_icon_number_" + (position + 1),
                    "drawable", HexinApplication.getHxApplication().getPackageName());
            int number = ThemeManager.getDrawableRes(resId);
            holder.numberIcon.setImageResource(number);
        }
    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as empty, so nothing is bound before setStocks.
        return stocks == null ? 0 : stocks.size();
    }

    static class StockViewHolder extends RecyclerView.ViewHolder {

        ImageView numberIcon;

        TextView nameText;

        TextView codeText;

        public StockViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            this.numberIcon = itemView.findViewById(R.id.ivNumberIcon);
            this.nameText = itemView.findViewById(R.id.tvStockName);
            this.codeText = itemView.findViewById(R.id.tvStockCode);
            itemView.setOnClickListener((v) -> onClick(listener, v));
        }

        private void onClick(OnItemClickListener listener, View v) {
            // The position is read at click time rather than bind time, so it stays correct after
            // items move. NO_POSITION, as during a removal, skips the callback.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                listener.onItemClick(position);
            }
        }

    }

}

/*
 * Holds the unselected header's title and tips views, found once by id; the adapter binds no data
 * to this row, so it shows its layout's text.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtanix.android.futures.R;

public class UnselectedHeaderViewHolder extends RecyclerView.ViewHolder {
    TextView titleText;
    TextView tipsText;

    public UnselectedHeaderViewHolder(View itemView) {
        super(itemView);
        titleText = (TextView) itemView.findViewById(R.id.title);
        tipsText = (TextView) itemView.findViewById(com.evtanix.android.futures.R.id.tips);
    }
}

/*
 * Holds an unselected channel cell's label and close icon, found once by id; the icon shares its
 * id with selected cells, so edit-mode visibility sweeps reach both.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtanix.android.futures.R;

public class UnselectedViewHolder extends RecyclerView.ViewHolder {
    TextView itemText;
    ImageView closeIcon;

    public UnselectedViewHolder(View itemView) {
        super(itemView);
        itemText = (TextView) itemView.findViewById(R.id.text_item);
        closeIcon = (ImageView) itemView.findViewById(R.id.close_item);
    }
}

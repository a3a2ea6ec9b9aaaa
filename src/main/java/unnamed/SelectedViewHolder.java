/*
 * Holds a selected channel cell's label and close icon, found once by id so binding code can set
 * text, colours and icon visibility without repeated lookups.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtanix.android.futures.R;

public class SelectedViewHolder extends RecyclerView.ViewHolder {
    TextView itemText;
    ImageView closeIcon;

    public SelectedViewHolder(View itemView) {
        super(itemView);
        itemText = (TextView) itemView.findViewById(R.id.text_item);
        closeIcon = (ImageView) itemView.findViewById(R.id.close_item);
    }
}

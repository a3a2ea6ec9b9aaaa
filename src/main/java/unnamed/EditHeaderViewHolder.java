/*
 * Holds the selected header's title, tips and edit-button views, found once by id; the adapter
 * rewrites the title and button text on every bind.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtanix.android.futures.R;

public class EditHeaderViewHolder extends RecyclerView.ViewHolder {
    TextView nameText;
    TextView tipsText;
    TextView editText;

    public EditHeaderViewHolder(View itemView) {
        super(itemView);
        nameText = (TextView) itemView.findViewById(R.id.name);
        tipsText = (TextView) itemView.findViewById(R.id.tips);
        editText = (TextView) itemView.findViewById(R.id.edit);
    }
}

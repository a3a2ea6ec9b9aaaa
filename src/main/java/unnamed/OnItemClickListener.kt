/*
 * Callback for a RecyclerView item click, passing the adapter, the possibly null item, the view
 * and the position.
 */
package unnamed

import android.view.View
import androidx.recyclerview.widget.RecyclerView

interface OnItemClickListener<T> {
    fun onItemClick(adapter: RecyclerView.Adapter<*>, item: T?, view: View?, position: Int)
}

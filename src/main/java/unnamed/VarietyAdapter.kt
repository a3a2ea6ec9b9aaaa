/*
 * Adapter for up to twelve CommunitySearchBean names, showing one placeholder row when the list is
 * empty. getItemViewType returns 1 for every row when items exist and 0 otherwise.
 * onCreateViewHolder picks the item or empty layout by that type. onBindViewHolder fills only item
 * holders, using the cleaned stock name and forwarding clicks to the optional listener.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evtanix.android.futures.R

class VarietyAdapter(
    private val items: ArrayList<CommunitySearchBean>,
    private val context: Context,
    private val clickListener: OnItemClickListener<Any>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // An EmptyHolder has nothing to bind, so the placeholder row is left as inflated.
        if (holder is VarietyHolder) {
            holder.textView.text = cleanText(items[position].getName())
            holder.root.setOnClickListener {
                clickListener?.onItemClick(this, items[position], holder.root, position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        when {
            // Any non-zero view type gets the item layout, and only type 0 gets the empty layout.
            viewType != 0 -> {
                val rootView = LayoutInflater.from(context)
                    .inflate(R.layout.community_variety_item, parent, false)
                val tvItem = rootView.findViewById<TextView>(R.id.tvItem)!!
                VarietyHolder(rootView, tvItem)
            }
            else -> EmptyHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.community_variety_item_empty,
                    parent,
                    false
                )
            )
        }

    /**
     * Uses the cleaned stock name, falling back to the original name when the cleaned result is
     * blank.
     */
    private fun cleanText(text: String) = StockCodeUtils.cleanStockName(text).ifBlank { text }

    override fun getItemCount(): Int {
        // Example: 0 items give 1 placeholder row, 5 items give 5 rows, and 20 items give 12 rows.
        return if (items.size <= 0) 1 else if (items.size >= 12) 12 else items.size
    }

    override fun getItemViewType(position: Int): Int {
        // The type depends only on whether the list is empty, not on the position.
        return if (items.isNotEmpty()) 1 else 0
    }

    class VarietyHolder(val root: View, val textView: TextView) : RecyclerView.ViewHolder(root)

    class EmptyHolder(rootView: View) : RecyclerView.ViewHolder(rootView)
}

/*
 * Adapter showing at most six CommunitySearchBean names. Each row gets a rank icon looked up by
 * reflection from its position. A click forwards the adapter, item, root view and position to the
 * optional listener. createHolder inflates each row, and the holderBind extension fills it.
 * replaceData swaps the list contents in place and refreshes every row.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evtanix.android.futures.R
import com.evtanix.plat.android.HexinApplication

class TownTalkAdapter(
    private val items: MutableList<CommunitySearchBean>,
    private val context: Context,
    private val clickListener: OnItemClickListener<Any>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as TownTalkHolder).holderBind(position)
    }

    /**
     * The click lambda captures the position at bind time, so the listener receives that index and
     * the item stored there when clicked.
     */
    private fun TownTalkHolder.holderBind(position: Int) {
        textView.text = items[position].getName()
        root.setOnClickListener {
            clickListener?.onItemClick(this@TownTalkAdapter, items[position], root, position)
        }
        setSortIcon(textView, position)
    }

    override fun getItemCount(): Int {
        var count = items.size
        // Example: 10 items give 6 rows, and items at index 6 and above are never shown.
        if (count > 6) count = 6
        return count
    }


    private fun createHolder(parent: ViewGroup, viewType: Int): TownTalkHolder {
        val rootView = LayoutInflater.from(context)
            .inflate(R.layout.community_town_talk_item, parent, false)
        val tvItem = rootView.findViewById<TextView>(R.id.tvItem)!!
        return TownTalkHolder(rootView, tvItem)
    }

    class TownTalkHolder(val root: View, val textView: TextView) :
        RecyclerView.ViewHolder(root)

    private fun setSortIcon(view: TextView, position: Int) {
        val width = HexinApplication.getDimensionPixelOffset(R.dimen.dimen_12dp)
        val height = HexinApplication.getDimensionPixelOffset(R.dimen.dimen_12dp)
        /**
         * The drawable field name is built from the position plus one, so position 0 looks up the
         * name ending in "_1".
         */
        val iconId: Int = ReflectUtils.getIntFieldValue(
            "community_town_talk_sort_${position + 1}", R.drawable::class.java
        )
        /**
         * A result of -1 is treated as having no such drawable, and the row is left without a new
         * icon.
         */
        if (iconId == -1) return
        val iconDrawable: Drawable = ColorUtils.getDrawable(context, iconId)!!
        /**
         * setCompoundDrawables draws using the drawable's bounds, so the 12dp square must be set
         * first.
         */
        iconDrawable.setBounds(0, 0, width, height)
        view.setCompoundDrawables(iconDrawable, null, null, null)
        view.compoundDrawablePadding = HexinApplication.getDimensionPixelOffset(R.dimen.dimen_8dp)
    }

    /**
     * Clears the list, then refills it, and notifies a full change because rows may be added,
     * removed or reordered.
     */
    fun replaceData(originalData: List<CommunitySearchBean>) {
        items.clear()
        items.addAll(originalData)
        notifyDataSetChanged()
    }
}

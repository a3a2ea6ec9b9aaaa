/*
 * Static RecyclerView binding helpers. setup assigns the layout manager, then the adapter, and a
 * null argument leaves the view's current one in place. addDecoration appends, so each call stacks
 * one more item decoration.
 */
package unnamed

import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.JvmStatic

object RecyclerViewBindings {
    @JvmStatic
    fun setup(
        view: RecyclerView,
        adapter: RecyclerView.Adapter<*>?,
        layoutManager: RecyclerView.LayoutManager?
    ) {
        layoutManager?.let {
            view.layoutManager = it
        }

        adapter?.let {
            view.adapter = it
        }
    }

    @JvmStatic
    fun addDecoration(view: RecyclerView, decoration: RecyclerView.ItemDecoration) {
        view.addItemDecoration(decoration)
    }
}

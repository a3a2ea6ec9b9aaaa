/*
 * A RecyclerView adapter base that inflates a data-binding layout chosen per view type and stores
 * each item in the binding variable bindingId. After that, subclasses can adjust the row's root
 * view in onBindItem. A null item list counts as zero rows. setItems replaces the whole list and
 * refreshes every row, since no diff is computed.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

abstract class BaseBindingAdapter<T>(
    private val context: Context,
    private val bindingId: Int,
    private var items: List<T?>?,
) : RecyclerView.Adapter<BaseBindingAdapter.BindingHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingHolder {
        val binding = androidx.databinding.DataBindingUtil.inflate<ViewDataBinding>(
            LayoutInflater.from(parent.context),
            getLayoutRes(viewType), parent, false
        )
        return BindingHolder(binding)
    }

    override fun getItemCount() = items?.size ?: 0

    override fun onBindViewHolder(holder: BindingHolder, position: Int) {
        val itemBinding = holder.binding
        // The item is read once for the binding variable and again for onBindItem, so both see the
        // same element.
        itemBinding.setVariable(bindingId, items?.get(position))
        onBindItem(holder.binding.root, items?.get(position), position)
        // Flushing here makes the row show the new item immediately, not on the next frame, which
        // matters when recycled holders are rebound.
        if (holder.binding.hasPendingBindings()) {
            holder.binding.executePendingBindings()
        }
    }

    abstract fun getLayoutRes(viewType: Int): Int

    open fun onBindItem(root: View, item: T?, position: Int) {

    }

    open fun setItems(newItemDatas: MutableList<out T?>) {
        this.items = newItemDatas
        notifyDataSetChanged()
    }

    protected fun getItems(): List<T?>? {
        return items
    }

    class BindingHolder(val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root)
}

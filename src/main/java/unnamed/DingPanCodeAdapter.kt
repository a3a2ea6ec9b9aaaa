/*
 * Binds DataItemModel entries into a grid of selectable codes, and lets a tap toggle an item's
 * selection while keeping at least one and at most ten selected. A tap logs the toggle and checks
 * the limits against countSelected. It then flips isSelected and stamps or clears the timestamp.
 * Next it saves the selected subset through SelfStockFloatManager, tells the presenter and the
 * float manager, and redraws that row.
 */
package unnamed

import android.content.Context
import android.view.View
import com.evtanix.android.floatwindow.DataItemModel
import com.evtanix.android.futures.R

class DingPanCodeAdapter(
        private val viewModel: AbstractBindingPresenter,
        context: Context, bindId: Int, items: List<DataItemModel>?
) : BaseBindingAdapter<DataItemModel>(context, bindId, items) {
    override fun getLayoutRes(viewType: Int): Int {
        return R.layout.item_dingpan_setting_code
    }

    /**
     * Counts items whose isSelected is true. Null entries count as nothing, and a null or empty
     * list gives 0.
     */
    fun countSelected(): Int {
        val list = getItems()
        if (list.isNullOrEmpty()) {
            return 0
        }
        var count = 0
        for (item in list) {
            if (item?.isSelected == true) {
                count++
            }
        }
        return count
    }

    override fun onBindItem(root: View, item: DataItemModel?, position: Int) {
        root.setOnClickListener {
            // The count is taken before the flip. A count of 1 on deselect therefore means the
            // tapped item is the last selected one, and a count of 10 on select means the grid is
            // already full.
            val selectedCount = countSelected()
            val isSelected = !(item?.isSelected ?: false)

            // The toggle is logged before the limit checks, so a refused tap is still recorded.
            BehaviorTracker.logPageToggle(
                    if (isSelected) "heyue.add.${item?.code}" else "heyue.delete.${item?.code}",
                    true
            )
            if (!isSelected && selectedCount <= 1) {
                ToastUtils.showResId(R.string.dingpan_setting_selected_count_down)
                return@setOnClickListener
            }
            if (isSelected && selectedCount >= 10) {
                ToastUtils.showResId(R.string.dingpan_setting_selected_count_up)
                return@setOnClickListener
            }

            item?.isSelected = isSelected
            if (item?.isSelected == true) {
                item.markTimestampNow()
            } else {
                item?.clearTimestamp()
            }
            // This runs after the flag flips, so the saved list already includes or excludes the
            // tapped item.
            submitSelectedItems()
            viewModel.notifyChanged(1)
            SelfStockFloatManager.onCodesChanged(item?.code)
            notifyItemChanged(position)
        }
    }

    /**
     * Collects only selected items and hands them to saveModels. With a null or empty list it
     * returns without calling saveModels at all.
     */
    private fun submitSelectedItems() {
        val set: MutableList<DataItemModel> = ArrayList()
        val data = getItems()
        if (data.isNullOrEmpty()) {
            return
        }
        for (item in data) {
            if (item?.isSelected == true) {
                set.add(item)
            }
        }
        SelfStockFloatManager.saveModels(set)
    }

}

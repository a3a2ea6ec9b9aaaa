/*
 * Extends the keyboard library's emoticon adapter. Each bound item's root view reports its item
 * and whether it sits at the delete-button position. setData and getData swap and read the backing
 * list.
 */
package unnamed

import android.content.Context
import android.view.View
import android.view.ViewGroup
import sj.keyboard.adpater.EmoticonsAdapter
import sj.keyboard.data.EmoticonPageEntity
import sj.keyboard.interfaces.EmoticonClickListener

class EmoticonPageAdapter<T> : EmoticonsAdapter<T> {
    constructor(context: Context, emoticonPageEntity: EmoticonPageEntity<*>, onEmoticonClickListener: EmoticonClickListener<*>) : super(context, emoticonPageEntity, onEmoticonClickListener)

    override fun bindView(position: Int, parent: ViewGroup?, viewHolder: EmoticonsAdapter.ViewHolder?) {
        super.bindView(position, parent, viewHolder)
        viewHolder?.rootView?.setOnClickListener(View.OnClickListener {
            // The position captured at bind time selects both the item and the delete flag.
            mOnEmoticonClickListener?.onEmoticonClick(mData.get(position), position == mDelbtnPosition)
        })
    }

    fun setData(mData: ArrayList<T>) {
        // Stores the caller's list itself rather than a copy, then refreshes the views.
        this.mData = mData
        notifyDataSetChanged()
    }

    fun getData(): ArrayList<T> {
        return mData
    }
}

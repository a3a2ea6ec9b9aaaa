/*
 * Spaces a RecyclerView grid so every column loses the same width. Example: 3 columns and spacing
 * 30 give left/right insets of 0/20, 10/10 and 20/0, each summing to 20. Only rows after the first
 * get top spacing.
 */
package unnamed

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GridSpacingItemDecoration(
    private var mSpanCount: Int,
    private var mRowSpacing: Int,
    private var mColumnSpacing: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val col = position % mSpanCount
        outRect.left = col * mColumnSpacing / mSpanCount
        outRect.right = mColumnSpacing - (col + 1) * mColumnSpacing / mSpanCount
        if (position >= mSpanCount) {
            outRect.top = mRowSpacing
        }
    }
}

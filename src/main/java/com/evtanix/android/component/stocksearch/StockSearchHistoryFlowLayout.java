/*
 * Lays out adapter-supplied child views left to right, wrapping to a new row when the next one
 * would cross the right padding, and appends an expand/collapse arrow view after the items.
 * populateViews rebuilds every child whenever the observed adapter reports a change. onMeasure
 * then runs computeFlowLayout, which records one Rect per child that fits into childRects and
 * flags when maxLines cuts the pass short, and onLayout places the children from those rects. The
 * arrow's click flips showMore, swaps its icon and notifies the show-more listener, and the
 * adapter observer is registered only between attach and detach.
 */
package com.evtanix.android.component.stocksearch;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import unnamed.BehaviorTracker;

/**
 * 带更多按钮的自定义流布局
 */
public class StockSearchHistoryFlowLayout extends ViewGroup {
    // 定义展示更多和隐藏更多的接口
    interface OnShowMoreOrHideMoreListener {
        /**
         * Called when the arrow is clicked while showMore is true, just before the icon switches
         * to the up arrow.
         */
        void onShowMore();

        /**
         * Called on the click after an onShowMore, after which the icon goes back to the down
         * arrow.
         */
        void onHideMore();
    }
    /**
     * Observed only while attached; supplies one child view per item on each data change.
     */
    private BaseAdapter adapter;
    /**
     * Filled by computeFlowLayout in child order, so index i is the frame for child i; children
     * past its size are not laid out at all.
     */
    private List<Rect> childRects = new ArrayList<>();
    /**
     * Rows are counted from 1, so a value of 2 keeps out of childRects every child that would
     * start a third row.
     */
    private int maxLines = Integer.MAX_VALUE; // 默认最大行数为无穷大
    /**
     * Replaced each time populateViews builds a new arrow view, so the click handler always
     * updates the arrow currently shown.
     */
    private ImageView arrowImageView;//展开和收起布局里的箭头
    private OnShowMoreOrHideMoreListener showMoreOrHideListener; // 添加展开和收起监听器
    /**
     * Toggled on every arrow click; setShowMore changes it without touching the current icon, so
     * the new icon appears only after the next rebuild.
     */
    private boolean showMore = true; // 为 true 时显示“展开”箭头
    /**
     * Set in onLayout to the number of children actually placed, which includes the arrow view
     * when it fits.
     */
    private int visibleItemCount; // 可见 item 个数
    /**
     * Read only in populateViews, so a change takes effect at the next data change.
     */
    private boolean needAddMoreView = true; // 是否需要添加展开和收起的View，默认为true

    public StockSearchHistoryFlowLayout(Context context) {
        super(context);
    }

    public StockSearchHistoryFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StockSearchHistoryFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Set by computeFlowLayout when a child would start a line past maxLines, and cleared at the
     * start of each pass.
     */
    private boolean maxLinesReached = false;

    // 添加一个方法用于获取 maxLines 是否达到
    public boolean isMaxLines() {
        // Reflects the most recent measure pass, so it is stale until the view is measured again
        // after a data or maxLines change.
        return maxLinesReached;
    }

    // adapter 数据变化时重新填充子视图
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            // Fires only while attached, because the observer is registered only then.
            populateViews();
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Cleared first because computeFlowLayout only appends; a second measure pass would
        // otherwise leave old rects ahead of the new ones for onLayout to read.
        childRects.clear();
        // Children must be measured before computeFlowLayout, which reads their measured width and
        // height.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int resultW = 0;
        int resultH = 0;

        int specModeW = MeasureSpec.getMode(widthMeasureSpec);
        int specSizeW = MeasureSpec.getSize(widthMeasureSpec);
        int specModeH = MeasureSpec.getMode(heightMeasureSpec);
        int specSizeH = MeasureSpec.getSize(heightMeasureSpec);

        // wrapSize holds the height first and the width second.
        int[] wrapSize = computeFlowLayout(specSizeW);

        // In UNSPECIFIED mode neither branch assigns, so that dimension is measured as 0.
        if (specModeH != MeasureSpec.EXACTLY) {
            if (specModeH == MeasureSpec.AT_MOST) {
                resultH = wrapSize[0];
            }
        } else {
            resultH = specSizeH;
        }

        if (specModeW != MeasureSpec.EXACTLY) {
            if (specModeW == MeasureSpec.AT_MOST) {
                resultW = wrapSize[1];
            }
        } else {
            resultW = specSizeW;
        }
        setMeasuredDimension(resultW, resultH);
    }

    /**
     * Walks the children in order with a cursor: paddingLeft is the next x and paddingTop the
     * current row's top, and each child's box includes its margins. Example: with width 300,
     * padding 10 on each side and three boxes 100 wide, the first two start at x 10 and 110, and
     * the third wraps because 210 + 100 + 10 = 320 > 300. The result is the last row's top plus
     * its height plus bottom padding.
     */
    private int[] computeFlowLayout(int width) {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int lineHeight = 0;
        int lineCount = 1;
        // Stays true only while no wrap has happened; it decides whether the returned width is the
        // content width or the full width.
        boolean isFirstItemInLine = true;
        // Reset every pass, so a wider container or a higher maxLines can clear an earlier cut.
        maxLinesReached = false;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            LayoutParams layoutParams = child.getLayoutParams();
            MarginLayoutParams marginLayoutParams;
            // Children without margin params are read with zero margins through a temporary copy;
            // the arrow view's LinearLayout params are margin params, so its margins count.
            if (layoutParams instanceof MarginLayoutParams) {
                marginLayoutParams = (MarginLayoutParams) layoutParams;
            } else {
                marginLayoutParams = new MarginLayoutParams(layoutParams);
            }

            int childWidth = child.getMeasuredWidth() + marginLayoutParams.leftMargin + marginLayoutParams.rightMargin;
            int childHeight = child.getMeasuredHeight() + marginLayoutParams.topMargin + marginLayoutParams.bottomMargin;

            // Taken before the wrap test, so on a wrap the row advance below also covers this
            // child's height.
            lineHeight = Math.max(lineHeight, childHeight);

            if (paddingLeft + childWidth + getPaddingRight() > width) { // Need to wrap to a new line
                lineCount++;
                // The child that would open a row past maxLines gets no Rect, and neither does any
                // later child, so onLayout stops before them.
                if (lineCount > maxLines) { // Stop laying out once max lines is reached
                    maxLinesReached = true;
                    break;
                }
                paddingLeft = getPaddingLeft();
                paddingTop += lineHeight;
                // The new row starts with only this child's height.
                lineHeight = childHeight;
                isFirstItemInLine = false;
            }

            int left = paddingLeft + marginLayoutParams.leftMargin;
            int top = paddingTop + marginLayoutParams.topMargin;
            // Subtracting the right margin again makes right equal left plus the measured width.
            int right = paddingLeft + childWidth - marginLayoutParams.rightMargin;
            int bottom = paddingTop + childHeight - marginLayoutParams.bottomMargin;
            Rect childRect = new Rect(left, top, right, bottom);
            childRects.add(childRect);

            // Advances by the full margin box, so the next child's left margin starts after this
            // child's right margin.
            paddingLeft += childWidth;
        }
        // On a maxLines break paddingTop is not advanced past the last kept row.
        int resultH = paddingTop + lineHeight + getPaddingBottom();
        int resultW = isFirstItemInLine ? paddingLeft + getPaddingRight() : width; // if everything fits on one line, wrap the content horizontally

        return new int[]{resultH, resultW};
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 按 childRects 摆放子视图
        int count = Math.min(getChildCount(), childRects.size()); // Limit the number of children based on maxLines
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            Rect childRect = childRects.get(i);
            child.layout(childRect.left, childRect.top, childRect.right, childRect.bottom);
        }
        visibleItemCount = count; //可展示data个数
    }

    /**
     * While attached, the old adapter is unregistered and the new one observed; otherwise the new
     * one is observed from the next onAttachedToWindow. Views are built only when it notifies a
     * data change.
     */
    public void setAdapter(BaseAdapter adapter) {
        // Registration otherwise belongs to the attach and detach callbacks, so unregistering here
        // only while attached keeps the observer off any replaced adapter.
        if (this.adapter != null && isAttachedToWindow()) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }

        this.adapter = adapter;
        if (adapter != null && isAttachedToWindow()) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 在 adapter 数据变化时，populateViews() 会被调用
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 销毁数据变化的监听
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
        }
    }

    /**
     * Discards every child and asks the adapter for fresh views with no convertView, so nothing is
     * recycled. The arrow view is appended last, so whenever maxLines cuts any child, the arrow is
     * cut as well. The adapter is non-null here because the observer is only ever registered on a
     * non-null adapter.
     */
    private void populateViews() {
        // 清除现有的子视图
        removeAllViews();

        // 添加 adapter 的 item view
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View view = adapter.getView(i, null, this);
            addView(view);
        }

        // 添加 showMoreOrHideMoreView
        if (needAddMoreView) {
            View showMoreOrHideMoreView = createShowMoreOrHideMoreView(); // 创建展开和收起的 View
            arrowImageView = showMoreOrHideMoreView.findViewById(R.id.ivShowMoreOrHideMore);
            // The icon follows showMore at rebuild time: down arrow while collapsed, up arrow
            // while expanded.
            if (showMore) {
                arrowImageView.setImageResource(ThemeManager.getDrawableRes(R.drawable.theme_icon_down_arrow));
            } else {
                arrowImageView.setImageResource(ThemeManager.getDrawableRes(R.drawable.theme_icon_up_arrow));
            }
            arrowImageView.setOnClickListener(this::onShowMoreOrHideMoreClick);
            addView(showMoreOrHideMoreView); // 添加展开和收起的 View 到布局
        }

    }

    // 展开和收起的点击事件处理方法
    private void onShowMoreOrHideMoreClick(View view) {
        // showMoreOrHideListener is called without a null check, so it must be set before the
        // first click. The flag flips only after the listener returns; if the listener repopulates
        // synchronously, the new arrow is built from the old flag and then gets the new icon from
        // this handler.
        if (showMore) {
            // 处理展开逻辑
            BehaviorTracker.logPageToggle("lishi.more",true);
            showMoreOrHideListener.onShowMore();
            showMore = false;
            arrowImageView.setImageResource(ThemeManager.getDrawableRes(R.drawable.theme_icon_up_arrow));
        } else {
            // 处理收起逻辑
            BehaviorTracker.logPageToggle("lishi.less",true);
            showMoreOrHideListener.onHideMore();
            showMore = true;
            arrowImageView.setImageResource(ThemeManager.getDrawableRes(R.drawable.theme_icon_down_arrow));
        }
    }

    /**
     * Inflates with no parent, so the layout root's own params are dropped and replaced by a 30dp
     * square with 6dp margins on every side, which computeFlowLayout counts as a 42dp box.
     */
    public View createShowMoreOrHideMoreView() {
        // 创建并返回展开或收起的 View
        View textView = LayoutInflater.from(getContext()).inflate(R.layout.item_stock_search_history_show_more_view, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) getContext().getResources().getDimension(com.evtanix.hxutils.R.dimen.dp_30), (int) getContext().getResources().getDimension(com.evtanix.hxutils.R.dimen.dp_30));
        layoutParams.setMargins((int) getContext().getResources().getDimension(com.evtanix.hxutils.R.dimen.dp_6), (int) getContext().getResources().getDimension(com.evtanix.hxutils.R.dimen.dp_6), (int) getContext().getResources().getDimension(com.evtanix.hxutils.R.dimen.dp_6), (int) getContext().getResources().getDimension(com.evtanix.hxutils.R.dimen.dp_6));
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    public void setOnShowMoreOrHideMoreListener(OnShowMoreOrHideMoreListener listener) {
        showMoreOrHideListener = listener;
    }


    // 定义一个 ItemViewHolder 类，构造时持有一个子视图
    public static abstract class ItemViewHolder {
        /**
         * Fixed at construction and never null, so subclasses can read it without checks.
         */
        public final View itemView;

        public ItemViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }

            this.itemView = itemView;
        }
    }

    /**
     * Affects only the next populateViews; an arrow view already shown stays until the adapter
     * reports a change.
     */
    public void setIsNeedAddMoreView(boolean isNeedAddMoreView) {
        needAddMoreView = isNeedAddMoreView;
    }

    // 设置最大行数
    public void setMaxLines(int maxLines) {
        // No relayout is requested here, so the new limit applies on the next measure pass.
        this.maxLines = maxLines;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    //可见item个数
    public int getVisibleItemCount() {
        // Valid only after layout; before the first onLayout it is 0.
        return visibleItemCount;
    }
}

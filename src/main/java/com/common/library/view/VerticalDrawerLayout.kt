/*
 * A FrameLayout that uses its first child as a drawer and its second child as content, and lets
 * the user drag the content down to reveal the drawer above it. A ViewDragHelper moves the content
 * view, fed by the touch overrides and kept animating by computeScroll. Its callback turns the
 * content's top into drawerOffset, a fraction of the drawer height. The measure and layout
 * overrides read that shared offset to shrink and shift the content, and the callback also uses it
 * to update openState and notify drawerListener. onFinishInflate must run before any touch,
 * measure or open/close call, because it creates the helper and picks the two children.
 */
package com.common.library.view

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.customview.widget.ViewDragHelper
import androidx.drawerlayout.widget.DrawerLayout
import kotlin.math.max
import kotlin.math.min

class VerticalDrawerLayout : FrameLayout {

    /**
     * Child index 0, set in onFinishInflate; its height is the whole vertical drag range and the
     * scale for drawerOffset.
     */
    private lateinit var mDrawerView: View

    private lateinit var mContentView: View

    private lateinit var mViewDragHelper: ViewDragHelper

    /**
     * Fraction of the drawer height the content is pushed down: 0 is closed, 1 is fully open; with
     * a 300px drawer and content top at 150 it is 0.5.
     */
    private var drawerOffset = 0f

    /**
     * Last ViewDragHelper state sent to the listener, so updateDrawerState reports only changes.
     */
    private var drawerState = ViewDragHelper.STATE_IDLE

    /**
     * Bit set: openFlag means fully open, while openDrawer and closeDrawer OR in the opening and
     * closing bits; onViewPositionChanged replaces the whole value with openFlag or 0 when the
     * offset reaches 1 or 0 across a state change.
     */
    var openState = 0

    private val openFlag = 0b1

    private val openingFlag = 0b10

    private val closingFlag = 0b100

    /**
     * True when the listener claimed the gesture at ACTION_DOWN; every later event of that gesture
     * then bypasses the drag helper.
     */
    private var dragIntercepted = false

    var drawerListener: DrawerListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Children are taken by index, so the drawer must be declared first and the content second.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        mViewDragHelper = ViewDragHelper.create(this, callBack)
        mDrawerView = getChildAt(0)
        mContentView = getChildAt(1)
    }

    private val callBack = DragCallback()

    /**
     * When the listener owns the gesture, FrameLayout's default handling applies; otherwise the
     * event goes to the helper, and returning true keeps the rest of the gesture coming here.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (dragIntercepted) {
            return super.onTouchEvent(ev)
        }
        mViewDragHelper.processTouchEvent(ev)
        return true
    }

    /**
     * The choice is made once per gesture at ACTION_DOWN, and the following events follow the
     * stored flag.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            dragIntercepted = false
            if (drawerListener?.shouldInterceptTouch(ev) == true) {
                dragIntercepted = true
                return super.onInterceptTouchEvent(ev)
            }
        } else {
            if (dragIntercepted) {
                return super.onInterceptTouchEvent(ev)
            }
        }
        return mViewDragHelper.shouldInterceptTouchEvent(ev)
    }

    /**
     * Drives the animations started by smoothSlideViewTo and settleCapturedViewAt: each frame
     * moves the view a step and requests another frame until settling ends.
     */
    override fun computeScroll() {
        if (mViewDragHelper.continueSettling(true)) {
            postInvalidateOnAnimation()
        }
    }


    /**
     * changed is always passed as false, so RIGHT gravity aligns to the right edge.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        layoutChildren(left, top, right, bottom, false)
    }

    private fun layoutChildren(
        left: Int, top: Int, right: Int, bottom: Int, changed: Boolean
    ) {
        val childCount: Int = childCount
        val parentLeft = paddingLeft
        // A right bound rather than a width: with a 1000px layout and 20px padding on each side it
        // is 980, and a 400px centered child gets left (980-20-400)/2+20 = 300.
        val parentWidth = right - left - paddingRight

        val parentTop = paddingTop
        val parentHeight = bottom - top - paddingBottom
        for (i in 0 until childCount) {
            val child: View = getChildAt(i)
            if (child.visibility == View.GONE) {
                continue
            }
            val lp =
                child.layoutParams as LayoutParams
            val childWidth = child.measuredWidth
            val childHeight = child.measuredHeight
            var gravity = lp.gravity
            // -1 means no gravity was set, so the child defaults to top-start.
            if (gravity == -1) {
                gravity = Gravity.TOP or Gravity.START
            }
            val layoutDirection = layoutDirection
            val absoluteGravity = Gravity.getAbsoluteGravity(gravity, layoutDirection)
            // Vertical gravity comes from the raw value, while horizontal gravity comes from the
            // resolved one, so START and END follow the layout direction.
            val verticalGravity: Int = gravity and Gravity.VERTICAL_GRAVITY_MASK
            val horizontalGravity: Int = absoluteGravity and Gravity.HORIZONTAL_GRAVITY_MASK
            val childLeft = when (horizontalGravity) {
                Gravity.CENTER_HORIZONTAL ->
                    (parentWidth - parentLeft - childWidth) / 2 + parentLeft + lp.leftMargin - lp.rightMargin
                Gravity.RIGHT -> if (!changed) parentWidth - childWidth - lp.rightMargin else parentLeft + lp.leftMargin
                Gravity.LEFT -> parentLeft + lp.leftMargin
                else -> parentLeft + lp.leftMargin
            }
            val childTop = when (verticalGravity) {
                Gravity.TOP -> parentTop + lp.topMargin
                Gravity.CENTER_VERTICAL ->
                    (parentHeight - parentTop - childHeight) / 2 + parentTop + lp.topMargin - lp.bottomMargin
                Gravity.BOTTOM -> parentHeight - childHeight - lp.bottomMargin
                else -> parentTop + lp.topMargin
            }
            // Shift the content view down by the current drawer offset.
            val finalChildTop = childTop + (drawerOffset * callBack.getViewVerticalDragRange(child)).toInt()

            // Only the content has a nonzero drag range, so the drawer keeps its gravity position;
            // at offset 0.5 with a 300px drawer the content lands 150px lower.
            child.layout(childLeft, finalChildTop, childLeft + childWidth, finalChildTop + childHeight)
        }
    }

    /**
     * After FrameLayout measures every child, the content is measured again at an exact height.
     * That height is this layout's height minus padding, margins and the drag offset, so the
     * content's bottom stays at the bottom edge as it slides: 1000px high with a 300px drawer
     * fully open gives 700.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // An empty layout has no content view to remeasure.
        if (childCount<=0){
            return
        }
        val d = mContentView
        // Margins are subtracted only when the app targets M or later; older targets subtract
        // padding alone.
        val sdk = context.applicationInfo.targetSdkVersion
        val lp =
            d.layoutParams as LayoutParams
        val hContent: Int
        val vContent: Int
        if (sdk >= Build.VERSION_CODES.M) {
            hContent =
                paddingLeft + paddingRight + lp.leftMargin + lp.rightMargin
            vContent = (paddingTop + paddingBottom + lp.topMargin
                    + lp.bottomMargin)
        } else {
            hContent = paddingLeft + paddingRight
            vContent = paddingTop + paddingBottom
        }
        val childWidthSpec: Int = ViewGroup.getChildMeasureSpec(widthMeasureSpec, hContent, lp.width)
        val dragOffset = (drawerOffset * callBack.getViewVerticalDragRange(d)).toInt()
        d.measure(
            childWidthSpec,
            MeasureSpec.makeMeasureSpec(
                max(0,measuredHeight - vContent - dragOffset),
                MeasureSpec.EXACTLY
            )
        )
    }

    /**
     * These two measure overrides give the content the same shrunk exact height, while other
     * children use the default measuring.
     */
    override fun measureChild(child: View, parentWidthMeasureSpec: Int, parentHeightMeasureSpec: Int) {
        if (isContentView(child)) {
            val lp = child.layoutParams
            val childWidthSpec: Int = ViewGroup.getChildMeasureSpec(
                parentWidthMeasureSpec, paddingLeft + paddingRight, lp.width
            )
            val vContent = (paddingTop + paddingBottom)
            val dragOffset = (drawerOffset * callBack.getViewVerticalDragRange(child)).toInt()
            child.measure(
                childWidthSpec, MeasureSpec.makeMeasureSpec(
                    max(0,MeasureSpec.getSize(parentHeightMeasureSpec) - vContent - dragOffset), MeasureSpec.EXACTLY
                )
            )
        } else {
            super.measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec)
        }
    }

    override fun measureChildWithMargins(
        child: View, parentWidthMeasureSpec: Int, widthUsed: Int, parentHeightMeasureSpec: Int, heightUsed: Int
    ) {
        if (isContentView(child)) {
            val lp =
                child.layoutParams as MarginLayoutParams
            val childWidthSpec: Int = getChildMeasureSpec(
                parentWidthMeasureSpec,
                (paddingLeft + paddingRight + lp.leftMargin + lp.rightMargin + widthUsed),
                lp.width
            )
            val vContent = paddingTop + paddingBottom + lp.topMargin + lp.bottomMargin + heightUsed
            val dragOffset = (drawerOffset * callBack.getViewVerticalDragRange(child)).toInt()
            child.measure(
                childWidthSpec,
                MeasureSpec.makeMeasureSpec(
                    max(0,MeasureSpec.getSize(parentHeightMeasureSpec) - vContent - dragOffset),
                    MeasureSpec.EXACTLY
                )
            )
        } else {
            super.measureChildWithMargins(
                child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed
            )
        }
    }

    fun isContentView(child: View): Boolean {
        return child == mContentView
    }

    fun isDrawerView(child: View): Boolean {
        return child == mDrawerView
    }

    /**
     * Equal to the drawer height.
     */
    fun getViewVerticalDragRange(): Int {
        return callBack.getViewVerticalDragRange(mContentView)
    }

    /**
     * A hit test in screen coordinates with exclusive right and bottom edges; a view with zero
     * width or height never matches.
     */
    fun isTouchPointView(view: View?, rawX: Int, rawY: Int): Boolean {
        view ?: return false
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val viewLeft = location[0]
        val viewTop = location[1]
        val viewRight: Int = location[0] + view.width
        val viewBottom: Int = location[1] + view.height
        return (viewLeft < viewRight)&&(viewTop < viewBottom) &&
                (rawX >= viewLeft) && (rawX < viewRight) &&
                (rawY >= viewTop) && (rawY < viewBottom)

    }

    /**
     * Slides the content top to the drawer height, and postInvalidate starts the computeScroll
     * loop. The opening bit stays set until the offset reaches 1.
     */
    fun openDrawer() {
        openState = openState.or(openingFlag)
        mViewDragHelper.smoothSlideViewTo(
            mContentView, mContentView.left, callBack.getViewVerticalDragRange(mContentView)
        )
        postInvalidate()
    }

    /**
     * Slides the content back to top 0, setting the closing bit until the offset reaches 0.
     */
    fun closeDrawer() {
        openState = openState.or(closingFlag)
        mViewDragHelper.smoothSlideViewTo(mContentView, mContentView.left, 0)
        postInvalidate()
    }

    fun updateDrawerState(activeState: Int) {
        if (activeState != drawerState) {
            drawerState = activeState
            drawerListener?.onDrawerStateChanged(drawerState)
        }
    }

    /**
     * openFlag is the value 1, so the masked result equals 1 only when open.
     */
    fun isDrawerOpen(): Boolean {
        return (openState.and(openFlag)) == 1
    }

    fun isDrawerClose(): Boolean {
        return (openState.and(openFlag)) == 0
    }

    /**
     * Adds an interception hook to DrawerLayout's callbacks; returning true at ACTION_DOWN hands
     * the whole gesture to default FrameLayout handling.
     */
    interface DrawerListener : DrawerLayout.DrawerListener{
        fun shouldInterceptTouch(event: MotionEvent): Boolean
    }

    inner class DragCallback : ViewDragHelper.Callback() {

        /**
         * Only the content can be captured, so the drawer itself never moves.
         */
        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            return isContentView(child)
        }

        /**
         * Keeps the top between 0 and the drawer height: with a 300px drawer, -20 becomes 0 and
         * 350 becomes 300.
         */
        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            return max(min(top, mDrawerView.height), 0)
        }

        /**
         * A nonzero range lets the helper capture vertical drags on the content.
         */
        override fun getViewVerticalDragRange(child: View): Int {
            return if (isContentView(child)) mDrawerView.height else 0
        }

        /**
         * The offset is top divided by the drawer height, and requestLayout is needed because
         * measure and layout read it. The drawer is hidden at offset 0. The listener sees every
         * slide, but opened and closed fire only when the open bit flips.
         */
        override fun onViewPositionChanged(
            changedView: View, left: Int, top: Int, dx: Int, dy: Int
        ) {
            val lastVisibility = mDrawerView.visibility
            val newOffset = top.toFloat() / getViewVerticalDragRange(mContentView)
            if (newOffset != drawerOffset) {
                drawerOffset = newOffset
                changedView.requestLayout()
                val visibility = if (drawerOffset <= 0) INVISIBLE else VISIBLE
                mDrawerView.visibility = visibility
                if (lastVisibility != visibility) {
                    invalidate()
                }
                drawerListener?.onDrawerSlide(mContentView, drawerOffset)
                if (drawerOffset == 1f) {
                    if (openState and openFlag == 0) {
                        openState = openFlag
                        drawerListener?.onDrawerOpened(mContentView)
                    }
                } else if (drawerOffset == 0f) {
                    if (openState and openFlag == 1) {
                        openState = 0
                        drawerListener?.onDrawerClosed(mContentView)
                    }
                }
            }
        }

        /**
         * Targets the open position when the content top is past half the drawer height, otherwise
         * closed: with a 300px drawer, release at 160 opens and release at 140 closes.
         */
        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            val top = when {
                yvel > 0 -> {
                    if (releasedChild.top > mDrawerView.height/2) {
                        mDrawerView.height
                    } else 0
                }
                releasedChild.top > mDrawerView.height/2 -> mDrawerView.height
                else -> 0
            }
            // Settling continues through computeScroll once invalidate schedules a frame.
            mViewDragHelper.settleCapturedViewAt(releasedChild.left, top)
            invalidate()
        }

        /**
         * Passes the helper's idle, dragging or settling state to the listener, deduplicated by
         * updateDrawerState.
         */
        override fun onViewDragStateChanged(state: Int) {
            super.onViewDragStateChanged(state)
            updateDrawerState(state)
        }

    }

}

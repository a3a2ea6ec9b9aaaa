/*
 * Lays out and draws a row of CurveButton children for a zoom toolbar that switches between
 * collapsed and expanded. measureChildren sets this view's origin and width and zeroes every
 * child's bounds. When expanded, it then steps each button across the width; when collapsed, only
 * toggleButton gets bounds. drawChildren repeats the same slot arithmetic so the icons land where
 * the bounds were set, and it picks the toggle icon from expanded. onCurveTouch flips expanded on
 * event 12, which shows at the next measure and draw, and it forwards every event to
 * touchListener.
 */
package unnamed;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.evtanix.android.futures.R;
import com.evtanix.plat.android.HexinApplication;

import java.util.List;

/**
 * When collapsed, this toolbar shows only the toggle button. When expanded, it places every child
 * in one of five equal slots across width.
 */
public class CurveZoomToolBar extends CurveLayout implements CurveView.OnCurveTouchListener {
    private CurveButton leftMoveButton;
    private CurveButton rightMoveButton;
    private CurveButton zoomInButton;
    private CurveButton zoomOutButton;
    private CurveButton toggleButton;
    private boolean expanded;
    private int itemSize;

    /**
     * Sets the four move and zoom buttons back to their default icons; drawChildren calls this on
     * every draw, before it chooses the toggle icon.
     */
    private void initButtonIcons() {
        HexinApplication.getHxApplication();
        this.zoomInButton.setBitmapId(R.drawable.btn_zoom_up_default);
        this.zoomOutButton.setBitmapId(R.drawable.btn_zoom_down_default);
        this.leftMoveButton.setBitmapId(R.drawable.btn_left_move_default);
        this.rightMoveButton.setBitmapId(R.drawable.btn_right_move_default);
    }

    @Override
    public void measureChildren(int x, int y) {
        AppLog.logDebug("curveview", "curveview_CurveZoomToolBar_dispatchMeasure:1");
        this.left = y + this.style.topMargin;
        this.top = x;
        // width runs to fixedHeight, or to canvasWidth when that is not positive, measured from
        // left. E.g. canvasWidth 1080 and left 80 give width 1000.
        this.width = (this.style.fixedHeight <= 0 ? this.canvasWidth : this.style.fixedHeight) - this.left;
        // itemSize changes here only when it exceeds style.fixedWidth; it then becomes this view's
        // height, and every child is resized to that square.
        if (this.itemSize > this.style.fixedWidth) {
            this.itemSize = this.height;
            this.setChildrenSize(this.itemSize, this.itemSize);
            AppLog.logDebug("curveview", "curveview_CurveZoomToolBar_dispatchMeasure:2");
        }

        // Every child's bounds are zeroed before placement, so in the collapsed state toggleButton
        // is the one child that gets non-zero bounds.
        for (CurveView curveView : this.getChildren()) {
            curveView.left = 0;
            curveView.top = 0;
            curveView.height = 0;
            curveView.width = 0;
        }
        if (expanded) {
            // E.g. width 1000 gives S 200. If itemSize exceeds S, buttons shrink to S and sit
            // edge to edge. Otherwise the step is itemSize plus twice the halved gap, e.g.
            // itemSize 121 and S 200 give step 199, and the odd pixel is lost.
            int S = width / 5;
            // The local top holds the horizontal position, starting at left and growing by one
            // step per button, while this.top stays the vertical position.
            int top = left;
            if (S < itemSize) {
                itemSize = S;
                setChildrenSize(itemSize, itemSize);
                for (CurveView curveView : this.getChildren()) {
                    // Each child is cast to CurveButton, so a child of any other type throws
                    // ClassCastException here and in drawChildren.
                    CurveButton curBtn = (CurveButton) curveView;
                    curBtn.updateBounds(this.top, top);
                    top += S;
                }
            } else {
                for (CurveView curveView : this.getChildren()) {
                    CurveButton curBtn = (CurveButton) curveView;
                    curBtn.updateBounds(this.top, top);
                    top += itemSize + 2 * ((S - itemSize) / 2);
                }
            }
        } else {
            toggleButton.updateBounds(this.top, left);
        }
    }

    @Override
    public void drawChildren(Canvas canvas) {
        AppLog.logDebug("curveview", "curveview_CurveZoomToolBar_dispatchDraw:top=" + this.top + ",left=" + this.left);
        this.initButtonIcons();
        if (expanded) {
            AppLog.logDebug("curveview", "curveview_CurveZoomToolBar_dispatchDraw:open:top=" + this.top + ",left=" + this.left);
            toggleButton.setBitmapId(R.drawable.btn_pack_up_default);

            // This slot arithmetic must match measureChildren exactly, or the icons are drawn away
            // from the bounds set there.
            int S = width / 5;
            int top = left;
            if (S < itemSize) {
                itemSize = S;
                setChildrenSize(itemSize, itemSize);
                for (CurveView curveView : this.getChildren()) {
                    CurveButton curBtn = (CurveButton) curveView;
                    curBtn.drawIcon(this.top, top, canvas);
                    top += S;
                }
            } else {
                for (CurveView curveView : this.getChildren()) {
                    CurveButton curBtn = (CurveButton) curveView;
                    curBtn.drawIcon(this.top, top, canvas);
                    top += itemSize + 2 * ((S - itemSize) / 2);
                }
            }
        } else {
            toggleButton.setBitmapId(R.drawable.btn_deploy_default);
            toggleButton.drawIcon(this.top, left, canvas);
        }
    }

    @Override
    public void onCurveTouch(CurveView curveView, int event, MotionEvent motionEvent) {
        // Event 12 only toggles expanded; nothing is re-measured here, so the new layout appears
        // after the next measureChildren and drawChildren.
        if (event == 12) {
            if (expanded) {
                expanded = false;
            } else {
                expanded = true;
            }
        }
        // 向上传递触摸事件
        if (this.touchListener != null) {
            // Every event, including the toggle, is passed on to this toolbar's own listener with
            // the original source view.
            this.touchListener.onCurveTouch(curveView, event, motionEvent);
        }
    }

    /**
     * 设置所有子布局的宽、高
     *
     * @param width  子布局宽度
     * @param height 子布局高度
     */
    public void setChildrenSize(int width, int height) {
        // Non-positive sizes are ignored and leave the children unchanged; a null child list also
        // makes this a no-op.
        if (width > 0 && height > 0) {
            List<CurveView> list = this.getChildren();
            if (list == null) {
                return;
            }
            for (CurveView child : list) {
                child.width = width;
                child.height = height;
            }
        }
    }

    /**
     * 判断工具栏是否处于展开状态
     *
     * @return true为展开状态，false为非展开状态
     */
    public boolean isExpanded() {
        return expanded;
    }

    /**
     * 设置工具栏的展开状态<br>
     *
     * @param expanded true为展开状态，false为非展开状态
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}

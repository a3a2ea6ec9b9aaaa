package unnamed;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.evtanix.android.futures.R;
import com.evtanix.plat.android.HexinApplication;

import java.util.List;

/**
 * When collapsed, this toolbar shows only the toggle button. When expanded, it places every child
 * in one of five equal slots across mWidth.
 */
public class CurveZoomToolBar extends CurveLayout implements CurveView.OnCurveTouchListener {
    private CurveButton leftMoveButton;
    private CurveButton rightMoveButton;
    private CurveButton zoomInButton;
    private CurveButton zoomOutButton;
    private CurveButton toggleButton;
    private boolean expanded;
    private int itemSize;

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
        this.mLeft = y + this.style.topMargin;
        this.mTop = x;
        // mWidth runs to fixedHeight, or to canvasWidth when that is not positive, measured from
        // mLeft. E.g. canvasWidth 1080 and mLeft 80 give mWidth 1000.
        this.mWidth = (this.style.fixedHeight <= 0 ? this.canvasWidth : this.style.fixedHeight) - this.mLeft;
        if (this.itemSize > this.style.fixedWidth) {
            this.itemSize = this.mHeight;
            this.setChildrenSize(this.itemSize, this.itemSize);
            AppLog.logDebug("curveview", "curveview_CurveZoomToolBar_dispatchMeasure:2");
        }

        // All bounds are cleared first, so buttons not placed below keep zero size while
        // collapsed.
        for (CurveView curveView : this.getChildren()) {
            curveView.mLeft = 0;
            curveView.mTop = 0;
            curveView.mHeight = 0;
            curveView.mWidth = 0;
        }
        if (expanded) {
            // E.g. mWidth 1000 gives S 200. If itemSize exceeds S, buttons shrink to S and sit
            // edge to edge. Otherwise the step is itemSize plus twice the halved gap, e.g.
            // itemSize 121 and S 200 give step 199, and the odd pixel is lost.
            int S = mWidth / 5;
            int top = mLeft;
            if (S < itemSize) {
                itemSize = S;
                setChildrenSize(itemSize, itemSize);
                for (CurveView curveView : this.getChildren()) {
                    // Every child must be a CurveButton, or this cast throws.
                    CurveButton curBtn = (CurveButton) curveView;
                    curBtn.updateBounds(mTop, top);
                    top += S;
                }
            } else {
                for (CurveView curveView : this.getChildren()) {
                    CurveButton curBtn = (CurveButton) curveView;
                    curBtn.updateBounds(mTop, top);
                    top += itemSize + 2 * ((S - itemSize) / 2);
                }
            }
        } else {
            toggleButton.updateBounds(mTop, mLeft);
        }
    }

    @Override
    public void drawChildren(Canvas canvas) {
        AppLog.logDebug("curveview", "curveview_CurveZoomToolBar_dispatchDraw:mTop=" + this.mTop + ",mLeft=" + this.mLeft);
        this.initButtonIcons();
        if (expanded) {
            AppLog.logDebug("curveview", "curveview_CurveZoomToolBar_dispatchDraw:open:mTop=" + this.mTop + ",mLeft=" + this.mLeft);
            toggleButton.setBitmapId(R.drawable.btn_pack_up_default);

            // This must match the arithmetic in measureChildren so icons draw where the bounds
            // were set.
            int S = mWidth / 5;
            int top = mLeft;
            if (S < itemSize) {
                itemSize = S;
                setChildrenSize(itemSize, itemSize);
                for (CurveView curveView : this.getChildren()) {
                    CurveButton curBtn = (CurveButton) curveView;
                    curBtn.drawIcon(mTop, top, canvas);
                    top += S;
                }
            } else {
                for (CurveView curveView : this.getChildren()) {
                    CurveButton curBtn = (CurveButton) curveView;
                    curBtn.drawIcon(mTop, top, canvas);
                    top += itemSize + 2 * ((S - itemSize) / 2);
                }
            }
        } else {
            toggleButton.setBitmapId(R.drawable.btn_deploy_default);
            toggleButton.drawIcon(mTop, mLeft, canvas);
        }
    }

    @Override
    public void onCurveTouch(CurveView curveView, int event, MotionEvent motionEvent) {
        // Code 12 flips expanded, and the new state takes effect on the next measure and draw.
        // Every event, including 12, is then passed up.
        if (event == 12) {
            if (expanded) {
                expanded = false;
            } else {
                expanded = true;
            }
        }
        // 向上传递触摸事件
        if (this.touchListener != null) {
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
        // Non-positive sizes are ignored.
        if (width > 0 && height > 0) {
            List<CurveView> list = this.getChildren();
            if (list == null) {
                return;
            }
            for (CurveView child : list) {
                child.mWidth = width;
                child.mHeight = height;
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

/*
 * Lets a floating panel be dragged and resized by touch within the screen. Each new position and
 * size is written into the window layout parameters it holds and passed to a controller, which
 * also receives the exit, close and clean clicks. The host must call setWindowManager,
 * setWindowManagerParams, setFloatViewCtrler and setMinSizeParams before any touch or rotation
 * reaches the view, because those paths use these values without checks. A press on the scale
 * handle turns the next drag into a resize. Rotation swaps the stored screen dimensions and pulls
 * the window back inside them.
 */
package com.evtanix.android.cbas;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;

public class FloatInfoView extends RelativeLayout {

    /**
     * Screen size in pixels, read in setWindowManager and swapped between axes on rotation; used
     * to clamp the window position.
     */
    private float screenWidth;
    private float screenHeight;

    /**
     * Gesture origin captured at ACTION_DOWN: the window width and the raw screen coordinates that
     * MOVE offsets are measured from.
     */
    private int widthAtDown;
    private float downRawX;
    private float downRawY;

    /**
     * Window position the current drag starts from. Offsets are added to this fixed origin, not to
     * the live layout values, so MOVE events do not compound.
     */
    private int startX;
    private int startY;

    /**
     * Width bounds for resizing. maxWidth is the screen width read in setWindowManager; minWidth
     * comes from setMinSizeParams.
     */
    private int minWidth;
    private int maxWidth;

    private WindowManager.LayoutParams layoutParams;
    private FloatViewController controller;
    /**
     * Set by a press on the scale handle and cleared at ACTION_UP; while set, MOVE events resize
     * instead of move.
     */
    private boolean scaling = false;

    public FloatInfoView(Context context) {
        super(context);
    }

    public FloatInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ImageView closeView = (ImageView) findViewById(R.id.cbas_exit);
        ImageView cancelView = (ImageView) findViewById(R.id.cbas_close);
        ImageView scaleView = (ImageView) findViewById(R.id.cbas_scale);
        TextView cleanView = (TextView) findViewById(R.id.cbas_clean);

        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.onExit();
            }
        });
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.onClose();
            }
        });
        cleanView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.onClean();
            }
        });
        scaleView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the press unconsumed, so it can go on to this view's own
                // touch handling, which then drives the resize.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    scaling = true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Copies are kept because both fields are reassigned below. Using max and min makes the
        // result independent of which axis held which value: 1080 by 1920 becomes width 1920 and
        // height 1080 in landscape.
        final float _sWidth = screenWidth;
        final float _sHeight = screenHeight;
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                screenHeight = Math.max(_sWidth, _sHeight);
                screenWidth = Math.min(_sWidth, _sHeight);

                // In portrait only the width shrinks, so only x is pulled back. With width 1080, a
                // window 400 wide at x 1500 moves to 680.
                if (layoutParams.x + layoutParams.width > screenWidth) {
                    layoutParams.x = (int) (screenWidth - layoutParams.width);
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                screenWidth = Math.max(_sWidth, _sHeight);
                screenHeight = Math.min(_sWidth, _sHeight);

                if (layoutParams.y + layoutParams.height > screenHeight) {
                    layoutParams.y = (int) (screenHeight - layoutParams.height);
                }
                break;
        }
        // Re-bases the drag origin on the clamped position and pushes the layout. This also runs
        // for orientations that match neither case, where the dimensions are left unchanged.
        setStartPosition(layoutParams.x, layoutParams.y);
        controller.onLayoutChanged(layoutParams);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                widthAtDown = layoutParams.width;
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates stay fixed while the window moves under the finger;
                // view-local coordinates would shift with each move.
                float moveRawX = event.getRawX() - downRawX;
                float moveRawY = event.getRawY() - downRawY;
                if (scaling) {
                    resizeWindow((int) moveRawX, (int) moveRawY);
                } else {
                    updateWindowPosition((int) moveRawX, (int) moveRawY);
                }
                break;
            case MotionEvent.ACTION_UP:
                scaling = false;
                // ACTION_UP commits the result as the origin of the next gesture. widthAtDown is
                // also taken at ACTION_DOWN, so a resize always starts from the current width.
                setStartPosition(layoutParams.x, layoutParams.y);
                widthAtDown = layoutParams.width;
                break;
        }
        // Consuming every event keeps the MOVE and UP events of the gesture coming to this view.
        return true;
    }

    private void resizeWindow(int xOffset, int yOffset) {
        // The resize follows the larger of the two offsets and keeps a 4:3 shape. From widthAtDown
        // 400, a drag of (60, 100) gives 500 by 375, and a drag of (-30, -80) gives 370 by 277.
        // The width is clamped before the height is derived from it.
        int maxOffset = Math.max(xOffset, yOffset);
        layoutParams.width = widthAtDown + maxOffset;
        if (layoutParams.width < minWidth) {
            layoutParams.width = minWidth;
        } else if (layoutParams.width > maxWidth) {
            layoutParams.width = maxWidth;
        }
        layoutParams.height = (int) (layoutParams.width * 0.75f);
        controller.onLayoutChanged(layoutParams);
    }

    public void updateWindowPosition(int xOffset, int yOffset) {
        // Each axis is clamped to the range from 0 to the screen size minus the window size. For
        // example, screen width 1080, window width 400, startX 600 and offset 200 give 800, which
        // is clamped to 680.
        layoutParams.x = startX + xOffset;
        if (layoutParams.x < 0) {
            layoutParams.x = 0;
        } else if (layoutParams.x > screenWidth - layoutParams.width) {
            layoutParams.x = (int) (screenWidth - layoutParams.width);
        }

        layoutParams.y = startY + yOffset;
        if (layoutParams.y < 0) {
            layoutParams.y = 0;
        } else if (layoutParams.y > screenHeight - layoutParams.height) {
            layoutParams.y = (int) screenHeight - layoutParams.height;
        }
        controller.onLayoutChanged(layoutParams);
    }

    public interface FloatViewController {

        void onExit();

        void onClean();

        void onClose();

        void onLayoutChanged(WindowManager.LayoutParams layoutParams);
    }

    /**
     * Keeps a reference to the parameters, not a copy, so all later moves and resizes write into
     * this same object.
     */
    public void setWindowManagerParams(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
        setStartPosition(layoutParams.x, layoutParams.y);
    }

    public void setStartPosition(int x, int y) {
        this.startX = x;
        this.startY = y;
    }

    public void setWindowManager(final WindowManager windowManager) {
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // maxWidth is set from the width read here and is not changed on rotation.
        maxWidth = (int) (screenWidth);
    }

    public void setFloatViewCtrler(FloatViewController controller) {
        this.controller = controller;
    }

    public void setMinSizeParams(int minWidth) {
        this.minWidth = minWidth;
    }
}

/*
 * A Fresco image view for one news image page that can be pinch-zoomed, reports taps and long
 * presses to a ClickToExitCallback, and keeps the load state of its current controller. Every
 * touch event goes to the scale detector first, and to the tap detector only while no pinch is in
 * progress. The zoom factor is applied to the view's own scaleX and scaleY. setController attaches
 * a listener that updates imageState and passes load start, success and failure on to the
 * callback, so both must be set before the load starts if the callback is to see it.
 */
package com.evtanix.android.zx.zoomable;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import unnamed.ClickToExitCallback;

/**
 * A news image page loaded through Fresco that can be zoomed with two fingers (between 1x and
 * 4x). A tap closes the viewer, a long press is reported, and the load's progress is kept as the
 * image state: 0 loading, 1 shown, 2 failed.
 */
public class ZoomableDraweeView extends DraweeView<GenericDraweeHierarchy> {

    public static final int STATE_LOADING = 0;
    public static final int STATE_LOADED = 1;
    public static final int STATE_FAILED = 2;

    /**
     * Upper bound of the zoom; the lower bound of 1 is fixed in onScale, so the image can never
     * shrink below its laid-out size.
     */
    private static final float MAX_SCALE = 4f;

    private ClickToExitCallback clickToExitCallback;
    /**
     * Volatile so that getImageState, called from any thread, sees the value last written by the
     * load listener.
     */
    private volatile int imageState = STATE_LOADING;
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ZoomableDraweeView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Multiplies the running factor by this step's factor and clamps it: 3 × 1.5 = 4.5
                // becomes 4, and 1 × 0.8 = 0.8 becomes 1.
                scale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                // Scales the whole view around its pivot, which is the view's centre unless set,
                // rather than changing the drawable's matrix.
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // With no callback set, a tap is still consumed but does nothing.
                if (clickToExitCallback != null) {
                    clickToExitCallback.onClickToExit();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (clickToExitCallback != null) {
                    clickToExitCallback.onLongPress();
                }
            }
        });
    }

    public void setClickToExitCallback(ClickToExitCallback callback) {
        clickToExitCallback = callback;
    }

    public int getImageState() {
        return imageState;
    }

    /**
     * Sets the image's controller and follows its load to keep the image state and tell the
     * callback.
     */
    @Override
    public void setController(DraweeController controller) {
        // Reset first so that a state left by the previous controller is not reported while the
        // new image loads.
        imageState = STATE_LOADING;
        // Other controller types get no listener, so imageState stays STATE_LOADING and the
        // callback hears no load events.
        if (controller instanceof AbstractDraweeController) {
            ((AbstractDraweeController) controller).addControllerListener(new BaseControllerListener<ImageInfo>() {
                @Override
                public void onSubmit(String id, Object callerContext) {
                    // Also runs when the same controller submits its request again, which puts a
                    // failed image back to loading.
                    imageState = STATE_LOADING;
                    if (clickToExitCallback != null) {
                        clickToExitCallback.onLoadStart();
                    }
                }

                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    imageState = STATE_LOADED;
                    if (clickToExitCallback != null) {
                        clickToExitCallback.onLoadSuccess();
                    }
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    imageState = STATE_FAILED;
                    if (clickToExitCallback != null) {
                        clickToExitCallback.onLoadFailed();
                    }
                }
            });
        }
        // Called after the listener is added, because attaching the controller can submit the
        // request at once and onSubmit would otherwise be missed.
        super.setController(controller);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Keeps a two-finger zoom from also being read as a tap that closes the viewer or as a
        // long press.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // While zoomed in, the pager must not take the gesture as a page swipe.
        if (scale > 1f && getParent() != null) {
            // Sent on every event while zoomed, because a ViewGroup clears this request at each
            // new ACTION_DOWN.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Consumes every event, including ACTION_DOWN, which the view must do to receive the rest
        // of the gesture.
        return true;
    }
}

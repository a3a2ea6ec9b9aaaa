/*
 * Records touch gestures on a RelativeLayout root: on each down it resets the gesture state,
 * stamps the time and point, and walks the touched views to build a dot-joined path from their
 * string tags. A "page" tag appends the current page id, and a tag containing "hexintj_" appends
 * the part after its first underscore. On the up event it classifies the gesture as tap, long
 * press or swipe direction. When both kinds of tag were found, it passes the path, gesture code,
 * down time and down point to BehaviorTracker. Each event is then dispatched normally, and true is
 * returned.
 */
package com.evtanix.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evtanix.middleware.MiddlewareProxy;

import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.BehaviorTracker;

public class HexinLandBaseLayout extends RelativeLayout {

    /**
     * Tag path of the current gesture; emptied on each down, built during the down walk and read
     * on up.
     */
    private StringBuffer pathBuffer = new StringBuffer();
    private int upX;
    private int upY;
    private int gestureType;
    private long pressStartTime;
    private boolean hasHexinTag;
    private boolean hasPageTag;
    /**
     * Seconds since the start of 2011 when the finger went down, from getActimeTime.
     */
    private long downTime;
    private int downX;
    private int downY;

    
    public HexinLandBaseLayout(Context context) {
		super(context);
	}

	public HexinLandBaseLayout(Context context, AttributeSet attributeset) {
		super(context, attributeset);

	}

	public HexinLandBaseLayout(Context context, AttributeSet attributeset, int i) {
		super(context, attributeset, i);
	}
	
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        pathBuffer = new StringBuffer();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only plain down and up are matched; move, cancel and other actions skip the bookkeeping
        // and go straight to the normal dispatch.
        int action = event.getAction();
        int eventX = (int) event.getX();
        int eventY = (int) event.getY();
        boolean longpress = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // 每个事件都清空
                this.hasHexinTag = false;
                hasPageTag = false;
                pathBuffer.setLength(0);
                // 点击事件开始时间
                downTime = this.getActimeTime();
                pressStartTime = System.currentTimeMillis();
                // 记录点击的坐标开始点
                downX = eventX;
                downY = eventY;
                // Runs before the children get the down event; it leaves the event's coordinates
                // as they were when it returns.
                findTouchedView(this, event);
                break;
            }
            case MotionEvent.ACTION_UP: {
                upX = eventX;
                upY = eventY;
                // Example: down at (50,50) and up at (20,55) gives dx -30 and dy 5, squared
                // distance 925, horizontal and negative, so 10 (left).
                int swipeDir = getSwipeDirection(downX, downY, upX, upY);
                boolean hasSwipe = swipeDir == -1 ? false : true;
                longpress = isLongPress(pressStartTime, System.currentTimeMillis());
                pressStartTime = 0;
                // 1: 普通点击, 3: 长按, 其余为滑动方向
                gestureType = 1;
                // A swipe outranks a long press; without movement, a hold past the timeout gives
                // 3, and anything else stays 1.
                if (!hasSwipe && longpress) {
                    gestureType = 3;
                }
                if (hasSwipe) {
                    gestureType = swipeDir;
                }
                // Reports only when the down walk found both a page tag and a "hexintj_" tag and
                // the path is not blank.
                if (hasHexinTag && hasPageTag && pathBuffer.toString().trim().length() > 0) {
                    BehaviorTracker.noOpWide(pathBuffer.toString(), gestureType, downTime,
                            downX, downY);
                }
            }
                break;
        }
        super.dispatchTouchEvent(event);
        // Returns true whatever the children did, so the parent treats every event here as
        // consumed, including a down no child handled.
        return true;
    }
    private boolean isLongPress(long startTime, long endTime) {
        // Strictly greater than the platform long-press timeout, in milliseconds.
        if (endTime - startTime > ViewConfiguration.getLongPressTimeout()) {
            return true;
        }
        return false;
    }

    /**
     * 获取移动方向: 9 向右, 10 向左, 7 向下, 8 向上, 未移动返回 -1
     */
    private int getSwipeDirection(int startX, int startY, int endX, int endY) {
        int swipeDir = -1;
        int dx = endX - startX;
        int dy = endY - startY;
        // Movement must be more than 5 px (squared distance over 25); equal horizontal and
        // vertical travel counts as vertical.
        if (dx * dx + dy * dy > 25) {
            if (Math.abs(dx) > Math.abs(dy)) {
                swipeDir = dx > 0 ? 9
                        : 10;
            } else {
                swipeDir = dy > 0 ? 7
                        : 8;
            }
        }
        return swipeDir;
    }
    
    /**
     * Parses midnight at the start of 1 January 2011 in the default time zone and returns the
     * whole seconds elapsed since then, for example 90,500 ms later gives 90. If parsing fails, 0
     * is returned.
     */
    public long getActimeTime() {
        long timeSeconds = 0;
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        try {
            Date d = formatter.parse("01/01/2011 00:00:00");
            long milliseconds = d.getTime();
            long currtimeMilli = System.currentTimeMillis();
            timeSeconds = (currtimeMilli - milliseconds) / 1000;
        } catch (Exception e) {
        }
        return timeSeconds;

    }

    /**
     * Recursive hit test for the down event: it follows the topmost child that contains the point,
     * appends tag segments on the way, and returns the deepest view found or null.
     */
    private Object findTouchedView(View father, MotionEvent event) {
        int action = event.getAction();
        float origX = event.getX();
        float origY = event.getY();
        // The scroll offset is added so the point is in the same space as the children's hit
        // rects.
        float parentX = father.getScrollX() + origX;
        float parentY = father.getScrollY() + origY;

        Rect rect = new Rect();
        View mainView = null;

        if (action == MotionEvent.ACTION_DOWN) {
            int pX = (int) parentX;
            int pY = (int) parentY;
            if (father instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) father;
                int count = vg.getChildCount();
                if (count == 0) {
                    mainView = vg;
                } else {
                    // Children are tried from last to first, so the one drawn on top wins; hidden
                    // children count only while animating.
                    for (int i = count - 1; i >= 0; i--) {
                        View child = vg.getChildAt(i);
                        if (child.getVisibility() == View.VISIBLE || child.getAnimation() != null) {
                            child.getHitRect(rect);
                            if (rect.contains(pX, pY)) {
                                Object temp = child.getTag();
                                if (null != temp && temp instanceof String) {
                                    
                                    String tagStr = (String) temp;
                                    // Only the exact tag "page" adds the page id, appended to
                                    // whatever path is already there rather than restarting it;
                                    // such a tag is never checked for "hexintj_".
                                    if(tagStr.equals("page")){
                                        String pageId = String.valueOf(MiddlewareProxy.getUiManager().getCurrentPage()
                                                .getPageId());
                                        if (null != pageId && pageId.trim().length() > 0) {
                                            hasPageTag = true;
                                            appendPath(pageId);
                                        }
                                    } else {
                                        if (tagStr.indexOf("hexintj_") != -1) {
                                            // Example: "hexintj_sell" splits into "hexintj" and
                                            // "sell", so "sell" is appended.
                                            String[] hexintTagStr = tagStr.split("_");
                                            if (hexintTagStr != null && hexintTagStr.length > 1 && hexintTagStr[1] != null
                                                    && hexintTagStr[1].trim().length() > 0) {
                                                hasHexinTag = true;
                                                appendPath(hexintTagStr[1]);
                                            }
                                        }
                                    }
                                }
                                // The point is moved into the child's coordinates for the
                                // recursion, and the break below means no sibling is tried after a
                                // hit.
                                float tempX = parentX - child.getLeft();
                                float tempY = parentY - child.getTop();
                                event.setLocation(tempX, tempY);
                                mainView = (View) findTouchedView(child, event);
                                if (mainView == null) {
                                    mainView = child;
                                } else {
                                    // Restores the caller's coordinates before returning early,
                                    // since this event is dispatched normally afterwards.
                                    event.setLocation(origX, origY);
                                    return mainView;
                                }
                                break;
                            }
                        }
                    }
                }
            } else {
                // A leaf's hit rect is in parent coordinates, so the local point is shifted back
                // by the view's left and top before the test.
                int acX = pX + father.getLeft();
                int acY = pY + father.getTop();
                father.getHitRect(rect);
                if (!rect.contains(acX, acY)) {
                    mainView = null;
                } else {
                    mainView = father;
                }
            }
        }
        event.setLocation(origX, origY);
        return mainView;

    }

    /**
     * Joins segments with dots: "a" then "b" gives "a.b".
     */
    private void appendPath(String path) {
        if (pathBuffer.length() > 0) {
            pathBuffer.append(".");
        }
        pathBuffer.append(path);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }
}

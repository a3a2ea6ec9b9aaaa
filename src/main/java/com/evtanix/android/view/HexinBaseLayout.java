/*
 * Tracks each touch gesture on a RelativeLayout root before passing the event on to the normal
 * dispatch. On a down event it clears the per-gesture state, records the start time and point, and
 * walks the views under the finger to build a dot-joined path from string tags. A "page" or
 * "titlebar" tag restarts the path with a page id, and a tag containing "hexintj_" adds the part
 * after its first underscore. On the up event it classifies the gesture and, when both kinds of
 * tag were seen, hands the path to BehaviorTracker. Down, move and up are also forwarded to
 * CurveController.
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
import android.widget.Button;
import android.widget.RelativeLayout;

import com.evtanix.middleware.MiddlewareProxy;

import unnamed.BehaviorTracker;
import unnamed.UserBehaviorAnalysis;
import unnamed.CurveController;
import unnamed.TabUIManager;
import unnamed.LogCacheManager;
import unnamed.AppLog;

public class HexinBaseLayout extends RelativeLayout implements View.OnClickListener {

	private boolean isDebugEnabled = false;

	private Button logButton;
	private LogCacheManager debugLogger;
	/**
	 * Dot-joined tag path for the current gesture: cleared on each ACTION_DOWN, filled by
	 * findTouchedView and read on ACTION_UP.
	 */
	private StringBuffer pathBuffer = new StringBuffer();
	private int upX;
	private int upY;
	private int gestureType;
	private long pressStartTime;
	/**
	 * Set when a "hexintj_" tag added a segment; the path is reported only when this and
	 * hasPageTag are both true.
	 */
	private boolean hasHexinTag;
	private boolean hasPageTag;
	private long downTime;
	private int downX;
	private int downY;
	/**
	 * Reset to false on each down; when true, findTouchedView writes "indexbar" as the page
	 * segment instead of the current page id.
	 */
	private boolean isIndexBar;

	public HexinBaseLayout(Context context) {
		super(context);
	}

	public HexinBaseLayout(Context context, AttributeSet attributeset) {
		super(context, attributeset);

	}

	public HexinBaseLayout(Context context, AttributeSet attributeset, int i) {
		super(context, attributeset, i);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Gives the inflated layout a fresh, empty path buffer.
		pathBuffer = new StringBuffer();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean returnValue = false;
		try {
			// The raw action is compared, so only plain down, move and up are handled here; other
			// actions, such as cancel or extra pointers, go straight to the normal dispatch.
			int action = event.getAction();
			int eventX = (int) event.getX();
			int eventY = (int) event.getY();
			boolean longpress = false;
			switch (action) {
			case MotionEvent.ACTION_MOVE: {
				CurveController.getInstance().notifyTouchAction(
						MotionEvent.ACTION_MOVE);
			}
				break;
			case MotionEvent.ACTION_DOWN: {
				CurveController.getInstance().notifyTouchAction(
						MotionEvent.ACTION_DOWN);
				AppLog.logSpeed(-1, -1, -1, MotionEvent.ACTION_DOWN,
						"ACTION_DOWN");
				pathBuffer.setLength(0);
				isIndexBar = false;
				hasHexinTag = false;
				hasPageTag = false;
				downTime = UserBehaviorAnalysis.getSecondsSince2011();
				pressStartTime = System.currentTimeMillis();
				downX = eventX;
				downY = eventY;
				// Runs before super.dispatchTouchEvent, so the path is complete before any child
				// sees the down; the event's location is restored before the normal dispatch.
				findTouchedView(this, event);
			}

				break;
			case MotionEvent.ACTION_UP: {
				CurveController.getInstance().notifyTouchAction(
						MotionEvent.ACTION_UP);
				AppLog.logSpeed(-1, -1, -1, MotionEvent.ACTION_UP,
						"ACTION_UP");
				upX = eventX;
				upY = eventY;
				// Example: down at (100,100) and up at (104,103) gives 16+9=25, which is not over
				// 25, so -1 and no swipe; up at (100,160) gives 7.
				int swipeDir = getSwipeDirection(downX, downY, upX, upY);
				boolean hasSwipe = swipeDir == -1 ? false : true;
				longpress = isLongPress(pressStartTime,
						System.currentTimeMillis());
				pressStartTime = 0;
				// 1: 普通点击, 3: 长按, 其余为滑动方向
				gestureType = 1;
				// A swipe outranks a long press: held for two seconds but moved 40 px right still
				// gives 9.
				if (!hasSwipe && longpress) {
					gestureType = 3;
				}
				if (hasSwipe) {
					gestureType = swipeDir;
				}
				// Both a page segment and a "hexintj_" segment must have been found during the
				// down walk, and the path must not be blank.
				if (hasHexinTag && hasPageTag
						&& pathBuffer.toString().trim().length() > 0) {
					 BehaviorTracker.logStockAction(1,
					 pathBuffer.toString(), null, false);
				}
			}
				break;
			}

			// Every action reaches the children after the bookkeeping above; if a
			// NullPointerException is thrown, its trace is printed and false is returned.
			returnValue = super.dispatchTouchEvent(event);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return returnValue;
	}

	private boolean isLongPress(long startTime, long endTime) {
		// Elapsed milliseconds must be strictly greater than the platform long-press timeout.
		if (endTime - startTime > ViewConfiguration.getLongPressTimeout()) {
			return true;
		}
		return false;
	}

	/**
	 * 
	 * 获取移动方向: 9 向右, 10 向左, 7 向下, 8 向上, 未移动返回 -1
	 */
	private int getSwipeDirection(int startX, int startY, int endX, int endY) {
		int swipeDir = -1;
		int dx = endX - startX;
		int dy = endY - startY;
		// The squared distance is compared, so the finger must move more than 5 px; when |dx|
		// equals |dy|, the vertical branch wins.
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
	 * Recursive hit test that returns the deepest view under the down point, or null, and appends
	 * tag segments on the way down. It does nothing when the UI manager is not a TabUIManager, so
	 * no path is built then.
	 */
	private Object findTouchedView(View father, MotionEvent event) {
		TabUIManager uim = null;
		if ((MiddlewareProxy.getUiManager() instanceof TabUIManager)) {
			uim = (TabUIManager) MiddlewareProxy.getUiManager();
		}
		if (null == uim) {
			return null;
		}
		int action = event.getAction();
		float origX = event.getX();
		float origY = event.getY();
		// Adding the scroll offset puts the point into the same space as the children's hit rects.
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
					// Children are tried from the last one, drawn on top, back to the first;
					// invisible children count only while they have an animation.
					for (int i = count - 1; i >= 0; i--) {
						View child = vg.getChildAt(i);
						if (child.getVisibility() == View.VISIBLE
								|| child.getAnimation() != null) {
							child.getHitRect(rect);
							if (rect.contains(pX, pY)) {
								String pageTag = null;

								Object temp = child.getTag();
								if (null != temp && temp instanceof String) {
									pageTag = (String) temp;
								}
								if (null != pageTag) {
									// A page or title bar tag empties the path first, so the page
									// id is always its first segment.
									if (pageTag.equals("page")
											|| pageTag.equals("titlebar")) {
										String pageId = "";
										if (isIndexBar) {
											pageId = "indexbar";
										} else if (null != uim) {
											pageId = String.valueOf(MiddlewareProxy
													.getUiManager()
													.getCurrentPage()
													.getPageId());
										}
										if (null != pageId
												&& pageId.trim().length() > 0) {
											hasPageTag = true;
											if (pathBuffer.length() > 0) {
												pathBuffer.setLength(0);
											}
											appendPath(pageId);
										}
									}

									// Example: tag "hexintj_buy" splits into "hexintj" and "buy",
									// so "buy" is appended, giving "P.buy" after a page id P.
									if (pageTag.indexOf("hexintj_") != -1) {
										String[] hexintTagStr = pageTag
												.split("_");
										if (hexintTagStr != null
												&& hexintTagStr.length > 1
												&& hexintTagStr[1] != null
												&& hexintTagStr[1].trim()
														.length() > 0) {
											hasHexinTag = true;
											appendPath(hexintTagStr[1]);
										}
									}
								}
								// Moves the event into the child's coordinates for the recursion;
								// only the first child that contains the point is followed,
								// because of the break below.
								float tempX = parentX - child.getLeft();
								float tempY = parentY - child.getTop();
								event.setLocation(tempX, tempY);
								mainView = (View) findTouchedView(child, event);
								if (mainView == null) {
									mainView = child;
								} else {
									// Restores the caller's coordinates before the early return,
									// because the same event is later dispatched normally.
									event.setLocation(origX, origY);
									return mainView;
								}
								break;
							}
						}
					}
				}
			} else {
				// A leaf's hit rect is in its parent's coordinates, so the local point is shifted
				// back by the view's left and top.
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
	 * Example: appending "a" and then "b" gives "a.b"; the first segment gets no leading dot.
	 */
	private void appendPath(String path) {
		if (pathBuffer.length() > 0) {
			pathBuffer.append(".");
		}
		pathBuffer.append(path);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		try {
			// Any exception thrown while drawing the children is caught and dropped instead of
			// reaching the caller.
			super.dispatchDraw(canvas);
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		// Clears the logger's buffer, calls collectLogcat for the empty tag and each of five named
		// tags in turn, then clears the logcat buffer.
		if (v == logButton) {
			debugLogger.clearLogBuffer();
			debugLogger.collectLogcat("");
			debugLogger.collectLogcat("CommunicationManager");
			debugLogger.collectLogcat("HttpConnPool");
			debugLogger.collectLogcat("ServerManager");
			debugLogger.collectLogcat("SimplePackageDeliverer");
			debugLogger.collectLogcat("pack");
			debugLogger.clearLogcatBuffer();
		}
	}
}

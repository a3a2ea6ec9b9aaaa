/*
 * Displays two side-by-side queues and their totals for one stock, taken from a table response
 * that the view requests and then re-requests every 8 seconds while it is active.
 * parseRuntimeParam must set the stock before request() sends the first request and starts the
 * RefreshTask loop. receive() splits the table rows into left and right sides. It fills the two
 * Queue and Graduation children directly and posts the text labels to the view's message queue.
 * Visibility follows a user permission check that is re-run on foreground and on user name or sid
 * changes. The state field defers a clear that arrives while backgrounded until the next
 * onForeground.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.exception.QueueFullException;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.util.HexinUtils;
import com.evtanix.android.futures.R;

import java.lang.reflect.Array;
import java.util.Vector;

import unnamed.ActionArgs;
import unnamed.ClientInstanceRegistry;
import unnamed.ComponentLifecycle;
import unnamed.RemovableItem;
import unnamed.ResponseData;
import unnamed.UserInfoManager2;
import unnamed.UserStateListener;

/**
* 个股买卖队列DL组件
*/
public class StockMMDL extends RelativeLayout implements RemovableItem, ComponentLifecycle, UserStateListener {

	public static final int EX_MMDL_BIGCOUNT = 1;
	private EQBasicStockInfo stockInfo;
	/**
	 * Starts true so RefreshTask does nothing until request() unpauses it; onBackground sets it
	 * back, which ends the loop.
	 */
	private boolean paused = true;
	private Handler handler = new Handler();
	/**
	 * Stays -1 until request() records a frame id; onRequestRemove falls back to the current page
	 * id in that case.
	 */
	private int requestFrameId = -1;
	private RefreshTask refreshTask = null;
	/**
	 * 0 initially, 1 after onForeground, 3 after onBackground, and 2 when clear() arrives while in
	 * state 3.
	 */
	private int state;

	private UpdateHandler updateHandler = new UpdateHandler();

	private View topView;
	private View dividerView;
	private TextView volumnLeftView;
	private TextView averageLeftView;
	private Graduation graduationLeft;
	private TextView volumnRightView;
	private TextView averageRightView;
	private Graduation graduationRight;

	private Queue leftQueue;
	private Queue rightQueue;
	
	private String leftTotalText;
	private String leftAverageText;
	private String rightTotalText;
	private String rightAverageText;

	/**
	 * Parsed rows are indexed in this order: index 2 is the side total, 3 the count it is divided
	 * by, 4 the per-row volume, and the last index holds the integer flag word.
	 */
	private static final int[] columnIds = { 
        1, 10, 34103, 34104, 34105, 34106, 
	};

	public StockMMDL(Context context) {
		this(context, null);
	}

	public StockMMDL(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StockMMDL(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The listener is registered first, which also sets visibility from the permission check;
	 * refreshTask must exist before request() or onRequestRemove use it.
	 */
	protected void onFinishInflate() {
		registerUserListener();
		topView = findViewById(R.id.top);
		dividerView = findViewById(com.evtanix.android.futures.R.id.divider_01);
		volumnLeftView = (TextView) findViewById(com.evtanix.android.futures.R.id.volumn_left);
		averageLeftView = (TextView) findViewById(com.evtanix.android.futures.R.id.average_left);
		graduationLeft = (Graduation) findViewById(com.evtanix.android.futures.R.id.gra_left);
		volumnRightView = (TextView) findViewById(com.evtanix.android.futures.R.id.volumn_right);
		averageRightView = (TextView) findViewById(com.evtanix.android.futures.R.id.average_right);
		graduationRight = (Graduation) findViewById(com.evtanix.android.futures.R.id.gra_right);
		leftQueue = (Queue) findViewById(com.evtanix.android.futures.R.id.left_queue);
		rightQueue = (Queue) findViewById(com.evtanix.android.futures.R.id.right_queue);

		refreshTask = new RefreshTask();

		super.onFinishInflate();
	}

	class RefreshTask implements Runnable {
		private RefreshTask() {
		}

		/**
		 * Re-sends the stock-code request and reschedules itself even when no code is available,
		 * so the loop runs until paused or its callbacks are removed.
		 */
		public void run() {
			if (paused)
				return;

			if (stockInfo != null) {
				String code = stockInfo.getCode();
				if (code != null && !"".equals(code)) {
					StringBuffer buffer = new StringBuffer();
					buffer.append("\r\n");
					buffer.append("stockcode=");
					buffer.append(code);
					MiddlewareProxy.request(getFrameId(), 1276, getInstanceid(), buffer.toString(), true, false);
				}
			}
			handler.postDelayed(refreshTask, 8000L);
		}

	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		requestLayout();
		postInvalidate();
	}

	class UpdateHandler extends Handler {

		public void handleMessage(Message message) {
			// Message 1 comes from onNameChanged and onSidChanged.
			if (message.what == 1) {
				registerUserListener();
			}
		}
	}

	/**
	 * Re-run on user changes so the permission check and visibility are refreshed.
	 */
	private void registerUserListener() {
		UserInfoManager2 manager = MiddlewareProxy.getUserInfo();
		if (manager != null) {
			manager.addLicense(this);
		}
		
		initChildrenVisible();
	}

	public void initChildrenVisible() {
		if (checkPermission()) {
			setVisibility(View.VISIBLE);
			
		} else {
			setVisibility(View.GONE);
		}
	}

	/**
	 * Visible only with a user manager present, a non-guest user and HexinUtils.hasPermission(12).
	 */
	private boolean checkPermission() {
		UserInfoManager2 manager = MiddlewareProxy.getUserInfo();
		return (manager != null) && (!manager.isGuest()) && HexinUtils.hasPermission(12);
	}

	/**
	 * Returns the id from ClientInstanceRegistry.register, or -1 if it throws QueueFullException.
	 */
	private int getInstanceid() {
		int instanceid = -1;
		try {
			instanceid = ClientInstanceRegistry.register(this);
		} catch (QueueFullException e) {
			e.printStackTrace();
		}
		return instanceid;
	}

	/**
	 * Uses the current page id, or 2205 when there is no UI manager or current page.
	 */
	private int getFrameId() {
		return (MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager()
				.getCurrentPage() != null) ? MiddlewareProxy.getUiManager().getCurrentPage().getPageId()
				: 2205;
	}

	public void receive(ResponseData resodata) {
		if (resodata == null)
			return;
		if (resodata instanceof StuffTableStruct) {
			final StuffTableStruct data = (StuffTableStruct) resodata;
			final int row = data.getRow();
			if (row > 0) {
				// The table arrives column by column; values[row][col] transposes it so each row
				// can be read as one record. Missing or empty columns leave nulls and zeros.
				String[][] values = (String[][]) Array.newInstance(String.class, row, columnIds.length);
				int[][] colors = (int[][]) Array.newInstance(int.class, row, columnIds.length);
				for (int i = 0; i < columnIds.length; i++) {
					final String[] rowData = data.getData(columnIds[i]);
					final int[] colorData = data.getDataColor(columnIds[i]);
					if (rowData != null && rowData.length > 0
							&& colorData != null && colorData.length > 0) {
						for (int j = 0; j < row; j++) {
							values[j][i] = rowData[j];
							colors[j][i] = colorData[j];
						}
					}
				}
				Vector vLeftValues = new Vector();
				Vector vRightValues = new Vector();
				int leftBigCount = 0;
				int rightBigCount = 0;
				int length = values.length;
				for (int i = 0; i < length; i++) {
					// If parsing fails, -1 stays in place: -1 & 0x1000 is 0x1000, so the row goes
					// to the right side, and -1 & 0x03 is 3, so it is never counted as big.
					int labelColor = -1;
					try {
						labelColor = Integer.parseInt(values[i][columnIds.length - 1]);
					} catch (Exception e) {
					}
					// 0x1000 位区分左右两侧队列
					if ((labelColor & 0x1000) == 0) {
						// Each matching row overwrites the side's text, total and average, so the
						// last left row wins.
						leftTotalText = values[i][2] + 
								"手";
						try {
							// Each queue entry is {volume string, flag}, where flag "1" marks a
							// row whose low two flag bits equal 1. For example, 0x1001 is a big
							// right-side row and 0x0002 is a normal left-side row.
							String[] array = new String[] {values[i][4], "0"};
							int total = Integer.parseInt(values[i][2]);
							// setTotal runs before the count and volume are parsed, so a row that
							// fails later still updates the total and text but adds no queue
							// entry.
							graduationLeft.setTotal(total);
							int bishu = Integer.parseInt(values[i][3]);
							int vol = Integer.parseInt(values[i][4]);
							if ((labelColor & 0x03) == 1) {
								leftBigCount += vol;
								array[1] = "1";
							}
							vLeftValues.add(array);
							// Float division, e.g. total 120 and count 8 give "15.0手/笔"; a count
							// of 0 yields "Infinity手/笔" instead of throwing.
							leftAverageText = ((float) total / bishu) + "手/笔";
						} catch (Exception e) {
						}
					} else if ((labelColor & 0x1000) == 0x1000) {
						rightTotalText = values[i][2] +
								"手";
						try {
							String[] array = new String[] { values[i][4], "0" };
							int total = Integer.parseInt(values[i][2]);
							graduationRight.setTotal(total);
							int bishu = Integer.parseInt(values[i][3]);
							int vol = Integer.parseInt(values[i][4]);
							if ((labelColor & 0x03) == 1) {
								rightBigCount += vol;
								array[1] = "1";
							}
							vRightValues.add(array);
							rightAverageText = ((float) total / bishu) + "手/笔";
						} catch (Exception e) {
						}
					}
				}
				// Queues and graduations are updated on the calling thread; only the labels go
				// through post().
				leftQueue.setValues(vLeftValues);
				rightQueue.setValues(vRightValues);
				graduationLeft.setBigCount(leftBigCount);
				graduationRight.setBigCount(rightBigCount);

				post(new Runnable() {
					@Override
					public void run() {
						refreshTexts();
					}
				});
			}
		}
	}
	
	/**
	 * Each label is null-checked because it may be missing from the inflated layout.
	 */
	private void refreshTexts() {
		requestLayout();
		if (volumnLeftView != null) {
			volumnLeftView.setText(leftTotalText);
		}
		if (averageLeftView != null) {
			averageLeftView.setText(leftAverageText);
		}
		if (volumnRightView != null) {
			volumnRightView.setText(rightTotalText);
		}
		if (averageRightView != null) {
			averageRightView.setText(rightAverageText);
		}
	}

	/**
	 * Needs a stock and a visible view. It buffers the first request, keeps the frame id for later
	 * removal, and clears any pending refresh so only one 8-second loop is scheduled.
	 */
	public void request() {
		if (stockInfo == null) {
			return;
		}
		if (getVisibility() != View.VISIBLE) {
			return;
		}
		String code = stockInfo.getCode();
		if (code != null && !"".equals(code)) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("\r\n");
			buffer.append("stockcode=");
			buffer.append(code);
			requestFrameId = getFrameId();
			MiddlewareProxy.justAddRequestToBufferForRealdata(requestFrameId, 1276, getInstanceid(), buffer.toString());
			if (handler != null) {
				handler.removeCallbacks(refreshTask);
			}
			handler.postDelayed(refreshTask, 8000L);
			paused = false;
		}
	}

	public void onPageFinishInflate() {

	}

	/**
	 * Stops the refresh loop and pauses RefreshTask.
	 */
	public void onBackground() {
		state = 3;
		if (handler != null)
			handler.removeCallbacks(refreshTask);
		paused = true;
	}

	/**
	 * A clear received in the background (state 2) is applied here. Visibility and theme colors
	 * are reapplied on every foreground.
	 */
	public void onForeground() {
		if (state == 2) {
			resetValues();
		}
		state = 1;
		initChildrenVisible();
		applyTextColor();
		applyDividerColor();
	}
	
	private void applyDividerColor() {
		int dividerColor = ThemeManager.getColor(getContext(
				), com.evtanix.android.futures.R.color.wd_divider);
		if (topView != null) {
			topView.setBackgroundColor(dividerColor);
		}
		if (dividerView != null) {
			dividerView.setBackgroundColor(dividerColor);
		}
	}
	
	private void applyTextColor() {
		int textColor = ThemeManager.getColor(getContext(), 
				com.evtanix.android.futures.R.color.text_dark_color);
		if (volumnLeftView != null) {
			volumnLeftView.setTextColor(textColor);
		}
		if (averageLeftView != null) {
			averageLeftView.setTextColor(textColor);
		}
		if (volumnRightView != null) {
			volumnRightView.setTextColor(textColor);
		}
		if (averageRightView != null) {
			averageRightView.setTextColor(textColor);
		}
	}

	/**
	 * Undoes the registrations made by getInstanceid and registerUserListener.
	 */
	public void onRemove() {
		ClientInstanceRegistry.unregister(this);
		UserInfoManager2 manager = MiddlewareProxy.getUserInfo();
		if (manager != null) {
			manager.removeLicense(this);
		}
	}

	public void onActivity() {
		clear();
	}

	/**
	 * Only an EQBasicStockInfo payload replaces the stock; anything else keeps the previous one.
	 */
	public void parseRuntimeParam(ActionArgs ptl) {
		if (ptl != null) {
			Object obj = ptl.getPayload();
			if (obj instanceof EQBasicStockInfo) {
				stockInfo = (EQBasicStockInfo) obj;
			}
		}
	}

	/**
	 * In the foreground it resets at once; in the background it marks state 2 for onForeground; in
	 * any other state it does nothing.
	 */
	public void clear() {
		if (state == 1) {
			resetValues();
		} else if (state == 3) {
			state = 2;
		}
	}

	/**
	 * The "--" strings are always stored, so a paused view still shows them at its next
	 * refreshTexts call.
	 */
	private void resetValues() {
		leftQueue.setValues(null);
		rightQueue.setValues(null);
		leftTotalText = "--";
        leftAverageText = "--";
        rightTotalText = "--";
        rightAverageText = "--";
		graduationLeft.setBigCount(0);
		graduationLeft.setTotal(0);
		graduationRight.setBigCount(0);
		graduationRight.setTotal(0);
        if (!paused) {
        	// 界面需要刷新显示
        	refreshTexts();
        }
	}

	/**
	 * Name and sid changes both post message 1 so registration and visibility are redone on the
	 * handler's thread.
	 */
	public void onNameChanged(String oldName, String newName) {
		updateHandler.sendEmptyMessage(1);
	}

	public void onSidChanged(String oldName, String newName) {
		updateHandler.sendEmptyMessage(1);
	}

	/**
	 * Removes the request under the recorded frame id, or the current page id if request() never
	 * ran. It stops the loop but leaves paused unchanged.
	 */
	public void onRequestRemove() {
		MiddlewareProxy.removeRequestStruct(requestFrameId != -1 ? requestFrameId : getFrameId(), 1276, getInstanceid());
		handler.removeCallbacks(refreshTask);
	}

	public void lock() {

	}

	public void unlock() {

	}

	public int OnNotifyProcess(String message) {
		return 0;
	}

	public String getUserLicense() {
		return "StockMMDL";
	}

	public boolean isMultiable() {
		return false;
	}

}

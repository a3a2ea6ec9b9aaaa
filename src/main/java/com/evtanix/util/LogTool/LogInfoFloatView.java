/*
 * Floating log-viewer panel that the user can drag around the screen; it reports user actions to a
 * LogFloatViewController. After inflation it wires its buttons and a log-level spinner, so clicks
 * and spinner changes become onExit, onFold, onClean or onFilter calls. Dragging and rotation edit
 * the shared WindowManager.LayoutParams in place and keep the panel inside the screen. Both then
 * pass the params to onLayoutChanged so the owner can apply them. setWindowManagerParams must be
 * called before any touch or configuration change, because those paths use the params with no null
 * check.
 */
package com.evtanix.util.LogTool;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.List;

public class LogInfoFloatView extends RelativeLayout implements View.OnClickListener,AdapterView.OnItemSelectedListener
{
	public interface LogFloatViewController
	{
		void onExit();
		
		void onFold();
		
		void onClean();
		
		void onFilter(String tag,String logType);
		
		void onLayoutChanged(WindowManager.LayoutParams params);
	}

	private ClipboardManager clipboardManager = null;
	
	/**
	 * Raw screen coordinates of the pointer at ACTION_DOWN; each drag offset is measured from
	 * here.
	 */
	private float touchX;

	private float touchY;

	private float screenWidth;

	private float screenHeight;

	/**
	 * Window origin at the start of the current drag. It is reset on ACTION_UP, on rotation and
	 * when new params arrive.
	 */
	private int startX;
	
	private int startY;

	private LogFloatViewController controller;

	/**
	 * The same object the owner passed in, so in-place edits are visible to it when
	 * onLayoutChanged runs.
	 */
	private WindowManager.LayoutParams layoutParams;

	/**
	 * When true, rotation keeps the current size instead of resizing to 90% by 80% of the screen.
	 */
	private boolean folded = false;
	
	private TextView mTagInputEditview;
	
	private Spinner mLogTypeSpinner;
	private TextView mLogType;

	public LogInfoFloatView(Context context)
	{
		super(context);
	}

	public LogInfoFloatView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	

	/**
	 * Child views exist only after inflation, so lookups happen here; the plain constructors do no
	 * setup. initViews must run first because initData fills the spinner that initViews finds.
	 */
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		initViews();
		initData();
	}

	private void initData()
	{
		List<String> data = new ArrayList<String>();
		data.add("verbose");
		data.add("info");
		data.add("error");
		data.add("warm");
		data.add("debug");
		ArrayAdapter<String> logTypeAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, data);
		if(mLogTypeSpinner!=null)
		mLogTypeSpinner.setAdapter(logTypeAdapter);
		screenWidth = HexinUtils.getWindowWidth();
		screenHeight = HexinUtils.getWindowHeight();
		clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
	}

	private void initViews()
	{
		ImageView exit = (ImageView) findViewById(R.id.log_view_exit);
		ImageView fold = (ImageView) findViewById(R.id.log_view_fold);
		TextView clean = (TextView) findViewById(R.id.log_info_clean);
		TextView startFilter = (TextView) findViewById(R.id.start_filter);
		TextView clearTag = (TextView) findViewById(R.id.clear_tag);
		mTagInputEditview = (TextView) findViewById(R.id.log_tag_input_btn);
		mLogTypeSpinner = (Spinner) findViewById(R.id.log_type_select);
		mLogType = (TextView) findViewById(R.id.log_type);
		mLogType.setText("verbose");
		mLogTypeSpinner.setOnItemSelectedListener(this);

		clean.setOnClickListener(this);
		exit.setOnClickListener(this);
		fold.setOnClickListener(this);
		startFilter.setOnClickListener(this);
		clearTag.setOnClickListener(this);
	}

	/**
	 * Re-derives width and height from the larger and smaller stored sizes, so the stored order
	 * does not matter, then clamps one axis. For example, 1080x1920 turning to landscape gives
	 * screenWidth 1920 and screenHeight 1080, and an unfolded panel becomes 1728x864.
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		float screenWidthTemp = screenWidth;
		float screenHeightTemp = screenHeight;
		switch (newConfig.orientation)
		{
		case Configuration.ORIENTATION_PORTRAIT:
			screenHeight = Math.max(screenWidthTemp, screenHeightTemp);
			screenWidth = Math.min(screenWidthTemp, screenHeightTemp);
			if (layoutParams.x + layoutParams.width > screenWidth)
			{
				layoutParams.x = (int) (screenWidth - layoutParams.width);
			}
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			screenWidth = Math.max(screenWidthTemp, screenHeightTemp);
			screenHeight = Math.min(screenWidthTemp, screenHeightTemp);
			if (layoutParams.y + layoutParams.height > screenHeight)
			{
				layoutParams.y = (int) (screenHeight - layoutParams.height);
			}
			break;
		default:
			break;
		}
		if (!folded)
		{
			layoutParams.width = (int) (screenWidth * 0.9F);
			layoutParams.height = (int) (screenHeight * 0.8F);
		}
		setStartPosition(layoutParams.x, layoutParams.y);
		if (controller != null)
			controller.onLayoutChanged(layoutParams);
	}

	/**
	 * Returns true for every event so the view keeps receiving MOVE and UP after DOWN. Each MOVE
	 * offsets from the drag start, not from the previous MOVE.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
		{
			touchX = event.getRawX();
			touchY = event.getRawY();
			break;
		}
		case MotionEvent.ACTION_MOVE:
		{
			updateWindowPosition((int) (event.getRawX() - touchX), (int) (event.getRawY() - touchY));
		}
			break;
		case MotionEvent.ACTION_UP:
		{
			setStartPosition(layoutParams.x, layoutParams.y);
			break;
		}
		default:
			break;
		}
		return true;
	}

	@Override
	public void onClick(View v)
	{
		if (controller == null)
			return;
		switch (v.getId())
		{
		case R.id.log_view_fold:
			controller.onFold();
			break;
		case R.id.log_view_exit:
			controller.onExit();
			break;
		case R.id.log_info_clean:
			controller.onClean();
			break;
		case R.id.start_filter:
			if(mTagInputEditview!=null && mLogTypeSpinner!=null){
				controller.onFilter(mTagInputEditview.getText().toString(),(String) mLogTypeSpinner.getSelectedItem());
			}
			break;
		case R.id.clear_tag:
			if(mTagInputEditview!=null){
				mTagInputEditview.setText("");
			}
		default:
			break;
		}
	}

	public void setLogFloatViewCtrler(LogFloatViewController ctrler)
	{
		this.controller = ctrler;
	}

	/**
	 * Clamps each axis to the range from 0 to screen size minus panel size, testing the lower
	 * bound first, so a panel larger than the screen is pinned at 0. For example, screenWidth
	 * 1080, width 972, startX 50 and deltaX 200 give 250, which is clamped to 108.
	 */
	public void updateWindowPosition(int deltaX, int deltaY)
	{
		layoutParams.x = startX + deltaX;
		if (layoutParams.x < 0)
		{
			layoutParams.x = 0;
		} else if (layoutParams.x > (screenWidth - layoutParams.width))
		{
			layoutParams.x = (int) (screenWidth - layoutParams.width);
		}
		layoutParams.y = startY + deltaY;
		if (layoutParams.y < 0)
		{
			layoutParams.y = 0;
		} else if (layoutParams.y > (screenHeight - layoutParams.height))
		{
			layoutParams.y = (int) screenHeight - layoutParams.height;
		}
		if(controller!=null)controller.onLayoutChanged(layoutParams);
	}

	public void setFold(boolean fold)
	{
		this.folded = fold;
	}

	public void setWindowManagerParams(WindowManager.LayoutParams params)
	{
		layoutParams = params;
		setStartPosition(layoutParams.x, layoutParams.y);
	}

	public void setStartPosition(int x, int y)
	{
		startX = x;
		startY = y;
	}

	/**
	 * Copies the chosen level into the label and filters with the current tag text. Nothing
	 * happens until a controller is set.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		if(controller!=null && mTagInputEditview!=null && mLogTypeSpinner!=null && mLogType!=null){
			mLogType.setText((String) mLogTypeSpinner.getSelectedItem());
			controller.onFilter(mTagInputEditview.getText().toString(),mLogType.getText().toString());
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0)
	{
		
	}
	
	public TextView getmTagInputEditview() {
		return mTagInputEditview;
	}
	
	public Spinner getmLogTypeSpinner() {
		return mLogTypeSpinner;
	}
	
}

/*
 * A SeekBar that drives the hosting Activity window's brightness, mapping progress 0 to 205 onto
 * brightness 50 to 255. Each constructor registers the bar as its own listener before init, so the
 * setProgress call there can push the start value to the window through onProgressChanged. That
 * start value is read from preferences, falls back to the system setting, and is also kept in
 * initBrighten.
 */
package com.evtanix.android.view;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.SeekBar;

import unnamed.SharedPrefs;

/**
 * 亮度调节条 
 *
 */
public class BrightnessBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
	/** 当前亮度 */
	private int currentBrighten;
	
	/** 初始亮度 */
	private int initBrighten;
	
	public BrightnessBar(Context context) {
		super(context);
		this.setOnSeekBarChangeListener(this);
		init();
	}

	public BrightnessBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnSeekBarChangeListener(this);
		init();
	}

	public BrightnessBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setOnSeekBarChangeListener(this);
		init();
	}
	
	public void init(){
		// Set before the stored brightness is read, since a new maximum reports progress 0.
		this.setMax(255-50);
		getInitInfo();
		// Progress is brightness minus 50, and onProgressChanged adds 50 back. A stored 180 shows
		// as 130, progress 0 means brightness 50 and the maximum 205 means 255.
		this.setProgress(currentBrighten-50);
	}
	
	public void getInitInfo(){
		// A stored value wins and the system brightness is only the default, though it is still
		// queried on every call.
		currentBrighten = SharedPrefs.getInt("electric_setting.dat", "brighten", getCurrentWindwoBrighten());
		setInitBrighten(currentBrighten);
	}
	
	public void setInitInfo(String key,int brighten){
		SharedPrefs.putInt("electric_setting.dat", key, brighten);
	}
	
	@Override
	public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
		// Runs for user drags and programmatic changes alike, since the fromUser flag is ignored.
		currentBrighten = arg1+50;
		setWindwoBrighten(currentBrighten);
	}
	
	/**
	 * 获取当前window的亮度
	 * 
	 * @return
	 */
	public int getCurrentWindwoBrighten(){
	try {     
		return Settings.System.getInt(getContext().getContentResolver(),Settings.System.SCREEN_BRIGHTNESS);     
	}
	catch (Settings.SettingNotFoundException e) 
    {     
		// A missing system setting is treated as full brightness.
		return 255;     
	} 
	}
	
	/**
	 * 设置window亮度
	 * 
	 * @param brighten
	 */
	public void setWindwoBrighten(int brighten){
		// Outside an Activity context currentBrighten still updates, but the screen is left
		// unchanged.
		if(getContext() instanceof Activity){
			WindowManager.LayoutParams params =  ((Activity)getContext()).getWindow().getAttributes();
			// Scales 0 to 255 into the window's 0 to 1 range; e.g. 180 becomes about 0.706.
			params.screenBrightness = (float)brighten/255.0f;
			((Activity)getContext()).getWindow().setAttributes(params);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar arg0) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar arg0) {
		
	}
	
	public int getCurrentBrighten(){
		return currentBrighten;
	}
	
	public void setInitBrighten(int b){
		initBrighten = b;
	}
	
	public int getInitBrighten(){
		return initBrighten;
	}
}

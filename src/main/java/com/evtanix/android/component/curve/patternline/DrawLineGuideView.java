package com.evtanix.android.component.curve.patternline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evtanix.android.futures.R;

import unnamed.SharedPrefs;

/**
 * Shows a click-through guide of three images. The first two taps advance to the next image, the
 * third hides the view and stores a "shown" flag in SharedPrefs, and later taps change nothing.
 */
public class DrawLineGuideView extends LinearLayout implements View.OnClickListener{
	private ImageView guideImage;
	private int step = 0;

	public DrawLineGuideView(Context context) {
		super(context);
	}
	
	public DrawLineGuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}
	
	/**
	 * Runs from onFinishInflate, so the view must be inflated from XML with a child ImageView
	 * whose id is drawline_guide.
	 */
	private void initView(){
		guideImage = (ImageView) findViewById(R.id.drawline_guide);
		guideImage.setOnClickListener(this);
		guideImage.setBackgroundResource(R.drawable.drawline_step1);
	}

	@Override
	public void onClick(View v) {
		// step counts taps: 1 shows image 2, 2 shows image 3, and 3 finishes.
		step = step + 1;
		if(step == 1){
			guideImage.setBackgroundResource(R.drawable.drawline_step2);
		}else if (step == 2){
			guideImage.setBackgroundResource(R.drawable.drawline_step3);
		}else if (step == 3){
			setVisibility(View.GONE);
			SharedPrefs.putBoolean("sp_name_save_first_draw_line_flag", "sp_key_first_draw_line_flag", true);
		}
	}
	
	
	
}

/*
 * Lets the user pick one of three news font sizes by tapping rows, and marks the chosen row's
 * ImageView with the select drawable. onFinishInflate reads the stored size (default 1), binds the
 * children and then refreshes the marks, so the views are found before any image is set. fontSize
 * changes only in memory until saveFontData writes it back to SharedPrefs.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;

import unnamed.SharedPrefs;

/**
 * 资讯设置字体页面控件
 * 
 */
public class FontSettingLayout extends LinearLayout implements View.OnClickListener{
	/*
	 * 字体大小布局
	 */
	private View  bigLayout;
	private View normalLayout;
	private View smallLayout;
	private ImageView  bigImage;
	private ImageView  normalImage;
	private ImageView  smallImage;
	private ImageView selectedImage;
	// 0: 小, 1: 中, 2: 大
	private int fontSize;
	public FontSettingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FontSettingLayout(Context context) {
		super(context);
	}
	/**
	 * Clears the previous mark, then marks the new row. A size outside 0 to 2 leaves nothing
	 * marked while selectedImage still refers to the old view.
	 */
	private void applySize(int size) {
		// 去掉上一次的标识
		if(this.selectedImage!=null){
			selectedImage.setImageResource(R.drawable.font_setting_unselect);
		}
		this.fontSize = size;
		switch(size) {
		case 0:
			this.smallImage.setImageResource(R.drawable.font_setting_select);
			this.selectedImage = smallImage;
			break;
		case 1:
			this.normalImage.setImageResource(R.drawable.font_setting_select);
			this.selectedImage = normalImage;
			break;
		case 2:
			this.bigImage.setImageResource(R.drawable.font_setting_select);
			this.selectedImage = bigImage;
			break;
		}
	}
	
	/**
	 * Clears all three images, sets all three size labels to the dark text color, then marks the
	 * current size again.
	 */
	private void refreshSelection(){
		this.bigImage.setImageResource(R.drawable.font_setting_unselect);
		this.normalImage.setImageResource(R.drawable.font_setting_unselect);
		this.smallImage.setImageResource(R.drawable.font_setting_unselect);
		((TextView)findViewById(R.id.textsize_small))
		.setTextColor(getContext().getResources().getColor(R.color.text_dark_color));
		((TextView)findViewById(R.id.textsize_normal))
		.setTextColor(getContext().getResources().getColor(R.color.text_dark_color));
		((TextView)findViewById(R.id.textsize_big))
		.setTextColor(getContext().getResources().getColor(R.color.text_dark_color));
		applySize(fontSize);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Read before refreshSelection below, which marks this value.
		this.fontSize = SharedPrefs.getInt(getContext(), "_sp_font_size", "news_font_size", 1);
		this.bigLayout = findViewById(R.id.font_setting_layout_big);
		bigLayout.setOnClickListener(this);
		this.normalLayout = findViewById(R.id.font_setting_layout_normal);
		normalLayout.setOnClickListener(this);
		this.smallLayout = findViewById(R.id.font_setting_layout_small);
		smallLayout.setOnClickListener(this);
		this.bigImage = (ImageView) findViewById(R.id.font_big_imgview);
		this.normalImage = (ImageView) findViewById(R.id.font_normal_imgview);
		this.smallImage = (ImageView) findViewById(R.id.font_small_imgview);
		refreshSelection();
	}
	
	/**
	 * 保存当前字体用于下次初始化设置字体大小
	 */
	public void saveFontData(){
		SharedPrefs.putInt(getContext(), "_sp_font_size", "news_font_size", fontSize);
	}

	/**
	 * Tapping the size that is already selected does nothing.
	 */
	@Override
	public void onClick(View v) {
		if(v == bigLayout && this.fontSize != 2){
			applySize(2);
		}else if(v == normalLayout && this.fontSize != 1){
			applySize(1);
		}else if(v == smallLayout && this.fontSize != 0){
			applySize(0);
		}
	}
	
}

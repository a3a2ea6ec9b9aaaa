/*
 * A menu entry that pairs an icon with a label, inflated from huaxian_menu_item_view. It reads its
 * icon and text from XML attributes, and once inflation finishes it swaps in the themed icon and
 * text colour. Callers can then change the icon or text directly.
 */
package com.evtanix.android.component.curve.patternline;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

public class DrawLineMenuItemView extends RelativeLayout{
	private ImageView iconView;
	private TextView labelView;
	
	private int drawableResId;
	
	public DrawLineMenuItemView(Context context) {
		super(context);
	}
	
	/**
	 * Only this constructor inflates the layout, so with the context-only constructor iconView and
	 * labelView stay null and every other method throws.
	 */
	public DrawLineMenuItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.huaxian_menu_item_view, this, true);
		iconView = (ImageView) findViewById(R.id.huaxian_menu_img);
		labelView = (TextView) findViewById(R.id.huaxian_menu_tv);
		TypedArray  attribute = context.obtainStyledAttributes(attrs, R.styleable.DrawLineMenuItemView);
		if(attribute != null){
			// Indexes 0 and 1 are positions in the DrawLineMenuItemView styleable array, and a
			// missing icon falls back to selector_straight_line.
			int drawableId = attribute.getResourceId(0, R.drawable.selector_straight_line);
			iconView.setImageResource(drawableId);
			drawableResId = drawableId;
			labelView.setText(attribute.getString(1));
			attribute.recycle();
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		applyTheme();
	}
	
	/**
	 * Uses the resource id stored from the attributes, so an icon set later with setLineImage is
	 * not themed here.
	 */
	private void applyTheme(){		
		iconView.setImageResource(ThemeManager.getDrawableRes(drawableResId));
		labelView.setTextColor(ThemeManager.getColorStateList(getContext(), R.color.selector_line_type_textcolor));
	}
	
	public String getText(){
		return labelView.getText().toString();
	}
	
	public void setLineImage(int resId){
		iconView.setImageResource(resId);
	}
	
	public void setLineText(String text){
		labelView.setText(text);
	}
}

/*
 * A floating menu for drawing lines that turns taps on its child items into numbered operations
 * for one listener, and logs each tap. After inflation, onFinishInflate finds the children and
 * sets their themed backgrounds. onClick then updates the items' own state, passes a (type, value)
 * pair to notifyOperation and calls sendCbas with a code built during the switch. Outside callers
 * can reset the mode highlight or set the hide/show item's state without the listener being told.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evtanix.android.component.curve.patternline.DrawLineMenuItemView;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

import unnamed.BehaviorTracker;

public class HuaxianMenuView extends LinearLayout implements View.OnClickListener{

	/**
	 * Stays null until setOnHuaXianMenuOperationListener is called; notifyOperation skips the
	 * callback while it is null.
	 */
	private HuaXianMenuOperationListener operationListener;
	private ImageView foldImageView;
	/**
	 * The panel that the fold image hides and shows; the fold image itself stays visible.
	 */
	private LinearLayout mainMenuView;
	
	private DrawLineMenuItemView straightLineItem;
	private DrawLineMenuItemView channelLineItem;
	private DrawLineMenuItemView rectLineItem;
	private DrawLineMenuItemView undoItem;
	private DrawLineMenuItemView clearAllItem;
	private DrawLineMenuItemView hideAndShowAllItem;
	/**
	 * Only the XML-inflation constructor exists, and child lookup waits for onFinishInflate
	 * because the children are not yet added here.
	 */
	public HuaxianMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// initView must run first, since applyMenuBackgrounds uses the fields it assigns.
		initView();
		applyMenuBackgrounds();
	}
	/**
	 * Each cast assumes the layout gives that id a view of the cast type; called before inflation,
	 * findViewById finds nothing and the next setOnClickListener call fails.
	 */
	public void initView(){
		straightLineItem = (DrawLineMenuItemView)findViewById(R.id.huaxian_straight_line);
		straightLineItem.setOnClickListener(this);
		channelLineItem = (DrawLineMenuItemView)findViewById(R.id.huaxian_channel_line);
		channelLineItem.setOnClickListener(this);
		rectLineItem = (DrawLineMenuItemView)findViewById(R.id.huaxian_rect_line);
		rectLineItem.setOnClickListener(this);
		undoItem = (DrawLineMenuItemView)findViewById(R.id.huaxian_undo_operate);
		undoItem.setOnClickListener(this);
		clearAllItem = (DrawLineMenuItemView)findViewById(R.id.huaxian_clear_all_operate);
		clearAllItem.setOnClickListener(this);
		hideAndShowAllItem = (DrawLineMenuItemView)findViewById(R.id.huaxian_hide_and_show_all_operate);
		hideAndShowAllItem.setOnClickListener(this);
		foldImageView = (ImageView)findViewById(R.id.huaxian_fold_operate_img);
		foldImageView.setOnClickListener(this);
		mainMenuView = (LinearLayout)findViewById(R.id.huaxian_main_menu_view);
		
	}

	private void applyMenuBackgrounds(){
		foldImageView.setBackgroundResource(ThemeManager.getDrawableRes(R.drawable.close_huaxian_menu_bg_selector));
	    undoItem.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),R.drawable.selector_huaxian_menu_item_bg));
	    clearAllItem.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),R.drawable.selector_huaxian_menu_item_bg));
		hideAndShowAllItem.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),R.drawable.selector_huaxian_menu_item_bg));
	}
	@Override
	public void onClick(View v) {
		// Each tracked case appends a suffix to this prefix; for example, a straight-line tap logs
		// "huaxian_bianji.zhixian".
		String code = "huaxian_bianji.";
		switch(v.getId()){
			case R.id.huaxian_straight_line:
				code = code+"zhixian";
				// The three drawing modes act as one choice: picking one deselects the other two
				// and sets their backgrounds to the transparent color, while the chosen item keeps
				// its own.
				straightLineItem.setSelected(true);
				channelLineItem.setSelected(false);
				channelLineItem.setBackgroundColor(ThemeManager.getColor(R.color.color_transparent_transparent));
				rectLineItem.setSelected(false);
				rectLineItem.setBackgroundColor(ThemeManager.getColor(R.color.color_transparent_transparent));
				// Drawing-mode taps send type 1, with value 1 for straight, 3 for channel and 2
				// for rect, so the values do not follow the order of the cases.
				notifyOperation(1, 1);
				break;
			case R.id.huaxian_channel_line:
				code = code+"tongdao";
				straightLineItem.setSelected(false);
				straightLineItem.setBackgroundColor(ThemeManager.getColor(R.color.color_transparent_transparent));
				channelLineItem.setSelected(true);
				rectLineItem.setSelected(false);
				rectLineItem.setBackgroundColor(ThemeManager.getColor(R.color.color_transparent_transparent));
				notifyOperation(1, 3);
				break;
			case R.id.huaxian_rect_line:
				code = code+"juxing";
				straightLineItem.setSelected(false);
				straightLineItem.setBackgroundColor(ThemeManager.getColor(R.color.color_transparent_transparent));
				channelLineItem.setSelected(false);
				channelLineItem.setBackgroundColor(ThemeManager.getColor(R.color.color_transparent_transparent));
				rectLineItem.setSelected(true);
				notifyOperation(1, 2);
				break;
			case R.id.huaxian_undo_operate:
				code = code+"chexiao";
				notifyOperation(2,0);
				break;
			case R.id.huaxian_clear_all_operate:
				// Leaves the code as the bare prefix, and sendCbas returns early for this id, so
				// clear-all is not logged here.
				notifyOperation(4,0);
				break;
			case R.id.huaxian_fold_operate_img:
				
				// Only GONE and VISIBLE are handled; if the panel is INVISIBLE, a tap changes
				// nothing.
				if(mainMenuView.getVisibility() == View.GONE){
					mainMenuView.setVisibility(View.VISIBLE);
					foldImageView.setImageResource(ThemeManager.getDrawableRes(R.drawable.close_huaxian_menu_bg_selector));
				}else if(mainMenuView.getVisibility() == View.VISIBLE){
					mainMenuView.setVisibility(View.GONE);
					foldImageView.setImageResource(ThemeManager.getDrawableRes(R.drawable.expand_huaxian_menu_bg_selector));
				}
				break;
			case R.id.huaxian_hide_and_show_all_operate:
				// The current mode is read back from the item's displayed text, so the text must
				// match one of the two strings. After a hide tap sends (3,1), the text switches to
				// show, so the next tap sends (3,2). If the text matches neither string, nothing
				// is notified, yet the bare prefix is still logged.
				String in = hideAndShowAllItem.getText();
				String hide = getResources().getString(R.string.drawline_hide);
				String show = getResources().getString(R.string.drawline_show);
				if(hide.equals(in)){
					code = code+"yincang";
					notifyOperation(3, 1);
					hideAndShowAllItem.setLineImage(ThemeManager.getDrawableRes(R.drawable.show_all_line));
					hideAndShowAllItem.setLineText(show);
				}
				else if(show.equals(in)){
					code = code+"xianshi";
					notifyOperation(3, 2);
					hideAndShowAllItem.setLineImage(ThemeManager.getDrawableRes(R.drawable.hide_all_line));
					hideAndShowAllItem.setLineText(hide);
				}
				break;
		}
		
		// Runs after every case, including ids the switch does not match, which log the bare
		// prefix.
		sendCbas(code,v.getId());
	}
	
	/**
	 * 用于通知菜单操作，使用的是通知的监听器
	 * type 代表具体的操作是什么，即用户点击了操作视图中的哪一项
	 * value 是具体的值，比如画线模式是直线、通道线还是矩形
	 * 该值由用户触发的具体的事件确定，一般情况下，该值为0，例如点击撤销，全部清除操作
	 * 但是对于画线模式的选择，该值就不一样了
	 */
	private void notifyOperation(int type,int value){
		if(operationListener!=null){
			operationListener.onHuaXianMenuOperation(type, value);
		}
	}
	
	/**设置用户触发菜单操作时的监听器
	 * @param listener 菜单操作监听器
	 */
	public void setOnHuaXianMenuOperationListener(HuaXianMenuOperationListener listener){
		this.operationListener = listener;
	}
	/**
	 * 菜单操作监听器
	 */
	public interface HuaXianMenuOperationListener{
		/**
		 * 菜单操作监听
		 * @param type 操作的类型，是哪一项菜单
		 * @param value 该菜单项的值，如果该菜单项没有值，则为0，否则为设置的值是多少
		 */
		void onHuaXianMenuOperation(int type,int value);
	}
	
	/**
	 * 用于后续cbas的统计
	 * @param code 统计代码
	 * @param viewId 被点击的视图id
	 */
	public void sendCbas(String code,int viewId){
	    // Compares the id, not the code, so the clear-all check holds however the code was built.
	    if (viewId == R.id.huaxian_clear_all_operate) {
	    	//全部清除不在此处统计
	    	return;
	    }
		BehaviorTracker.logStockAction(1, code, null, false);
	}
	
	/**
	 * 将创建画线相关按钮的选中状态和背景重置
	 */
	public void setCreateLineButtonBackground(){
		straightLineItem.setSelected(false);
		straightLineItem.setBackgroundColor(ThemeManager.getColor(R.color.color_transparent_transparent));
		channelLineItem.setSelected(false);
		channelLineItem.setBackgroundColor(ThemeManager.getColor(R.color.color_transparent_transparent));
		rectLineItem.setSelected(false);
		rectLineItem.setBackgroundColor(ThemeManager.getColor(R.color.color_transparent_transparent));
	}
	
	/**
	 * Sets the item directly without calling the listener; passing true shows the show text, so
	 * the next tap takes the show branch and sends (3,2).
	 */
	public void setHideAndShowAllOperateViewState(boolean isShowAll){
	    if(isShowAll){
	        hideAndShowAllItem.setLineImage(ThemeManager.getDrawableRes(R.drawable.show_all_line));
	        hideAndShowAllItem.setLineText(getResources().getString(R.string.drawline_show));
	    }else{
	        hideAndShowAllItem.setLineImage(ThemeManager.getDrawableRes(R.drawable.hide_all_line));
	        hideAndShowAllItem.setLineText(getResources().getString(R.string.drawline_hide));
	    }
	}
	
}

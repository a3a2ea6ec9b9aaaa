/*
 * Builds a horizontal strip of selectable text items in a LinearLayout, sized from the ToolBar
 * style attributes and coloured from the theme. initToolBarModel stores the labels and builds the
 * items with none selected. onInitItem adds one TextView per label, each followed by a hidden 1 px
 * divider. A click moves the selected state to the clicked item and tells every listener the model
 * type, the new index and the old index. setSelectIndex rebuilds the strip later on the UI queue
 * with a given item preselected, and setShowClick selects an item without telling the listeners.
 */
package com.evtanix.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class KlineToolBarPopView extends LinearLayout implements View.OnClickListener {
	/** 
	 * 模块的Id
	 */
	protected int modelType;
	/**
	 * 存放所有标签的list
	 */
	public List<TextView> itemList;
	/**
	 * 每一个TextView的底部间距
	 */
	public int itemPaddingBottom;
	/**
	 * 上一次选中的TextView
	 */
	public TextView lastTextItem;
	/** 
	 * 字符数组
	 */
	protected String[] texts;
	/**
	 * 整体宽度
	 */
	public int bottomBarWidth;
	/**
	 * 整体高度
	 */
	public int bottomBarHeight;
	/**
	 * 字体大小
	 */
	public int textSize;


	/**
	 * 向外面提供监听状态的listener
	 */
	public interface OnSelectedIndexChangeListener {
		/**
		 * 状态改变
		 * @param viewId 	模块ID
		 * @param mIndex	当前点击的位置
		 * @param oldIndex	原来点击的位置
		 */
		public void onSelectedIndexChange(int viewId, int mIndex, int oldIndex);

	}
	/**
	 * Created on the first add; each listener appears at most once.
	 */
	private List<OnSelectedIndexChangeListener> stateChangeListeners;

	public KlineToolBarPopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public void init(Context context, AttributeSet attrs) {
		// Without attributes the sizes stay 0, including the divider margins, but the text takes
		// the 14sp the K-line tool bar's layout gives it.
		if (context == null) {
			return;
		}
		// Attributes are read by position in the ToolBar styleable; a missing attribute gives 0
		// for the sizes and the dimension resource for the text size.
		TypedArray styleAttributes = context.obtainStyledAttributes(
			attrs,R.styleable.ToolBar);
		bottomBarWidth = (int) styleAttributes.getDimension(
			1, 0);
		bottomBarHeight = (int) styleAttributes.getDimension(
			0, 0);
		itemPaddingBottom = styleAttributes.getDimensionPixelSize(
			5, 0);
		textSize = styleAttributes.getDimensionPixelSize(
			7, getResources().getDimensionPixelSize(R.dimen.font_sp_14));
		styleAttributes.recycle();		
	}

	public KlineToolBarPopView(Context context) {
		super(context);
		init(context, null);
	}

	/**
	 * 初始化工具条模块
	 * 
	 * @param modelType 当前视图的id
	 * @param texts 需要显示的文字
	 */
	public void initToolBarModel(int modelType,String[] texts) {
		// A null or empty label array leaves the current items and model untouched.
		if (texts == null || texts.length <= 0) {
			return;
		}
		this.texts = texts;
		this.modelType = modelType;
		// Old items are removed and the selection cleared before rebuilding, so no stale TextView
		// stays selected.
		removeAllViews();
		lastTextItem = null;
		//默认没有选中哪一个
		onInitItem(-1);
	}

	/**
	 * 初始化各个按钮
	 * 
	 * @param defaultPos 默认选择模块
	 */
	public void onInitItem(int defaultPos) {
		if (texts == null) {
			return;
		}
		int leng = texts.length;
		Context context = getContext();
		// Holds only the TextViews, so an item's index here matches its label's index in texts,
		// while its child index in the layout is twice that, because of the dividers.
		itemList = new ArrayList<TextView>(leng);
		for (int i = 0; i < leng; i++) {
			TextView text = new TextView(context);
			// 设置属性
			text.setText(texts[i]);
			text.setOnClickListener(this);
			text.setTextColor(ThemeManager.getColorStateList(getContext(), R.color.theme_kline_toolbar_pop_text));
			text.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.theme_kline_toolbar_pop_bg));
			// 设置默认点击
			if (i == defaultPos) {
				lastTextItem = text;
				text.setSelected(true);
			} else {
				text.setSelected(false);
			}
			// textSize is already in pixels, so it is applied as a pixel size.
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			LayoutParams params = new LinearLayout.LayoutParams(
					getResources().getDimensionPixelOffset(R.dimen.dimen_75dp), LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.CENTER;
			text.setLayoutParams(params);
			itemList.add(text);
			text.setGravity(Gravity.CENTER);
			this.addView(text);
			
			View line = new View(context);
			LayoutParams lineParams = new LinearLayout.LayoutParams(1,
					LayoutParams.MATCH_PARENT);
			line.setLayoutParams(lineParams);
			// The divider is inset by a quarter of itemPaddingBottom at top and bottom, so 20 px
			// gives 5 px each.
			lineParams.setMargins(0, itemPaddingBottom / 4, 0, itemPaddingBottom / 4);
			line.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.bottom_bar_divider_color));
			line.setVisibility(View.GONE);
			this.addView(line);
		}
		invalidate();
	}

	/*
	 * 选中某一个TextView
	 */
	@Override
	public void onClick(View v) {
		// 设置点击控件未选中
		if (lastTextItem != null) {
			lastTextItem.setSelected(false);
		}
		// Gives -1 when nothing was selected before.
		int oldIndex = itemList.indexOf(lastTextItem);
		// 设置成选中
		lastTextItem = (TextView) v;
		lastTextItem.setSelected(true);
		// The new index is read from itemList, so it is the label's position in texts.
		int viewId = itemList.indexOf(lastTextItem);
		postEvent(modelType, viewId, oldIndex);
	}

	/**
	 * 将指定项设置为选中状态
	 * 
	 * @param v 需要选中的项
	 */
	public void setShowClick(View v) {
		// 如果已是当前项则返回
		if (lastTextItem == v) {
			return;
		}
		// 设置点击控件未选中
		if (lastTextItem != null) {
			lastTextItem.setSelected(false);
		}
		// 设置成选中
		lastTextItem = (TextView) v;
		lastTextItem.setSelected(true);
		postInvalidate();
	}

	/**
	 * 发送事件
	 * 
	 * @param viewId 当前模块id
	 * @param mIndex 点击的index
	 * @param oldIndex 原来点击的index
	 */
	public void postEvent(int viewId, int mIndex, int oldIndex) {
		// Listeners are called in the order they were added, on the calling thread.
		if (stateChangeListeners != null) {
			for (OnSelectedIndexChangeListener stateChangeListener : stateChangeListeners) {
				stateChangeListener.onSelectedIndexChange(modelType, mIndex,
						oldIndex);
			}
		}
	}

	/**
	 * Rebuilding is posted to the view's message queue, so it runs later on the UI thread,
	 * replacing itemList and every item view, with no listener told.
	 */
	public void setSelectIndex(final int selectIndex){
		// 默认点击item
		Runnable run = new Runnable() {

			@Override
			public void run() {
				// 设置默认的
				KlineToolBarPopView.this.removeAllViews();
				onInitItem(selectIndex);

			}
		};
		post(run);
	}
	
	/**
	 * 增加一个listener
	 * 
	 * @param listener
	 */
	public void addStateChangeListener(
			OnSelectedIndexChangeListener listener) {
		if (listener == null) {
			return;
		}
		if (stateChangeListeners == null) {
			stateChangeListeners = new ArrayList<OnSelectedIndexChangeListener>();
		} else {
			// A listener that is already registered is not added again.
			if (stateChangeListeners.contains(listener)) {
				return;
			}
		}
		stateChangeListeners.add(listener);
	}
	
	/**
	 * 去掉一个listener
	 * 
	 * @param listener
	 */
	public void removeStateChangeListener(
			OnSelectedIndexChangeListener listener) {
		if (listener == null) {
			return;
		}
		if (stateChangeListeners == null) {
			stateChangeListeners = new ArrayList<OnSelectedIndexChangeListener>();
		} else {
			if (stateChangeListeners.contains(listener)) {
				stateChangeListeners.remove(listener);
			}
		}
	}
}

/*
 * Lays out a horizontal row of clickable text items in a RelativeLayout and tracks which one is
 * selected. setItems builds one TextView per string plus a trailing invisible spacer, anchoring
 * each to the right of the one before it. Every view gets the same width, taken from the
 * selected-background drawable. A click goes through onClick to setSelectIndex, which turns the
 * previous item back to white text with no background, notifies the listener and gives the new
 * item yellow text and the selected background. A selectedIndex of -1 means nothing is selected,
 * and lostFocus or setSelectIndex(-1) return the bar to that state.
 */
package com.evtanix.android.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;

import java.util.ArrayList;

public class TextViewBar extends RelativeLayout implements View.OnClickListener {

	/**
	 * Only replaced by a non-empty setItems call; a null or empty call removes the views but
	 * leaves the previous array here.
	 */
	protected String[] items;
	protected OnSelectedChangeListener listener;
	/**
	 * Matches items by position plus one trailing spacer, so after setItems its size is
	 * items.length + 1; a position in this list is the index that selection uses.
	 */
	protected ArrayList<TextView> textViews;
	/**
	 * -1 means no selection; otherwise a position in textViews.
	 */
	protected int selectedIndex = -1;

	/**
	 * Left and right margin in pixels of each real item; getChildWidth counts it twice per item.
	 */
	protected int itemMargin;

	protected int selectedTextColor;//文本 选中时的颜色

	public TextViewBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initMargin(attrs);
	}

	public TextViewBar(Context context) {
		this(context, null);
	}

	public TextViewBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The attributes are not read; the margin is always set to 1.
	 */
	private void initMargin(AttributeSet attrs) {
		itemMargin = 1;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		selectedTextColor = 0xffffff00;
	}

	/**
	 * Walks children from last to first, so removing one does not shift the indices still to be
	 * visited; children that are not TextViews are kept.
	 */
	public void removeChildView() {
		int childCount = getChildCount();
		for(int i = childCount - 1; i >= 0; i--) {
			View view = getChildAt(i);
			if(view instanceof TextView) {
				removeView(view);
			}
		}
	}

	private int selectedBackgroundRes = -1;

	// 有文本宽度不小于四个汉字时使用加宽的选中背景
	private void updateBackgroundRes() {
		// Measures each item with a default Paint against a fixed reference string; the first item
		// at least that wide selects xuanfu2 and stops, otherwise xuanfu1 is used, as it also is
		// when items is null. This must run before getInitImageWidget, which sizes the items from
		// the chosen drawable.
		if(items != null) {
			Paint paint = new Paint();
			float normalWidth = paint.measureText("\u795e\u5947\u7535\u6ce2");

			for(int i = 0; i < items.length; i++) {
				if(items[i] != null) {
					if(paint.measureText(items[i]) >= normalWidth) {
						selectedBackgroundRes = R.drawable.xuanfu2;
						return;
					}
				}
			}
			selectedBackgroundRes = R.drawable.xuanfu1;
		}else{
			selectedBackgroundRes = R.drawable.xuanfu1;
		}
	}

	/**
	 * Sets the chosen background on a throwaway ImageView to read the drawable's minimum width,
	 * then adds 18 pixels; a 100-pixel-wide background gives items 118 pixels wide.
	 */
	private int getInitImageWidget(){
		ImageView iv = new ImageView(getContext());
		iv.setBackgroundResource(selectedBackgroundRes);
		Drawable bg = iv.getBackground();
		return bg.getMinimumWidth()+ 18;
	}

	public void setItems(String[] strings) {
		// Views and selection are cleared before the empty check, so setItems(null) leaves an
		// empty bar.
		removeAllViews();
		selectedIndex = -1;
		if(strings == null || strings.length == 0) {
			return;
		}

		items = strings;
		updateBackgroundRes();

		if(textViews == null) {
			textViews = new ArrayList<TextView>();

		} else {
			textViews.clear();
		}
		int itmesLenth = strings.length;

		int items_width = getInitImageWidget();
		// Runs one step past the last string; that step adds an invisible spacer with no text that
		// still takes up items_width plus margins of 5 and 15.
		for (int i = 0; i <= itmesLenth; i++) {
			TextView textView = new TextView(getContext());
			textView.setGravity(Gravity.CENTER);
			textView.setClickable(true);
			textView.setTextColor(0xffffffff);
			textView.setBackgroundResource(0);
			if(i == itmesLenth) {//添加补位
				textView.setVisibility(View.INVISIBLE);

			} else {
				textView.setText(strings[i]);
				textView.setMinWidth(items_width);
			}
			// Ids start at 1 because a RelativeLayout rule value of 0 means no anchor; position i
			// gets id i + 1.
			textView.setId(i + 1);
			textViews.add(textView);

			LayoutParams params = new LayoutParams(items_width, LayoutParams.FILL_PARENT);
			if(i == 0) {
				params.addRule(CENTER_VERTICAL);
				params.addRule(CENTER_VERTICAL);
			} else {
				// The list is filled before the params are built, so the previous view can already
				// be looked up here.
				params.addRule(RelativeLayout.RIGHT_OF, textViews.get(i - 1).getId());
				if(i == itmesLenth - 1) {
					params.addRule(CENTER_VERTICAL);
					params.addRule(CENTER_VERTICAL);
				}
			}

			if(i < itmesLenth) {
				params.rightMargin = params.leftMargin = itemMargin;
			} else if(i == itmesLenth) {
				params.leftMargin = 5;
				params.rightMargin = 15;
			}
			addView(textView, params);
			textView.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// The listener's onSelectedChangeClicked sees the old selectedIndex, because the reset
		// above leaves the field alone; with item 0 selected and item 2 clicked it receives (id,
		// 0, 2), and setSelectIndex then moves the selection.
		if(v instanceof TextView) {
			if(textViews == null || items == null) {
				return;
			}

			int position = textViews.indexOf(v);
			if(position < 0)
				return;
			if(textViews.size() > selectedIndex && selectedIndex != -1) {// 设置为未选中状态
				TextView tv = textViews.get(selectedIndex);
				tv.setTextColor(0xffffffff);
				tv.setBackgroundResource(0);
			}
			if(listener != null) {
				listener.onSelectedChangeClicked(getId(), selectedIndex, position);//点击事件
			}

			setSelectIndex(position);//设置当前选中状态


		}
	}

	public void lostFocus() {
		// Does nothing unless selectedIndex is a valid position; listeners are not told of the
		// cleared selection.
		if(textViews == null || textViews.size() <= 0) {
			return;
		} else if(selectedIndex >= textViews.size()) {
			return;
		} else if(selectedIndex < 0) {
			return;
		}
		TextView selTextView = textViews.get(selectedIndex);
		if(selTextView != null) {
			selTextView.setTextColor(0xffffffff);
			selTextView.setBackgroundResource(0);
		}
		selectedIndex = -1;
	}

	/**
	 * 设置按钮焦点
	 */
	public void setButtonFocusByIndex(int index) {
		// An index of -1 is moved to 0, so this selects the first view in that case; an index past
		// the end returns without change.
		if(index == -1)
			++index;
		if(this.textViews == null || textViews.size() <= index) {
			return;
		} else if(index == -1) {
			return;
		}
		if(textViews.size() > selectedIndex && selectedIndex != -1 && selectedIndex != index) {// 设置为未选中状态
			TextView tv = textViews.get(selectedIndex);
			tv.setTextColor(0xffffffff);
			tv.setBackgroundResource(0);
			if(index == -1) {
				selectedIndex = -1;
				invalidate();
				return;
			}
		}
		// Unlike setSelectIndex, this marks the view without calling the listener or reading
		// items.
		TextView tv = textViews.get(index);
		if(tv != null) {// 设置为选中状态
			selectedIndex = index;
			tv.setTextColor(0xffffff00);
			tv.setBackgroundResource(selectedBackgroundRes);
		}
	}

	/**
	 * 根据选中位置获取当前选中button的左边宽度
	 */
	public int getChildWidth(int index) {
		// Sums the widths of the views before index, each plus two margins, then adds two more
		// margins; with itemMargin 1 and two 118-pixel views before index 2 the result is 120 +
		// 120 + 2 = 242. Widths read 0 before layout, and an out-of-range index returns 2 *
		// itemMargin.
		if(textViews != null && textViews.size() > index && index > -1) {
			int distance = 0;
			for(int i = 0; i < index; i++) {
				distance += (textViews.get(i).getWidth() + itemMargin * 2);
			}
			return distance + itemMargin * 2;
		} else {
			return itemMargin * 2;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * Picking the current index again only reapplies the selected look and notifies nobody. For a
	 * new index the old view is reset, then the listener gets onSelectedChange and
	 * onSelectedIdChange before the index moves; with no listener it moves silently. A null string
	 * at index leaves selectedIndex unchanged, and index must be below items.length because
	 * items[index] is read.
	 */
	public void setSelectIndex(int index) {
		if(index == -1) {
			lostFocus();
			selectedIndex = index;
			return;
		}
		if(selectedIndex == index) {
			setSelectedBackground(index);
			return;
		}

		if(textViews.size() > selectedIndex && selectedIndex != -1) {// 设置为未选中状态
			TextView tv = textViews.get(selectedIndex);
			tv.setTextColor(0xffffffff);
			tv.setBackgroundResource(0);
		}

		String oldString = items[index];
		if(listener != null) {
			if(selectedIndex == -1 && oldString != null) {
				listener.onSelectedChange(getId(), -1, index);
				listener.onSelectedIdChange(index);
				selectedIndex = index;
				setSelectedBackground(index);
			} else if(listener != null && oldString != null
					&& items[selectedIndex] != null) {
				listener.onSelectedChange(getId(), selectedIndex, index);
				listener.onSelectedIdChange(index);
				setSelectedBackground(index);
				selectedIndex = index;
			}
		} else if(oldString != null) {
			selectedIndex = index;
			setSelectedBackground(index);
		}
	}


	/**
	 * The guard checks the current selectedIndex, not index, so callers keep or set a valid
	 * selectedIndex before calling.
	 */
	private void setSelectedBackground(int index) {
		if(textViews != null && selectedIndex >= 0 && selectedIndex < textViews.size()) {
			TextView tv = textViews.get(index);
			tv.setTextColor(0xffffff00);
			tv.setBackgroundResource(selectedBackgroundRes);
		}
	}

	/**
	 * 获取选中监听对象
	 */
	public OnSelectedChangeListener getSelectedChangeListener() {
		return listener;
	}

	/**
	 * 设置选择监听对象
	 */
	public void setSelectedChangeListener(OnSelectedChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * 选择监听者
	 */
	public interface OnSelectedChangeListener {
		/**
		 * onSelectedChangeClicked fires on each handled click, even on the item already selected;
		 * the other two fire from setSelectIndex only when the index changes and the item text is
		 * not null.
		 */
		public void onSelectedChange(int id, int oldIndex, int newIndex);
		public void onSelectedChangeClicked(int id, int oldIndex, int newIndex);
		public void onSelectedIdChange(int id);
	}

}

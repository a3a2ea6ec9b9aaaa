/*
 * Shows a row of tabs built from MarketItem entries inside a horizontal scroller and reports tab
 * changes to a listener. setmDatas measures the names to choose between equal-width tabs and
 * scrollable wrap-content tabs. It then rebuilds the tab views and updates the checked state. Tab
 * views are kept in a list and reused by position across rebuilds. A click, or a direct
 * changSelIndex call, scrolls the chosen tab toward the screen center and marks it checked. After
 * a short delay the listener receives the old and new indices.
 */
package com.evtanix.android.component.hangqing.qihuo;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.component.fenshitab.CompactHorizontalScrollView;
import com.evtanix.android.futures.R;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.ThreadUtils;
import unnamed.AppLog;
import unnamed.Logger2;
import unnamed.MarketItem;
import unnamed.OnBottomBarChangedListener;
import unnamed.OnScrollListener;

/**
 * 期货页面的底部bar
 */
public class QiHuoBottomBar extends RelativeLayout implements OnScrollListener,
		View.OnClickListener {

	private CompactHorizontalScrollView tabScroller;
	private LinearLayout tabContainer; // 选择bar容器
	private List<MarketItem> tabDataList; // 每个tab的描述语
	private int tabTextSize; // 每个tab的文字大小
	private int tabPadding; // 每个tab的padding
	/**
	 * This list only grows: a rebuild reuses entries by position and appends new ones, and nothing
	 * removes them.
	 */
	private List<CheckedTextView> tabViews;// 每个tab的view
	OnBottomBarChangedListener changeListener; // 监听器

	private int layoutMode = 1;//当前展示的模式1：moren布局模式 0：滑动布局

	/**
	 * An index with no matching tab view leaves every tab unchecked.
	 */
	private int selectedIndex = 0;


	public QiHuoBottomBar(Context context) {
		super(context);
	}

	public QiHuoBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QiHuoBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		initViews();
	}

	private void initViews() {
		tabContainer = (LinearLayout) findViewById(R.id.tab_container);
		tabScroller = (CompactHorizontalScrollView) findViewById(R.id.bottom_scroller);
		// 设置滚动监听
		tabScroller.setOnScrollChangedListener(this);

		// 设置tab的文字和padding
		tabTextSize = getResources().getDimensionPixelSize(R.dimen.dimen_16dp);
		tabPadding = getResources().getDimensionPixelSize(R.dimen.dimen_15dp);

		initTheme();
	}

	public void initTheme() {
		// Before any data is set, tabViews is null, so this does nothing.
		updateCheckedState();
	}

	private void updateCheckedState() {
		if (null == this.tabViews || this.tabViews.isEmpty()) {
			return;
		}

		for (int position = 0; position < this.tabViews.size(); position++) {
			CheckedTextView tab = this.tabViews.get(position);
			if (position == this.selectedIndex) {
				// The checked tab is drawn fake-bold as well as checked; all other tabs have both
				// turned off.
				tab.getPaint().setFakeBoldText(true);
				tab.setChecked(true);
			} else {
				tab.getPaint().setFakeBoldText(false);
				tab.setChecked(false);
			}
		}
	}

	/**
	 * 设置改变监听
	 * 
	 * @param listener
	 */
	public void setmOnBottomBarChangeListener(OnBottomBarChangedListener listener) {
		this.changeListener = listener;
	}

	/**
	 * 设置 tab 数据， 并加载选中的 selIndex
	 * 
	 * @param datas
	 * @param selIndex
	 */
	public void setmDatas(List<MarketItem> datas, int selIndex) {
		this.tabDataList = datas;
		// The index is stored before the rebuild so that the delayed scroll in scroll mode targets
		// it.
		this.selectedIndex = selIndex;

		chooseLayoutMode(this.tabDataList);
		// The mode must be chosen before rebuilding, because tab width and padding depend on it.
		rebuildTabs();
		
		updateCheckedState();
	}

	private void rebuildTabs() {
		if (tabDataList == null || tabDataList.size() == 0) {
			return;
		}
		
		if (tabViews == null) {
			tabViews = new ArrayList<CheckedTextView>();
		}

		tabContainer.removeAllViews();

		// Scroll mode uses WRAP_CONTENT, and the default mode splits the window width evenly.
		// Example: 1080 px and 4 tabs give 270 px each.
		int tabWidth = this.layoutMode == 0 ? LinearLayout.LayoutParams.WRAP_CONTENT : HexinUtils
				.getWindowWidth() / tabDataList.size();
		for (int i = 0; i < tabDataList.size(); i++) {
			View tab = createTabView(tabViews, layoutMode, i);
			if (tab != null) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(tabWidth,
						LinearLayout.LayoutParams.MATCH_PARENT);
				tabContainer.addView(tab, lp);
			}
		}

		//如果是横向滚动，则位置定位
		if(layoutMode == 0){
			// The scroll is delayed 50 ms so that the newly added tabs are laid out and have a
			// width and screen position.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					scrollToTab(selectedIndex);
				}
			}, 50);
		}
	}

	/**
	 * 选择布局模式
	 * 
	 * @param data
	 */
	private void chooseLayoutMode(List<MarketItem> data) {
		// Null or empty data leaves the previous mode in place.
		if (null == data || data.size() <= 0) {
			return;
		}

		int width = HexinUtils.getWindowWidth();

		TextPaint tp = new TextPaint();
		tp.setTextSize(tabTextSize);

		int sizeSum = 0;
		for (int i = 0; i < data.size(); i++) {
			MarketItem item = data.get(i);
			if (null == item || TextUtils.isEmpty(item.name)) {
				continue;
			}
			float sizeF = tp.measureText(item.name);
			// Each name counts its text width plus padding on both sides. Names that are missing
			// or empty are skipped, and the int sum drops fractions at each step. Example: window
			// 1080, padding 45 and names of 120 px add 210 per tab. Five tabs (1050) keep the
			// default mode, while a sixth (1260) switches to scroll mode.
			sizeSum += sizeF + tabPadding * 2;
			if (sizeSum > width) {
				this.layoutMode = 0;
				return;
			}
		}
		this.layoutMode = 1;
	}

	private View createTabView(List<CheckedTextView> tagViews, int layoutMode,
			int position) {
		if (tagViews == null) {
			return null;
		}

		//参数校验
		if (tabDataList == null || position >= tabDataList.size()
				|| position <= -1) {
			return null;
		}

		//从现有数组中取出要加载的view
		CheckedTextView tagView =  null;
		// Reuses the view created earlier for this position, if there is one.
		if (tagViews.size() > position ) {
			tagView = tagViews.get(position);
		}
		
		//如果空，则创建一个新的，并放入居中的容器中
		if (null == tagView) {
			// A new tab is centered inside its own RelativeLayout. That wrapper, not the tab
			// itself, is what gets added to the bar and returned.
			tagView = (CheckedTextView) LayoutInflater.from(getContext()).inflate(R.layout.qihuo_bottombar_item, null);
			RelativeLayout tagContainer = new RelativeLayout(getContext());
			tagViews.add(tagView);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			tagContainer.addView(tagView, lp);

		}
		
		//设置padding
		if(layoutMode == 1){
			// Equal-width tabs get no side padding, and scroll-mode tabs get tabPadding on both
			// sides, matching the width counted in chooseLayoutMode.
			tagView.setPadding(0, 0, 0, 0);
		}else {
			
			tagView.setPadding(tabPadding, 0, tabPadding, 0);
		}

		//给当前选项设置监听
		tagView.setText(tabDataList.get(position).name);
		tagView.setOnClickListener(this);

		return (View) tagView.getParent();
	}

	@Override
	public void onClick(View v) {
		// Clicks come from the tab views themselves, so indexOf gives the tab position; views not
		// in the list are ignored.
		int btnIndex = tabViews.indexOf(v);
		if (btnIndex < 0) {
			return;
		}
		changSelIndex(btnIndex);
	}

	public void changSelIndex(final int btnIndex) {
		//切换到相同位置，直接返回
		if (btnIndex == selectedIndex) {
			return;
		}
		
		//先滚动定位到目标tab
		scrollToTab(btnIndex);
		
		//延迟处理回调，让切换平滑
		final int oldIndex = selectedIndex;
		ThreadUtils.postDelayedCompat(new Runnable() {
			@Override
			public void run() {
				if (changeListener != null) {
					changeListener.onBottomBarChanged(oldIndex, btnIndex);
				}
			}
		}, 120);
		
		//赋值到最后
		selectedIndex = btnIndex;
		updateCheckedState();
		
	}

	@Override
	public void onScroll(int l, int t, int oldl, int oldt) {
		// 滚动时无需处理
	}

	private void scrollToTab(int index) {

		int itemX = getTabScreenX(index);

		TextView itemTv = getTabView(index);

		if (itemTv == null) {
			return;
		}

		int itemWith = itemTv.getWidth();
		int willMoveX = (HexinUtils.getWindowWidth() - itemWith) / 2;
		// Example: a 1080 px window and a 200 px tab give a target x of 440. A tab at x 700
		// scrolls 260 px right, and one at x 300 scrolls 140 px left.
		if (itemX > willMoveX) { // 选中的itemX在屏幕中间的右方，需要另itemX移动到屏幕中间
			tabScroller.smoothScrollTo(tabScroller.getScrollX() + (itemX - willMoveX), 0);
		} else {
			tabScroller.smoothScrollTo(tabScroller.getScrollX() - (willMoveX - itemX), 0);
		}

	}

	/**
	 * Returns the tab's x position on screen, or -1 when no tab exists at that index.
	 */
	private int getTabScreenX(int index) {
		TextView view = getTabView(index);
		if (view != null) {
			int itemX = 0;
			int[] screenXY = new int[2];
			view.getLocationOnScreen(screenXY);
			itemX = screenXY[0];
			return itemX;
		}
		return -1;
	}

	private TextView getTabView(int index){
		if(null != tabViews && tabViews.size() > index && index >= 0){
			return tabViews.get(index);
		}
		return null;
	}
	
	public void clear() {
		// Drops the data and the listener; the tab views and the selection stay as they are.
		tabDataList = null;
		changeListener = null;
	}

	/**
	 * 返回对应tab在cbas中的key，用于统计
	 * @param bottomIndex
	 * @return
	 */
	public String getCBASObj(int bottomIndex) {
		// Missing data or an index past the end logs an error and returns an empty key.
		if (tabDataList == null || bottomIndex >= tabDataList.size()) {
			AppLog.logError("QiHuoBottomBar", "getCBASObj()-->mDatas == null || bottomIndex >= mDatas.size()");
			return "";
		}
		return tabDataList.get(bottomIndex).key;
	}


}

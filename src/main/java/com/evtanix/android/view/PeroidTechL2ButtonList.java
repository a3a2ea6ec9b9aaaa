/*
 * Hosts two horizontally scrolling option bars, one for periods and one for indicators, and two
 * buttons that toggle which bar is visible. setValue fills the indicator bar from an id list and a
 * category-to-name catalogue, and puts ids that pass the premium checks into separate lists that
 * the bar does not show. It then marks the current period and indicator. Selections on either bar
 * are mapped from position back to a data id and forwarded to the registered listener, while
 * repeated clicks are logged to BehaviorTracker with the stock given through setStockInfo.
 * onFinishInflate must run before setValue or setTechButtonFocus, since it looks up the child
 * views and creates the lists and map.
 */
package com.evtanix.android.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evtanix.android.futures.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.BehaviorTracker;
import unnamed.ComponentItem;
import unnamed.CurveDataUtil;

/**
 * 周期与技术指标切换按钮栏<br>
 * 
 */
public class PeroidTechL2ButtonList extends RelativeLayout implements
		View.OnClickListener, TextViewBar.OnSelectedChangeListener {

	// 周期等数据（周期）
	public static final String[] PERIOD_NAME_TECH_DEFAULT = CurveDataUtil.PERIOD_NAMES;
	/**
	 * Parallel to PERIOD_NAME_TECH_DEFAULT: the period bar shows those names, and a selected
	 * position is mapped to the id at the same index here.
	 */
	public static final int[] PERIOD_NAME_DEFAULT_DATAID = CurveDataUtil.PERIOD_DATA_IDS;

	private Button periodButton;
	private Button techButton;
	private TextViewBar periodBar;
	private TextViewBar techBar;
	private HorizontalScrollView periodScroll, techScroll;
	private EQBasicStockInfo stockInfo;

	/**
	 * 技术ID---中文名称 HashMap
	 */
	private HashMap<Integer, String> techNameMap = null;

	/**
	 * techIds and techNames are kept parallel, so position i in the indicator bar shows
	 * techNames[i] and maps back to techIds[i]; setValue rebuilds both.
	 */
	private ArrayList<Integer> techIds = null;
	private ArrayList<String> techNames = null;

	/** 收费技术指标名称 */
	private ArrayList<String> premiumNames = null;

	/**
	 * Parallel to premiumNames; setValue fills it with ids the premium checks accept, always with
	 * id 7135 at index 0 when present.
	 */
	private ArrayList<Integer> premiumIds = null;

	private OnPeroidTechChangeListener listener;

	/**
	 * selectedTech 当前选择的技术指标
	 * 
	 */
	private int selectedTech = -1;

	public PeroidTechL2ButtonList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Every child is looked up by id, so the inflated layout must contain all six ids; the
		// period button starts in yellow, the colour onClick gives the chosen button.
		periodButton = (Button) findViewById(R.id.period);
		periodButton.setTextColor(Color.YELLOW);
		periodButton.setOnClickListener(this);

		techButton = (Button) findViewById(R.id.tech);
		techButton.setOnClickListener(this);

		periodBar = (TextViewBar) findViewById(R.id.textview_bar_period);
		periodBar.setSelectedChangeListener(this);
		techBar = (TextViewBar) findViewById(R.id.textview_bar_tech);
		techBar.setSelectedChangeListener(this);
		periodScroll = (HorizontalScrollView) findViewById(R.id.hscroll_period);

		techScroll = (HorizontalScrollView) findViewById(R.id.hscroll_tech);

		// The lists and map are created here, not at declaration, so setValue and
		// setTechButtonFocus need inflation to have finished first.
		techNames = new ArrayList<String>();
		techIds = new ArrayList<Integer>();
		premiumNames = new ArrayList<String>();
		premiumIds = new ArrayList<Integer>();
		techNameMap = new HashMap<Integer, String>();
	}

	/**
	 * <类别(技术)id与技术name的map>
	 * 
	 * @param catList
	 */
	private void setTechNameMap(List<ComponentItem> catList) {
		// A null catalogue leaves the map unchanged; entries from earlier calls are kept, and a
		// repeated category overwrites its previous name.
		if (catList != null) {
			for (int i = 0; i < catList.size(); i++) {
				ComponentItem catData = catList.get(i);
				techNameMap.put(catData.getCategory(), catData.getName());
			}
		}
	}

	/**
	 * 
	 * 设置技术，周期的UI变化<br>
	 * 
	 */
	public void setValue(int curTech, final int period, List<Integer> techs,
			List<ComponentItem> catDataList) {
		selectedTech = curTech;

		// The map is updated before the lists are rebuilt because each id's name is read from it;
		// an id with no entry gets a null name.
		setTechNameMap(catDataList);
		// 每次获取的时候直接全部刷新数据 ,清空之前的值
		clearLists();
		for (int i = 0; i < techs.size(); i++) {
			int ch = techs.get(i).intValue();
			if (HexinUtils.isKlinePremiumTech(ch)
					|| HexinUtils.isNetPremiumTech(ch)) {
				// Premium ids keep their arrival order except 7135, which is inserted at the
				// front: if premium ids arrive as A, 7135, B, the list becomes [7135, A, B].
				if (ch == 7135) {
					// 该指标放在第一位
					premiumIds.add(0, Integer.valueOf(ch));
					premiumNames.add(0, techNameMap.get(ch));
				} else {
					premiumIds.add(Integer.valueOf(ch));
					premiumNames.add(techNameMap.get(ch));
				}
			} else {
				techIds.add(Integer.valueOf(ch));
				techNames.add(techNameMap.get(ch));
			}
		}

		// When curTech passes the charge or net premium check, this call leaves the indicator
		// bar's selection untouched.
		boolean isPremium = HexinUtils.isChargeTech(curTech)
				|| HexinUtils.isNetPremiumTech(curTech) ? true : false;

		if (techBar != null) {
			String[] techs2 = new String[techNames.size()];
			for (int i = 0; i < techNames.size(); i++) {
				techs2[i] = techNames.get(i);
			}
			techBar.setItems(techs2);
			if (!isPremium) {
				// indexOf gives -1 when curTech is not among the shown ids, and that -1 is passed
				// to the bar as is.
				techBar.setSelectIndex(techIds.indexOf(curTech));
			}
		}
		if (periodBar != null) {
			periodBar.setItems(PERIOD_NAME_TECH_DEFAULT);
			// A period of -1 focuses position 5; any other value is a period id that
			// CurveDataUtil.getPeriodIndex turns into a bar position.
			if (period != -1) {
				int index = CurveDataUtil.getPeriodIndex(period);
				periodBar.setButtonFocusByIndex(index);
			} else {
				periodBar.setButtonFocusByIndex(5);
			}
		}
		// Posted so it runs after layout, when widths are known: if the focused period button is
		// wider than the viewport, it scrolls right by |bar width - viewport width + 50|, e.g. bar
		// 900 and viewport 600 scroll 350 px.
		post(new Runnable() {
			@Override
			public void run() {
				int index = CurveDataUtil.getPeriodIndex(period);
				if (periodBar.getChildWidth(index) > periodScroll
						.getWidth()) {
					periodScroll.scrollBy(Math.abs(periodBar.getWidth()
							- periodScroll.getWidth() + 50), 0);
				}
				invalidate();
			}
		});

	}

	/**
	 * 
	 * 设置技术，周期的UI变化<br>
	 * 
	 */
	public void setValue(int curTech, final int period) {
		// Unlike the four-argument overload, this one takes period as a 1-based bar position
		// rather than a data id, leaves the indicator lists alone, and focuses position 4 when
		// period is -1.
		this.selectedTech = curTech;
		if (periodBar != null) {
			periodBar.setItems(PERIOD_NAME_TECH_DEFAULT);
			if (period != -1) {
				periodBar.setButtonFocusByIndex(period - 1);
			} else {
				periodBar.setButtonFocusByIndex(4);
			}
		}
		post(new Runnable() {
			@Override
			public void run() {
				// Same post-layout scroll as the other overload, using position period - 1.
				if (periodBar.getChildWidth(period - 1) > periodScroll
						.getWidth()) {
					periodScroll.scrollBy(Math.abs(periodBar.getWidth()
							- periodScroll.getWidth() + 50), 0);
				}
				invalidate();
			}
		});

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int w = measureSize(widthMeasureSpec);
		setScrollWidth(w);
	}

	/**
	 * <测量尺寸>
	 * 
	 * @param measureSpec
	 * @return
	 */
	private int measureSize(int measureSpec) {
		// The 500 fallback is used only when the width is UNSPECIFIED; under EXACTLY or AT_MOST
		// the given size is taken.
		int result = 500;
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		if (mode == MeasureSpec.EXACTLY || mode == MeasureSpec.AT_MOST) {
			result = size;
		}
		return result;
	}

	private int contentWidth = -1;

	private void setScrollWidth(int screenWidth) {
		// Each scroll view gets the measured width minus three key_height dimensions minus 15 px,
		// e.g. 1080 with key_height 120 gives 705; the casts below require both scroll views to
		// sit in a LinearLayout.
		contentWidth = screenWidth
				- getResources().getDimensionPixelOffset(R.dimen.key_height) * 3
				- 15;// 多减去几个像素显示滚动位置内容
		LinearLayout.LayoutParams lp = null;
		lp = (LinearLayout.LayoutParams) periodScroll.getLayoutParams();
		lp.width = contentWidth;
		periodScroll.setLayoutParams(lp);

		lp = (LinearLayout.LayoutParams) techScroll.getLayoutParams();
		lp.width = contentWidth;
		techScroll.setLayoutParams(lp);
	}

	/**
	 * 
	 * 占用资源回收
	 */
	public void clear() {
		// Only the bars' child views are removed; the lists and the name map keep their contents
		// until the next setValue.
		if (techBar != null) {
			techBar.removeChildView();
		}

		if (periodBar != null) {
			periodBar.removeChildView();
		}

	}

	/**
	 * 清空技术指标名称及id的list
	 * 
	 */
	private void clearLists() {
		// The null checks cover calls made before onFinishInflate has created the lists.
		if (techIds != null) {
			techIds.clear();
		}
		if (techNames != null) {
			techNames.clear();
		}
		if (premiumIds != null) {
			premiumIds.clear();
		}
		if (premiumNames != null) {
			premiumNames.clear();
		}
	}

	@Override
	public void onClick(View v) {
		// The clicked button turns yellow first; each branch then turns the other button white, so
		// only one button looks selected.
		if (v instanceof Button) {
			Button btnGroup = (Button) v;
			btnGroup.setTextColor(Color.YELLOW);
		}
		switch (v.getId()) {
		case R.id.period:
			// 周期显示
			if (periodScroll != null) {
				periodScroll.setVisibility(View.VISIBLE);
			}
			if (techScroll != null) {
				techScroll.setVisibility(View.GONE);
			}
			if (techButton != null) {
				techButton.setTextColor(Color.WHITE);
			}
			break;
		case R.id.tech:
			// 技术显示
			showTechPanel();
			break;
		default:
			break;
		}
	}

	/**
	 * 显示技术指标栏，隐藏周期栏
	 * 
	 */
	private void showTechPanel() {
		if (periodScroll != null) {
			periodScroll.setVisibility(View.GONE);
		}
		if (techScroll != null) {
			techScroll.setVisibility(View.VISIBLE);
		}
		if (periodButton != null) {
			periodButton.setTextColor(Color.WHITE);
		}
	}

	/**
	 * 周期TextViewBar与技术指标TextViewBar选中项点击事件
	 * 
	 * @param barId
	 *            当前点击控件的ID
	 * @param leftIndex
	 * @param rightIndex
	 */
	@Override
	public void onSelectedChange(final int barId, int leftIndex, int rightIndex) {
		// A right index of -1 means nothing is selected, so the listener is not called.
		if (rightIndex == -1) {
			return;
		}

		// dataId stays -1 when the position is past the end of its list or the bar id is unknown,
		// and the listener is still called with -1.
		int dataId = -1;
		switch (barId) {
		case R.id.textview_bar_period:
			if (rightIndex < PERIOD_NAME_DEFAULT_DATAID.length) {
				dataId = PERIOD_NAME_DEFAULT_DATAID[rightIndex];
			}
			break;
		case R.id.textview_bar_tech:
			if (rightIndex < techIds.size()) {
				dataId = techIds.get(rightIndex).intValue();
				// Only indicator changes update selectedTech; period changes leave it as is.
				selectedTech = dataId;
			}
			break;
		default:
			break;
		}
		if (listener != null) {
			listener.onPeroidOrTechChanage(barId, dataId);
		}

	}

	/**
	 * 设置技术指标TextViewBar被选中按钮并在适配范围内滚动
	 * 
	 * @param index
	 *            技术指标按钮位置
	 */
	private void focusTechButton(int index) {
		if (techBar == null || techScroll == null) {
			return;
		}
		// Index 0 scrolls back to the start; otherwise the viewport scrolls right by |button width
		// - viewport width + 50| only when that button is wider than the viewport, e.g. 700
		// against 600 scrolls 150 px.
		int width = techBar.getChildWidth(index);
		if (index == 0) {
			techScroll.scrollTo(0, 0);
		} else if (width > techScroll.getWidth()) {
			techScroll.scrollBy(
					Math.abs(width - techScroll.getWidth() + 50), 0);
		}
		techBar.setButtonFocusByIndex(index);
	}

	/**
	 * 切换到指定的指标按钮
	 * 
	 * @param techId
	 *            技术指标ID
	 */
	public void setTechButtonFocus(int techId) {
		selectedTech = techId;
		// An id missing from techIds, including a premium id kept in the separate lists, still
		// updates selectedTech but moves no focus.
		int index = techIds.indexOf(selectedTech);
		if (index != -1) {
			focusTechButton(index);
		}
	}

	/**
	 * 周期TextViewBar与技术指标TextViewBar选项被再次点击回调
	 * 
	 * @param barId
	 *            当前点击组件ID
	 * @param leftIndex
	 * @param rightIndex
	 */
	@Override
	public void onSelectedChangeClicked(int barId, int leftIndex, int rightIndex) {
		if (rightIndex == -1) {
			return;
		}
		// Repeated clicks log the period or indicator name together with stockInfo, which stays
		// null until setStockInfo is called.
		String tag = "";
		switch (barId) {
		case R.id.textview_bar_period:
			if (rightIndex < PERIOD_NAME_DEFAULT_DATAID.length) {
				tag = BehaviorTracker
						.getKlinePeriodName(PERIOD_NAME_DEFAULT_DATAID[rightIndex]);
				BehaviorTracker.logStockClick(1, tag, stockInfo);
			}
			break;
		case R.id.textview_bar_tech:
			if (rightIndex < techIds.size()) {
				tag = BehaviorTracker.getIndicatorName(techIds.get(rightIndex)
						.intValue());
				BehaviorTracker.logStockClick(1, tag, stockInfo);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 选中Id改变时的回调
	 * 
	 * @param Id
	 */
	@Override
	public void onSelectedIdChange(int Id) {
	}

	/**
	 * 统计
	 * 
	 * @param stockInfo
	 */
	public void setStockInfo(EQBasicStockInfo stockInfo) {
		this.stockInfo = stockInfo;
	}

	/**
	 * 用于添加 周期和指标切换的监听器
	 * 
	 * @return OnPeroidTechChangeListener
	 */
	public OnPeroidTechChangeListener getOnPeroidTechL2ButtonListListener() {
		return listener;
	}

	/**
	 * 用于添加周期 和指标切换的监听
	 * 
	 * @param listener
	 *            必须实现 OnPeroidTechChangeListener 中的 onPeroidOrTechChanage 方法
	 */
	public void setOnPeroidTechL2ButtonListListener(
			OnPeroidTechChangeListener listener) {
		// Only one listener is held; a later call replaces it, and null stops all change
		// notifications.
		this.listener = listener;
	}

	/**
	 * Receives the id of the bar that changed and the data id chosen there, or -1 when that
	 * position has no id.
	 */
	public interface OnPeroidTechChangeListener {

		/**
		 * @param barId
		 * @param dataId
		 */
		void onPeroidOrTechChanage(int barId, int dataId);

	}

}

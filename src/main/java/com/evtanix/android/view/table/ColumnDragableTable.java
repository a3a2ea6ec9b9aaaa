/*
 * Abstract LinearLayout that shows a table in a ColumnDragableListView under a header row, keeps
 * each row's horizontal scroll in step with the header, requests pages of rows through
 * MiddlewareProxy and renders the parsed results. A subclass supplies the table config, the footer
 * view and extra request text. onForeground builds the config and an empty TableData, the request
 * methods send text built from the visible range and sort state, and receive parses the response
 * and posts it to the UI thread. While the list scrolls, the newest parsed result is parked in
 * pendingModel/pendingStruct and applied when scrolling stops or the finger lifts. The inner
 * TableAdapter binds rows and flashes a rise or drop overlay for a second by comparing each result
 * with the previous one, and row clicks are routed by the config's page type to page-transition
 * actions. Column widths, saved sort states and the id remap are static, so all instances share
 * them.
 */
package com.evtanix.android.view.table;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.evtanix.android.component.hangqing.HangQingSelfcodeTableLandscape;
import com.evtanix.android.component.hangqing.preview.TimeShareStatus;
import com.evtanix.android.component.hangqing.preview.view.TimeShareWithNewestPriceView;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.app.event.struct.EQTechStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.ActionArgs;
import unnamed.AppLog;
import unnamed.PageTransitionEvent;
import unnamed.ClientInstanceRegistry;
import unnamed.ComponentLifecycle;
import unnamed.DataReceiver;
import unnamed.DataSeries;
import unnamed.DialogFactory;
import unnamed.GotoUnknownFrameAction;
import unnamed.ListSelection;
import unnamed.NumberUtils;
import unnamed.PageStateSaver;
import unnamed.PendingAction;
import unnamed.ResponseData;
import unnamed.SortStateData;
import unnamed.StockAction;
import unnamed.StockEntry;
import unnamed.TableData;
import unnamed.TableDataBuilder;
import unnamed.TimeShareItemBinder;
import unnamed.TradeUiManager;

/**
 * 自选股表格框架，支持左右拖动
 * 
 */
@SuppressLint("UseSparseArrays")
public abstract class ColumnDragableTable extends LinearLayout implements View.OnTouchListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, ComponentLifecycle, DataReceiver, PageStateSaver, ColumnDragableListView.OnDragableTouchListener,
		DragableListViewItemExt.DragableHeaderClickListener, DragableListViewItemExt.SideDrawableClickListener {

	//按控件id保存的排序状态
	public static Map<Integer, SortStateData> ctrlIdSortItemData = new HashMap<Integer, SortStateData>();

	/**
	 * 竖屏下列数(首列占宽度的比例)
	 */
	protected int portraitColumnCount = 3;

	/**
	 * 横屏下列数(首列占宽度的比例)
	 */
	protected int landscapeColumnCount = 5;
	/**
	 * UI线程Handler
	 */
	protected Handler uiHandler = new Handler();

	//是否用自定义列表item view，默认用TableAdapter中得getView函数，如果设为true则用getCustomItemView
	private boolean needCustomItemView = false;

	/**
	 * 每次请求条数
	 */
	public static final int MAX_REQUEST_COUNT = 20;

	// 固定列一行还是两行 标志
	private int fixCountLineType = FIXCOUNT_LINE_TWO;

	/**
	 * Line-layout choices for setFixCountLineType; bindItemValues and bindPlaceholderItem switch
	 * on them, and any other value binds nothing.
	 */
	public static final int FIXCOUNT_LINE_ONE = 1;

	public static final int FIXCOUNT_LINE_TWO = 2;

	private int pendingId = -1;

	//提示框
	public Dialog dialog;

	/**
	 * Read only by computeColumnWidths in portrait, so a new count takes effect on its next call.
	 */
	public void setTotalColumnCountsPortrait(int count) {
		this.portraitColumnCount = count;
	}

	/**
	 * Read only by computeColumnWidths in landscape, so a new count takes effect on its next call.
	 */
	public void setTotalColumnCountsLandscape(int count) {
		this.landscapeColumnCount = count;
	}

	/**
	 * Theme id last applied by applyTheme; it starts at -1 so the first call always applies the
	 * theme.
	 */
	protected int themeId = -1;

	/**
	 * Static, so this returns the width most recently computed by any instance's
	 * adjustColumnWidths or computeColumnWidths.
	 */
	public static int getColumnWidth() {
		return mColumnWidth;
	}

	public static int getFixColumnWidth() {
		return mColumnFixWidth;
	}

	/**
	 * Initial pixel widths only; both are overwritten from dimension resources whenever the column
	 * widths are recomputed.
	 */
	public static int mColumnWidth = 125;

	public static int mColumnFixWidth = 125;

	/**
	 * Column ids; getFixSecondLineDataId chooses between them and init adds both to idList.
	 */
	public static final int HQ_CODE_4 = 4;

	public static final int HQ_CODE_5 = 5;

	/**
	 * 可见区域首尾多请求的条数
	 */
	public static final int OFFSET = 8;

	/**
	 * Page types compared against ColumnTableConfig.pageType in onItemClick to choose the click
	 * handler; PAGE_TYPE_HP has no case there, so it falls to default and nothing happens.
	 */
	public static final int PAGE_TYPE_GG = 1;//个股

	public static final int PAGE_TYPE_HP = 3;

	public static final int PAGE_TYPE_KLINE = 4;//K线

	public static final int PAGE_TYPE_V_GJS = 6;

	public static final int PAGE_TYPE_FUNCTION_VIEW = 10;//功能页面

	/**
	 * 弹出框页面
	 */
	public static final int PAGE_TYPE_POPUP_VIEW = 9;

	public static final int PAGE_TYPE_L_GJS = 7;

	public static final int PAGE_TYPE_USER_DEFINED = 8;//用户自定义

	/**
	 * A click on the header's side drawable only opens the single-button notice dialog.
	 */
	@Override
	public void onSideDrawableClicked(View v) {
		showConfirmDialog();
	}

	/**
	 * Portrait only: reloads both widths from resources, then stretches the cells so three or four
	 * of them fill the space after the fixed column, rounding up. Example with fixed width 100 and
	 * cell width 100: a 450 window lies between 400 and 500, so count is 4, 350 / 3 = 116
	 * remainder 2, and the cell becomes 117. A 720 window is at least 500, so count is 5 and 620 /
	 * 4 = 155 exactly. Narrower windows keep the resource widths, and landscape keeps the current
	 * values.
	 */
	protected void adjustColumnWidths() {
		if (!HexinUtils.isLandscape()) {

			mColumnWidth = (int) getResources().getDimension(R.dimen.dragablelist_cell_width);
			mColumnFixWidth = (int) getResources().getDimension(R.dimen.dragablelist_fix_cell_width);
			int windowwWidth = HexinUtils.getWindowWidth();
			if (windowwWidth > 0) {
				int count = 0;
				if (windowwWidth > mColumnFixWidth + mColumnWidth * 3 && windowwWidth < mColumnFixWidth + mColumnWidth * 4) {
					count = 4;
					if ((windowwWidth - mColumnFixWidth) % (count - 1) == 0) {
						mColumnWidth = (windowwWidth - mColumnFixWidth) / (count - 1);
					} else {
						mColumnWidth = (windowwWidth - mColumnFixWidth) / (count - 1) + 1;
					}
				} else if (windowwWidth >= mColumnFixWidth + mColumnWidth * 4) {
					count = 5;
					if ((windowwWidth - mColumnFixWidth) % (count - 1) == 0) {
						mColumnWidth = (windowwWidth - mColumnFixWidth) / (count - 1);
					} else {
						mColumnWidth = (windowwWidth - mColumnFixWidth) / (count - 1) + 1;
					}
				}
			}
		}
	}

	/**
	 * Splits the whole window: the fixed column gets width / count and the others share the rest
	 * over count - 1 cells, rounded up so no gap is left. Portrait example with count 3 and a 1000
	 * window: fixed width 333, remainder 667, 667 / 2 = 333 remainder 1, so the cell is 334 and
	 * 333 + 2 * 334 = 1001. A window width of zero or less keeps the resource values loaded first.
	 */
	protected void computeColumnWidths() {
		//列宽的确定
		mColumnWidth = (int) getResources().getDimension(R.dimen.dragablelist_cell_width);
		mColumnFixWidth = (int) getResources().getDimension(R.dimen.dragablelist_fix_cell_width);
		int windowwWidth = HexinUtils.getWindowWidth();
		if (windowwWidth <= 0) {
			return;
		} else {
			//竖屏宽
			if (!HexinUtils.isLandscape()) {
				int count = portraitColumnCount;
				mColumnFixWidth = windowwWidth / count;
				if ((windowwWidth - mColumnFixWidth) % (count - 1) == 0) {
					mColumnWidth = (windowwWidth - mColumnFixWidth) / (count - 1);
				} else {
					mColumnWidth = (windowwWidth - mColumnFixWidth) / (count - 1) + 1;
				}
			} else {
				//横屏宽
				int count = landscapeColumnCount;
				mColumnFixWidth = windowwWidth / count;
				if ((windowwWidth - mColumnFixWidth) % (count - 1) == 0) {
					mColumnWidth = (windowwWidth - mColumnFixWidth) / (count - 1);
				} else {
					mColumnWidth = (windowwWidth - mColumnFixWidth) / (count - 1) + 1;
				}
			}
		}
	}

	/**
	 * Wires the inflated list and header by their ids. The header gets its side-drawable listener
	 * without a null check, so the layout must contain it. The footer is added before setAdapter,
	 * which older platform versions require.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		inflater = LayoutInflater.from(getContext());
		adapter = new TableAdapter();
		listView = (ColumnDragableListView) findViewById(R.id.dragable_listview);
		header = (DragableListViewItemExt) findViewById(R.id.dragable_listview_header);
		header.setOnSideDrawableClickListener(this);
		loadingText = this.getResources().getString(R.string.list_loading);
		if (listView != null && adapter != null) {
			footView = getFooterView();
			if (footView != null) {
				listView.addFooterView(footView);
			}
			listView.setAdapter(adapter);
			if (getItemClickAble()) {
				listView.setOnItemClickListener(this);
			}
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			listView.setOnScrollListener(this);
			listView.setOnTouchListener(this);
			listView.setVerticalScrollBarEnabled(false);
			listView.setDragableListViewTouchListener(this);
			if (header != null) {
				listView.setListHeader(header);
				header.setFontType(fontType);
			}
		}

		// The fast-scroll flag and fontType used here come from init, which runs in the
		// constructor before inflation finishes.
		initScrollType();
		adjustColumnWidths();
	}

	/**
	 * 需要主题的控件，在这里设置主题，并判断主题与当前主题不同
	 */
	protected void applyTheme() {
		// Runs only when the theme has changed since the last call, so repeated onForeground calls
		// skip the recolouring.
		if (themeId != ThemeManager.getCurrentTheme()) {
			themeId = ThemeManager.getCurrentTheme();

			setBackgroundColor(ThemeManager.getColor(getContext(), R.color.theme_fg_ffffff_27272c));

			if (listView != null) {
				listView.setDividerHeight(0);
			}
			if (header != null) {
				header.initTheme();
			}
		}
	}

	protected LayoutInflater inflater;

	protected String loadingText;

	/**
	 * header view
	 */
	public DragableListViewItemExt header;

	/**
	 * Set in onForeground from getBaseDataCollect and cleared in onRemove; most request and click
	 * paths do nothing while it is null.
	 */
	public ColumnTableConfig dataCollect;

	/**
	 * footer view
	 */
	protected View footView;

	public TableAdapter adapter;

	/**
	 * Table currently shown; applyData replaces it whole, and its id keys the static sort-state
	 * map.
	 */
	public TableData model;

	/**
	 * Column ids passed to TableDataBuilder.buildTableData on every parse; filled in init.
	 */
	public ArrayList<Integer> idList = null;

	/**
	 * Dismisses any dialog still showing before replacing the shared dialog field, so this table
	 * leaves at most one open; the OK button only dismisses.
	 */
	private void showConfirmDialog() {

		if (this.dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		String title = getContext().getResources().getString(R.string.chicang_zhidaole);

		dialog = DialogFactory.createSingleButtonDialog(getContext(), "", title);

		if (dialog == null) {
			return;
		}
		View close = dialog.findViewById(R.id.ok_btn);
		close.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Uses reflection on the platform's private fast-scroller fields to swap its thumb drawable,
	 * tried only on API 14 through 18. If a field is missing or inaccessible, the stack trace is
	 * printed and the default thumb stays.
	 */
	public void initScrollType() {
		if (listView == null) {
			return;
		}
		listView.setFastScrollEnabled(fastScrollEnabled);
		if (fastScrollEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
				Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			try {
				// 通过反射替换快速滚动条的滑块图片
				Field listFiled = AbsListView.class.getDeclaredField("mFastScroller");

				listFiled.setAccessible(true);
				Object obj = listFiled.get(listView);

				Field scrollBarFiled = listFiled.getType().getDeclaredField("mThumbDrawable");
				scrollBarFiled.setAccessible(true);

				Drawable drawable = (Drawable) scrollBarFiled.get(obj);
				scrollBarFiled.set(obj, getContext().getResources().getDrawable(R.drawable.scrollbar_handle_accelerated_anim2));
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	public View getFootView() {
		return footView;
	}

	/**
	 * Read from styleable index 0 in init.
	 */
	private boolean fastScrollEnabled;

	/**
	 * Passed to the header and to each row view; read from styleable index 1, with
	 * FONT_TYPE_HANGQING as the default.
	 */
	protected int fontType = FONT_TYPE_HANGQING;

	public static final int FONT_TYPE_HANGQING = 1; //行情
	public static final int FONT_TYPE_WEITUO = 2; //委托
	public static final int FONT_TYPE_ZICHAN = 3; //资产
	public static final int FONT_TYPE_CHICANG = 4; // 持仓
	public static final int FONT_TYPE_AUTO_SIZEABLE = 5; //自动调节
	public static final int FONT_TYPE_MONI_CHENGJIAO = 6;//模拟成交

	//是否显示涨跌遮罩
	protected boolean overlayEnabled = false;
	/**
	 * True from the first scroll-state change until scrollRunnable runs or a finger lift applies
	 * parked data; while it is true, received data is parked instead of applied.
	 */
	private boolean scrolling = false;

	/**
	 * Newest parsed result held back during scrolling, with its response in pendingStruct; the two
	 * are set and cleared together.
	 */
	private TableData pendingModel = null;

	private ResponseData pendingStruct = null;

	/**
	 * Applies parked data if there is any, then resets the scroll flag and the parked pair. It
	 * runs directly when the list goes idle, or 100 ms after a touch scroll begins.
	 */
	private Runnable scrollRunnable = new Runnable() {

		@Override
		public void run() {
			if (pendingModel != null && pendingStruct != null) {
				applyData(pendingModel, pendingStruct);
			}
			scrolling = false;
			pendingModel = null;
			pendingStruct = null;
		}
	};

	public ColumnDragableTable(Context context) {
		super(context);
		init(context, null);
	}

	public ColumnDragableTable(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public ColumnDragableListView listView;
	private boolean touching;

	/**
	 * Called from both constructors before inflation; reads the styled attributes, fills idList
	 * and fills the static id remap. Repeated puts leave the map unchanged because the keys and
	 * values are fixed.
	 */
	public void init(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AndroidColumnDragableTable);
		//---------------自定义Lisview控件属性---------------//
		fastScrollEnabled = typedArray.getBoolean(0, false);
		fontType = typedArray.getInt(1, FONT_TYPE_HANGQING);
		//---------------自定义属性设置结束---------------//
		typedArray.recycle();
		idList = new ArrayList<Integer>();
		idList.add(HQ_CODE_4);
		idList.add(HQ_CODE_5);
		idList.add(34338);
		idList.add(34393);
		// Request ids for which onItemClick opens control 2216 instead of the page type's default.
		ctrlIdRemap.put(2315, 2216);
		ctrlIdRemap.put(2316, 2216);
		ctrlIdRemap.put(2321, 2216);
		ctrlIdRemap.put(2317, 2216);
		ctrlIdRemap.put(2318, 2216);
		ctrlIdRemap.put(2319, 2216);
		ctrlIdRemap.put(2320, 2216);
	}

	/**
	 * 保存控件对应的排序数据
	 * @param ctrlId
	 * @param sortItemData
	 */
	public static void addFrameSortData(int ctrlId, SortStateData sortItemData) {
		// Ignores ctrlId -1 and null data; an existing entry for the same id is replaced.
		if (ctrlId != -1 && sortItemData != null) {
			ctrlIdSortItemData.put(ctrlId, sortItemData);
		}
	}

	/**
	 * 获取保存的控件排序数据
	 * @param ctrlId
	 * @return
	 */
	public static SortStateData getSortStateData(int ctrlId) {
		// Returns null when no state was saved for the id.
		if (ctrlIdSortItemData != null)
			return ctrlIdSortItemData.get(ctrlId);
		return null;
	}

	// 请求id到跳转页面控件id的映射
	private static HashMap<Integer, Integer> ctrlIdRemap = new HashMap<Integer, Integer>();

	/**
	 * 表格配置数据
	 *
	 */
	public static class ColumnTableConfig {

		public int ctrlId;

		/**
		 * A requestType or requestId of -1 makes request() skip sending.
		 */
		int requestType;

		public int requestId;

		int pageType;

		/**
		 * Column ids; handleReceivedData parses only when this is non-null, and
		 * getFixSecondLineDataId scans it.
		 */
		public int[] columnTypes;

		public String[] columnNames;

		/**
		 * Default sort or filter text that createRequestStr appends when no saved sort state
		 * exists for the table.
		 */
		String extraText;

		/**
		 * The arrays are stored as given, so a caller that still holds them and changes them also
		 * changes this config.
		 */
		public ColumnTableConfig(int ctrlId, int requestType, int requestId, int pageType, int[] columnTypes, String[] columnNames, String extrText) {
			this.ctrlId = ctrlId;
			this.requestType = requestType;
			this.requestId = requestId;
			this.pageType = pageType;
			this.columnTypes = columnTypes;
			this.columnNames = columnNames;
			this.extraText = extrText;
		}

		public int[] getColumnTypes() {
			return columnTypes;
		}

		public int getCtrlId() {
			return ctrlId;
		}

		public int getRequestType() {
			return requestType;
		}

		public int getRequestId() {
			return requestId;
		}

		public void setRequestId(int requestId) {
			this.requestId = requestId;
		}

		public int getPageType() {
			return pageType;
		}

		public void setPageType(int pageType) {
			this.pageType = pageType;
		}

		public String getExtraText() {
			return extraText;
		}

		public void setCtrlId(int ctrlId) {
			this.ctrlId = ctrlId;
		}
	}

	/**
	 * Called on every onForeground; a null return logs an error and leaves the table without a
	 * config.
	 */
	public abstract ColumnTableConfig getBaseDataCollect();

	/**
	 * Called once in onFinishInflate; returning null adds no footer.
	 */
	public abstract View getFooterView();

	/**
	 * Extra request lines; isFlush is true for defaultRequest and false for the other requests,
	 * and a null or blank result adds nothing.
	 */
	public abstract String getExtrRequestStr(boolean isFlush);

	/**
	 * -1 means nothing to restore. buildRequestTextWithRange sets it from the saved page state,
	 * reductionListPosition sets it to 0, and setListState consumes it after data arrives.
	 */
	private int savedListPosition = -1; // 保存之前的位置,恢复显示用;

	protected boolean getItemClickAble() {
		return true;
	}

	/**
	 * 列表项是否响应点击事件
	 * 
	 * @param pos
	 * @return
	 */
	public boolean isListItemEnable(final int pos) {
		// All rows are enabled by default. Overriding this also picks the row layout in
		// getListItemView, so returning false gives the classify layout as well as disabling
		// clicks.
		return true;
	}

	public void initLandScapeAttr() {

	}

	public void setHeaderViewVisibility(int visibility) {
		if (header != null) {
			header.setVisibility(visibility);
		}

	}

	/**
	 * 恢复ListView 的位置
	 */
	public void setListState() {
		// Scrolls once to the remembered position and then forgets it, so only the first data
		// applied after a restore moves the list.
		if (savedListPosition != -1) {
			listView.setSelection(savedListPosition);
		}

		savedListPosition = -1;
	}

	public void reductionListPosition() {
		// 0 makes the next applyData scroll the list to the top.
		savedListPosition = 0;
	}

	public ColumnDragableListView getListView() {
		return listView;
	}

	public TableAdapter getSimpleListAdapter() {
		return adapter;
	}

	public TableData getModel() {
		return model;
	}

	public Handler getUIHandler() {
		return uiHandler;
	}

	public ColumnTableConfig getBaseBaseDataCollect() {
		return dataCollect;
	}

	/**
	 * Reads rows from its own model reference, which applyData sets from the outer model. It also
	 * tracks which positions have a live rise/drop overlay and fades them through overlayHandler.
	 */
	public class TableAdapter extends BaseAdapter {

		/**
		 * Row whose overlay and background getView and applyRowBackground leave alone; -1 means
		 * none.
		 */
		private int animatingPosition = -1;

		public int getAnimatingPosition() {
			return animatingPosition;
		}

		public void setAnimatingPosition(int selectedItemPosition) {
			this.animatingPosition = selectedItemPosition;
		}

		private TableData model = null;

		/**
		 * One flag per column, all -1, passed to the row binders as the placeholder colour flags.
		 */
		private int[] columnFlags;

		/**
		 * Positions whose overlay was started and not yet faded; fadeOutOverlay checks it to know
		 * whether its fade still owns the view.
		 */
		private ArrayList<Integer> overlayPositions = new ArrayList<Integer>();

		/**
		 * Message 1 carries the row position in arg1 and the overlay view in obj, and is sent one
		 * second after an overlay is shown.
		 */
		private Handler overlayHandler = new Handler() {

			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					View view = (View) msg.obj;
					fadeOutOverlay(msg.arg1, view);
				}
			};

		};

		/**
		 * Row count at the last real notify; it starts at -1 so the first call always notifies.
		 */
		private int lastCount = -1;

		public TableData getModel2() {
			return model;
		}

		/**
		 * Computes the rise/drop flags against the previous model before replacing it, because the
		 * comparison needs the old rows. A null argument keeps the current model but still
		 * notifies. The column count comes from the column-id array length when there is one,
		 * otherwise from colCount.
		 */
		public void setModel(TableData aModel) {
			if (aModel != null) {
				if (model != null && overlayEnabled) {
					computeRaiseDropFlags(aModel);
				}
				model = aModel;
				int cols = model.colCount;
				if (model.getColumnIds() != null) {
					cols = model.getColumnIds().length;
				}
				columnFlags = new int[cols];
				for (int i = 0; i < cols; i++) {
					if (i == 0) {
						columnFlags[i] = -1;
					} else {
						columnFlags[i] = -1;
					}
				}
			}
			notifyDataSetChanged();
		}

		/**
		 * 使用ScrollView 系列拖位timeShareView,
		 * 在使用notifyDataSetChanged 更新model的时候, 会导致 Scrollview 发生滚动;
		 * 数量相等且列表正在点击时不使用notifyDataSetChanged来更新ui;
		 */
		@Override
		public void notifyDataSetChanged() {
			// A skipped call leaves lastCount unchanged, so later calls with the same count are
			// also skipped while the list is clicking.
			int newCount = getCount();
			if (lastCount == newCount && getListView() != null && getListView().isClicking()) {
				return;
			}
			lastCount = newCount;
			super.notifyDataSetChanged();
		}

		/**
		 * Maps a Float.compare result to 1, -1 or 0.
		 */
		private int signum(int i) {
			return (i > 0) ? 1 : ((i < 0) ? -1 : 0);
		};

		private boolean bothNumeric(String s1, String s2) {
			return NumberUtils.isDecimal(s1) && NumberUtils.isDecimal(s2);
		}

		/**
		 * "--" is treated the same as a missing code.
		 */
		private boolean isValidValue(String code) {
			return code != null && !"--".equals(code);
		}

		/**
		 * 对比新旧数据中同一代码的价格，计算涨跌标记，存入aModel的sortIndexes
		 * 
		 * @param aModel
		 */
		private void computeRaiseDropFlags(TableData aModel) {
			// For each new row, finds an old row with the same cell under id 4 and compares their
			// cells under id 10 as floats. Example: old 10.50 and new 10.80 give 1, a lower new
			// value gives -1, and equal values give 0. Rows with a null or "--" code, no match, or
			// a non-numeric price keep 0; a parse failure is logged and the scan goes on. The cost
			// is new rows times old rows.
			int rowCount = aModel.getRowCount();
			int oldRowCount = model.getRowCount();
			int flags[] = new int[rowCount];
			for (int i = 0; i < rowCount; i++) {
				// -------------------new-------------------------
				String code = aModel.getCell(i, 4);
				if (!isValidValue(code)) {
					flags[i] = 0;
				} else {
					for (int j = 0; j < oldRowCount; j++) {
						// ---------------------old-------------------------
						if (code.equals(model.getCell(j, 4))) {
							String newPrice = aModel.getCell(i, 10);
							String oldPrice = model.getCell(j, 10);
							try {
								if (bothNumeric(newPrice, oldPrice)) {
									int direction = signum(Float.compare(Float.parseFloat(newPrice), Float.parseFloat(oldPrice)));
									flags[i] = direction;
									break;
								}
								flags[i] = 0;
								break;
							} catch (NumberFormatException e) {
								flags[i] = 0;
								AppLog.logThrowable(e);
							}
						}
					}
				}
			}
			// Stored through setSortIndexes; getOverlayDrawableRes reads each flag and clears it.
			aModel.setSortIndexes(flags);
		}

		/**
		 * Drops only the adapter's reference; the outer model field stays, and getCount returns 0
		 * until setModel is called again.
		 */
		public void clearModel() {
			model = null;
			notifyDataSetChanged();
		}

		/**
		 * A positive stickyLeft from the model replaces rowCount as the row count, so the list can
		 * show more rows than are loaded; getListItemView fills the rows without data with
		 * placeholders.
		 */
		public int getCount() {
			if (model != null) {
				int stickyLeft = model.getStickyLeft();
				if (stickyLeft <= 0) {
					return model.getRowCount();
				} else {
					return stickyLeft;
				}
			}
			return 0;
		}

		/**
		 * Rows are read from the model by position, not through getItem.
		 */
		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			return isListItemEnable(position);
		}

		/**
		 * Binds the row, then sets its overlay, then aligns its horizontal scroll with the
		 * header's.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (needCustomItemView) {
				// The custom path gets a placeholder row built with the loading text; the default
				// path builds one only for rows that have no data.
				view = getCustomItemView(position, convertView, parent, model, model.buildPlaceholderRow(loadingText), columnFlags);
			} else {
				view = getListItemView(position, convertView, parent, model, null, columnFlags);
			}

			View overlay = view.findViewById(R.id.overlay);
			if (overlay != null) {
				// Overlays are hidden for the animating row, in the trade UI and when
				// overlayEnabled is off; clearing the background stops a recycled view from
				// showing an old flash.
				if (!overlayEnabled || isTradeUi() || animatingPosition == position) {
					overlay.setVisibility(View.GONE);
					overlay.clearAnimation();
					overlay.setBackgroundResource(0);
				} else {
					overlay.setVisibility(View.VISIBLE);
					// Reading the flag clears it, so a row flashes once per data update, not on
					// every rebind.
					int id = getOverlayDrawableRes(position);
					if (id != 0) {
						startOverlayAnimation(position, overlay, id);
					} else {
						// A row with no new flag keeps an overlay whose fade is still pending.
						if (!overlayPositions.contains(position)) {
							overlay.clearAnimation();
							overlay.setBackgroundResource(0);
						}
					}
				}

			}

			/*
			 * 列表项与表头同步横向滚动位置
			 */
			if (view instanceof DragableListViewItem) {

				// Every bound row, and the header with it, is scrolled to the list's shared
				// offset, so columns stay aligned after views are recycled.
				int scrollx = getListMoveItemScrollX();
				DragableListViewItem item = (DragableListViewItem) view;
				ViewGroup scrollItem = item.getScrollableView();
				View scrollHeader = header.getScrollableView();
				//分时图未展开时，默认滚过前三列
				if (scrollItem != null && scrollItem.getChildAt(0) instanceof TimeShareWithNewestPriceView) {
					if (!TimeShareStatus.getHasOpenedTimeShare2() && scrollx == 0)
						scrollx = ColumnDragableTable.getColumnWidth() * 3;
				}

				if (scrollx != scrollItem.getScrollX()) { //与当前位置不等时才滚动
					int y = item.getScrollY();
					scrollItem.scrollTo(scrollx, y);
					scrollHeader.scrollTo(scrollx, y);
				}
			}
			return view;
		}

		/**
		 * 显示涨跌遮罩，1秒后淡出
		 */
		private void startOverlayAnimation(int position, View overlay, int id) {

			if (overlay == null) {
				return;
			}
			// Removes any earlier fade message for this view, which may be a recycled row, before
			// re-adding the position, so only the newest flash is faded one second later.
			removeOverlayPosition(position);
			overlay.clearAnimation();
			overlayHandler.removeMessages(1, overlay);
			overlay.setBackgroundResource(id);
			overlayPositions.add(position);
			Message overlayMsg = Message.obtain();
			overlayMsg.what = 1;
			overlayMsg.arg1 = position;
			overlayMsg.obj = overlay;
			overlayHandler.sendMessageDelayed(overlayMsg, 1000);
		}

		/**
		 * Turns a list position into a flag index by subtracting stickyTop. Example: with
		 * stickyTop 2, position 5 reads flag 3, while positions 0 and 1 give -2 and -1 and get no
		 * overlay. A flag of 1 selects the rise drawable, -1 the drop drawable, and anything else
		 * returns 0.
		 */
		private int getOverlayDrawableRes(int position) {

			int id = 0;
			int[] sortIndexes = model.getSortIndexes();
			if (sortIndexes != null) {
				int fixedDataIndex;
				if (model.getStickyTop() > 0) { // 有置顶， 那么 listview的position到sortIndexes 下标有变化
					fixedDataIndex = position - model.getStickyTop();
				} else {
					fixedDataIndex = position;
				}
				if (fixedDataIndex >= 0 && fixedDataIndex < sortIndexes.length) {

					switch (sortIndexes[fixedDataIndex]) {
					case 1:
						id = ThemeManager.getDrawableRes(getContext(), R.drawable.bg_raise_gradient_selfstock);
						break;
					case -1:
						id = ThemeManager.getDrawableRes(getContext(), R.drawable.bg_drop_gradient_selfstock);
						break;
					default:
						break;
					}
					sortIndexes[fixedDataIndex] = 0;
				}
			}
			return id;
		}

		/**
		 * True when the middleware's UI manager is a TradeUiManager; getView then suppresses
		 * overlays.
		 */
		private boolean isTradeUi() {

			if (MiddlewareProxy.getUiManager() instanceof TradeUiManager) {
				return true;
			}
			return false;
		}

		/**
		 * 渐变消失动画，并去掉View中的backgroundid
		 */
		private void fadeOutOverlay(final int position, final View view) {

			if (view == null)
				return;
			if (listView == null || adapter == null) {
				return;
			}
			// Only positions now on screen animate; off-screen ones lose their tint at once. The
			// background is cleared at the end of the animation only if the position is still
			// tracked, so a releaseAnimations call during the fade makes the end callback skip it.
			int first = listView.getFirstVisiblePosition();
			int last = listView.getLastVisiblePosition();
			if (position >= first && position <= last) {
				//显示的view
				final Animation fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.item_selfstock_fade_out);
				fadeOut.setFillAfter(true);
				fadeOut.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {

					}

					public void onAnimationRepeat(Animation animation) {

					}

					public void onAnimationEnd(Animation animation) {
						if (removeOverlayPosition(position)) {
							view.setBackgroundResource(0);
						}
					}
				});
				view.startAnimation(fadeOut);
			} else {
				//不显示的view
				removeOverlayPosition(position);
				view.setBackgroundResource(0);
			}
		}

		/**
		 * Drops pending flags and every queued fade; views already faded or still animating are
		 * not reset here.
		 */
		public void releaseAnimations() {
			if (model != null) {
				model.setSortIndexes(null);
			}
			overlayHandler.removeMessages(1);
			overlayPositions.clear();
		}

		/**
		 * Returns whether the position was tracked, and removes one occurrence of it.
		 */
		private boolean removeOverlayPosition(int position) {
			int index = overlayPositions.indexOf(position);
			if (index != -1) {
				overlayPositions.remove(index);
				return true;
			}

			return false;

		}

		/**
		 * Refreshes the rows when series data arrives for a loaded model; the map contents are not
		 * read.
		 */
		public void onDataUpdated(Map<String, DataSeries> data) {
			if (data != null && model != null) {
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Routes row clicks by the config's page type. Rows whose view is not a DragableListViewItem,
	 * or that have no stock info, reach only the user-defined and function-view hooks, with null
	 * info. For the detail and K-line types, the target control comes from ctrlIdRemap by request
	 * id, otherwise 2205 or 2217.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if (model != null && dataCollect != null) {
			EQBasicStockInfo basicStockInfo = null;
			if (view instanceof DragableListViewItem) {
				basicStockInfo = ((DragableListViewItem) view).getStockInfo();
			}
			if (basicStockInfo != null) {
				switch (this.dataCollect.pageType) {
				case PAGE_TYPE_GG:
					performOnItemClickGG(position, ctrlIdRemap.containsKey(this.dataCollect.requestId) ? ctrlIdRemap.get(this.dataCollect.requestId)
							: 2205, view, basicStockInfo);
					break;
				case PAGE_TYPE_KLINE:
					performOnItemClickKLine(position, ctrlIdRemap.containsKey(this.dataCollect.requestId) ? ctrlIdRemap.get(this.dataCollect.requestId)
							: 2217, view, basicStockInfo);
					break;
				case PAGE_TYPE_V_GJS:
					performOnItemClickGJS(position, 2360, view);
					break;
				case PAGE_TYPE_L_GJS:
					performOnItemClickGJS(position, 2362, view);
					break;
				case PAGE_TYPE_USER_DEFINED:
					this.performOnItemClickUserDefined(parent, view, position, id, basicStockInfo);
					break;
				case PAGE_TYPE_POPUP_VIEW:
					this.performOnItemClickPopView(parent, view, position, id, basicStockInfo);
					break;
				case PAGE_TYPE_FUNCTION_VIEW:
					this.performOnItemClickFunctionView(parent, view, position, id, basicStockInfo);
					break;
				default:
					break;
				}
			} else {
				if (dataCollect.pageType == PAGE_TYPE_USER_DEFINED) {
					this.performOnItemClickUserDefined(parent, view, position, id, basicStockInfo);
				} else if(dataCollect.pageType == PAGE_TYPE_FUNCTION_VIEW){
					this.performOnItemClickFunctionView(parent, view, position, id, basicStockInfo);
				}
			}

		}
	}

	public void performMenuItemClickExt(int pos) {

	}

	/**
	 * Does nothing by default; onItemClick calls it for PAGE_TYPE_USER_DEFINED, possibly with null
	 * stock info.
	 */
	public void performOnItemClickUserDefined(AdapterView<?> parent, View view, int position, long id, EQBasicStockInfo basicStockInfo) {

	}
	
	/**
	 * Does nothing by default; onItemClick calls it for PAGE_TYPE_FUNCTION_VIEW, possibly with
	 * null stock info.
	 */
	public void performOnItemClickFunctionView(AdapterView<?> parent, View view, int position, long id, EQBasicStockInfo basicStockInfo) {

	}

	/**
	 * Does nothing by default; onItemClick calls it only when stock info is present.
	 */
	public void performOnItemClickPopView(AdapterView<?> parent, View view, int position, long id, EQBasicStockInfo basicStockInfo) {

	}

	/***
	 * 功能：个股页面跳转 参数：listview 中的股票位置， ctrlId:跳转页面的的控件号，view 选中的view
	 */
	public void performOnItemClickGG(int position, int ctrlId, View view, EQBasicStockInfo basicStockInfo) {
		// Marks the clicked row in the model, then asks the middleware to open control ctrlId,
		// carrying the stock in a PendingAction of kind 1 that is prepared before dispatch.
		if (basicStockInfo == null) {
			return;
		}

		saveStockListStruct(position, model);

		GotoUnknownFrameAction action = new GotoUnknownFrameAction(1, ctrlId, (byte) 1, null);
		PendingAction pendingData = new PendingAction(1, basicStockInfo);
		pendingData.prepare();
		action.setData(pendingData);
		MiddlewareProxy.executorAction(action);
	}

	/**
	 * 跳转到AH页面
	 * @param position
	 * @param ctrlId
	 * @param view
	 * @param basicStockInfo
	 */
	public final void performOnItemClickAH(int position, int ctrlId, View view, EQBasicStockInfo basicStockInfo) {
		// Same steps as performOnItemClickGG, but final so subclasses cannot change it.
		if (basicStockInfo == null) {
			return;
		}

		saveStockListStruct(position, model);
		GotoUnknownFrameAction action = new GotoUnknownFrameAction(1, ctrlId, (byte) 1, null);
		PendingAction pendingData = new PendingAction(1, basicStockInfo);
		pendingData.prepare();
		action.setData(pendingData);
		MiddlewareProxy.executorAction(action);
	}

	/**
	 * 获取股票类型
	 * @param model
	 * @param position
	 * @return
	 */
	public int getStockType(TableData model, int position) {
		// Returns 10 when the row's cell in the column with id 34393 equals the string form of
		// 1048576, and -1 otherwise; page 2203 always gets -1. bindItemValues passes the result to
		// the row binder.
		if (MiddlewareProxy.getCurrentPageId() == 2203) {
			return -1;
		}
		if (model != null) {
			int[] ctrlIds = model.getColumnIds();
			String[][] cells = model.getCells();
			for (int i = 0; i < ctrlIds.length; i++) {
				if (ctrlIds[i] == 34393) {
					// A position past the cell rows, as for a placeholder, yields -1.
					if (position >= cells.length) {
						return -1;
					}
					String code = cells[position][i];
					if (TextUtils.equals(String.valueOf(1048576L), code)) { // 如果是指数类型
						return 10;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Maps three config control ids to tech ids. Any other control id, or a missing config, gives
	 * -1, which sends K-line clicks to the detail page instead.
	 */
	private int getTechId() {
		int retId = -1;
		if (dataCollect != null) {
			if (dataCollect.ctrlId == 4083) {
				retId = 7103;
			} else if (dataCollect.ctrlId == 4084) {
				retId = 7104;
			} else if (dataCollect.ctrlId == 4092) {
				retId = 7114;
			}
		}
		return retId;
	}

	/**
	 * K线跳转
	 * @param position
	 * @param ctrlId
	 * @param view
	 * @param basicStockInfo
	 */
	public final void performOnItemClickKLine(int position, int ctrlId, View view, EQBasicStockInfo basicStockInfo) {

		// This fallback runs before the null check; performOnItemClickGG repeats that check.
		int techId = getTechId();
		if (techId <= 0) {
			performOnItemClickGG(position, 2205, view, basicStockInfo);
			return;
		}
		if (basicStockInfo == null) {

			return;
		}

		saveStockListStruct(position, model);

		// Unlike the detail path, the stock is sent as tech info built from code, name, market and
		// the tech id, in a PendingAction of kind 21 without prepare.
		PageTransitionEvent action = new GotoUnknownFrameAction(1, ctrlId, (byte) 1, null);
		String market = MiddlewareProxy.getStockMarket(basicStockInfo.getCode());
		StockEntry stock = new StockEntry(basicStockInfo.getCode(), basicStockInfo.getName(), market, 1);
		EQTechStockInfo stockInfo = HexinUtils.createTechStockInfo(stock, techId);
		action.setData(new PendingAction(21, stockInfo));
		MiddlewareProxy.executorAction(action);
	}

	/***
	 * 功能：跳转 参数：listview 中的股票位置， ctrlId:跳转页面的的控件号，view 选中的view
	 */
	public final void performOnItemClickGJS(int position, int ctrlId, View view) {

		// The cast relies on onItemClick calling this only for DragableListViewItem rows; the
		// stock's market also goes into the action.
		EQBasicStockInfo basicStockInfo = ((DragableListViewItem) view).getStockInfo();
		if (basicStockInfo == null) {
			return;
		}

		saveStockListStruct(position, model);
		StockAction action = new GotoUnknownFrameAction(1, ctrlId, (byte) 1, basicStockInfo.getMarket());
		PendingAction pendingData = new PendingAction(1, basicStockInfo);
		pendingData.prepare();
		action.setData(pendingData);
		MiddlewareProxy.executorAction(action);
	}

	/**
	 * 在数据模型中记录当前点击的行
	 */
	public void saveStockListStruct(int position, TableData model) {
		// Skips a null model; otherwise the clicked row index is recorded in the model.
		if (model == null) {
			return;
		}
		model.saveTitleLabels(position, true);
	}

	/**
	 * 获取请求字符串
	 * @param isFlush
	 * @return
	 */
	public String getRequestText(boolean isFlush) {
		// Uses the visible range with OFFSET 8 and MAX_REQUEST_COUNT 20.
		return buildRequestText(isFlush, false);
	}

	/**
	 * 显示范围
	 * @param isFlush
	 * @param ignoreVisibleRange
	 * @return
	 */
	protected String buildRequestText(boolean isFlush, boolean ignoreVisibleRange) {
		return buildRequestTextWithRange(isFlush, ignoreVisibleRange, OFFSET, MAX_REQUEST_COUNT);
	}

	/**
	 * 自选股请求方法
	 * @param isFlush
	 * @param ignoreVisibleRange
	 * @param range  可见区域首尾多请求的条数
	 * @param maxRange  最少请求条数
	 * @return
	 */
	protected String buildRequestTextWithRange(boolean isFlush, boolean ignoreVisibleRange, int range, int maxRange) {
		// The start row and count cover the visible rows plus range rows on each side, never fewer
		// than maxRange; near the end the window is pinned to the last maxRange rows. Example with
		// range 8, maxRange 20 and itemCount 100: first 10 and last 17 give start 2 and count 23,
		// while last 95 is within 8 of the end, so start is 80. With no model, or with
		// ignoreVisibleRange, start is 0 and count is maxRange.
		int start = 0;
		int count = maxRange;
		String sortState = null;
		if (model != null) {
			// Saved sort text for this table id takes the place of the config's extraText in
			// createRequestStr.
			if (ctrlIdSortItemData.containsKey(model.id)) {
				SortStateData sortData = ctrlIdSortItemData.get(model.id);
				if (sortData != null) {
					sortState = sortData.getSortText();
				}
			} // 显示范围
			if (listView != null && !ignoreVisibleRange) {
				int first = listView.getFirstVisiblePosition();
				int last = listView.getLastVisiblePosition();
				HexinApplication context = HexinApplication.getHxApplication();
				if (context != null) {
					// A list position saved by savePageState replaces the current first row once
					// and is copied to savedListPosition for setListState; clearing the
					// application state stops later requests from reusing it.
					ListSelection lsn = context.getHangQingListState(); //获取之前保存的列表位置
					if (lsn != null) {
						first = lsn.index;
						savedListPosition = first;
						context.setHangQingListState(null);
					}
				}

				// One less than the count of the adapter the list holds; once a footer is added,
				// that adapter includes the footer row.
				int itemCount = listView.getAdapter().getCount() - 1;
				if ((itemCount - last) < range) {
					start = Math.max(itemCount - maxRange, 0);
				} else {
					start = Math.max(first - range, 0);
				}
				count = Math.max(last - first + range * 2, maxRange);
			}
		}
		return createRequestStr(start, count, sortState, isFlush);
	}

	/**
	 * Drag-listener callback. On release or cancel it calls onScroll with the first visible
	 * position and zero counts; the base onScroll is empty, so that call acts only through a
	 * subclass override.
	 */
	@Override
	public void onTouch(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touching = true;
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			int firstVisibleItem = (listView == null) ? -1 : listView.getFirstVisiblePosition();
			onScroll(listView, firstVisibleItem, 0, 0);
			break;

		case MotionEvent.ACTION_MOVE:
			touching = true;
			break;
		default:
			break;
		}
	}

	/**
	 * Left empty; scroll handling is done in onScrollStateChanged.
	 */
	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int count) {

	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		// Every state change marks the list as scrolling, including IDLE. On IDLE, scrollRunnable
		// runs at once, applies any parked data and clears the flag. On a touch scroll, parked
		// data is applied 100 ms later even if the finger is still moving. A fling cancels any
		// pending post, so the flag stays set until IDLE.
		scrolling = true;
		switch (arg1) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			uiHandler.removeCallbacks(scrollRunnable);
			scrollRunnable.run();
			requestVisibleRange();
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			uiHandler.removeCallbacks(scrollRunnable);
			uiHandler.postDelayed(scrollRunnable, 100);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			uiHandler.removeCallbacks(scrollRunnable);
			break;
		default:
			break;
		}

	}

	/**
	 * Forgets the saved sort state for the current table id.
	 */
	@Override
	public void onActivity() {

		if (model != null) {
			ctrlIdSortItemData.remove(model.id);
		}
	}

	/**
	 * 请求前的数据设置
	 */
	@Override
	public void onForeground() {
		// Widths, theme and config are refreshed on each foreground. The model is built empty from
		// the config's control id, column ids and names only the first time; later foregrounds
		// reuse the last received model.
		adjustColumnWidths();
		applyTheme();
		initLandScapeAttr();
		dataCollect = getBaseDataCollect();
		if (dataCollect == null) {
			AppLog.logError("AM_TRADE", "ColumnDragableTable sub class do not init BaseDataCollect");
			return;
		}
		// Without a header no model is created here, and applyData is the only place one is set.
		if (header != null) { //如果设置header view ,初始化model
			if (model == null) { //初始化model
				model = new TableData(dataCollect.ctrlId, dataCollect.columnTypes, dataCollect.columnNames);
			}
			header.setDragableHeaderViewOnClickLister(this);
			header.setModel(model);
			header.setValues(model.columnNames);
			header.reSetSelectView();
		}
	}

	/**
	 * Hook called by applyData after the new model is bound and the saved position restored.
	 */
	public void doAfterReceiveData(ResponseData data) {

	}

	@Override
	public void request() {
		// Buffers a real-time request with the non-flush text; skipped when there is no config or
		// when either id is -1.
		if (!(dataCollect == null) && dataCollect.requestId != -1 && dataCollect.requestType != -1) {
			MiddlewareProxy.justAddRequestToBufferForRealdata(dataCollect.requestId, dataCollect.requestType, resolveId(), getRequestText(false));
		}
	}

	/**
	 * Needs dataCollect to be set; its only caller here, dataSetChanged, checks it.
	 */
	private void subscribeData() {
		String requestText = this.getRequestText(false);
		MiddlewareProxy.subscribeRequest(dataCollect.requestId, dataCollect.requestType, resolveId(), requestText, true, false, dataCollect.columnTypes, null, 1);
	}

	@Override
	public void defaultRequest() {
		// Sends the flush form of the request text.
		if (dataCollect != null) {
			MiddlewareProxy.request(dataCollect.requestId, dataCollect.requestType, resolveId(), getDefaultRequestText());
		}
	}

	/**
	 * 返回默认请求字符串
	 */
	public String getDefaultRequestText() {
		return getRequestText(true);
	}

	/**
	 * Parses on the calling thread, then posts to uiHandler; only table responses with configured
	 * column ids are handled. The posted task drops any older parked result, so only the newest
	 * result is applied once scrolling ends.
	 */
	protected void handleReceivedData(ResponseData data) {
		if (null == dataCollect) {
			return;
		}
		if (data instanceof StuffTableStruct && dataCollect.columnTypes != null) {
			TableData result = parseReceiveData(data);
			if (result == null) {
				return;
			}
			// Read into a local because onRemove sets the field to null; after that, results are
			// dropped.
			Handler uiHandler = this.uiHandler;
			if (uiHandler != null) {
				final TableData aResult = result;
				final ResponseData aStruct = data;
				uiHandler.post(new Runnable() {
					public void run() {
						pendingModel = null;
						pendingStruct = null;
						if (scrolling) { // 滚动时停下后应用
							pendingModel = aResult;
							pendingStruct = aStruct;
						} else {
							applyData(aResult, aStruct);
						}
					}
				});
			}
		}
	}

	/**
	 * Order matters: the adapter compares the new rows with its previous model to set overlays,
	 * then the saved position is restored, the hook runs with the raw response, and the table
	 * takes focus.
	 */
	private void applyData(TableData aResult, ResponseData aStruct) {
		if (aResult == null) {
			return;
		}
		if (adapter != null) {
			model = aResult;
			if (header != null) {
				header.setValues(model.columnNames);
			}
			adapter.setModel(model);
			setListState();
			doAfterReceiveData(aStruct);
			requestListFocus();
		}
	}

	private void requestListFocus() {
		requestFocus(); //请求焦点
	}

	@Override
	public void parseRuntimeParam(ActionArgs arg1) {

	}

	/**
	 * Returns 0 and does nothing.
	 */
	public int OnNotifyProcess(String message) {
		return 0;
	}

	/**
	 * Cancels posted work first, so no pending or parked result is applied after teardown, then
	 * drops references and the sort state for this table id.
	 */
	@Override
	public void onRemove() {
		//清理Handler
		if (uiHandler != null) {
			uiHandler.removeCallbacksAndMessages(null);
			uiHandler = null;
		}
		//释放实例ID
		ClientInstanceRegistry.releaseInstanceId(this);
		//清理Header View
		if (header != null) {
			header.clearDragableHeaderViewOnClickListener();
			header = null;
		}
		if (adapter != null) {
			adapter = null;
		}
		if (model != null) {
			ctrlIdSortItemData.remove(model.id);
			model = null;
		}
		if (listView != null) {
			listView.setOnHexinItemLongClickListener(null);
			listView = null;
		}
		//清理数据结构
		if (dataCollect != null) {
			dataCollect = null;
		}
	}

	@Override
	public void lock() {
	}

	@Override
	public void unlock() {
	}

	/**
	 * Pins the list to its first visible row and dismisses any open dialog.
	 */
	@Override
	public void onBackground() {

		if (listView != null) {
			listView.setSelection(listView.getFirstVisiblePosition());
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

	}

	// =======================自选股特有的方法============================

	/**
	 * 获取列表项View，position为位置，convertView为复用View，model为显示列表的数据源
	 */
	public View getListItemView(int position, View convertView, ViewGroup parent, TableData model, String[] tvLabels, int[] columnFlags) {

		/**
		 * 如果有置顶，则位置减去置顶行数
		 */
		int stickyTop = model.getStickyTop();
		// List positions are shifted by stickyTop, so rows before it fall below 0 and get
		// placeholders. Example with stickyTop 2 and rowCount 20: list position 1 becomes -1 and
		// shows a placeholder, position 5 binds row 3, and position 25 becomes 23 and shows a
		// placeholder.
		if (stickyTop > 0) {
			position -= stickyTop;
		}
		if (model instanceof TableData) {
			// The layout is chosen only when a view is inflated, so a recycled view keeps the
			// layout it was made with.
			if (convertView == null) {
				if (!isListItemEnable(position)) {
					convertView = (DragableListViewItem) inflater.inflate(R.layout.column_dragable_list_item_classify, null);
				} else {
					convertView = (DragableListViewItem) inflater.inflate(R.layout.column_dragable_list_item, null);
				}
			}
			((DragableListViewItem) convertView).setFontType(this.fontType);
			if (position < 0 || position >= model.getRowCount()) { // 底部无数据区
				tvLabels = model.buildPlaceholderRow(loadingText);

				bindPlaceholderItem((DragableListViewItem) convertView, position, model, tvLabels, columnFlags);
			} else {
				bindItemValues((DragableListViewItem) convertView, position, model);
			}
			String lineFixSecondDataText = "";
			// Rows of HangQingSelfcodeTableLandscape also bind a curve item through
			// TimeShareItemBinder, using the second-line cell and the current column width.
			if (this instanceof HangQingSelfcodeTableLandscape) {
				lineFixSecondDataText = model.getCell(position, getFixSecondLineDataId());
				TimeShareItemBinder.bindCurveItem(getContext(), (DragableListViewItem) convertView, position, model, lineFixSecondDataText,
					ColumnDragableTable.getColumnWidth());
			}
		}
		applyRowBackground(convertView, position);
		return convertView;
	};

	/**
	 * Resets every row to the theme form colour except the animating row, whose background is left
	 * as it is.
	 */
	protected void applyRowBackground(View view, int position) {
		if (adapter == null) {
			return;
		}
		if (adapter.getAnimatingPosition() == position) {
			return;
		}
		view.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.theme_form_fcfcfc_242429));
	}

	//根据模式,进行绑定值
	protected void bindItemValues(DragableListViewItem item, int position, TableData model) {
		// The cell under id 34338 goes to the binder as colorId in two-line mode and as the market
		// id in one-line mode; the row's numbers are turned into opaque colours first.
		if (model != null) {
			String colorId = model.getCell(position, 34338);
			if (fixCountLineType == FIXCOUNT_LINE_TWO) {
				item.setValues(model.getCells()[position], TableDataBuilder.toOpaqueColors(model.getNumbers()[position]),
					model.getCell(position, getFixSecondLineDataId()), mColumnWidth, mColumnFixWidth, model.selectedRows, getStockType(model, position),
					colorId);
			} else if (fixCountLineType == FIXCOUNT_LINE_ONE) {
				item.setValuesWithOneLine(model.getCells()[position], TableDataBuilder.toOpaqueColors(model.getNumbers()[position]), mColumnWidth,
					mColumnFixWidth, model.getCell(position, getFixSecondLineDataId()));
				item.setMarketId(colorId);
			}
		}
	}

	/**
	 * Returns HQ_CODE_4 if it appears anywhere in the column ids, otherwise HQ_CODE_5; scanning
	 * backwards gives the same answer as scanning forwards.
	 */
	protected int getFixSecondLineDataId() {
		if (dataCollect != null && dataCollect.columnTypes != null && dataCollect.columnTypes.length > 0) {
			for (int i = dataCollect.columnTypes.length - 1; i >= 0; i--) {
				if (dataCollect.columnTypes[i] == HQ_CODE_4) {
					return HQ_CODE_4;
				}
			}
		}
		return HQ_CODE_5;
	}

	/**
	 * Overwrites the first label with the loading text and passes 0 as the stock type.
	 */
	protected void bindPlaceholderItem(DragableListViewItem item, int position, TableData model, String[] tvLabels, int[] columnFlags) {
		tvLabels[0] = loadingText;
		String stockCode = (model != null) ? model.getCell(position, 34338) : null;
		if (fixCountLineType == FIXCOUNT_LINE_TWO) {
			item.setValues(tvLabels, columnFlags, null, mColumnWidth, mColumnFixWidth, model.selectedRows, 0, stockCode);
		} else if (fixCountLineType == FIXCOUNT_LINE_ONE) {
			item.setValuesWithOneLine(tvLabels, columnFlags, mColumnWidth, mColumnFixWidth);
			item.setMarketId(stockCode);
		}
	}

	protected void requestVisibleRange() {

		// Re-requests when the visible window reaches outside the loaded rows: above stickyTop, or
		// at or past stickyTop + rowCount while still below stickyLeft. Example with stickyTop 0,
		// rowCount 23 and stickyLeft 100: a last visible row of 30 stops real-time data and sends
		// a new request for the current range. With rowCount 0, only the first test can trigger.
		if (model == null || dataCollect == null || listView == null) {
			return;
		}
		int start = listView.getFirstVisiblePosition();
		int end = listView.getLastVisiblePosition();

		if (start < model.stickyTop || (end >= model.stickyTop + model.rowCount && model.rowCount > 0 &&
				end < model.stickyLeft)) { // 可见区域超出已有数据时，重新申请
			MiddlewareProxy.requestStopRealTimeData(dataCollect.requestId);
			MiddlewareProxy.request(dataCollect.requestId, dataCollect.requestType, resolveId(), getRequestText(false), true, false);
		}

	}

	/**
	 * List touch listener: lifting the finger applies parked data at once instead of waiting for
	 * idle, and returning false lets the list still handle the event.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			if (pendingModel != null && pendingStruct != null) {
				applyData(pendingModel, pendingStruct);
				scrolling = false;
				pendingModel = null;
				pendingStruct = null;
			}
		}
		return false;
	}

	@Override
	public void receive(ResponseData data) {
		handleReceivedData(data);
	}

	/**
	 * 解析返回数据
	 * 
	 * @param data
	 * @return
	 */
	public TableData parseReceiveData(ResponseData data) {
		// Turns a response into a table using the current config and idList; handleReceivedData
		// ignores a null result.
		return TableDataBuilder.buildTableData(data, dataCollect, idList);
	}

	/**
	 * 拼接请求字符串
	 * 
	 * @return
	 */
	public String createRequestStr(int startRow, int countRow, String sort, boolean flush) {

		// Builds newline-separated lines: rowcount, startrow, then the sort text or the config's
		// extraText, then the subclass's extra text. Example: start 2, count 23 and sort "a=b"
		// give "rowcount=23\nstartrow=2\na=b". Without a config the result is empty.
		StringBuilder sb = new StringBuilder();
		if (dataCollect != null) {
			if (sort == null) {
				sort = dataCollect.extraText;
			}
			sb.append("rowcount=").append(countRow).append("\n").append("startrow=").append(startRow);
			if (!TextUtils.isEmpty(sort)) {
				sb.append("\n").append(sort);
			}
			String extrStr = getExtrRequestStr(flush);
			if (!(extrStr == null || "".equals(extrStr.trim()))) {
				sb.append("\n").append(extrStr);
			}
		}

		return sb.toString();
	}

	public void setHeaderModel(TableData model) {
		if (header != null) {
			header.setModel(model);
		}
	}

	/**
	 * 设置Header Values数据
	 * 
	 * @param drawableResId
	 */
	public void setHeaderValues(String [] values,int[] drawableResId) {
		if (header != null) {
			header.setValues(values,drawableResId);
		}
	}
	
	public void setNeedHeaderrestoreButton(boolean b){
		if(header != null){
			header.setRestoreButtonVisibility(b);
		}
	}
	public void setEditButtonVisibility(boolean b){
		if(header != null){
			header.setEditButtonVisibility(b);
		}
	}
	/**
	 * 设置Header Values数据
	 * 
	 * @param drawableResIds
	 */
	public void setHeaderValues(String[] values, ArrayList<Integer> drawableResIds) {
		if (header != null) {
			header.setValues(values, drawableResIds);
		}
	}

	public void setFixCountLineType(int type) {
		fixCountLineType = type;
	}

	/**
	 * 设置此控件是否支持长按监听事件
	 * 
	 * @param clickable 是否支持长按监听事件
	 */
	@Override
	public void setLongClickable(boolean clickable) {
		if (listView != null) {
			listView.setLongClickable(clickable);
		}
	}

	public void setDisableSortIds(int[] ids) {
		if (header != null) {
			header.setDisableSortIds(ids);
		}
	}

	public void setHeaderValues(String[] values) {
		if (header != null) {
			header.setValues(values);
		}
	}

	/**
	 * When true, getView uses getCustomItemView, which returns null here, so a subclass that
	 * enables this must override it to return a view.
	 */
	public void setNeedCustomItemView(boolean need) {
		needCustomItemView = need;
	}

	protected View getCustomItemView(int position, View convertView, ViewGroup parent, TableData model, String[] tvLabels, int[] columnFlags) {
		return null;
	}

	public void setHeaderSortAble(boolean sortAble) {

		if (header != null) {
			header.setSortable(sortAble);
		}
	}

	/**
	 * 是否处于点击头部的还原状态,（false,处于排序状态）
	 * 
	 * @return
	 */
	public boolean isResoreState() {
		if (header != null) {
			return header.isResoreState();
		}
		return false;
	}

	public void removeSortStatus() {
		if (header != null) {
			header.removeSortStatus();
		}
	}

	/**
	 * Returns 0 when there is no list.
	 */
	public int getListMoveItemScrollX() {

		int scrollX = 0;

		if (listView != null) {
			scrollX = listView.getItemScrollX();
		}
		return scrollX;
	}

	public void snapToTheLastColumn() {

		if (listView != null) {
			listView.snapToTheLastColumn();
		}
	}

	public void snapToTheFirstColumn() {

		if (listView != null) {
			listView.snapToTheFirstColumn();
		}
	}

	/**
	 * Cancels any touch in progress with a synthetic ACTION_CANCEL, jumps to the top, and
	 * subscribes in a task posted to the list, which runs after this call returns.
	 */
	@Override
	public void dataSetChanged(int pageID) {

		if (model != null && dataCollect != null) {
			listView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
				SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
			listView.setSelection(0);
			final ColumnDragableTable table = this;
			listView.post(new Runnable() {
				public void run() {
					table.subscribeData();
				}
			});
		}

	}

	public void setHeaderFixColumnVisisble(boolean visisble) {
		if (header != null) {
			header.setFixColumnVisisble(visisble);
		}
	}

	public void setOnItemLongClickListener(ColumnDragableListView.OnHexinItemLongClickListener listener) {
		if (listView != null) {
			listView.setOnHexinItemLongClickListener(listener);
		}
	}

	/**
	 * Replaces any dialog that is showing; the OK button only dismisses.
	 */
	public void showErrorDialog(String title, String content) {
		if (this.dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		String ok = getResources().getString(com.beldavia.app.sjkh.R.string.button_ok);
		dialog = DialogFactory.createPromptDialog(getContext(), title, (CharSequence) content, ok);

		View btn = dialog.findViewById(R.id.ok_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void onPageFinishInflate() {
	}


	/**
	 * Stores the first visible position, with the table id as status, for the next request build
	 * to restore; with no model it clears the stored state instead.
	 */
	@Override
	public void savePageState() {

		if (model != null) {
			ListSelection item = new ListSelection();
			item.index = listView.getFirstVisiblePosition();
			AppLog.logInfo("AM_HQ_TABLE", "ColumnDragableTable savePageState " + item.index);
			item.status = model.id;
			HexinApplication.getHxApplication().setHangQingListState(item);
		} else {
			HexinApplication.getHxApplication().setHangQingListState(null);
		}
	}
}

/*
 * Renders one row of a table whose leading fixCount columns stay in headerLayout while the
 * remaining columns sit in contentLayout, which is scrolled horizontally through the
 * ColumnScrollHost methods. Rows are filled in one of two ways: setValues and setValue keep one
 * TextView per cell and reuse existing children by index, while the setValuesWithOneLine
 * overloads, the eight-argument setValues and setValuesWithTwoLine clear the layouts and re-add
 * two HangQingTableItem views, each drawing a whole section. The columnCount, fixCount and
 * fontType values left by these calls drive availableToScroll and totalToScroll. onFinishInflate
 * must run before any setter, since it looks up both layouts and creates the inflater and both
 * table items. For DragableListViewItemExt rows a time-share header can be inserted at the start
 * of contentLayout, and it is removed again while MiddlewareProxy.isUserInfoTemp() is true because
 * rows are reused.
 */
package com.evtanix.android.view.table;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.evtanix.android.component.hangqing.preview.TimeShareStatus;
import com.evtanix.android.component.hangqing.preview.view.TimeShareWithNewestPriceView;
import com.evtanix.android.floatwindow.AutoScaleTextView;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.Hexin;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.ColumnScrollHost;

public class DragableListViewItem extends LinearLayout implements ColumnScrollHost {

	/**头部 不可滑动*/
	protected LinearLayout headerLayout;

	/** 内容可滑动 **/
	protected LinearLayout contentLayout;

	protected LayoutInflater inflater;

	/** 列数 **/
	protected int columnCount = 0;

	/**
	 * Number of leading values routed to headerLayout; the rest go to contentLayout at index i -
	 * fixCount. Defaults to 1 unless the second styleable attribute supplies another value.
	 */
	protected int fixCount = 1;

	/**
	 * Row height handed directly to every LayoutParams as a pixel value; the default 80 stays when
	 * the one-argument constructor is used or the attribute is absent.
	 */
	protected int listViewItemHeight = 80;

	/** 默认的字体型色 */
	protected int textColor = Color.WHITE;

	/**
	 * 字号样式
	 */
	protected int fontType = 1;

	/**
	 * Drawing views for the fixed and scrolling sections, created once in onFinishInflate and
	 * re-added to their layouts on each one-view fill; headerTableItem also answers getStockInfo
	 * and receives the market id.
	 */
	private HangQingTableItem headerTableItem;
	private HangQingTableItem contentTableItem;

	/**
	 * No attributes are read here, so listViewItemHeight and fixCount keep their field defaults.
	 */
	public DragableListViewItem(Context context) {
		super(context);
	}

	public DragableListViewItem(Context context, AttributeSet attr) {
		super(context, attr);

		readAttributes(attr);
	}

	public int getListViewItemHeight() {
		return listViewItemHeight;
	}

	public void setListViewItemHeight(int listViewItemHeight) {
		this.listViewItemHeight = listViewItemHeight;
	}

	/**
	 * A value of 4 makes the scroll extents come from contentTableItem's measured width instead of
	 * from columnCount columns. Both table items must already exist, so this may only be called
	 * after onFinishInflate.
	 */
	public void setFontType(int fontType) {
		this.fontType = fontType;
		contentTableItem.setFontType(this.fontType);
		headerTableItem.setFontType(this.fontType);
	}

	private void readAttributes(AttributeSet attr) {

		// Attribute index 0 is read as a dimension for the row height (default 80) and index 1 as
		// the fixed column count (default 1).
		TypedArray array = getContext().obtainStyledAttributes(attr, R.styleable.DragableListViewItem, 0, 0);

		listViewItemHeight = (int) array.getDimension(0, 80);
		fixCount = array.getInteger(1, 1);

		array.recycle();
	}

	@Override
	public void setBackgroundDrawable(Drawable d) {

		super.setBackgroundDrawable(d);
	}

	/**
	 * @see android.view.View#onFinishInflate()
	 */
	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();

		// Every later fill depends on these two children existing, so none of the setters can be
		// used before inflation finishes.
		headerLayout = (LinearLayout) findViewById(R.id.item_header);
		contentLayout = (LinearLayout) findViewById(R.id.item_content);

		inflater = LayoutInflater.from(getContext());

		contentTableItem = new HangQingTableItem(getContext());
		headerTableItem = new HangQingTableItem(getContext());
	}

	/**
	 * 设置可滑动列数据
	 * 
	 * @param values
	 * @param textcolors
	 */
	public void setValues(String[] values, int[] textcolors) {
		// Null or length-mismatched input is ignored silently, leaving the previous row content
		// visible.
		if (values == null || textcolors == null) {
			return;
		}
		if (textcolors.length != values.length) {
			return;
		}
		// Only the scrolling cells are cleared when the count changes; header cells are reused by
		// index. Example: going from 6 to 8 values with fixCount 1 keeps header cell 0 and
		// rebuilds 7 content cells.
		if (this.columnCount != values.length) {

			this.contentLayout.removeAllViews();
			this.columnCount = values.length;
		}

		for (int i = 0; i < columnCount; i++) {

			// Value i below fixCount fills header cell i; otherwise it fills content cell i -
			// fixCount, so value 3 with fixCount 1 lands in content cell 2.
			if (i < fixCount) this.setValue(this.headerLayout, i, values[i], textcolors[i]);
			else this.setValue(this.contentLayout, i - fixCount, values[i], textcolors[i]);
		}

	}

	public EQBasicStockInfo getStockInfo() {
		// headerTableItem is null until onFinishInflate, so a row that has not been inflated yet
		// returns null.
		if (headerTableItem == null) {
			return null;
		}
		return headerTableItem.getStockInfo();
	}

	/**
	 * 使用渲染采用在一个图上画多行的方式
	 * 比如 1个单元格有三个数据要显示 字段名 字段值上 字段值下
	 * ListDragableList布局引用的DragableListViewItem，不推荐使用此方法
	 * @param values
	 * @param textcolors
	 * @param specFont
	 * @param scoCol content width
	 * @param fixCol header width
	 * @param cutCol 不需要展示的column
	 * @param fontform
	 */
	public void setValues(String[] values, int[] textcolors, String specFont, int scoCol, int fixCol,
			ArrayList<Integer> cutCol, int fontform, String backgroudKey) {
		if (values == null || textcolors == null) {
			return;
		}
		if (values.length <= 0) {
			return;
		}
		if (textcolors.length != values.length) {
			return;
		}
		int cutColSize = 0;
		if (cutCol != null) {
			cutColSize = cutCol.size();
		}
		// Hidden columns are subtracted from the count that sizes the content view: 10 values with
		// 2 entries in cutCol give columnCount 8.
		this.columnCount = values.length - cutColSize;
		this.headerLayout.removeAllViews();
		// Unlike the one-line variants, only the content drawing view is detached, so other
		// children of contentLayout, such as a time-share header, stay in place.
		this.contentLayout.removeView(contentTableItem);
		// The header is drawn in mode 2 and is fixCol wide; specFont fills the background-key
		// position and backgroudKey fills the final icon position.
		addHeaderTableItem(values, textcolors, specFont, fixCol, fontform, 2,
				backgroudKey);
		addContentTableItem(values, textcolors, scoCol, cutCol);
	}

	/**
	 * 使用渲染采用在一个图上画一行的方式
	 * 比如 1个单元格有三个数据要显示 字段名 字段值上 字段值下
	 * ListDragableList布局引用的DragableListViewItem，推荐使用此方法
	 * @param values
	 * @param textcolors
	 * @param mContentColumnWidth
	 * @param mFixedColumnWidth
	 * @param backgroudKey
	 * @param cutCol 记录不需要展示的列
	 */
	public void setValuesWithOneLine(String[] values, int[] textcolors, int mContentColumnWidth, int mFixedColumnWidth,
			String backgroudKey, ArrayList<Integer> cutCol) {
		if (values == null || textcolors == null) {
			return;
		}
		if (values.length <= 0) {
			return;
		}
		if (textcolors.length != values.length) {
			return;
		}
		// The hidden columns are dropped from the count before addContentTableItem multiplies the
		// scrolling columns by the column width.
		this.columnCount = values.length;
		if (cutCol != null) {
			this.columnCount = this.columnCount - cutCol.size();
		}
		this.headerLayout.removeAllViews();
		this.contentLayout.removeAllViews();
		// The header is drawn in mode 1 with fontform 0 and no icon.
		addHeaderTableItem(values, textcolors, backgroudKey, mFixedColumnWidth, 0,
				1, null);
		addContentTableItem(values, textcolors, mContentColumnWidth, cutCol);
	}

	/**
	 * 使用渲染采用在一个图上画一行的方式
	 * 比如 1个单元格有三个数据要显示 字段名 字段值上 字段值下
	 * ListDragableList布局引用的DragableListViewItem，推荐使用此方法
	 * @param values
	 * @param textcolors
	 * @param mContentColumnWidth
	 * @param mFixedColumnWidth
	 * @param backgroundKey
	 * @param cutCol 记录不需要展示的列
	 * @param extColor 记录绘制的颜色
	 */
	public void setValuesWithOneLine(String[] values, int[] textcolors, int mContentColumnWidth, int mFixedColumnWidth,
			String backgroundKey, ArrayList<Integer> cutCol, int[] extColor) {
		if (values == null || textcolors == null) {
			return;
		}
		if (values.length <= 0) {
			return;
		}
		if (textcolors.length != values.length) {
			return;
		}
		this.columnCount = values.length;
		if (cutCol != null) {
			this.columnCount = this.columnCount - cutCol.size();
		}
		this.headerLayout.removeAllViews();
		this.contentLayout.removeAllViews();
		addHeaderTableItem(values, textcolors, backgroundKey, mFixedColumnWidth, 0,
				1, null);
		addContentTableItemWithColors(values, textcolors, mContentColumnWidth, cutCol, extColor);
	}

	/**
	 * 使用渲染采用在一个图上画一行的方式
	 * 比如 1个单元格有三个数据要显示 字段名 字段值上 字段值下
	 * ListDragableList布局引用的DragableListViewItem，推荐使用此方法
	 * @param values
	 * @param textcolors
	 * @param mContentColumnWidth
	 * @param mFixedColumnWidth
	 * @param backgroundKey
	 * @param cutCol 记录不需要展示的列 集合格式（a,b）表示a 不需要展示的位置是b这一个
	 * @param extColor 记录绘制的颜色
	 */
	public void setValuesWithOneLine(String[] values, int[] textcolors, int mContentColumnWidth, int mFixedColumnWidth,
			String backgroundKey, ArrayList<Integer> cutCol, int[] extColor, ArrayList<ArrayList<Integer>> group,
			int[] weight) {
		if (values == null || textcolors == null) {
			return;
		}
		if (values.length <= 0) {
			return;
		}
		if (textcolors.length != values.length) {
			return;
		}
		// Here the count comes from group, which has one entry per drawn column, so group must be
		// non-null; cutCol entries are still subtracted.
		this.columnCount = group.size();
		if (cutCol != null) {
			this.columnCount = this.columnCount - cutCol.size();
		}
		this.headerLayout.removeAllViews();
		this.contentLayout.removeAllViews();
		addHeaderTableItem(values, textcolors, backgroundKey, mFixedColumnWidth, 0,
				1, null);
		addContentTableItemWithWidths(values, textcolors, mContentColumnWidth, cutCol, extColor, group, weight);
	}

	/**
	 * 使用渲染采用在一个图上画一行的方式
	 * 比如 1个单元格有三个数据要显示 字段名 字段值上 字段值下
	 * ListDragableList布局引用的DragableListViewItem，推荐使用此方法
	 * @param values
	 * @param textcolors
	 * @param mContentColumnWidth
	 * @param mFixedColumnWidth
	 * @param backgroudKey
	 * @param cutCol 记录不需要展示的列
	 * @param aligns 当前列的对齐方式
	 */
	public void setValuesWithOneLine(String[] values, int[] textcolors, int mContentColumnWidth, int mFixedColumnWidth,
			String backgroudKey, ArrayList<Integer> cutCol, byte[] aligns) {
		if (values == null || textcolors == null) {
			return;
		}
		if (values.length <= 0) {
			return;
		}
		if (textcolors.length != values.length) {
			return;
		}
		// Alignments apply only when there is exactly one per value, and aligns itself must be
		// non-null. The pattern stays on contentTableItem for later fills that do not set it
		// again.
		if (aligns.length == values.length) {
			this.contentTableItem.setColumnAlignPattern(aligns);
		}

		setValuesWithOneLine(values, textcolors, mContentColumnWidth, mFixedColumnWidth, backgroudKey, cutCol);
	}

	/**
	 * 使用渲染采用在一个图上画一行的方式
	 * 比如 1个单元格有三个数据要显示 字段名 字段值上 字段值下
	 * ListDragableList布局引用的DragableListViewItem，推荐使用此方法
	 * @param values
	 * @param textcolors
	 * @param mContentColumnWidth
	 * @param mFixedColumnWidth
	 * @param backgroundKey
	 * @param cutCol 记录不需要展示的列
	 * @param aligns 当前列的对齐方式
	 * @param extColor 记录绘制的颜色
	 */
	public void setValuesWithOneLine(String[] values, int[] textcolors, int mContentColumnWidth, int mFixedColumnWidth,
			String backgroundKey, ArrayList<Integer> cutCol, byte[] aligns, int[] extColor) {
		if (values == null || textcolors == null) {
			return;
		}
		if (values.length <= 0) {
			return;
		}
		if (textcolors.length != values.length) {
			return;
		}
		// Uses the same one-alignment-per-value rule, then delegates to the extColor overload.
		if (aligns.length == values.length) {
			this.contentTableItem.setColumnAlignPattern(aligns);
		}

		setValuesWithOneLine(values, textcolors, mContentColumnWidth, mFixedColumnWidth, backgroundKey, cutCol,
				extColor);
	}

	/**
	 * 使用渲染采用在一个图上画一行的方式
	 * 比如 1个单元格有三个数据要显示 字段名 字段值上 字段值下
	 * ListDragableList布局引用的DragableListViewItem，推荐使用此方法
	 * @param values
	 * @param textcolors
	 * @param mContentColumnWidth
	 * @param mFixedColumnWidth
	 * @param backgroundKey
	 * @param cutCol 记录不需要展示的列 集合格式（a,b）表示a 不需要展示的位置是b这一个
	 * @param aligns 当前列的对齐方式
	 * @param extColor 记录绘制的颜色
	 */
	public void setValuesWithOneLine(String[] values, int[] textcolors, int mContentColumnWidth, int mFixedColumnWidth,
			String backgroundKey, ArrayList<Integer> cutCol, byte[] aligns, int[] extColor,
			ArrayList<ArrayList<Integer>> group, int[] weight) {
		if (values == null || textcolors == null) {
			return;
		}
		if (values.length <= 0) {
			return;
		}
		if (textcolors.length != values.length) {
			return;
		}
		// Uses the same one-alignment-per-value rule, then delegates to the grouped, weighted
		// overload.
		if (aligns.length == values.length) {
			this.contentTableItem.setColumnAlignPattern(aligns);
		}

		setValuesWithOneLine(values, textcolors, mContentColumnWidth, mFixedColumnWidth, backgroundKey, cutCol,
				extColor, group, weight);
	}

	/**
	 * 使用渲染采用在一个图上画一行的方式
	 * @param values
	 * @param textcolors
	 * @param mContentColumnWidth
	 * @param mFixedColumnWidth
	 */
	public void setValuesWithOneLine(String[] values, int[] textcolors, int mContentColumnWidth, int mFixedColumnWidth) {
		// Shorthand with no background key and no hidden columns.
		setValuesWithOneLine(values, textcolors, mContentColumnWidth, mFixedColumnWidth, null, null);
	}

	/**
	 * 使用渲染采用在一个图上画一行的方式
	 * @param values
	 * @param textcolors
	 * @param mContentColumnWidth
	 * @param mFixedColumnWidth
	 */
	public void setValuesWithOneLine(String[] values, int[] textcolors, int mContentColumnWidth, int mFixedColumnWidth,
			String backgroudKey) {
		setValuesWithOneLine(values, textcolors, mContentColumnWidth, mFixedColumnWidth, backgroudKey, null);
	}

	/**
	 * 使用渲染采用在一个图上画多行的方式
	 * 比如 1个单元格有三个数据要显示 字段名 字段值上 字段值下
	 * ListDragableList布局引用的DragableListViewItem，推荐使用此方法
	 * @param mHeadTextArray
	 * @param mHeadColorArray
	 * @param mTextArrays
	 * @param mColorArrays
	 * @param mContentColumnWidth
	 * @param mFixedColumnWidth
	 */
	public void setValuesWithTwoLine(HashMap<Integer, String> mHeadTextArray, HashMap<Integer, Integer> mHeadColorArray,
			int[] mTextArrays, int[] mColorArrays, String backgroudKey, int mContentColumnWidth, int mFixedColumnWidth) {

		// Both header maps and both arrays must be non-null and non-empty, and each pair must
		// match in size; otherwise the row keeps its previous content.
		if (mHeadTextArray == null || mHeadColorArray == null) {
			return;
		}
		if (mHeadTextArray.size() <= 0) {
			return;
		}
		if (mHeadColorArray.size() != mHeadTextArray.size()) {
			return;
		}
		if (mTextArrays == null || mColorArrays == null) {
			return;
		}
		if (mTextArrays.length <= 0) {
			return;
		}
		if (mColorArrays.length != mTextArrays.length) {
			return;
		}
		this.columnCount = mTextArrays.length;
		this.headerLayout.removeAllViews();
		this.contentLayout.removeAllViews();
		// The header is drawn in multiline mode 2. The content view gets no hidden columns and,
		// unlike the one-line paths, no content description.
		addHeaderTableItemFromMap(mHeadTextArray, mHeadColorArray, mTextArrays, mColorArrays, backgroudKey,
				mFixedColumnWidth, 0, 2);
		addContentTableItemFromMap(mHeadTextArray, mHeadColorArray, mTextArrays, mColorArrays, mContentColumnWidth,
				null);
	}

	private void addHeaderTableItem(String[] values, int[] textcolors, String backgroudKey, int mFixedColumnWidth,
			int fontform, int mode, String icon) {
		// The fixed section is exactly mFixedColumnWidth wide. The header and content helpers pass
		// the same values to setData, with 1 and 2 respectively in the fourth position.
		headerTableItem.setLayoutParams(new LinearLayout.LayoutParams(mFixedColumnWidth, listViewItemHeight));
		headerTableItem.setData(values, textcolors, mFixedColumnWidth, 1, backgroudKey,
				fontform, mode, icon);
		if (values != null && values.length > 0) {
			// The description is the first value and the background key joined with #, so values
			// starting with "A" and key "k" give "A#k".
			headerTableItem.setContentDescription(values[0] + "#" + backgroudKey);
		}
		this.headerLayout.addView(headerTableItem);
	}

	private void addContentTableItem(String[] values, int[] textcolors, int mContentColumnWidth,
			ArrayList<Integer> cutCol) {
		// The width is one column width per scrolling column: with a width of 120, columnCount 8
		// and fixCount 1, the view is 840 pixels wide.
		contentTableItem.setLayoutParams(new LinearLayout.LayoutParams(mContentColumnWidth * (this.columnCount
				- this.fixCount), listViewItemHeight));
		contentTableItem.setData(values, textcolors, mContentColumnWidth, 2, cutCol);
		contentTableItem.setContentDescription(joinWithHash(values));//为布局添加contentDescription
		this.contentLayout.addView(contentTableItem);
	}

	private void addContentTableItemWithColors(String[] values, int[] textcolors, int mContentColumnWidth,
			ArrayList<Integer> cutCol, int[] extColor) {
		contentTableItem.setLayoutParams(new LinearLayout.LayoutParams(mContentColumnWidth * (this.columnCount
				- this.fixCount), listViewItemHeight));
		contentTableItem.setData(values, textcolors, mContentColumnWidth, 2, cutCol,
				extColor);
		contentTableItem.setContentDescription(joinWithHash(values));//为布局添加contentDescription
		this.contentLayout.addView(contentTableItem);
	}

	private void addContentTableItemWithWidths(String[] values, int[] textcolors, int mContentColumnWidth,
			ArrayList<Integer> cutCol, int[] extColor, ArrayList<ArrayList<Integer>> group, int[] weight) {
		int tempWidth = 0;
		// Sums the weights of every value except the first and last, so 5 values add weight[1] +
		// weight[2] + weight[3]; weight needs at least values.length - 1 entries.
		for (int i = 1; i < values.length - 1; i++) {
			tempWidth += weight[i];
		}
		contentTableItem.setLayoutParams(new LinearLayout.LayoutParams(tempWidth, listViewItemHeight));
		contentTableItem.setData(values, textcolors, mContentColumnWidth, 2, cutCol,
				extColor, group);
		contentTableItem.setContentDescription(joinWithHash(values));//为布局添加contentDescription
		// The same weight array is handed on so the table item can size each drawn column from it.
		contentTableItem.setWidthFactorList(weight);
		this.contentLayout.addView(contentTableItem);
	}

	private void addHeaderTableItemFromMap(HashMap<Integer, String> mHeadTextArray,
			HashMap<Integer, Integer> mHeadColorArray, int[] mTextArrays, int[] mColorArrays, String backgroudKey,
			int mFixedColumnWidth, int fontform, int multiline) {
		headerTableItem.setLayoutParams(new LinearLayout.LayoutParams(mFixedColumnWidth, listViewItemHeight));
		headerTableItem.setData(mHeadTextArray, mHeadColorArray, mTextArrays, mColorArrays, mFixedColumnWidth,
				1, backgroudKey, fontform, multiline);
		this.headerLayout.addView(headerTableItem);
	}

	private void addContentTableItemFromMap(HashMap<Integer, String> mHeadTextArray,
			HashMap<Integer, Integer> mHeadColorArray, int[] mTextArrays, int[] mColorArrays, int mContentColumnWidth,
			ArrayList<Integer> cutCol) {
		// Uses the same width rule as addContentTableItem, with columnCount taken from
		// mTextArrays.length.
		contentTableItem.setLayoutParams(new LinearLayout.LayoutParams(mContentColumnWidth * (this.columnCount
				- this.fixCount), listViewItemHeight));
		contentTableItem.setData(mHeadTextArray, mHeadColorArray, mTextArrays, mColorArrays, mContentColumnWidth,
				2);
		this.contentLayout.addView(contentTableItem);
	}

	private String joinWithHash(String[] values) {
		// Appends every value followed by #, so {"A","B"} gives "A#B#" and a null array gives an
		// empty string.
		StringBuffer buffer = new StringBuffer();
		if (values != null) {
			for (String value : values) {
				buffer.append(value);
				buffer.append("#");
			}
		}
		return buffer.toString();
	}

	/**
	 * Every cell uses the single textColor field instead of per-value colors.
	 */
	public void setValues(String[] values) {
        if (values != null) {
            if (columnCount != values.length) {
                contentLayout.removeAllViews();
                columnCount = values.length;
            }

			// While isUserInfoTemp is true the time-share header is detached before the cells are
			// filled; afterwards addTimeShareHeader decides again whether to insert it.
			removeTimeShareHeader();

            for (int i = 0; i < columnCount; i++) {
                if (i < fixCount) {
					setValue(headerLayout, i, values[i], textColor);
                } else {
					setValue(contentLayout, i - fixCount, values[i], textColor);
				}
            }

			addTimeShareHeader();
        }
    }

	private void addTimeShareHeader() {
		final LinearLayout timeShareHeader = new LinearLayout(getContext());
		timeShareHeader.setId(R.id.timeShareHeader);

		// The header is added only to DragableListViewItemExt rows that are not in the
		// temporary-user state and report header type 2.
		if (this instanceof DragableListViewItemExt) {
			if (!MiddlewareProxy.isUserInfoTemp()) {
				if (((DragableListViewItemExt) this).getmHeaderType() != 2) {
					return;
				}

				// When the header is already present it is not rebuilt; only the initial scroll is
				// applied.
				if (contentLayout.findViewById(R.id.timeShareHeader) != null) {
					scrollToTimeShareView();
					return;
				}
				// The title spans two column widths and the newest-price label one, so the
				// container is three widths wide; with a column width of 120 that is 240 + 120 =
				// 360 pixels.
				int width = getColumnWidth();
				String title = HexinApplication.getResString(R.string.time_sharing_string);

				addHeader(title,
						0, width * 2, timeShareHeader);
				String indexPrice = HexinApplication.getResString(R.string.newest_price_string);
				addHeader(indexPrice,
						1, width, timeShareHeader);

				// Inserted at index 0 so it sits before the first scrolling cell.
				contentLayout.addView(timeShareHeader, 0,
						new LinearLayoutCompat.LayoutParams(width * 3, listViewItemHeight));

			}
		}
	}

	/**
	 * 是否滑动到分时图的指定的位置,如果不是的就滑动到分时图
	 */
	private void scrollToTimeShareView() {
		// The row scrolls right by three column widths (x = 360 for a width of 120) only when
		// TimeShareStatus reports no earlier opening and the row is still at its left edge.
		if (!TimeShareStatus.getHasOpenedTimeShare2()) {
			//如果没有滑动记录，就添加分时图的滑动功能
			if (contentLayout.getScrollX() == 0) {
				contentLayout.scrollTo(getColumnWidth() * 3, contentLayout.getScrollY());
			}
		}
	}

	private void removeTimeShareHeader() {//因为会复用item，所以游客态需要将头部字段去掉
		if (MiddlewareProxy.isUserInfoTemp()) {
			ViewGroup viewGroup = (ViewGroup) contentLayout.findViewById(R.id.timeShareHeader);
			if (viewGroup != null) {
				contentLayout.removeView(viewGroup);
				contentLayout.scrollTo(0, contentLayout.getScrollY());//屏蔽的同时整体回跳，否则会出现空白
			}
		}
	}

	public void addHeader(String str, int index, int width, LinearLayout layout) {

		// Each call inflates a new header cell. The 7dp value goes to AutoScaleTextView.setRwidth,
		// and the 3dp value is the padding between the text and its compound drawable.
		LinearLayout headerView = (LinearLayout) LayoutInflater.from(getContext())
				.inflate(R.layout.header_self_choose_code, null);
		AutoScaleTextView view = (AutoScaleTextView) headerView.findViewById(R.id.textview);
		view.setText(str);
		view.setRwidth(this.getResources().getDimensionPixelOffset(R.dimen.dimen_7dp));
		view.setCompoundDrawablePadding(HexinApplication.getDimensionPixelOffset(R.dimen.dimen_3dp));

		headerView.setLayoutParams(new LinearLayout.LayoutParams(width, listViewItemHeight));
		headerView.setGravity(Gravity.CENTER);
		// index is the position inside the given layout: 0 for the title and 1 for the price.
		layout.addView(headerView, index);
	}

	/**
	 * 设置数据，跳过 cutCol 中的列
	 */
	public void setValues(String[] values, ArrayList<Integer> cutCol) {
        // cutCol must be non-null. columnCount is stored as values.length minus the hidden count,
        // so with any hidden column it never equals values.length and every call clears and
        // re-inflates the content cells.
        if (values != null) {
            if (columnCount != values.length) {
                contentLayout.removeAllViews();
                columnCount = values.length - cutCol.size();
            }

            int valueLength = values.length;
            for (int i = 0; i < valueLength; i++) {
                if (i < fixCount) {
                    setValue(headerLayout, i, values[i], textColor);
                } else {
                    // Because contentLayout was just cleared, each visible cell is appended after
                    // the previous one, so skipping a hidden index leaves no gap: with fixCount 1
                    // and column 2 hidden, values 1, 3 and 4 become content cells 0, 1 and 2.
                    if (!cutCol.contains(i)) {
						setValue(contentLayout, i - fixCount, values[i], textColor);
                    }
                }
            }

        }
    }

	public void setValue(ViewGroup parent, int index, String value, int color) {

		TextView text;

		// An existing child at index is reused; otherwise the new cell is appended at the end, not
		// at index, so cells must be filled in ascending order.
		if (parent.getChildCount() > index) {
			text = (TextView) parent.getChildAt(index);
		} else {
			text = (TextView) inflater.inflate(R.layout.column_dragable_list_item_cell, null);

			LinearLayout.LayoutParams params;
			// Content cells are centered and one table column wide, while header cells are
			// left-aligned and one fixed column wide; both widths come from ColumnDragableTable.
			if (parent == contentLayout) {
				text.setGravity(Gravity.CENTER);
				params = new LinearLayout.LayoutParams(ColumnDragableTable.getColumnWidth(), listViewItemHeight);
			} else {
				text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

				params = new LinearLayout.LayoutParams(ColumnDragableTable.getFixColumnWidth(), listViewItemHeight);
			}
			parent.addView(text, params);
		}

		text.setText(value);
		// The color passes through HexinUtils.getTransformedColor before it is applied.
		text.setTextColor(HexinUtils.getTransformedColor(color, getContext()));
	}

	/**
	 * 设置内容格式
	 * 
	 * @param parent
	 * @param index
	 * @param value
	 * @param color
	 * @param code
	 */
	public void setValue(ViewGroup parent, int index, String value, int color, String code) {
		LinearLayout layout;
		if (parent.getChildCount() > index) {
			layout = (LinearLayout) parent.getChildAt(index);
			// The height of a reused cell is overwritten with the current listViewItemHeight.
			layout.getLayoutParams().height = listViewItemHeight;
		} else {
			layout =
					(LinearLayout) inflater.inflate(R.layout.column_dragable_list_item_fix_cell, null);
			layout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

			parent.addView(layout, new LinearLayout.LayoutParams(ColumnDragableTable.getFixColumnWidth(),
					listViewItemHeight));

		}
		TextView nameTV = (TextView) layout.findViewById(R.id.name);
		nameTV.setText(value);
		nameTV.setTextColor(ThemeManager.getColor(getContext(), R.color.theme_text_000000_eeeeee));
		// A null code hides the code line; a non-null code shows it in the secondary theme color.
		if (code == null) {
			TextView codeTV2 = (TextView) layout.findViewById(R.id.code);
			codeTV2.setVisibility(View.GONE);
		} else {
			TextView codeTV = (TextView) layout.findViewById(R.id.code);
			codeTV.setVisibility(View.VISIBLE);
			codeTV.setText(code);
			codeTV.setTextColor(ThemeManager.getColor(getContext(), R.color.theme_text_666666_aaaaaa));
		}
	}

	@Override
	public int availableToScroll() {
		int result = 0;
		if (null != contentLayout) {
			// The remaining rightward scroll is the content width minus the scroll offset minus
			// the visible width. Example: columnCount 8, fixCount 1 and width 100 give 700; at
			// scrollX 200 with 300 visible, 200 remain, plus the time-share view's width when that
			// view is the first child. The result can be negative.
			if (fontType != 4) {
				int leftWidth =
						(columnCount - fixCount) * ColumnDragableTable.getColumnWidth();
				result = leftWidth - contentLayout.getScrollX() - contentLayout.getWidth();
                result = adjustWidthForTimeShare(contentLayout, result);//需要加上分时图的宽度
			} else {
				// With fontType 4 the drawn content view's measured width is used instead.
				int width = contentTableItem.getWidth();
				result = width - contentLayout.getScrollX() - contentLayout.getWidth();
			}

		}

		return result;
	}

	@Override
	public int totalToScroll() {
		int result = 0;
		if (null != contentLayout) {
			if (fontType != 4) {
				int leftWidth =
						(columnCount - fixCount) * ColumnDragableTable.getColumnWidth();
				result = leftWidth - contentLayout.getWidth();
                result = adjustWidthForTimeShare(contentLayout, result);
			} else {
				int width = contentTableItem.getWidth();
				result = width - contentLayout.getWidth();
			}
		}

		// Clamped to 0 when the content fits inside the visible width.
		return Math.max(result, 0);
	}

	/**
	 * 若第一个子控件是分时图，则加上其宽度
	 */
	private int adjustWidthForTimeShare(LinearLayout parent, int origin) {
		if (parent == null) {
			return origin;
		}
		// Only the first child is checked.
		View child = parent.getChildAt(0);
		if (child instanceof TimeShareWithNewestPriceView) {
			origin += child.getWidth();
		}
		return origin;
	}

	@Override
	public int getFixCount() {
		return fixCount;
	}

	@Override
	public int getColumnCount() {
		return columnCount;
	}

	@Override
	public int getScrollColumnCount() {
		return columnCount - fixCount;
	}

	@Override
	public int getColumnWidth() {
		return ColumnDragableTable.getColumnWidth();
	}

	@Override
	public LinearLayout getScrollableView() {
		return contentLayout;
	}

	@Override
	public boolean isCanScrollAble() {

		// The check applies only when the current activity is Hexin; elsewhere scrolling is always
		// reported as allowed. Rows whose total scroll is less than one column width cannot
		// scroll.
		if (MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager().getActivity() != null
				&& MiddlewareProxy.getUiManager().getActivity() instanceof Hexin) {
			int total = totalToScroll();
			if (total <= 0 || total < ColumnDragableTable.getColumnWidth()) {
				return false;
			}
		}
		return true;
	}

	public void setTableItemDrawOption(int columnType, byte option) {
		// columnType 1 targets the header view; every other value targets the content view.
		if (columnType == 1) {
			headerTableItem.setOption(option);
		} else {
			contentTableItem.setOption(option);
		}
	}

	/**
	 * @param columnIndex 所需要调整对齐方式的列
	 * @param alignModel 调整为对应的对齐模式 
	 */
	public void setContentAlign(int columnIndex, byte alignModel) {
		contentTableItem.setColumnAlignPattern(columnIndex, alignModel);
	}

	public void setMarketId(String marketId) {
		if (headerTableItem != null) {
			headerTableItem.setMarketId(marketId);
		}
	}

	/**
	 * 判断当前是否有分时图
	 * 
	 * @return
	 */
	public boolean hasTimeShareView() {
		// Scans all children, unlike adjustWidthForTimeShare, which looks only at the first.
		int count = contentLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			if (contentLayout.getChildAt(i) instanceof TimeShareWithNewestPriceView) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获得分时图控件宽度
	 */
	public int getTimeShareViewWith() {
		// Returns the width of the first TimeShareWithNewestPriceView among contentLayout's
		// children, or 0 when there is none.
		if (!hasTimeShareView())
			return 0;
		int count = contentLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			if (contentLayout.getChildAt(i) instanceof TimeShareWithNewestPriceView) {
				return contentLayout.getChildAt(i).getWidth();
			}
		}
		return 0;
	}
}

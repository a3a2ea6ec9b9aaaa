/*
 * A table page that queries records over a date range. The constructors choose column ids and
 * header titles by current account, getBaseDataCollect packages them with the function id and
 * current page id, and sendRequest issues the range query. receive turns a StuffTableStruct reply
 * into a TableData of cells and colors in the chosen column order and posts it as message 1 to the
 * inherited messageHandler. MessageStruct replies go to the base class.
 */
package com.evtanix.android.weituo.component;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.table.ColumnDragableTable;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;

import unnamed.TitleBarLayouts;
import unnamed.TableData;
import unnamed.PageHeaderConfig;
import unnamed.TradeCalcUtil;
import unnamed.DialogFactory;
import unnamed.ResponseData;
import unnamed.MessageStruct;

/**
 * 出入金流水查询
 *
 */
public class WeiTuoTransferMoneyFlow extends WeiTuoBaseColumnDragableTable {

	/**
	 * Column ids read from each reply, in display order. The default and 8890 sets hold the same
	 * six ids in a different order, and the 8889 set has four.
	 */
	private static final int[] defaultColumns = { 0x85D,0xFCD, 0xFC9,
		0xFCC,0xFC8,0x863 };

	private static final int[] pbsColumns = { 0x85D,
			0xFA1, 0xFA2, 0xFA3};

	private static final int[] icbcColumns = { 0x85D,0xFC8, 0xFCD, 0xFC9,
		0xFCC,0x863 };

	/**
	 * Replaced with the current page id in getBaseDataCollect, so requests made after that use the
	 * page the table sits on.
	 */
	private int pageId = 12024;

	private int functionId = 22308;

	private int[] columnIds = defaultColumns;
	
	int textColor = getContext().getResources().getColor(R.color.color_333333);

	/**
	 * Columns are chosen in the constructor, so columnIds and headerKeys are set before
	 * getBaseDataCollect or receive read them.
	 */
	public WeiTuoTransferMoneyFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		initState();
	}

	public WeiTuoTransferMoneyFlow(Context context){
		super(context);
		initState();
	}


	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		Context mContext = getContext();
		setBackgroundColor(mContext.getResources().getColor(R.color.color_f5f5f5_212125));
		
		header.setBackgroundColorResId(R.color.color_e5e5e5_1b1b1e);
		header.setTopDividerColorResId(-1);
		header.setBottomDividerColorResId(-1);
		
		TextView tv = getNoDataTipsView();
		if (tv != null) {
			tv.setTextColor(ThemeManager.getColor(getContext(), R.color.color_bbbbbb_888888));
		}
	}

	@Override
	public void request() {
		
	}


	private void initState() {
		// Clears the inherited idList, which receive later passes to collectMatchedIndexes
		// together with columnIds.
		idList.clear();
		selectColumnsByBroker();
	}

	@Override
	public ColumnDragableTable.ColumnTableConfig getBaseDataCollect() {
		// The page id is read at the moment the table config is built and overrides the 12024
		// default.
		pageId = MiddlewareProxy.getCurrentPageId();
		setHeaderSortAble(false);
		ColumnDragableTable.ColumnTableConfig baseData = new ColumnDragableTable.ColumnTableConfig(0, functionId,
				pageId, PAGE_TYPE_FUNCTION_VIEW,
				columnIds, headerKeys, null);
		return baseData;
	}

	@Override
	protected void adjustColumnWidths() {
		// Column widths are sized for four columns in portrait before they are computed.
		setTotalColumnCountsPortrait(4);
		computeColumnWidths();
	}

	@Override
	public void requestRefreshData() {
		MiddlewareProxy.request(pageId, functionId, getInstanceId(), "", true, false);
	}

	public void sendRequest(String begin, String end){
		// Sends nothing unless both dates are present. The parameter is CRLF-separated key=value
		// pairs naming two controls: control 34574 carries begin and control 34575 carries end.
		if(!TextUtils.isEmpty(begin) && !TextUtils.isEmpty(end)){
	        String parameter = String.format("ctrlcount=2\r\nctrlid_0=34574\r\nctrlvalue_0=%1$s\r\nctrlid_1=34575\r\nctrlvalue_1=%2$s", begin, end);
			MiddlewareProxy.request(pageId, functionId,getInstanceId() , parameter);
		}

	}


	@Override
	public void onForeground() {
		// Login is checked before the base class's foreground logic runs.
		checkLoginBeforeRequest();
		super.onForeground();
	}

	@Override
	protected String getNoDataTipStr() {
		return getResources().getString(R.string.weituo_zjls_list_no_data_tip);
	}

	private void selectColumnsByBroker() {
		// Checked in order; an account matching neither code gets the default columns and titles.
		// Columns and titles are always assigned together, so they change as a pair.
		if (TradeCalcUtil.isCurrentAccount("8889")) {
			columnIds = pbsColumns;
			headerKeys = getContext().getResources().getStringArray(R.array.weituo_pbs_zjls_title);
		} else if(TradeCalcUtil.isCurrentAccount("8890")){
			columnIds = icbcColumns;
			headerKeys = getContext().getResources().getStringArray(R.array.weituo_icbc_zjls_title);
		}

	else{
		columnIds = defaultColumns;
		headerKeys = getContext().getResources().getStringArray(R.array.weituo_zjls_title);
	}

}

	@Override
	public void receive(ResponseData result) {
		if (result instanceof StuffTableStruct) {
			StuffTableStruct data = (StuffTableStruct) result;
			int row = data.getRowCount();
			int col = data.getColumnCount();

			String[] titleNames = headerKeys;

			int[] columnIds = this.columnIds;
			// Without columns or titles there is nothing to map, so the reply is dropped.
			if (columnIds == null || titleNames == null) {
				return;
			}

			ArrayList<Integer> infoxColors = new ArrayList<Integer>();
			collectMatchedIndexes(columnIds, idList, infoxColors);

			final int columnLen = columnIds.length;

			// Extras that are not numeric leave both counts at 0.
			String totalPageStr = String.valueOf(data.getExtraValue(0x8508));
			String totalRecordStr = String.valueOf(data.getExtraValue(0x8507));

			int totalpage = 0;
			int total = 0;
			if (HexinUtils.isDigital(totalPageStr)) {
				totalpage = Integer.valueOf(totalPageStr).intValue();
			}

			if (HexinUtils.isDigital(totalRecordStr)) {
				total = Integer.valueOf(totalRecordStr).intValue();
			}

			// Arrays are sized by the reply's row count and by columnLen, and cell [j][i] holds
			// row j of columnIds[i]. A column missing from the reply stays null in cells and 0 in
			// colors. A shorter column fills only its first rows: with row 3 and values of length
			// 2, rows 0 and 1 are filled and row 2 stays null.
			int[][] rowFgColors = new int[row][columnLen];
			String[][] tableData = new String[row][columnLen];
			for (int i = 0; i < columnLen; i++) {

				final int columnIndex = columnIds[i];
				String[] columnValueArray = data.getColumnValues(columnIndex);// 某一列的数据
				int[] fgColorArray = data.getColumnColors(columnIndex);// 某一列的颜色
				
				if (columnValueArray == null || fgColorArray == null) {
					continue;
				}
				for (int j = 0; j < row; j++) {
					if (j < columnValueArray.length && j < fgColorArray.length) {
						String columnValue = columnValueArray[j];
						int fgColor = fgColorArray[j];

						tableData[j][i] = columnValue;
						rowFgColors[j][i] = fgColor;
					} else {
						break;
					}
				}
			}

			TableData tableData1 = new TableData(-1);

			tableData1.setColumnIds(columnIds);
			tableData1.setRowCount(row);
			// The column count passed here is the reply's own count, not columnLen.
			tableData1.setColCount(col);
			tableData1.setCells(tableData);
			tableData1.setNumbers(rowFgColors);
			tableData1.setColumnNames(titleNames);
			tableData1.setStickyLeft(totalpage);
			tableData1.setSelectedRows(infoxColors);

			Message message = new Message();
			message.what = 1;
			message.obj = tableData1;
			// The built table is handed to messageHandler as what 1 instead of being applied to
			// views here.
			messageHandler.sendMessage(message);
		}
		else if(result instanceof MessageStruct){
			super.receive(result);
		}	
	}

	@Override
	public void showTipsDialog(String caption, String content) {
		// Only one prompt is kept: a dialog that is already showing is dismissed before the new
		// one replaces the field.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = DialogFactory.createPromptDialog(getContext(),
				caption, (CharSequence) content,
				getResources().getString(com.beldavia.app.sjkh.R.string.button_ok));
		
		// Returns without showing anything when the factory returns null.
		if (dialog==null) {
			return;
		}
		
		View okBtn = dialog.findViewById(R.id.ok_btn);
		okBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
					dialog.dismiss();
			}
		});
		dialog.show();
	}

	public void refreshRequest() {
		MiddlewareProxy.request(pageId, functionId, getInstanceId(), "");
	}
	
	@Override
	public PageHeaderConfig getTitleStruct() {
		PageHeaderConfig title = new PageHeaderConfig();
		// The title bar gets a refresh icon on the left that calls request(), and no center view.
		View leftIcon = TitleBarLayouts.createThemedImageView(getContext(), R.drawable.trade_refresh);
		leftIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				request();
			}
		});
		title.setLeftView(leftIcon);
		title.setCenterView((View) null);
		return title;
	}

	@Override
	public boolean getBottomVisiable() {
		return false;
	}
	
	@Override
	public void performOnItemClickUserDefined(AdapterView<?> adapterView,
			View view, int position, long id, EQBasicStockInfo stockInfo) {
	}
}

/*
 * Shows the account's pending orders as a five-column table and lets the user cancel, re-price or
 * follow up the row they pick. Rows arrive by one of two paths: when TradeServiceFacade is logged
 * in, queryOpenOrders returns JSON rows that showTableData converts; otherwise a MiddlewareProxy
 * request is made, and a StuffTableStruct passed to receive is converted instead. Both paths post
 * a TableData to messageHandler and rebuild orderList, whose index matches the clicked row. A row
 * click sets selectedItem and selectedPosition, which drive the per-row buttons in
 * getListItemView. Cancel and re-price requests read selectedItem and go either through the facade
 * as JSON or through MiddlewareProxy as a ctrl string. MessageStruct replies then trigger a toast,
 * a refresh or a confirmation dialog.
 */
package com.evtanix.android.weituo.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.component.StockTradeYDMM;
import com.evtanix.android.component.hangqing.ZoomInAndOutEditText;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.table.ColumnDragableTable;
import com.evtanix.android.view.table.DragableListViewItem;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

import unnamed.AlertDialog2;
import unnamed.BaseDialog;
import unnamed.BehaviorTracker;
import unnamed.CustomDialog;
import unnamed.DialogFactory2;
import unnamed.GuaDanListModel;
import unnamed.GuadanFollowUpDialog;
import unnamed.KeyboardInputHelper;
import unnamed.MessageStruct;
import unnamed.NumberUtils;
import unnamed.OrderConfirmModel;
import unnamed.PriceTradeUtil;
import unnamed.ResponseData;
import unnamed.SafeJsonObject;
import unnamed.StructReceiver;
import unnamed.TableData;
import unnamed.ThreadUtils;
import unnamed.ToastUtils;
import unnamed.TradeCalcUtil;
import unnamed.TradeOrderUtils;
import unnamed.TradeRequest;
import unnamed.TradeServiceFacade;
import unnamed.TransactionModel;

public class GuadanColumnDragableTable extends WeiTuoBaseColumnDragableTable {

	/**
	 * Page id sent with every MiddlewareProxy request. getBaseDataCollect overwrites it with
	 * MiddlewareProxy.getCurrentPageId().
	 */
	private int currentPageId = 12007;

	/**
	 * Function id used both in the table config and in the list request made when the facade is
	 * not logged in.
	 */
	private int functionId = 22822;

	/**
	 * One model per table row, in row order. It is null until the first data response, and each
	 * response replaces it. performOnItemClickFunctionView indexes it by the clicked position.
	 */
	private List<GuaDanListModel> orderList;

	// 表格显示的列id
	private static final int[] columnIds = new int[] { 2103, 2109, 2127, 2126, 2118 };

	/**
	 * Latest cancel confirmation dialog. showDialog replaces it, and onBackground dismisses it.
	 */
	private CustomDialog confirmDialog;

	/**
	 * Order of the last clicked row. The cancel, re-price and follow-up buttons all act on this
	 * model rather than on the row that holds the button. request and refreshGuaDanTable reset
	 * selectedPosition but leave this value as it is.
	 */
	private GuaDanListModel selectedItem;

	/**
	 * Receives status 0 from the re-price button and 1 from the follow-up button. It is also
	 * handed to GuadanFollowUpDialog.
	 */
	private GuadanColumnDragableTable.GuaDanFunctionClickListener functionClickListener;

	private GuadanColumnDragableTable.GuaDanStockSelectListener stockSelectListener;

	private GuadanColumnDragableTable.OperateSuccessListener operateSuccessListener;

	/**
	 * Re-price popup. Each showGaijiaDialog call creates a new one, and onBackground dismisses it.
	 */
	private PopupWindow gaiJiaPopupWindow;

	/**
	 * Handle of the latest open-orders subscription. Only the most recent handle is kept, and
	 * onRemove aborts it.
	 */
	@Nullable
	private TradeRequest.ResultDispatcher structRequestHandle;

	/**
	 * Handle of the latest cancel or modify request sent through the facade. onRemove aborts it.
	 */
	@Nullable
	private TradeRequest.ResultDispatcher functionRequestHandle;

	// 追单的弹框
	private AlertDialog2 followUpDialog;

	// 选中条目所在的位置。
	private int selectedPosition = -1;

	/**
	 * Both constructors call requestListFocus, which clears idList and loads headerKeys from
	 * resources. The header titles therefore exist before getBaseDataCollect and showTableData
	 * read them.
	 */
	public GuadanColumnDragableTable(Context context, AttributeSet attrs) {
		super(context, attrs);
		requestListFocus();
	}

	public GuadanColumnDragableTable(Context context) {
		super(context);
		requestListFocus();
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		header.setBackgroundColorResId(R.color.theme_form_f8f8f8_212125);
		header.setTopDividerColorResId(-1);
		header.setBottomDividerColorResId(R.color.theme_line_dddddd_1b1b1e);
	}

	@Override
	public void applyTheme() {
		// Skips the work when the theme has not changed. Storing the new themeId makes later calls
		// no-ops until the theme switches again.
		if (themeId == ThemeManager.getCurrentTheme()) {
			return;
		}
		themeId = ThemeManager.getCurrentTheme();
		setBackgroundColor(ThemeManager.getColor(getContext(), R.color.theme_form_f8f8f8_212125));
		if (listView != null) {
			listView.setDivider(new ColorDrawable(ThemeManager.getColor(getContext(), R.color.theme_line_dddddd_1b1b1e)));
			listView.setDividerHeight(1);
		}
		if (header != null) {
			header.initTheme();
		}
	}

	private void requestListFocus() {
		idList.clear();
		headerKeys = getContext().getResources().getStringArray(R.array.dangri_guadan_title);
	}

	@Override
	public ColumnDragableTable.ColumnTableConfig getBaseDataCollect() {
		// The page id is refreshed each time the config is built, so later requests carry the page
		// that is current at that moment.
		currentPageId = MiddlewareProxy.getCurrentPageId();
		setHeaderSortAble(false);
		return new ColumnDragableTable.ColumnTableConfig(-1, functionId, currentPageId, 10,
				null, headerKeys, "");
	}

	@Override
	protected String getNoDataTipStr() {
		return getResources().getString(R.string.guadan_list_no_data_tip);
	}


	@Override
	public void adjustColumnWidths() {
		// Five portrait columns, one for each entry in columnIds.
		setTotalColumnCountsPortrait(5);
		computeColumnWidths();
	}


	@Override
	public void request() {
		// Clears the expanded row so that no stale row stays open after a reload. Data is only
		// requested when isLoginReady holds.
		selectedPosition = -1;
		if (isLoginReady()) {
			refreshRequest();
		}
	}

	/**
	 * 请求刷新。
	 */
	public void refreshRequest() {
		// The logged-in facade path subscribes to JSON data. The other path asks MiddlewareProxy
		// for the list with functionId and no extra parameters.
		if (TradeServiceFacade.INSTANCE.isLoggedIn()) {
			subscribeData();
		} else {
			MiddlewareProxy.request(currentPageId, functionId, resolveId(), "");
		}
	}

	private void subscribeData() {
		// StuffTableStruct replies go to the JSON table builder. MessageStruct replies go to
		// receive for toast and dialog handling. Any other type is ignored.
		structRequestHandle = TradeServiceFacade.INSTANCE.queryOpenOrders(new StructReceiver() {
			@Override
			public void receiveStruct(@NotNull ResponseData data) {
				if (data instanceof StuffTableStruct) {
					handleStuffTable((StuffTableStruct) data);
				} else if (data instanceof MessageStruct) {
					receive(data);
				}
			}
		});
	}

	private void handleStuffTable(StuffTableStruct response) {
		// The JSON rows are stored under key 20 of the ext table. If the table or the key is
		// missing, the method returns and leaves both the shown table and orderList unchanged.
		Hashtable<Integer, Object> dataHashtable = response.getExtDataTable();
		if (dataHashtable == null) {
			return;
		}
		List<JSONObject> list = (List<JSONObject>) dataHashtable.get(20);
		if (list == null) {
			return;
		}
		showTableData(list);
	}

	private void showTableData(List<JSONObject> list) {
		if (list == null) {
			return;
		}
		String[] headerKeys = this.headerKeys;
		int[] columnIds = GuadanColumnDragableTable.columnIds;
		if (headerKeys != null) {
			ArrayList<Integer> idList = new ArrayList<>();
			// Builds a fresh index list from columnIds and this.idList. The result is passed to
			// the model as its selected rows.
			collectMatchedIndexes(columnIds, this.idList, idList);

			int colCount = columnIds.length;
			int rowCount = list.size();

			// Both arrays are laid out as [row][column] and are filled one column at a time.
			int[][] numbers = new int[rowCount][colCount];
			String[][] cells = new String[rowCount][colCount];
			for (int index = 0; index < colCount; index++) {
				int columnId = columnIds[index];
				// For one column id, TradeOrderUtils returns one display text and one color per
				// row.
				String[] showDatas = TradeOrderUtils.getDisplayTexts(6, rowCount, list, columnId);
				int[] tempNumbers = TradeOrderUtils.getColors(6, rowCount, columnId, list);

				// Copies only as many rows as all three lengths allow. For example, with rowCount
				// 3 and a two-entry showDatas, row 2 of that column keeps a null cell and color 0.
				for (int row = 0; row < rowCount && row < showDatas.length && row < tempNumbers.length; row++) {
					cells[row][index] = showDatas[row];
					numbers[row][index] = tempNumbers[row];
				}
			}

			TableData model = new TableData(-1);
			model.setColumnIds(columnIds);
			model.setRowCount(rowCount);
			model.setColCount(columnIds.length);
			model.setCells(cells);
			model.setNumbers(numbers);
			// On this path stickyLeft is the row count and stickyTop is 0, so getListItemView maps
			// each list position directly to a data row.
			model.setStickyLeft(rowCount);
			model.setColumnNames(headerKeys);
			model.setStickyTop(0);
			model.setSelectedRows(idList);
			// Hands the finished model to messageHandler as message what 1 instead of updating
			// views here.
			Message msg = new Message();
			msg.what = 1;
			msg.obj = model;
			messageHandler.sendMessage(msg);

			// 转换为内部模型，便于后续撤单、改价等操作。
			orderList = parseOrderList(list);
		}
	}

	@Override
	public void onRemove() {
		super.onRemove();
		// Aborts any outstanding subscription and any cancel or modify request when the table is
		// removed.
		if (structRequestHandle != null) {
			structRequestHandle.abort();
		}
		if (functionRequestHandle != null) {
			functionRequestHandle.abort();
		}
	}


	/**
	 * 追单，改价，等按钮的点击回调
	 */
	public void setGuadanFunctionBtnClickListener(GuadanColumnDragableTable.GuaDanFunctionClickListener mListener) {
		this.functionClickListener = mListener;
	}

	/**
	 * 当前点击的是那只股票。
	 */
	public void setGuaDanItemClickStockSelectListner(GuadanColumnDragableTable.GuaDanStockSelectListener mListener) {
		this.stockSelectListener = mListener;
	}

	/**
	 * 撤单修改成功后触发该方法
	 */
	public void setCheDanSuccessListener(GuadanColumnDragableTable.OperateSuccessListener gaiJiaListener) {
		this.operateSuccessListener = gaiJiaListener;
	}

	//首先判断是哪一个模式，然后进入每一个case
	@Override
	public void receive(ResponseData response) {
		if (response instanceof StuffTableStruct) {
			StuffTableStruct stuff = (StuffTableStruct) response;
			// rowCount sizes the cell arrays, but setColCount below receives the struct's own
			// column count, not the five shown columns.
			int rowCount = stuff.getRow();
			int colCount = stuff.getCol();
			String[] headerKeys = this.headerKeys;
			int[] columnIds = GuadanColumnDragableTable.columnIds;
			if (columnIds != null && headerKeys != null) {
				ArrayList<Integer> idList = new ArrayList<>();
				collectMatchedIndexes(columnIds, this.idList, idList);

				int colVisualCount = columnIds.length;
				// The "" concatenation turns a missing ctrl value into the text "null". Any text
				// that isDigits rejects falls back to 0; for example, "2" gives 2 and "null" gives
				// 0.
				String stickyLeft = stuff.getCtrlContent(34056) + "";
				String stickyTop = stuff.getCtrlContent(34055) + "";
				int left = NumberUtils.isDigits(stickyLeft) ? Integer.parseInt(stickyLeft) : 0;
				int top = NumberUtils.isDigits(stickyTop) ? Integer.parseInt(stickyTop) : 0;

				int[][] numbers = new int[rowCount][colVisualCount];
				String[][] cells = new String[rowCount][colVisualCount];

				for (int index = 0; index < colVisualCount; index++) {
					int columnId = columnIds[index];
					String[] showDatas = stuff.getData(columnId);
					int[] tempNumbers = stuff.getDataColor(columnId);
					// A column that lacks data or colors is skipped entirely, so its cells stay
					// null and its colors stay 0.
					if (showDatas == null || tempNumbers == null) {
						continue;
					}
					for (int row = 0; row < rowCount; row++) {
						// Stops at the shorter of the two arrays so that a short column cannot
						// index past its end.
						if (row >= showDatas.length || row >= tempNumbers.length) {
							break;
						}

						cells[row][index] = showDatas[row];
						numbers[row][index] = tempNumbers[row];
					}
				}

				TableData model = new TableData(-1);
				model.setColumnIds(columnIds);
				model.setRowCount(rowCount);
				model.setColCount(colCount);
				model.setCells(cells);
				model.setNumbers(numbers);
				model.setStickyLeft(left);
				model.setColumnNames(headerKeys);
				model.setStickyTop(top);
				model.setSelectedRows(idList);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = model;
				messageHandler.sendMessage(msg);

				// The order models come from the same struct. parseGuaDanTableStruct builds
				// exactly one model per struct row.
				orderList = parseGuaDanTableStruct(response);

			}
		} else if (response instanceof MessageStruct) {
			MessageStruct messageStruct = (MessageStruct) response;
			int errorCode = messageStruct.getId();
			// The reply id selects the handling. 3226 and 3208 toast the content, collapse and
			// redraw the table on the UI thread, request the list again, and then notify
			// operateSuccessListener on the UI thread. 3206 opens the cancel confirmation;
			// showCancelConfirm also creates this id locally. Any other id goes to the base class.
			switch (errorCode) {
				// 操作成功
				case 3226:
				case 3208:
					ToastUtils.show(messageStruct.getContent());
					// 更新表格
					postRefreshTable();
					refreshRequest();
					ThreadUtils.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (operateSuccessListener != null) {
								operateSuccessListener.onGuadanTableOperateSuccessed();
							}
						}
					});
					break;
				// 仅提示信息
				case 3209:
					ToastUtils.show(messageStruct.getContent());
					break;
				// 撤单弹框
				case 3206:
					showDialog(messageStruct);
					break;

				default:
					super.receive(response);
			}

		}
	}

	/**
	 * 展示提示
	 */
	@Override
	public void showTipsDialog(String title, String tips) {
		// Shows only the tips text as a toast; the title is not used.
		ToastUtils.show(tips);
	}

	/**
	 * 主线程更新表格数据
	 */
	private void postRefreshTable() {
		// Uses ThreadUtils.runOnUiThread so the adapter is notified on the UI thread, whichever
		// thread called receive.
		ThreadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//刷新表格
				refreshGuaDanTable();
			}
		});
	}

	/**
	 * 将 JSON 挂单数据转换为内部模型，便于后续的业务逻辑使用，比如撤单，改价时需要其中的一些字段数据。
	 */
	private List<GuaDanListModel> parseOrderList(@NotNull List<JSONObject> jsonArray) {
		// Null entries are skipped. optString yields "" for a missing key, so absent fields become
		// empty strings rather than null.
		List<GuaDanListModel> orderList = new ArrayList<>();
		for (JSONObject jsonObject : jsonArray) {
			if (jsonObject == null) {
				continue;
			}
			GuaDanListModel model = new GuaDanListModel();
			model.setCode(jsonObject.optString("stock_code"));
			model.setName(jsonObject.optString("stock_name"));
			model.setBaoDanId(jsonObject.optString("order_no"));
			// The JSON rows carry no values for these two fields, so both are fixed to "1". They
			// feed the pre-login cancel and modify ctrl strings.
			model.setPreNumber("1");
			model.setTalkNumber("1");
			model.setMarketId(jsonObject.optString("market_id"));
			model.setGuadanCount(jsonObject.optString("volume_available_for_cancel"));

			// Direction "1" maps to duokong "0" and "2" maps to "1". Any other value leaves
			// duokong unset.
			String direction = jsonObject.optString("direction");
			if (TextUtils.equals(direction, String.valueOf(1))) {
				model.setDuokongType("0");
			} else if (TextUtils.equals(direction, String.valueOf(2))) {
				model.setDuokongType("1");
			}

			model.setKaipingFlag(jsonObject.optString("comb_offset_flag"));
			model.setWeituoNumber(jsonObject.optString("order_sys_id"));
			// optInt returns 0 for a missing direction or offset flag before getDirectionText
			// builds the label.
			model.setKaipingTypeTv(TradeOrderUtils.getDirectionText(jsonObject.optInt("direction"),
					jsonObject.optInt("comb_offset_flag")));
			model.setGuadanPrice(jsonObject.optString("limit_price"));
			orderList.add(model);
		}
		return orderList;
	}

	public List<GuaDanListModel> parseGuaDanTableStruct(ResponseData response) {
		// Returns null for any response that is not a StuffTableStruct.
		List<GuaDanListModel> orderList = null;
		if (!(response instanceof StuffTableStruct)) {
			return orderList;
		}
		StuffTableStruct stuff = (StuffTableStruct) response;
		int row = stuff.getRow();
		// Each column id gives a parallel array of length row. Entry i of every array belongs to
		// table row i.
		String[] stockCodeArr = stuff.getData(2102);
		String[] stockNameArr = stuff.getData(2103);
		String[] baodanIdArr = stuff.getData(3774);
		String[] preNumberArr = stuff.getData(2942);
		String[] talkNumberArr = stuff.getData(3682);
		String[] marketIdArr = stuff.getData(2108);
		String[] guaDanCountArr = stuff.getData(2118);
		String[] duokongTypeArr = stuff.getData(3910);
		String[] kaiPingTypeFlag = stuff.getData(3911);
		String[] weituoNumberArr = stuff.getData(2135);
		String[] kaipingTypeArr = stuff.getData(2109);
		String[] guadanPriceArr = stuff.getData(2127);

		orderList = new ArrayList<>();
		for (int index = 0; index < row; index++) {
			GuaDanListModel model;
			// Only CTP-like accounts read the direction, offset flag and order-sys-id columns.
			// Other accounts pass null, so isDataValid rejects those arrays and the fields stay
			// unset.
			if (TradeCalcUtil.isCtpLikeAccount()) {
				model = buildOrderItem(row,
						index,
						stockCodeArr,
						stockNameArr,
						baodanIdArr,
						preNumberArr,
						talkNumberArr,
						marketIdArr,
						guaDanCountArr,
						duokongTypeArr,
						kaiPingTypeFlag,
						weituoNumberArr,
						kaipingTypeArr,
						guadanPriceArr);
			} else {
				model = buildOrderItem(row,
						index,
						stockCodeArr,
						stockNameArr,
						baodanIdArr,
						preNumberArr,
						talkNumberArr,
						marketIdArr,
						guaDanCountArr,
						null,
						null,
						null,
						kaipingTypeArr,
						guadanPriceArr);
			}
			orderList.add(model);
		}
		return orderList;
	}

	/**
	 * 构建 index 位置的数据项，无效的列将被跳过。
	 */
	private GuaDanListModel buildOrderItem(int row, int index,
										   String[] stockCodeArr,
										   String[] stockNameArr,
										   String[] baodanIdArr,
										   String[] preNumberArr,
										   String[] talkNumberArr,
										   String[] marketIdArr,
										   String[] guaDanCountArr,
										   String[] duokongTypeArr,
										   String[] kaiPingTypeFlag,
										   String[] weituoNumberArr,
										   String[] kaipingTypeArr,
										   String[] guadanPriceArr) {
		// A field is set only when its whole column holds exactly row entries. For example, with
		// row 3 and a two-entry price column, no model gets a price. The caller's loop keeps index
		// below row, so every read is in range.
		GuaDanListModel model = new GuaDanListModel();
		if (isDataValid(row, stockCodeArr)) {
			model.setCode(stockCodeArr[index]);
		}
		if (isDataValid(row, stockNameArr)) {
			model.setName(stockNameArr[index]);
		}
		if (isDataValid(row, baodanIdArr)) {
			model.setBaoDanId(baodanIdArr[index]);
		}
		if (isDataValid(row, preNumberArr)) {
			model.setPreNumber(preNumberArr[index]);
		}
		if (isDataValid(row, talkNumberArr)) {
			model.setTalkNumber(talkNumberArr[index]);
		}
		if (isDataValid(row, marketIdArr)) {
			model.setMarketId(marketIdArr[index]);
		}
		if (isDataValid(row, guaDanCountArr)) {
			model.setGuadanCount(guaDanCountArr[index]);
		}
		if (isDataValid(row, duokongTypeArr)) {
			model.setDuokongType(duokongTypeArr[index]);
		}
		if (isDataValid(row, kaiPingTypeFlag)) {
			model.setKaipingFlag(kaiPingTypeFlag[index]);
		}
		if (isDataValid(row, weituoNumberArr)) {
			model.setWeituoNumber(weituoNumberArr[index]);
		}
		if (isDataValid(row, kaipingTypeArr)) {
			model.setKaipingTypeTv(kaipingTypeArr[index]);
		}
		if (isDataValid(row, guadanPriceArr)) {
			model.setGuadanPrice(guadanPriceArr[index]);
		}
		return model;
	}

	/**
	 * 用于判断是否是有效数据：行数大于0，且每一列都不为空并且长度等于行数。
	 *
	 * @return 是否是有效数据。
	 */
	public static boolean isDataValid(int row, String[]... cols) {
		// A row count of zero or less is always invalid. With row above zero and no arrays passed,
		// the loop never runs and the method returns true.
		if (row <= 0) {
			return false;
		}
		for (String[] col : cols) {
			if (col == null) {
				return false;
			}
			if (col.length != row) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 处理主线程弹框工作。
	 */
	public void showDialog(final MessageStruct messageStruct) {
		// post runs the dialog code on the UI thread, whichever thread delivered the message.
		post(new Runnable() {
			@Override
			public void run() {
				String buttonText = getResources().getString(R.string.button_cancel);
				// The model is built from the message and the current orderList. If it comes back
				// null, no dialog is shown.
				OrderConfirmModel guaDanModel =
						OrderConfirmModel.buildCancelModel(messageStruct, orderList);
				if (guaDanModel == null) {
					return;
				}
				confirmDialog = DialogFactory2.getInstance().showConfirmDialog(getContext(),
						guaDanModel.getTitle(), guaDanModel, buttonText, guaDanModel.getConfirmText());
				// Reuses the generic confirm layout. It hides one line and turns the
				// transaction-type row into a volume row.
				confirmDialog.findViewById(R.id.line_2).setVisibility(View.GONE);
				((TextView) confirmDialog.findViewById(R.id.transation_type)).setText(
						getResources().getString(R.string.weituo_transation_confirm_dialog_number));
				((TextView) confirmDialog.findViewById(R.id.transation_type_value)).setText(guaDanModel.getVolume());
				(confirmDialog.findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Sends the cancel with the JSON parameters attached to the message, logs
						// the confirm event, and then dismisses the dialog.
						confirmCancelOrder(messageStruct.getJsonParams());
						BehaviorTracker.logPageToggle("chedan.queren", true);
						if (confirmDialog != null) {
							confirmDialog.dismiss();
						}
					}
				});

				confirmDialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						BehaviorTracker.logPageToggle("chedan.quxiao", true);
						if (confirmDialog != null) {
							confirmDialog.dismiss();
						}
					}
				});
				confirmDialog.show();
			}
		});
	}

	/**
	 * 点击确认撤单请求撤单
	 */
	private void confirmCancelOrder(SafeJsonObject json) {
		// Logged in, the cancel goes to the facade with request id 22807. Otherwise
		// requestOrderList sends a MiddlewareProxy request with id 22808 and no parameters.
		if (TradeServiceFacade.INSTANCE.isLoggedIn()) {
			sendOrderRequest(json, 22807);
		} else {
			requestOrderList();
		}
	}

	/**
	 * 确认弹框下单请求，根据情况传入不同的functionID 撤单：22807， 改价：22827
	 */
	private void sendOrderRequest(SafeJsonObject json, int requestId) {
		// Returns silently when there are no parameters. Cancel (22807) and modify (22827) both go
		// through cancelOrder and differ only in requestId. Replies go back into receive, and the
		// handle replaces the previous one.
		if (json == null) {
			return;
		}
		functionRequestHandle = TradeServiceFacade.INSTANCE.cancelOrder(json, requestId, new StructReceiver() {
			@Override
			public void receiveStruct(@NotNull ResponseData data) {
				receive(data);
			}
		});
	}

	private void requestOrderList() {
		MiddlewareProxy.request(currentPageId, 22808, resolveId(), "");
	}

	/**
	 * 撤单请求
	 */
	private void cancelOrderRequest(String weituoNum, String shenbaoSno, String shenbaoNum, String wtNuVal,
									String stockCode, String marketId, String dangTianNum) {
		// Logged in, this only opens a local confirmation, and the cancel is sent after the user
		// confirms. Otherwise the cancel is sent at once without a dialog. The name is read from
		// selectedItem, which cancelSelectedOrder has already checked for null.
		if (TradeServiceFacade.INSTANCE.isLoggedIn()) {
			showCancelConfirm(weituoNum, wtNuVal, stockCode, selectedItem.getName(), marketId);
		} else {
			requestCancelOrder(weituoNum, shenbaoSno, shenbaoNum, stockCode, marketId);
		}
	}

	private void showCancelConfirm(String orderNo, String orderSysId,
								   String stockCode, String stockName, String marketId) {
		// Creates a 3206 message and routes it through receive, so local cancels use the same
		// confirmation path as a 3206 from the server. The JSON holds the four keys that the
		// facade cancel is sent with.
		MessageStruct messageStruct = new MessageStruct(1);
		messageStruct.setId(3206);
		messageStruct.setContent(String.format(getResources().getString(R.string.cancel_order_confirm_content),
				stockCode, stockName));
		SafeJsonObject json = SafeJsonObject.create();
		json.put("stock_code", stockCode);
		json.put("market_id", marketId);
		json.put("order_no", orderNo);
		json.put("order_sys_id", orderSysId);
		messageStruct.setJsonParams(json);
		receive(messageStruct);
	}

	private void requestCancelOrder(String weituoNum, String shenbaoSno, String shenbaoNum, String stockCode,
									String marketId) {
		// Five ctrlid/ctrlvalue pairs are filled by position. %1$s to %5$s take weituoNum,
		// shenbaoSno, shenbaoNum, stockCode and marketId in that order.
		String text =
				"ctrlcount=5\nctrlid_0=34567\nctrlvalue_0=%1$s\nctrlid_1=34583\nctrlvalue_1=%2$s\nctrlid_2=34584\nctrlvalue_2=%3$s\nctrlid_3=34563\nctrlvalue_3=%4$s\nctrlid_4=34596\nctrlvalue_4=%5$s";
		MiddlewareProxy.request(currentPageId, 22807, resolveId(),
				String.format(text, weituoNum, shenbaoSno, shenbaoNum, stockCode, marketId));
	}

	/**
	 * 获得一个item的展示view
	 *
	 * @param position    item 序号
	 * @param viewConvert 缓存的view
	 * @param viewGroup   adapter 所在的view
	 * @param model       表格数据model
	 * @param headerKeys  显示字段数组
	 * @param idsArray    对应在所有数据中的顺序（以id标示）
	 * @return 最终的view
	 */
	@Override
	public View getListItemView(final int position, View viewConvert, ViewGroup viewGroup,
								TableData model, String[] headerKeys, int[] idsArray) {
		// Rows before stickyTop map to negative positions. For example, with stickyTop 1, list
		// position 0 gives fixedPosition -1 and is drawn as a placeholder.
		int top = model.getStickyTop();
		int fixedPosition;
		if (top <= 0) {
			fixedPosition = position;
		} else {
			fixedPosition = position - top;
		}

		if (model == null) {
			return viewConvert;
		}
		DragableListViewItem layout;
		// Inflates a row only when there is no recycled view; otherwise the recycled view is
		// rebound.
		if (null == viewConvert) {// 初始化
			layout = (DragableListViewItem) inflater.inflate(R.layout.column_dragable_list_item, null);
			viewConvert = layout;
		} else {
			layout = (DragableListViewItem) viewConvert;
		}

		final RelativeLayout edit_layout = (RelativeLayout) layout.findViewById(R.id.editLayout);

		viewConvert.findViewById(R.id.divider).setBackgroundColor(ThemeManager.getColor(getContext(), R.color.theme_line_dddddd_1b1b1e));

		TextView chedan_tv = (TextView) viewConvert.findViewById(R.id.chedanTextView);
		chedan_tv.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.shape_chicang_listview_pingcang));

		// The listeners are attached again on every bind. They act on selectedItem, not on this
		// row's position.
		chedan_tv.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										cancelSelectedOrder();
										trackAction("chedan");
									}
								}
		);

		final TextView gaiJia_tv = (TextView) viewConvert.findViewById(R.id.gaijiaView);
		// The re-price and follow-up buttons are shown only for CTP-like accounts; the cancel
		// button is always present.
		gaiJia_tv.setVisibility(TradeCalcUtil.isCtpLikeAccount() ? View.VISIBLE : View.GONE);
		gaiJia_tv.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.shape_chicang_listview_pingcang));
		gaiJia_tv.setOnClickListener(new View.OnClickListener() {
												 @Override
												 public void onClick(View v) {
													 if (functionClickListener != null) {
														 functionClickListener.onGuaDanFunctionClick(0, selectedItem);
													 }
													 trackAction("gaijia");
												 }
											 }
		);

		final TextView followUpView = (TextView) viewConvert.findViewById(R.id.tvFollowUp);
		followUpView.setVisibility(TradeCalcUtil.isCtpLikeAccount() ? View.VISIBLE : View.GONE);
		followUpView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.shape_chicang_listview_pingcang));
		followUpView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (functionClickListener != null) {
					functionClickListener.onGuaDanFunctionClick(1, selectedItem);
				}
				trackAction("djgj");
			}
		});

		// Only the row at selectedPosition shows its edit buttons, so selecting another row and
		// refreshing the adapter moves them.
		if (selectedPosition == position) {
			edit_layout.setVisibility(View.VISIBLE);
			viewConvert.setBackgroundColor(ThemeManager.getColor(R.color.theme_bg_f8f8f8_212125));
		} else {
			edit_layout.setVisibility(View.GONE);
			viewConvert.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.theme_bg_f8f8f8_212125));
		}

		// 设置字体
		layout.setFontType(fontType);

		// Positions inside the data range bind real values. Any other position gets a placeholder
		// row built from loadingText.
		if (fixedPosition >= 0 && fixedPosition < model.getRowCount()) {
			bindItemValues(layout, fixedPosition, model);
		} else {
			bindPlaceholderItem(layout, fixedPosition, model, model.buildPlaceholderRow(loadingText), idsArray);
		}

		return viewConvert;
	}

	private void trackAction(String action) {
		boolean moniEnable = TradeCalcUtil.isCurrentSimulated();
		// The event name is prefixed according to simulated or real trading; for example, a
		// real-account cancel logs "jiaoyi_xiadan_guadan.chedan".
		BehaviorTracker.logPageToggle((moniEnable ? "monijiaoyi_xiadan" : "jiaoyi_xiadan") + "_guadan." + action,
				false);
	}

	/**
	 * 追单弹窗。
	 */
	public void showFollowUpDialog(GuaDanListModel model) {
		// A dialog still on screen is dismissed first. If the builder returns null, no new dialog
		// is shown and the field keeps its earlier value.
		if (followUpDialog != null && followUpDialog.isShowing()) {
			followUpDialog.dismiss();
			followUpDialog = null;
		}
		GuadanFollowUpDialog dialog = new GuadanFollowUpDialog(getContext());
		dialog = dialog.showFollowUpDialog(model, functionClickListener);
		if (dialog != null) {
			followUpDialog = dialog.createAndShow();
		}
	}

	/**
	 * 改价弹窗信息。
	 *
	 * @param stockName        股票名称
	 * @param directionType    买卖方向文字描述
	 * @param preditPrice      价格
	 * @param stockInfoManager 数据
	 * @param markId           市场id
	 * @param priceType        委托类型
	 */
	public void showGaijiaDialog(String stockName, String directionType, String preditPrice,
								 final StockTradeYDMM stockInfoManager, final String markId,
								 TransactionModel transactionRequest, final int priceType) {
		// Upper limit, lower limit and price tick come from the trade model and are passed to the
		// popup view for its checks.
		final String zhangTingPriceStr = transactionRequest.upperLimitPrice;
		final String dieTingPriceStr = transactionRequest.lowerLimitPrice;
		final double priceChangeUnit = transactionRequest.minPriceChange;

		int color = ThemeManager.getColor(R.color.theme_text_000000_eeeeee);
		// Contains "买" gives red, contains "卖" gives green, and anything else keeps the default
		// text color. The buy check runs first.
		if (directionType.contains("买")) {
			color = ThemeManager.getColor(R.color.theme_red_ff0012_ff2433);
		} else if (directionType.contains("卖")) {
			color = ThemeManager.getColor(R.color.theme_green_0e8936_009b32);
		}

		gaiJiaPopupWindow = DialogFactory2.getInstance().createGaijiaPopup(getContext());
		gaiJiaPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		gaiJiaPopupWindow.setAnimationStyle(R.style.anim_popupwindow);
		gaiJiaPopupWindow.setFocusable(true);
		gaiJiaPopupWindow.setTouchable(true);

		// If the popup has no GaijiaDialogView content, the method returns before anything is
		// shown.
		final GaijiaDialogView gaiJiaPopContentView = (GaijiaDialogView) gaiJiaPopupWindow.getContentView();
		if (gaiJiaPopContentView == null) {
			return;
		}

		gaiJiaPopContentView.setStockYDMMView(stockInfoManager);
		gaiJiaPopContentView.setZhangTingPrice(zhangTingPriceStr);
		gaiJiaPopContentView.setDieTingPrice(dieTingPriceStr);
		gaiJiaPopContentView.setMinPriceChangeUnit(priceChangeUnit);
		gaiJiaPopContentView.setMarkId(markId);

		// Pre-fills the current order price and focuses the input for the custom keyboard.
		final ZoomInAndOutEditText edit = (ZoomInAndOutEditText) gaiJiaPopContentView.findViewById(R.id.gaijia_input_view);

		if (edit != null) {
			edit.setText(preditPrice);
			edit.requestFocus();
		}

		final KeyboardInputHelper keyboard = gaiJiaPopContentView.keyboard;

		// Waits 200 ms, then reads the keyboard height and shows the popup with the content raised
		// above the keyboard plus two key heights. For example, a 600 px keyboard and 50 px keys
		// give a 700 px bottom margin. If there is no keyboard, the popup is never shown.
		ThreadUtils.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (keyboard != null) {
					final int keyboardHeight = keyboard.getKeyboardHeight();
					int keyHeight = getContext().getResources()
							.getDimensionPixelSize(R.dimen.key_height) * 2;
					int dialog_width = getResources().getDimensionPixelSize(R.dimen.dimen_270dp);
					int dialog_height = getResources().getDimensionPixelSize(R.dimen.dimen_150dp);
					LinearLayout contentView = (LinearLayout) gaiJiaPopContentView.findViewById(R.id.contentView);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dialog_width, dialog_height);
					params.setMargins(0, 0, 0, keyboardHeight + keyHeight);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					params.addRule(RelativeLayout.CENTER_HORIZONTAL);
					contentView.setLayoutParams(params);
					gaiJiaPopupWindow.showAtLocation(gaiJiaPopContentView, Gravity.BOTTOM, 0, 0);
				}
			}
		}, 200);

		String stockInfo = stockName + "\t\t\t" + directionType;
		SpannableString span = new SpannableString(stockInfo);
		// Only the trailing direction text is colored. For a stock name of length 3 and a
		// direction of length 2, the string has length 8 and the span runs from 6 to 8.
		span.setSpan(new ForegroundColorSpan(color),
				stockInfo.length() - directionType.length(),
				stockInfo.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		((TextView) gaiJiaPopContentView.findViewById(R.id.dialog_title)).setText(span);

		Button okBtn = gaiJiaPopContentView.findViewById(R.id.ok_btn);
		okBtn.setText(getResources().getString(R.string.confirm_gaijia));
		// On confirm, the entered price is resolved and validated, then sent as a fixed-price
		// change (0, false). The popup closes only on success, so an invalid price leaves it open
		// behind the error toast. The confirm event is logged in every case.
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (edit != null) {
					String gaiJiaPrice = getEditedPrice(edit, priceType, stockInfoManager, transactionRequest);
					if (checkPriceValid(gaiJiaPrice, priceChangeUnit)) {
						gaiJiaRequest(gaiJiaPrice, 0, false);
						if (gaiJiaPopupWindow != null && gaiJiaPopupWindow.isShowing()) {
							gaiJiaPopupWindow.dismiss();
						}
					}
				} else {
					ToastUtils.show(getResources().getString(R.string.gaijia_fail));
				}
				BehaviorTracker.logPageToggle((TradeCalcUtil.isCurrentSimulated() ?
						"monijiaoyi_xiadan" : "jiaoyi_xiadan") + "_guadan.gaijia.queren", false);
			}
		});

		Button cancelBtn = gaiJiaPopContentView.findViewById(R.id.cancel_btn);
		cancelBtn.setText(getResources().getString(R.string.button_cancel));
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (gaiJiaPopupWindow != null && gaiJiaPopupWindow.isShowing()) {
					gaiJiaPopupWindow.dismiss();
				}
				BehaviorTracker.logPageToggle((TradeCalcUtil.isCurrentSimulated() ?
						"monijiaoyi_xiadan" : "jiaoyi_xiadan") + "_guadan.gaijia.quxiao", false);
			}
		});

		// Tapping the popup's root area dismisses it.
		gaiJiaPopContentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (gaiJiaPopupWindow != null && gaiJiaPopupWindow.isShowing()) {
					gaiJiaPopupWindow.dismiss();
				}
			}
		});

		((LinearLayout) gaiJiaPopContentView.findViewById(R.id.contentView)).setOnClickListener(null);

		if (keyboard != null) {
			// Closing the popup by any route also hides the custom keyboard.
			gaiJiaPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					keyboard.dismissKeyboard();
				}
			});

		}

	}

	private boolean checkPriceValid(String price, double priceUnit) {
		// The checks run in order: empty, not decimal, zero, not a multiple of the tick. The first
		// failure shows its toast and returns false; for example, an empty string stops at the
		// first check.
		if (TextUtils.isEmpty(price)) {
			ToastUtils.show(getResources().getString(R.string.gaijia_price_error));
			return false;
		} else if (!NumberUtils.isDecimal(price)) {
			ToastUtils.show(getResources().getString(R.string.trade_price_error));
			return false;
		} else if (Double.parseDouble(price) == 0) {
			ToastUtils.show(getResources().getString(R.string.trade_price_can_not_zero));
			return false;
		} else if (!TradeCalcUtil.isMultipleOf(priceUnit, price)) {
			ToastUtils.show(getResources().getString(R.string.trade_price_not_min_unit));
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 获取需要更新的价格
	 *
	 * @param priceText 价格
	 */
	private String getEditedPrice(ZoomInAndOutEditText priceText, int priceType, final StockTradeYDMM stockInfoManager,
								  TransactionModel transactionRequest) {
		// Resolves the final price text from the input, the price type and the trade data.
		return PriceTradeUtil.resolveOrderPrice(priceType, priceText, stockInfoManager, transactionRequest, getContext());
	}

	private void cancelSelectedOrder() {
		// Does nothing when no row has been clicked yet.
		if (selectedItem != null) {
			String weituoNum = selectedItem.getBaoDanId();
			String shenbaoSno = selectedItem.getPreNumber();
			String shenbaoNum = selectedItem.getTalkNumber();
			String stockCode = selectedItem.getCode();
			String marketId = selectedItem.getMarketId();
			String dangTianNum = selectedItem.getGuadanCount();

			String wtNuVal = selectedItem.getWeituoNumber();
			cancelOrderRequest(weituoNum, shenbaoSno, shenbaoNum, wtNuVal, stockCode, marketId, dangTianNum);
		}
	}

	/**
	 * 改价请求
	 *
	 * @param priceStr      价格
	 * @param modifyPrice   超价金额
	 * @param isModifyPrice 是填价还是超价
	 */
	public void gaiJiaRequest(String priceStr, double modifyPrice, boolean isModifyPrice) {
		// Requires both a selected row and a non-empty price.
		if (selectedItem != null && !TextUtils.isEmpty(priceStr)) {
			String weituoNum = selectedItem.getBaoDanId();
			String shenbaoSno = selectedItem.getPreNumber();
			String shenbaoNum = selectedItem.getTalkNumber();
			String stockCode = selectedItem.getCode();
			String marketId = selectedItem.getMarketId();
			String dangTianNum = selectedItem.getGuadanCount();

			String kaiPingType = selectedItem.getKaipingFlag();
			String duoKongType = selectedItem.getDuokongType();
			String wtNuVal = selectedItem.getWeituoNumber();
			if (TradeServiceFacade.INSTANCE.isLoggedIn()) {
				SafeJsonObject params = buildModifyParams(stockCode, marketId, weituoNum, wtNuVal, dangTianNum, priceStr);
				sendModifyRequest(params, modifyPrice, isModifyPrice);
			} else {
				// Eleven pairs are filled by position. The first five match the cancel string,
				// then the fixed "1", price, count, offset flag, direction and order-sys-id
				// follow.
				String priceParam =
						"ctrlcount=11\nctrlid_0=34567\nctrlvalue_0=%1$s\nctrlid_1=34583\nctrlvalue_1=%2$s\nctrlid_2=34584\nctrlvalue_2=%3$s\nctrlid_3=34563\nctrlvalue_3=%4$s\nctrlid_4=34596\nctrlvalue_4=%5$s"
								+ "\nctrlid_5=34601\nctrlvalue_5=%6$s\nctrlid_6=34565\nctrlvalue_6=%7$s\nctrlid_7=34566\nctrlvalue_7=%8$s\nctrlid_8=34577\nctrlvalue_8=%9$s\nctrlid_9=34564\nctrlvalue_9=%10$s"
								+ "\nctrlid_10=34602\nctrlvalue_10=%11$s";
				requestModifyOrder(String.format(priceParam, weituoNum, shenbaoSno, shenbaoNum, stockCode, marketId,
						"1", priceStr, dangTianNum, kaiPingType, duoKongType, wtNuVal));
			}
		}
	}

	private SafeJsonObject buildModifyParams(String stockCode, String marketId, String weituoNum, String wtNuVal,
											 String dangTianNum, String stockPrice) {
		// Marks the request as an order change, using the row's guadanCount as the volume and the
		// entered price as a limit price with order_price_type 1.
		SafeJsonObject params = SafeJsonObject.create();
		params.put("stock_code", stockCode);
		params.put("market_id", marketId);
		params.put("order_sys_id", wtNuVal);
		params.put("order_no", weituoNum);
		params.put("is_change_order", true);
		params.put("volume_total_original", dangTianNum);
		params.put("limit_price", stockPrice);
		// 限价
		params.put("order_price_type", 1);
		return params;
	}

	private void sendModifyRequest(SafeJsonObject params, double newPrice, boolean isModifyPrice) {
		// In over-price mode, limit_price is replaced by the numeric amount and the type becomes
		// 3. Otherwise the typed price is kept. showGaijiaDialog always passes false.
		if (isModifyPrice) {
			params.put("limit_price", newPrice);
			params.put("order_price_type", 3);
		}
		sendOrderRequest(params, 22827);
	}

	private void requestModifyOrder(String params) {
		MiddlewareProxy.request(currentPageId, 22827, resolveId(), params);
	}

	@Override
	public void performOnItemClickUserDefined(AdapterView<?> parent, View view, int position, long id, EQBasicStockInfo mStock) {
	}

	@Override
	public void performOnItemClickFunctionView(AdapterView<?> parent, View view, final int position, long id, EQBasicStockInfo mStock) {
		// Ignores clicks before data arrives or outside orderList. The position is used directly
		// as the model index.
		if (orderList == null || position < 0 || position >= orderList.size()) {
			return;
		}
		selectedItem = orderList.get(position);
		if (selectedItem == null) {
			return;
		}
		View editLayout = view.findViewById(R.id.editLayout);
		// True when this row's edit buttons are hidden, which means the click is about to open
		// them. Listeners are told before the toggle.
		boolean buttonStatus = editLayout.getVisibility() != View.VISIBLE;

		notifyOnItemClicked(selectedItem, buttonStatus);

		// A second click on the same row clears the selection and toggles the layout in place
		// without an adapter refresh. findViewById returns the view itself because its id matches.
		if (selectedPosition == position) {
			selectedPosition = -1;
			final RelativeLayout edit_layout = (RelativeLayout) editLayout.findViewById(R.id.editLayout);

			if (edit_layout.getVisibility() == View.VISIBLE) {
				edit_layout.setVisibility(View.GONE);
				view.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.theme_bg_f8f8f8_212125));
			} else {
				edit_layout.setVisibility(View.VISIBLE);
				view.setBackgroundColor(ThemeManager.getColor(R.color.theme_bg_f8f8f8_212125));
			}
		} else {
			// A new row becomes the selection. The adapter redraw collapses the old row, and the
			// scroll brings the new row fully into view.
			selectedPosition = position;
			if (getSimpleListAdapter() != null) {
				getSimpleListAdapter().notifyDataSetChanged();
			}
			scrollToItemCompleteShow(view);
		}
	}

	public void refreshGuaDanTable() {
		// Collapses any expanded row and redraws the list.
		selectedPosition = -1;
		ColumnDragableTable.TableAdapter adapter = getSimpleListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void notifyOnItemClicked(GuaDanListModel mModel, boolean buttonStatus) {
		if (stockSelectListener != null) {
			stockSelectListener.notifyGuaDanSelectStock(mModel, buttonStatus);
		}
	}

	/**
	 * status is 0 from the re-price button and 1 from the follow-up button. mModel is the current
	 * selectedItem.
	 */
	public interface GuaDanFunctionClickListener {

		/*
		 * button 点击回调
		 */
		void onGuaDanFunctionClick(int status, Object mModel);
	}

	/**
	 * buttonStatus is true when the clicked row's edit buttons were hidden before the click.
	 */
	public interface GuaDanStockSelectListener {

		/*
		 * 点击item回调
		 */
		void notifyGuaDanSelectStock(GuaDanListModel mModel, boolean buttonStatus);

	}

	/**
	 * Called on the UI thread after a reply with id 3226 or 3208.
	 */
	public interface OperateSuccessListener {

		void onGuadanTableOperateSuccessed();
	}

	@Override
	public void onBackground() {
		super.onBackground();
		// Closes the follow-up dialog, the re-price popup and the cancel confirmation when the
		// page goes to the background.
		BaseDialog.dismissAll(followUpDialog);
		if (gaiJiaPopupWindow != null && gaiJiaPopupWindow.isShowing()) {
			gaiJiaPopupWindow.dismiss();
		}
		if (confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
		}
	}

	@Override
	public void onForeground() {
		super.onForeground();
		// Logs the page event, prefixed according to simulated or real trading.
		boolean moniEnable = TradeCalcUtil.isCurrentSimulated();
		BehaviorTracker.logPageToggle((moniEnable ? "monijiaoyi_xiadan" : "jiaoyi_xiadan") + "_guadan", false);
	}
}

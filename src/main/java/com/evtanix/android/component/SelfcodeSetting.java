/*
 * Self-stock editing page that lists the saved stocks in a drag-sort list, where rows can be
 * ticked for deletion, moved to the top or dragged into a new order. After each change it uploads
 * the whole list as a '|'-joined code string on a pool thread. Setup happens in
 * onPageFinishInflate, not onFinishInflate: it builds the adapter, wires the delete button, loads
 * the stocks from MiddlewareProxy and registers for sync callbacks, which onRemove unregisters.
 * allStocks holds the displayed order and checkedStocks the ticked rows; both match stocks by
 * code.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.library.DrawableTextView;
import com.common.library.SuperTextView;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import unnamed.ActionArgs;
import unnamed.BehaviorTracker;
import unnamed.ComponentContainer;
import unnamed.ComponentLifecycle;
import unnamed.PageHeaderConfig;
import unnamed.SelfStockListener;
import unnamed.SelfStockSyncManager;
import unnamed.ThreadPool;
import unnamed.TitleBarLayouts;
import unnamed.ToastUtils;

public class SelfcodeSetting extends RelativeLayout implements ComponentLifecycle,
        ComponentContainer, SelfStockListener {

	/**
	 * Ordered list keyed by stock code: putStock replaces an entry with the same code in place or
	 * appends a new one, so codes stay unique when added through it, while insertStock adds at an
	 * index without that check.
	 */
	static class StockList implements Iterable<EQBasicStockInfo> {
		private ArrayList<EQBasicStockInfo> data = new ArrayList<EQBasicStockInfo>();

		private StockList() {
		}

		public void clear(){
			data.clear();
		}
		public void putStock(EQBasicStockInfo stockInfo) {
			int index = indexOf(stockInfo);
			if (index == -1) {
				data.add(stockInfo);
			} else {
				data.set(index, stockInfo);
			}
		}

		public void insertStock(int index, EQBasicStockInfo stockInfo) {
			data.add(index, stockInfo);
		}

		public void removeStock(EQBasicStockInfo stockInfo) {
			int index = indexOf(stockInfo);
			if (index != -1) {
				data.remove(index);
			}
		}

		public boolean isEmpty() {
			return data == null || data.isEmpty();
		}

		public EQBasicStockInfo removeAt(int index) {
			return data.remove(index);
		}

		/**
		 * Linear scan comparing getCode() with equals, so two info objects with the same code
		 * count as the same stock; returns -1 when the stock is absent.
		 */
		public int indexOf(EQBasicStockInfo stock) {
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i).getCode().equals(stock.getCode())) {
					return i;
				}
			}
			return -1;
		}


		public int size() {
			return data.size();
		}

		@Override
		public Iterator<EQBasicStockInfo> iterator() {
			return data.iterator();
		}

		public boolean contains(EQBasicStockInfo stock) {
			return indexOf(stock) != -1;
		}

		public EQBasicStockInfo get(int index) {
			return data.get(index);
		}
	}

	/**
	 * loadSelfStocks replaces checkedStocks with a new list, so code must read the field each time
	 * rather than keep a reference.
	 */
	private StockList checkedStocks = new StockList();
	private StockList allStocks = new StockList();

	public class StockListAdapter extends BaseAdapter implements
            DragSortListView.DragSortListener {

		@Override
		public int getCount() {
			return allStocks == null ? 0 : allStocks.size();
		}

		@Override
		public Object getItem(int i) {
			return allStocks.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewgroup) {
			View itemView = view;
			// When view is non-null the row is recycled, so every tag, model, listener and check
			// state below is reset for the current position; otherwise a reused row would act on
			// its previous stock.
			final EQBasicStockInfo info = allStocks.get(position);
			if (view == null) {
				itemView = LayoutInflater.from(getContext()).inflate(
						R.layout.view_selfstock_setting_item, null);
			}
			SelfstockSettingItemView siv = (SelfstockSettingItemView) itemView;
			siv.setTag(String.valueOf(position));

			siv.setEqModel(info);

			DrawableTextView totop = (DrawableTextView) itemView
					.findViewById(R.id.view_selfcode_totop);
			totop.setDrawable(0, ThemeManager.getDrawableRes(
					R.drawable.selector_selfcode_edit_totop));
			totop.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The top row has nothing to move, so it neither moves nor shows a toast nor
					// logs.
					if (position == 0) {
						return;
					}
					moveStock(position, 0);
					showToast(getResources().getString(R.string.selfcode_yizhiding),
							0);
					BehaviorTracker.logStockAction(1, "zhiding", null, true);
				}
			});
			ImageView rl = (ImageView) itemView.findViewById(R.id.dragImageView);
			rl.setImageResource(ThemeManager.getDrawableRes(
					R.drawable.item_move_press));

			final CheckBox cb = (CheckBox) itemView
					.findViewById(R.id.view_touchinterceptor_removeflag);
			cb.setTag(position);
			// The listener is attached before setChecked so that the callback fired by setChecked
			// refers to this row's stock; putStock on a stock that is already ticked just replaces
			// it, and removeStock on an unticked one does nothing, so restoring the state changes
			// nothing.
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton v, boolean isChecked) {

					if (isChecked) {
						checkedStocks.putStock(info);
					} else {
						checkedStocks.removeStock(info);
					}
					setDeleteStockInfoCount(checkedStocks.size());
				}
			});
			cb.setChecked(checkedStocks.contains(info));
			View ll = itemView.findViewById(R.id.view_ll);
			ll.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clicks on the row body go to the checkbox, which toggles it and runs the
					// listener above.
					cb.performClick();
				}
			});
			return itemView;
		}

		@Override
		public void drop(int from, int to) {
			// moveStock does both the reorder and the upload for the positions reported by
			// DragSortListView.
			moveStock(from, to);
			BehaviorTracker.logStockAction(1, "paixu", null, true);
		}

		@Override
		public void drag(int from, int to) {
		}

		@Override
		public void remove(int which) {
		}

	}

	private StockListAdapter stockAdapter;

	private DragSortListView dragListView;
	private SuperTextView deleteButton;

	public SelfcodeSetting(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SelfcodeSetting(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SelfcodeSetting(Context context) {
		super(context);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * Order matters: deleteButton is assigned before setDeleteStockInfoCount uses it, and the
	 * initial load runs last, so the restored count reaches a live button.
	 */
	private void initDeleteButton() {
		deleteButton = (SuperTextView) findViewById(R.id.delete_ok);
		setDeleteStockInfoCount(0);
		deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkedStocks == null || checkedStocks.isEmpty()) {
					return;
				}
				// Removal is by code; for example, ticks on A and C against the list A, B, C leave
				// B, and the upload then sends only B.
				for (EQBasicStockInfo stock : checkedStocks) {
					allStocks.removeStock(stock);
				}
				checkedStocks.clear();
				setDeleteStockInfoCount(0);
				refreshAndSync();
				BehaviorTracker.logStockAction(1, "shanchu", null, true);
			}
		});
		loadSelfStocks();
	}

	private String reqStr;

	/**
	 * The adapter is refreshed and the request string is built on the calling thread. The string is
	 * uploaded on a pool thread.
	 */
	private void refreshAndSync() {
		if (stockAdapter != null) {
			stockAdapter.notifyDataSetChanged();
		}
		// The string is built on the calling thread and captured in a final local, so the pool
		// thread uploads this snapshot even if the list changes before it runs.
		final String req = getReqStr();
		reqStr = req;
		ThreadPool.getExecutor().execute(new Runnable() {
			
			@Override
			public void run() {
				SelfStockSyncManager.getInstance().uploadStockCodes(req);
			}
		});
	}

	/**
	 * Rebuilds allStocks from MiddlewareProxy and keeps ticks only for stocks still listed: with
	 * ticks on A and C and a new list A, B, only A stays ticked and the count shows 1.
	 */
	private void loadSelfStocks() {
		Vector<EQBasicStockInfo> tmpStocks = MiddlewareProxy.getSelfStockInfoList();
		allStocks.clear();
		StockList oldCheckedStocks = checkedStocks;
		checkedStocks = new StockList();
		if (tmpStocks != null) {
			for (EQBasicStockInfo stockInfo : tmpStocks) {
				allStocks.putStock(stockInfo);
				if (oldCheckedStocks.contains(stockInfo)) {
					checkedStocks.putStock(stockInfo);
				}
			}
		}
		setDeleteStockInfoCount(checkedStocks.size());
		if (stockAdapter != null) {
			stockAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Joins codes in display order with '|' and trims the trailing separator: codes A, B, C give
	 * "A|B|C", and an empty list gives "".
	 */
	public String getReqStr() {
		StockList all = allStocks;
		StringBuilder sb = new StringBuilder();

		if (all != null) {
			int size = all.size();
			if (size == 0) {
				return "";
			}
			for (int i = 0; i < size; i++) {
				EQBasicStockInfo stockInfo = all.get(i);
				sb.append(stockInfo.getCode());
				sb.append("|");
			}
			sb.deleteCharAt(sb.length() - 1);
		}

		return sb.toString();
	}

	private void moveStock(int sourcePosition, int newPosition) {
		if (sourcePosition == newPosition) {
			return;
		}
		StockList lastStocks = allStocks;
		// After the removal, indexes past sourcePosition shift down by one, and a newPosition
		// beyond the last index appends the stock. With five stocks, moving 1 to 4 leaves four
		// stocks after the removal; 4 is not below 4, so putStock appends the stock at the end.
		EQBasicStockInfo info = lastStocks.removeAt(sourcePosition);
		if (newPosition < lastStocks.size()) {
			lastStocks.insertStock(newPosition, info);
		} else {
			lastStocks.putStock(info);
		}
		refreshAndSync();
	}

	private void showToast(String message, int longorshort) {
		ToastUtils.showWithContextDurationGravity(getContext(), message, 4000, longorshort);
	}

	@Override
	public void onPageFinishInflate() {
		// The list and adapter are created only when the layout has this id; initDeleteButton and
		// listener registration run either way.
		dragListView = (DragSortListView) findViewById(R.id.dragsortlist);
		if (dragListView != null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			View header = inflater.inflate(R.layout.page_selfstock_setting_heade, null);
			stockAdapter = new StockListAdapter();
			dragListView.addHeaderView(header);
			dragListView.setHeaderDividersEnabled(false);
			dragListView.setAdapter(stockAdapter);
			dragListView.setItemsCanFocus(false);
		}
		initDeleteButton();
		MiddlewareProxy.addSelfStockChangeListener(this);
	}

	@Override
	public void onForeground() {
		MiddlewareProxy.getCurrentPage().setActive(true);
	}

	@Override
	public void lock() {
	}

	@Override
	public void unlock() {
	}

	@Override
	public void onRemove() {
		MiddlewareProxy.removeSelfStockChangeListener(this);
	}

	@Override
	public void onBackground() {

	}

	@Override
	public void onActivity() {

	}

	public int OnNotifyProcess(String callData) {
		return 0;
	}

	@Override
	public boolean getBottomVisiable() {
		return false;
	}

	@Override
	public void parseRuntimeParam(ActionArgs paramArgs) {

	}

	@Override
	public PageHeaderConfig getTitleStruct() {
		PageHeaderConfig phc = new PageHeaderConfig();
		// The centre title is the current page node's title, trimmed, sized to its content,
		// centred, kept to one line and ellipsized at the end when it is too long.
		TextView centerView = (TextView) TitleBarLayouts.createMiddleTitle(getContext(),
				((MiddlewareProxy.getUiManager().getCurrentPage().getPageNode()).getTitle()).trim());
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) centerView
				.getLayoutParams();
		lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		centerView.setGravity(Gravity.CENTER);
		centerView.setLayoutParams(lp);
		centerView.setEllipsize(TextUtils.TruncateAt.END);
		centerView.setSingleLine(true);
		phc.setCenterView(centerView);

		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.view_title_search, null, false);
		phc.setRightView(view);

		phc.setShowTitle(true);
		return phc;
	}

	@Override
	public void selfStockChange(boolean isSealed, String hq) {
	}


	@Override
	public void syncSelfStockSuccess() {
		// Posting runs the reload on this view's UI thread, where the lists and adapter are
		// otherwise changed.
		post(new Runnable() {
			
			@Override
			public void run() {
				loadSelfStocks();
			}
		});
	}

	/**
	 * The format string takes the count; zero locks the button and any other count unlocks it.
	 */
	private void setDeleteStockInfoCount(int count) {
		deleteButton.setText(getResources().getString(
				R.string.self_setting_delete_btn, count));
		if (count == 0) {
			deleteButton.lock();
		} else {
			deleteButton.unlock();
		}
	}

	@Override
	public void onComponentContainerForeground() {

	}

	@Override
	public void onComponentContainerBackground() {

	}

	@Override
	public void onComponentContainerRemove() {

	}

	@Override
	public boolean onMenuItemSelected(MenuItem item) {
		return false;
	}
}

/*
 * Shows the user's saved news items from the shared ZxLikeManager as a list, or an empty-state
 * message when there are none. Inflation wires the ListView to a ZXModeAdapter and themes the
 * empty view. Each onForeground shows the empty view and calls refreshData, and onRemove clears
 * the callback that refreshData registers. Tapping a row logs a tracking record, then builds a
 * MessageInfo from the item for ClientHtmlJump.jumpByModel. The other lifecycle methods do
 * nothing.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.component.model.ZXMode;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

import java.util.ArrayList;

import unnamed.ActionArgs;
import unnamed.BehaviorTracker;
import unnamed.CbasJumpPageModel;
import unnamed.ClientHtmlJump;
import unnamed.ComponentLifecycle;
import unnamed.MessageInfo;
import unnamed.ZxLikeManager;

public class CollectionListView extends RelativeLayout implements
		AdapterView.OnItemClickListener, ComponentLifecycle {
	private TextView emptyView = null;
	private ZXModeAdapter adapter = null;
	private ArrayList<ZXMode> items = null;
	private ListView listView = null;

	public CollectionListView(Context context) {
		super(context);
	}

	public CollectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// initComponent must run first, because initCurrentTheme uses the emptyView it looks up.
		initComponent();
		initCurrentTheme();
	}

	public void initCurrentTheme() {
		emptyView.setTextColor(ThemeManager.getColor(getContext(),
				R.color.text_dark_color));
		emptyView.setBackgroundColor(ThemeManager.getColor(getContext(),
				R.color.global_bg));
	}

	public void initComponent() {
		listView = (ListView) findViewById(R.id.news_listview);
		emptyView = (TextView) findViewById(R.id.messagecenternew_group_name);
		emptyView.setText(getResources().getString(R.string.no_collection));
		adapter = new ZXModeAdapter(getContext());
		listView.setSelector(ThemeManager.getDrawableRes(getContext(),
				R.drawable.list_item_pressed_bg));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Registers a callback on the shared manager, then asks it to sync. Only code 1 updates the
	 * views; any other result leaves them as they are.
	 */
	public void refreshData() {
		ZxLikeManager.getInstance().setResponseCallback(
				new ZxLikeManager.ResponseCallback() {

					@Override
					public void response(int flag, int code) {
						if (code == 1) {
							items = ZxLikeManager.getInstance().getLikes();
							// A null or empty result clears the adapter with a new empty list,
							// because setItems ignores null, and swaps the list for the empty
							// view.
							if (items == null || items.size() == 0) {
								adapter.setItems(new ArrayList<ZXMode>());
								emptyView.setVisibility(VISIBLE);
								listView.setVisibility(GONE);
							} else {
								// The adapter keeps the same list object as the items field, so
								// both see later changes to it.
								adapter.setItems(items);
								emptyView.setVisibility(GONE);
								listView.setVisibility(VISIBLE);
								adapter.notifyDataSetChanged();
							}
						} else {
							return;
						}
					}
				});
		ZxLikeManager.getInstance().checkCacheAndSync();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ZXMode mode = (ZXMode) parent.getItemAtPosition(position);
		// A null item ends the click without logging or jumping.
		if (mode == null) {
			return;
		}
		reportItemClick(mode, position);
		MessageInfo mi = new MessageInfo();
		// The news title goes into extra3 and the URL into title; the action key is passed as one
		// "actionKey=value" parameter string.
		mi.extra3 = mode.getNewsTitle();
		mi.title = mode.getNewsUrl();
		mi.id = "10";
		mi.name = String.valueOf(2729);
		mi.parseParams(new String[] { "actionKey" + "=" + mode.getActionKey() });
		ClientHtmlJump.jumpByModel(mi);
	}

	private void reportItemClick(ZXMode mode, int position) {
		if (mode == null || position < 0) {
			return;
		}
		// The web id falls back to the same 2729 value used as the jump name, and the logged
		// position is 1-based, so the first row logs "1".
		String webId = ClientHtmlJump.getWebIdOrDefault(null,
				String.valueOf(2729));
		CbasJumpPageModel cbasJump = new CbasJumpPageModel(webId, null,
				"qihuotong_c_" + mode.getActionKey());
		BehaviorTracker.logRecord(String.valueOf(position + 1), cbasJump);
	}

	@Override
	public void onForeground() {
		// The empty view stays visible until a code-1 response with items hides it; the list's own
		// visibility is not changed here.
		emptyView.setVisibility(VISIBLE);
		refreshData();
	}

	@Override
	public void onRemove() {
		// Clearing the callback stops the shared manager from calling into this view after
		// removal.
		ZxLikeManager.getInstance().clearResponseCallback();
	}

	@Override
	public void onActivity() {
	}

	@Override
	public void parseRuntimeParam(ActionArgs arg) {
	}

	public int OnNotifyProcess(String param) {
		return 0;
	}

	@Override
	public void onPageFinishInflate() {
	}

	@Override
	public void onBackground() {
	}

	@Override
	public void unlock() {
	}

	@Override
	public void lock() {
	}

	/**
	 * Its list starts empty and setItems ignores null, so the list is never null.
	 */
	class ZXModeAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<ZXMode> items;

		public ZXModeAdapter(Context context) {
			this.context = context;
			items = new ArrayList<ZXMode>();
		}

		public void setItems(ArrayList<ZXMode> items) {
			if (items == null) {
				return;
			}
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return items != null ? items.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// The row id is the item's hashCode, so two rows can share an id.
			return items != null ? items.get(position).hashCode() : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				// Inflating with a null parent drops the layout params of the item layout's root.
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.view_collection_item, null);
				// Colors are set only when a row is first created; recycled rows keep the colors
				// they were built with.
				int colorDarkA = ThemeManager.getColor(getContext(),
						R.color.text_dark_color);
				holder.divider = (TextView) convertView
						.findViewById(R.id.split);
				holder.divider.setBackgroundColor(ThemeManager.getColor(
						context, R.color.list_divide_color));
				holder.title = (TextView) convertView
						.findViewById(R.id.view_newsgroup_item_title);
				holder.title.setTextColor(colorDarkA);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ZXMode mode = items.get(position);
			// A null item leaves a recycled row showing its previous title.
			if (mode != null) {
				holder.title.setText(mode.getNewsTitle());
			}
			return convertView;
		}

		class ViewHolder {
			TextView title;
			TextView divider;
		}
	}

}

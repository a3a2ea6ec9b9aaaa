/*
 * Displays a one-row settings list that turns real-time push notifications on or off. The current
 * state lives in pushEnabled, which is loaded from shared preferences when the view is built. A
 * tap on row 0 flips the state, writes it back, passes it to HexinUtils.setPushState, opens or
 * stops the push connection through PushConnectManager, and refreshes the adapter so the check
 * mark is redrawn. The adapter reads pushEnabled directly rather than the list's own checked
 * state, so every row's check box follows that one field.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.table.HexinAbsListView;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;

import unnamed.ActionArgs;
import unnamed.ComponentLifecycle;
import unnamed.PushConnectManager;
import unnamed.SharedPrefs;

public class PushSetting extends HexinAbsListView implements AdapterView.OnItemClickListener,ComponentLifecycle {

	/**
	 * Preference file and key that saveAndApplyState and getPushSwitcherState both use; if either
	 * is changed, earlier saved values are no longer found and the state falls back to the default
	 * of true.
	 */
	public static final String STR_RESTYPE_PUSH_SETTING = "push_setting.dat";//资讯提醒设置
	public static final String OPEN_PUSH = "open_push";

    /**
     * One entry per list row. onItemClick switches on the row position, so position 0 must stay
     * the push toggle.
     */
    private final SettingItem[] items = {
    	new SettingItem("实时通知", "开启或关闭实时通知"),
    };

	private ItemAdapter adapter;
	private boolean pushEnabled;
	private Context context;
	public PushSetting(Context context){
		super(context);
		initView(context);
	}

    public PushSetting(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
    }

	public PushSetting(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * this.context must be assigned before getPushSwitcherState runs, because that method reads
	 * the field to open the preferences.
	 */
	private final void initView(Context context) {
		this.context = context;

		setBackgroundColor(ThemeManager.getColor(getContext(), R.color.global_bg));
		setDivider(new ColorDrawable(ThemeManager.getColor(getContext(), R.color.list_divide_color)));
		setDividerHeight(1);

		pushEnabled = getPushSwitcherState();

        adapter = new ItemAdapter();
        adapter.setItems(items);
        setOnItemClickListener(this);
        setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        setAdapter(adapter);
	}

    /**
     * Saves the flag, then sets the push switch that PushManager3.isPushOpen reads.
     */
    private void saveAndApplyState(){
    	SharedPrefs.saveBoolean(context, STR_RESTYPE_PUSH_SETTING, OPEN_PUSH, pushEnabled);
		HexinUtils.setPushState(pushEnabled);
    }

    public boolean getPushSwitcherState() {
    	// Returns true when the key has never been written, so push is on by default.
    	return SharedPrefs.getBoolean(context, STR_RESTYPE_PUSH_SETTING, OPEN_PUSH, true);
    }

    /**
     * Runs after saveAndApplyState in onItemClick, so the stored flag already matches the request
     * made here.
     */
    private void applyPushService() {
    	if (pushEnabled) {
			PushConnectManager.getInstance().openPush();
		} else {
			PushConnectManager.getInstance().stopPush();
		}
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (position) {
			case 0:
				// Rows come from view_push_setting, which getView casts to LinearLayout, so a
				// tapped row passes this check; any other view skips the toggle.
				if (view instanceof LinearLayout) {
					pushEnabled = !pushEnabled;
					saveAndApplyState();
					applyPushService();
					// Triggers getView again, which copies the new pushEnabled into the check
					// mark.
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
		}
	}


	class ItemAdapter extends BaseAdapter {
		 private ArrayList<SettingItem> items = new ArrayList<SettingItem>();

		  /**
		   * A null array is ignored and the previous list is kept. Otherwise the elements are
		   * copied into a fresh list that replaces the old one, and observers are notified.
		   */
		  public void setItems(SettingItem[] newItems) {
		    if (newItems == null) { return; }

		    ArrayList<SettingItem> items = new ArrayList<SettingItem>();
		    for (int i = 0; i < newItems.length; ++i) {
		    	items.add(newItems[i]);
		    }
		    this.items = items;
		    notifyDataSetChanged();
		  }


		@Override
		public int getCount() {
			return items.size();
		}


		@Override
		public Object getItem(int position) {
			return items.get(position);
		}


		@Override
		public long getItemId(int position) {
			return position;
		}


		/**
		 * Reuses convertView when given and otherwise inflates view_push_setting. Either way the
		 * title, summary, theme colours and check state are bound again, so a recycled row never
		 * shows stale values.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			LinearLayout layout;
			if (convertView == null){
				layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_push_setting, null);
				 view = layout;
			} else {
				layout = (LinearLayout) convertView;
				view = convertView;
			}
			SettingItem item = (SettingItem) getItem(position);
			// The tag is the position as a string, e.g. "0" for the push row.
			layout.setTag(""+position);
			TextView nameView = (TextView)layout.findViewById(R.id.push_name);
			TextView hintView = (TextView)layout.findViewById(R.id.push_hint);
			CheckedTextView checkView = (CheckedTextView)layout.findViewById(R.id.push_check);
			checkView.setCheckMarkDrawable(ThemeManager.getDrawableRes(getContext(), R.drawable.checkboxtheme));
			nameView.setTextColor(ThemeManager.getColor(getContext(), R.color.text_dark_color));
	        hintView.setTextColor(ThemeManager.getColor(getContext(), R.color.hangqing_xuangu_rukou_textcolor));

			if (null != nameView)
				nameView.setText(item.title);
			if (null != hintView)
				hintView.setText(item.summary);
			// 设置当前的选项状态
			if (null != checkView)
				checkView.setChecked(pushEnabled);
			return view;
		}
    }

	    /**
	     * Plain holder for a row's title and summary text.
	     */
	    class SettingItem {
	    public SettingItem(String title, String summary){
	    	this.title = title;
	    	this.summary = summary;
	    }
	    public String title;
	    public String summary;
	  }


	public int OnNotifyProcess(String sourceData) {
		return 0;
	}


	@Override
	public void onActivity() {


	}


	@Override
	public void onPageFinishInflate() {


	}


	@Override
	public void onForeground() {


	}


	@Override
	public void onBackground() {


	}


	@Override
	public void onRemove() {


	}


	@Override
	public void lock() {


	}


	@Override
	public void unlock() {


	}


	@Override
	public void parseRuntimeParam(ActionArgs data) {


	}
}

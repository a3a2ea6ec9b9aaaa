/*
 * Shows a user's letter list fetched through LetterRequester and opens a letter when it is tapped.
 * parseRuntimeParam builds the request URL from the user name, user id and the stored maxId. The
 * requester calls handleStruct, which posts the table to LetterHandler so the list is rebuilt on
 * the handler's thread. Several rows fill the adapter; exactly one row opens that letter at once
 * and clears refreshed, so the next onForeground leaves the page. The first row's id is saved per
 * user name as letter_maxid and sent with the next request.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppLog;
import unnamed.ComponentLifecycle;
import unnamed.ConfigItem;
import unnamed.ExtDataTable;
import unnamed.InnerLetterProcessor;
import unnamed.LetterRequester;
import unnamed.NewsStruct;
import unnamed.PendingAction;
import unnamed.SharedPrefs;
import unnamed.ResourceUrlManager;
import unnamed.StringArrayDataTable;
import unnamed.StockAction;
import unnamed.ActionArgs;
import unnamed.UserInfoManager2;

/**
 * 模块内站内信
 * 
 */
public class InnerLetterListView extends RelativeLayout implements View.OnClickListener, ComponentLifecycle, LetterRequester.RequestListener2 {
	private Button closeButton;
	private Button messageCenterButton;
	private LetterRequester letterRequester;// ＜发送站内信请求
	private UserInfoManager2 userInfo;// <获得用户信息
	private ListView listView;// ＜站内信列表
	private StringArrayDataTable letterList;// <解决站内信列表信息
	public static final int HANDLER_UPDATE = 1;// <handler参数
	private LetterHandler handler;
	private String requestUrl;
	protected NewsStruct newsStruct = new InnerLetterProcessor();
	/**
	 * Handed to the adapter by reference in setLetters, so clear() in the handler also empties the
	 * adapter's list.
	 */
	private List<ConfigItem> letters = new ArrayList<ConfigItem>();// <单条新闻的数据
	/**
	 * Static, so every instance shares it; loaded in initViews and replaced by the first row's id
	 * on each update.
	 */
	private static int maxId;
	/**
	 * Cleared when a single-letter reply jumps straight to the letter; onForeground then navigates
	 * away.
	 */
	private boolean refreshed = true;// <是否需要刷新

	// 新闻更新的同步标志
	public final byte[] updateKey = new byte[0];// <newsList刷新同步锁

	private LetterAdapter adapter = null;

	public InnerLetterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public InnerLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InnerLetterListView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.letter_list);
		closeButton = (Button) findViewById(R.id.navi_title_close);
		messageCenterButton = (Button) findViewById(R.id.navi_title_messagecenter);
		closeButton.setOnClickListener(this);
		messageCenterButton.setOnClickListener(this);
		handler = new LetterHandler();
		requestUrl = ResourceUrlManager.getStringByIdStatic(R.string.inner_letter_request_url);
		letterRequester = new LetterRequester(getContext(), "InnerLetterList");
		letterRequester.addListener(this);
		userInfo = MiddlewareProxy.getUserInfo();
		// Without a user name maxId starts at 0, and saveMaxId stores nothing.
		if (userInfo == null || userInfo.getUserName() == null) {
			maxId = 0;
		} else {
			maxId = SharedPrefs.getInt(getContext(), userInfo.getUserName(), "letter_maxid", 0);
		}
		adapter = new LetterAdapter();
		if (listView != null) {
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(itemClickListener);

		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View arg1, int index, long arg3) {
			StockAction jumpActionNews = new StockAction(1, 2727);
			PendingAction jumpIcon = new PendingAction(35, null);
			// Marks the tapped letter as opened, so getView draws it plain instead of bold before
			// the jump.
			adapter.getLetter(index).setEnabled(true);
			adapter.notifyDataSetChanged();
			jumpIcon.setValue((Object) adapter.getLetter(index).getUrl());
			jumpActionNews.setParam(jumpIcon);
			MiddlewareProxy.executorAction(jumpActionNews);
		}
	};

	@Override
	public void onClick(View v) {
		if (v == closeButton) {
			// 点击关闭回到主页
			MiddlewareProxy.executorAction(new StockAction(1, 2790));
		} else if (v == messageCenterButton) {
			// 消息中心
			MiddlewareProxy.executorAction(new StockAction(1, 2822));
		}
	}

	class LetterHandler extends Handler {
		public void handleMessage(Message msg) {
			if (msg.what == HANDLER_UPDATE) {
				// Clearing first means a reply with no rows, or a table of another type, leaves
				// the list empty.
				letters.clear();
				adapter.notifyDataSetChanged();
				ExtDataTable dataTable = (ExtDataTable) msg.obj;
				if (dataTable instanceof StringArrayDataTable) {
					letterList = (StringArrayDataTable) dataTable;
					if (letterList.getRowCount() > 1) {
						parseLetters(dataTable);
						adapter.setLetters(letters);
						refreshed = true;
					} else if (letterList.getRowCount() == 1) {
						// A single letter is opened with the same jump as a tap.
						StockAction jumpActionNews = new StockAction(1, 2727);
						PendingAction jumpIcon = new PendingAction(35, null);
						String[] url = letterList.getColumnData("url");
						String[] ids = letterList.getColumnData("id");
						// Saves and sends this id so the next request carries it.
						saveMaxId(Integer.parseInt(ids[0]));
						maxId = Integer.parseInt(ids[0]);
						jumpIcon.setValue((Object) url[0]);
						jumpActionNews.setParam(jumpIcon);
						MiddlewareProxy.executorAction(jumpActionNews);
						refreshed = false;
					}
				}
			}
		}
	}

	/**
	 * Works on the list given to setLetters without copying it. getLetter returns null when no
	 * list is set or the index is out of range.
	 */
	public class LetterAdapter extends BaseAdapter {
		private List<ConfigItem> letters;

		@Override
		public Object getItem(int position) {
			return getLetter(position);
		}

		public LetterAdapter() {
		}

		public void setLetters(List<ConfigItem> l) {
			letters = l;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			if (letters == null) {
				return 0;
			}
			return letters.size();
		}

		public ConfigItem getLetter(int index) {
			if (letters == null) {
				return null;
			}
			if (index >= 0 && index < letters.size()) {
				return letters.get(index);
			} else {
				return null;
			}
		}

		@Override
		public View getView(int index, View view, ViewGroup viewgroup) {
			LinearLayout v = null;
			if (view == null) {
				v = (LinearLayout) View.inflate(getContext(), R.layout.view_message_item, null);
				view = v;
			} else {
				v = (LinearLayout) view;
			}

			// Indexes the list directly; the ListView asks only for positions below getCount.
			ConfigItem letter = letters.get(index);
			TextView title = (TextView) v.findViewById(R.id.view_newsgroup_item_title);
			View background = v.findViewById(R.id.view_background);
			title.setText(letter.getTitle());
			// Opened letters are drawn in plain type on a clear background, unopened ones in bold
			// over a tinted background.
			if (letter.isEnabled()) {
				title.setTypeface(Typeface.DEFAULT);
				title.setTextColor(0xff808080);
				background.setBackgroundColor(0x0);
			} else {
				title.setTypeface(Typeface.DEFAULT_BOLD);
				title.setTextColor(0xffffffff);
				background.setBackgroundColor(0x55555555);
			}
			TextView source = (TextView) v.findViewById(R.id.view_newsgroup_item_source);
			source.setText(letter.getTime());
			return view;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	/**
	 * Columns are read by name, and each must have at least getRowCount entries. Only row 0 sets
	 * maxId, whatever ids the other rows hold.
	 */
	private void parseLetters(ExtDataTable table) {
		letterList = (StringArrayDataTable) table;
		int length = letterList.getRowCount();
		int rowCount = letterList.getColumnCount();
		if (length > 0 && rowCount > 0) {
			String[] id = letterList.getColumnData("id");
			String[] title = letterList.getColumnData("title");
			String[] stime = letterList.getColumnData("stime");
			String[] url = letterList.getColumnData("url");
			for (int i = 0; i < length; i++) {
				ConfigItem letter = new ConfigItem();
				if (i == 0) {
					saveMaxId(Integer.parseInt(id[i]));
					maxId = Integer.parseInt(id[i]);
				}
				letter.setId(id[i]);
				letter.setTitle(title[i]);
				letter.setTime(stime[i]);
				letter.setUrl(url[i]);
				letters.add(letter);
			}
		}
	}

	private void saveMaxId(int id) {
		if (userInfo != null && userInfo.getUserName() != null) {
			SharedPrefs.putInt(getContext(), userInfo.getUserName(), "letter_maxid", id);
		}
	}

	@Override
	public void onForeground() {
		if (!refreshed) {// 单条站内信已直接打开，返回主页
			MiddlewareProxy.executorAction(new StockAction(1, 2790));
		}
	}

	@Override
	public void lock() {

	}

	@Override
	public void onRemove() {
		if (letterRequester != null) {
			letterRequester.removeListener(this);
		}
	}

	@Override
	public void unlock() {
	}

	@Override
	public void parseRuntimeParam(ActionArgs argument) {
		// Only type 34 starts a request, and only with a known user name. The name is URL-encoded
		// as UTF-8; userid is trimmed but appended unencoded. A stored maxId of 57 ends the URL
		// with "&id=57".
		if (argument.getValueType() == 34) {
			try {
				if (userInfo != null && userInfo.getUserName() != null) {
					String url = requestUrl.toString() + "&username=" + URLEncoder.encode(userInfo.getUserName().trim(), "UTF-8");
					url += "&userid=" + (userInfo.getUserId() == null ? "" : userInfo.getUserId().trim()) + "&platform=gphone&id=" + maxId;
					AppLog.log("INNERLETTERLISTVIEW", url);
					requestLetters(url);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	private void requestLetters(String url) {
		letterRequester.request(url, newsStruct);
	}

	public void newsStructChanged(ExtDataTable table) {
		// The handler carries the table to the thread that created it; updateKey only serialises
		// the posting.
		synchronized (updateKey) {
			Message msg = new Message();
			msg.what = HANDLER_UPDATE;
			msg.obj = table;
			handler.sendMessage(msg);
		}

	}

	@Override
	public void onBackground() {
	}

	@Override
	public void onActivity() {
	}

	@Override
	public void onPageFinishInflate() {
	}

	@Override
	public void handleStruct(ExtDataTable table) {
		newsStructChanged(table);
	}

	@Override
	public void changeInfoStatus(int arg0) {

	}

	public int OnNotifyProcess(String message) {
		return 0;
	}
}

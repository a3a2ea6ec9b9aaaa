/*
 * Shows the user's price warnings in a pull-to-refresh list, lets them edit a warning's value or
 * delete it in place, and sends every request through MiddlewareProxy. The alarm service returns
 * XML, which parseAlarmList turns into PreWarningModel rows for PreWarningAdapter. Pulling down
 * fetches entries newer than the first row, and pulling up fetches entries after the last row.
 * Tapping a row opens its edit area: the finish button runs local range checks, then
 * ConditionQueryTask fetches quote data for a second check before SetValueTask sends the value,
 * while the delete button sends DeleteTask. Each request() takes an id from ClientInstanceRegistry
 * that the matching receive() or onRemove releases, and response handlers post their UI changes to
 * the view's thread.
 */
package com.evtanix.android.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldavia.picture.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evtanix.android.futures.sp.SpSystemSeting;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.exception.QueueFullException;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.util.HexinUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import unnamed.AppLog;
import unnamed.BehaviorTracker;
import unnamed.ActionArgs;
import unnamed.BinaryMessage;
import unnamed.ClientInstanceRegistry;
import unnamed.ComponentContainer;
import unnamed.ComponentLifecycle;
import unnamed.DataReceiver;
import unnamed.LayoutListener;
import unnamed.MessageStruct;
import unnamed.NumberUtils;
import unnamed.PageHeaderConfig;
import unnamed.PreWarningModel;
import unnamed.ResponseData;
import unnamed.StockAction;
import unnamed.ToastUtils;
import unnamed.UiManager;
import unnamed.UserInfoManager2;
import unnamed.XmlResponseParser;

public class CheckPreWarningListView extends RelativeLayout implements View.OnClickListener, ComponentLifecycle, ComponentContainer, DataReceiver {
	
	/**
	 * Sent as the appname parameter in every alarm request string built in this class.
	 */
	public static final String APPNAME = "gymobilefutures";
		
	/**
	 * ConditionQueryTask reads the answers by position: entries 0, 1 and 2 feed the upper limit,
	 * the lower limit and the change percent, and entries 3 and 4 give the name and the code. The
	 * last id is read through getExtData instead of getData.
	 */
	private static final int[] stuffFieldIds = new int[] { // 请求字段
		10, 34318, 34315, 55, 4
	};



	private PullToRefreshListView refreshListView; // 预警列表区控件
	private ListView listView; // 预警列表区控件
	private PreWarningAdapter adapter; // 适配器
	private LinearLayout editLayout;//编辑控件区
	private TextView finishButton;
	private TextView deleteButton;
	private EditText valueEdit;
	private RelativeLayout emptyTipLayout;//空数据提示布局
	private TextView noWarningText;//当前没有预警信息提示
	
	/**
	 * Set in onFinishInflate; hideSoftInput dereferences it, so the keyboard can only be hidden
	 * after inflation has run.
	 */
	InputMethodManager inputMethodManager = null;
	/**
	 * Adapter index of the row whose edit controls are bound to the shared fields below; -1 means
	 * none. onClick reads the model at this index, LoadNewerTask shifts it when rows are
	 * prepended, and hideEditLayout's animation end resets it.
	 */
	private int editPosition = -1;//编辑状态的条目顺序号
	/**
	 * Index of the row that getView draws expanded, -1 for none; a second tap on the same row
	 * toggles it directly instead of redrawing the list.
	 */
	private int lastClickedPosition = -1;
	/**
	 * Each pull or button press replaces these task fields, so onRemove can release the request id
	 * of only the latest task of each kind.
	 */
	LoadNewerTask currentQueryTask = null; // 下拉刷新任务
	LoadMoreTask loadMoreTask = null; // 上拉刷新任务
	DeleteTask deleteTask = null; //删除已有的预警
	SetValueTask setValueTask = null; //修改预警
	ConditionQueryTask conditionTask = null; //预警条件合规验证
	/**
	 * Id of the warning in the last tapped row; showInputTip drops any tip whose warning id
	 * differs, so a late answer for another row is not shown here.
	 */
	private String editStockId = null;
	/**
	 * Set by parseRuntimeParam; when false getTitleStruct returns null and no add-warning header
	 * is built.
	 */
	private boolean addEnabled = false;
	/**
	 * Created in onFinishInflate, attached in onForeground and detached in onBackground.
	 */
	LayoutListener listPresenter;
	
	public CheckPreWarningListView(Context context) {
		super(context);
	}
	
	public CheckPreWarningListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CheckPreWarningListView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Message 1 is the refresh timeout: each pull schedules it 20000 ms ahead and the load tasks
	 * remove it when their answer arrives, so a pull that gets no answer still stops the spinner
	 * after 20 seconds.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				finishRefresh();// 结束刷新
			}
		}
	};
	
	/**
	 * Called on every foreground; replaces the pressed-row highlight with a transparent drawable.
	 */
	private void setTransparentSelector() {
		listView.setSelector(new ColorDrawable(getResources()
				.getColor(R.color.transparent)));
	}
	
	/**
	 * 绑定输入控件
	 */
	private void bindEditViews( View view){
		// Points the shared editLayout, finishButton, deleteButton and valueEdit fields at the
		// edit area inside the tapped row, so onClick can tell which row's buttons were pressed;
		// it also hides any old input tip in that row.
		listView.setFocusable(true);
		if(view == null)return;
		editLayout = (LinearLayout)view.findViewById(com.evtanix.android.futures.R.id.edit_layout);
		View tip = view.findViewById(com.evtanix.android.futures.R.id.input_tip);
		tip.setVisibility(GONE);
		finishButton =  (TextView)view.findViewById(com.evtanix.android.futures.R.id.finish_btn);
		finishButton.setOnClickListener(this);
		deleteButton = (TextView)view.findViewById(com.evtanix.android.futures.R.id.delete_btn);
		deleteButton.setOnClickListener(this);
		valueEdit = (EditText)view.findViewById(com.evtanix.android.futures.R.id.value_edit);
	}
	
	/**
	 * 隐藏编辑布局
	 */
	private void hideEditLayout(){
		// Does nothing unless a bound edit area is visible. The fields are cleared only in
		// onAnimationEnd, so editPosition and editLayout stay valid while the slide-out runs;
		// nulling editLayout then stops showInputTip from writing into this row until a row is
		// bound again.
		if(editLayout!= null && editLayout.getVisibility() == View.VISIBLE){
			Animation anim = AnimationUtils.loadAnimation(
					getContext(), com.evtanix.android.futures.R.anim.push_right_out);
			anim.setAnimationListener(new Animation.AnimationListener(){

				@Override
				public void onAnimationEnd(Animation animation) {
					editLayout.setVisibility(GONE);
					EditText edit = (EditText)editLayout.findViewById(com.evtanix.android.futures.R.id.value_edit);
					edit.setText(null);
					View tip = editLayout.findViewById(com.evtanix.android.futures.R.id.input_tip);
					tip.setVisibility(GONE);
					editLayout = null;
					editPosition = -1;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}

				@Override
				public void onAnimationStart(Animation animation) {
					
				}});
			editLayout.startAnimation(anim);
		}
	}
	
	/**
	 * True (foreground) keeps the keyboard hidden on entry and resizes the window for it; false
	 * (background) returns to pan mode. It returns quietly when there is no UiManager or Activity.
	 */
	private void setInputMethod(boolean isDoorsOpen){  
		 UiManager ui = MiddlewareProxy.getUiManager();
		 if (ui == null) {  
	            return;  
	        }  
	        Activity activity = ui.getActivity();  
	        if(activity != null){
	        	if(isDoorsOpen){
	        		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE );
	        	}else{
	        		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN );
	        	}
	        }
	}
	

	/**
	 * 解析预警列表
	 * @param inStream 预警列表xml数据
	 */
	private ArrayList<PreWarningModel> parseAlarmList(InputStream inStream){
		// Pull-parses the list XML: an <item> start tag creates a model, the known child tags fill
		// its fields through nextText, and </item> appends it, while tags outside an item are
		// ignored because model is null. A non-numeric state or type is printed and the field
		// keeps its default. The result is null for a null stream or when no item completed; after
		// a parse or IO error, the items completed before it are returned. Example:
		// <item><id>7</id><state>x</state></item> gives one model with id "7" and the default
		// state.
		if(inStream == null)return null;
		
		XmlPullParser pullParser;
		PreWarningModel model = null;
		ArrayList<PreWarningModel> list = null;
		try {
			pullParser = Xml.newPullParser();
			pullParser.setInput(inStream, "UTF-8");
			
			int event = pullParser.getEventType();			
			while(event != XmlPullParser.END_DOCUMENT){
				// getName is null for text and other non-tag events, which fall through the switch
				// unchanged.
				String name = pullParser.getName();
				switch(event){
			      case XmlPullParser.START_DOCUMENT:
			        break;
			      case XmlPullParser.START_TAG:
			    	if("item".equals(name)){
			    		model = new PreWarningModel();
			    	}
			    	
			        if("id".equals(name)){
			        	// nextText leaves the parser on this tag's end tag, so the next() at the
			        	// bottom of the loop continues after it.
			        	String val = pullParser.nextText();
			        	if(model != null)model.id = val;
			        }else if("stockinfo".equals(name)){
			        	String val = pullParser.nextText();
			        	if(model != null)model.stockInfo = val;
			        }else if("stockcode".equals(name)){
			        	String val = pullParser.nextText();
			        	if(model != null)model.stockCode = val;
			        }else if("describe".equals(name)){
			        	String val = pullParser.nextText();
			        	//全部用价格二字代替股价二字
			        	if (val!=null) {
			        		val = val.replace("股价", "价格");
			        	}
			        	if(model != null)model.describe = val;
			        }else if("datatime".equals(name)){
			        	String val = pullParser.nextText();
			        	if(model != null)model.dataTime = val;
			        }else if("templates".equals(name)){
			        	String val = pullParser.nextText();
			        	if(model != null)model.templates = val;
			        }else if("value".equals(name)){
			        	String val = pullParser.nextText();
			        	if(model != null)model.value = val;
			        }else if("state".equals(name)){
			        	String val = pullParser.nextText();
			        	if(model != null && val!= null){
			        		try {
			        			model.state = Integer.parseInt(val);
							}catch (NumberFormatException e) {
								e.printStackTrace();
							}
			        	}
			        }else if("type".equals(name)){
			        	String val = pullParser.nextText();
			        	if(model != null && val!=null){
			        		try {
			        			model.type = Integer.parseInt(val);
							}catch (NumberFormatException e) {
								e.printStackTrace();
							}
			        	}
			        }
			        
			        break;
			      case XmlPullParser.END_TAG:
			    	// Only the end of an item closes a model; the end tags of child fields have
			    	// already been consumed by nextText.
			    	if("item".equals(name) && model != null) {
			    		if(list == null){
			    			list = new ArrayList<PreWarningModel>();
			    		}
			        	list.add(model);
			        	model = null;
			        }
			        break;
			     }
				event = pullParser.next();
			}
		} catch (XmlPullParserException e) { 
			e.printStackTrace();
		} catch (IOException e) { 
			e.printStackTrace();
		}
		
		return (list != null && list.size() >= 0) ? list : null;
	}
	
	/**
	 * Children are looked up only after XML inflation. The list starts in pull-down-only mode, and
	 * only a response with at least 10 rows enables pull-up.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		inputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		emptyTipLayout = (RelativeLayout) findViewById(com.evtanix.android.futures.R.id.tip_layout);
		noWarningText = (TextView) findViewById(com.evtanix.android.futures.R.id.nowarning_tips);
		refreshListView = (PullToRefreshListView) findViewById(com.evtanix.android.futures.R.id.prewarning_refreshlist);
		listView = refreshListView.getRefreshableView();
		adapter = new PreWarningAdapter();
		listView.setDividerHeight(0);
		listView.setAdapter(adapter);
		refreshListView.setShowIndicator(false);
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshListView.setOnRefreshListener(new RefreshListener());
		listPresenter = new LayoutListener(this);
	}
	
	/**
	 * After each layout pass, if the ListView itself holds focus, every row whose value field has
	 * text asks for focus in turn, so the last such row in child order ends up focused.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		View focus = this.findFocus();
		if(focus instanceof ListView){
			ListView tmp = (ListView)focus;
			int size = tmp.getChildCount();
			for (int i = 0; i < size; i++) {
				if(tmp.getChildAt(i) instanceof LinearLayout){
					EditText edit = (EditText)((LinearLayout)tmp.getChildAt(i)).findViewById(com.evtanix.android.futures.R.id.value_edit);
					if(edit != null && !TextUtils.isEmpty(edit.getText())){
						edit.requestFocus();	
					}	
				}
			}
		}
	}
	
	/**
	 * Reads the bound row's field and returns null for empty text, a lone ".", or a null model.
	 * Example: "12." is returned as is and later parses to 12.0.
	 */
	private String readInputValue(PreWarningModel model){
		String str = valueEdit.getText().toString();
		if(str != null && !"".equals(str) && ! ".".equals(str) && model != null){
			return str;
		}
		return null;
	}
	
	/**
	 * 监听事件
	 */
	@Override
	public void onClick(View v){
		// The finish button runs local validation and then submitValue; the delete button sends a
		// DeleteTask for the row at editPosition.
		if(v == finishButton){
			hideSoftInput();
			BehaviorTracker.trackEditAreaClick("wancheng");
			if(editPosition != -1){
				PreWarningModel model = adapter.getItems().get(editPosition);
				//输入值验证
				String str = readInputValue(model);
				if(str == null){
					showInputTip("输入值为空", model.id);
				}else{
					double tmp = Double.parseDouble(str);
					submitValue(model, tmp);
				}
			}
		}else if(v == deleteButton){
			hideSoftInput();
			BehaviorTracker.trackEditAreaClick("shanchu");
			if(editPosition != -1){
				// The id is read before hideEditLayout, whose animation end later sets
				// editPosition back to -1.
				PreWarningModel model = adapter.getItems().get(editPosition);
				String alarmId =  model.id;
				hideEditLayout();
				deleteTask = new DeleteTask(alarmId);
				deleteTask.request();
			}
		}else if(v == valueEdit){
			valueEdit.setFocusable(true);
			valueEdit.setFocusableInTouchMode(true);
		}
	}
	
	/**
	 * First-stage check without the network. An unparseable stored value shows a toast and stops,
	 * an unchanged value shows a tip, and each template has a cap: a and b 99999, c 999, d 100, e
	 * and f 99. Any other template stops silently. Example: template "c" with stored "5": input
	 * 1000 gives a tip, input 8 starts ConditionQueryTask.
	 */
	private void submitValue(PreWarningModel model, double str){
		double beforeValueFloat = 0;
		try{
			beforeValueFloat = Double.parseDouble(model.value);
		}catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showWithContextDurationGravity(this.getContext(),
					"非法字符", 2000, 0);
			return ;
		}
		
		if(beforeValueFloat == str){
			//数值没有变化
			showInputTip("数值没有变化", model.id);
			return ;
		}else if("a".equals(model.templates)){
			if(str > 99999){
				showInputTip("价格过高", model.id);
				return ;
			}
			
		}else if("b".equals(model.templates)){
			if(str > 99999){
				showInputTip("价格过高", model.id);
				return ;
			}
		}else if("c".equals(model.templates)){
			if(str > 999){
				showInputTip("日涨幅过高", model.id);
				return ;
			}
		}else if("d".equals(model.templates)){
			if(str > 100){
				showInputTip("日跌幅过高", model.id);
				return ;
			}
		}else if("e".equals(model.templates) || "f".equals(model.templates)){
			if(str >  99){
				showInputTip("涨跌幅过高", model.id);
				return ;
			}
		}else{
			return ;
		}
		// Passing values go on to the quote-based check; SetValueTask is started only from
		// validateCondition.
		conditionTask = new ConditionQueryTask(model, str);
		conditionTask.request();
	}
	
	/**
	 * Uses the window token of the focused descendant; with nothing focused, the keyboard is left
	 * as it is.
	 */
	private void hideSoftInput(){
		View focus = this.findFocus();
		if(focus != null){
			inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}
	
	/**
	 * 生成标题头
	 */
	@Override
	public PageHeaderConfig getTitleStruct() {
		// Builds a two-tab header with "my warnings" selected, since this view is that list; the
		// add tab hides the keyboard, logs the tap and executes a StockAction. Returns null when
		// addEnabled is false.
		PageHeaderConfig headerStruct = null;
		if(addEnabled){
			headerStruct = new PageHeaderConfig();
			View view = LayoutInflater.from(getContext()).inflate(com.evtanix.android.futures.R.layout.view_stock_prewarning_menu, null);
			TextView addWarnBtn = (TextView)view.findViewById(com.evtanix.android.futures.R.id.add_warning_btn);
			TextView myWarnBtn = (TextView)view.findViewById(com.evtanix.android.futures.R.id.my_warning_btn);
			myWarnBtn.setSelected(true);
			addWarnBtn.setSelected(false);
			addWarnBtn.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					hideSoftInput();
					BehaviorTracker.trackHeaderMenuClick("tianjiayujing");
					MiddlewareProxy.executorAction(new StockAction(1, 2104));
				}});
			headerStruct.setCenterView(view);
		}
		return headerStruct;
	}
	
	@Override
	public boolean onMenuItemSelected(MenuItem arg0) {
		return false;
	}
	
	/**
	 * No notifications are handled; it always returns 0.
	 */
	public int OnNotifyProcess(String arg0) {
		return 0;
	}
	
	@Override
	public void onActivity() {
		
	}
	
	@Override
	public void onBackground() {
		// Reverses onForeground step by step: pan mode, keyboard hidden, layout listener detached,
		// and keep-screen-on cleared when the setting is enabled.
		setInputMethod(false);
		hideSoftInput();
		listPresenter.detachLayoutListener();
		if (isKeepScreenOnEnabled())
		this.setKeepScreenOn(false);
	}
	
	/**
	 * Read fresh on both foreground and background, so keep-screen-on is set and cleared by the
	 * same setting.
	 */
	private boolean isKeepScreenOnEnabled(){
		return SpSystemSeting.INSTANCE.isScreenKeepOn();
	}
	
	
	@Override
	public void onForeground() {
		setTransparentSelector();
		setInputMethod(true);
		listPresenter.attachLayoutListener();
		if (isKeepScreenOnEnabled())
		this.setKeepScreenOn(true);
	}
	
	@Override
	public void onPageFinishInflate() {
		
	}
	
	@Override
	public void onRemove() {
		// Dropping the pending timeout keeps finishRefresh from running after removal; then the
		// ids of this view's own request and of each remembered task are released.
		handler.removeMessages(1);
		//将所有会话队列标识归0
		ClientInstanceRegistry.releaseInstanceId(this);
		if(currentQueryTask != null){
			ClientInstanceRegistry.releaseInstanceId(currentQueryTask);
		}
		if(loadMoreTask != null){
			ClientInstanceRegistry.releaseInstanceId(loadMoreTask);
		}
		if(deleteTask != null){
			ClientInstanceRegistry.releaseInstanceId(deleteTask);
		}
		if(setValueTask != null){
			ClientInstanceRegistry.releaseInstanceId(setValueTask);
		}
		if(conditionTask != null){
			ClientInstanceRegistry.releaseInstanceId(conditionTask);
		}
	}
	

	@Override
	public void lock() {
		
	}
	@Override
	public void unlock() {
		
	}
	@Override
	public void onComponentContainerBackground() {
		
	}
	@Override
	public void onComponentContainerForeground() {
		
	}
	@Override
	public void onComponentContainerRemove() {
		
	}
	
	
	/**
	 * 解析传递进来的参数
	 */
	@Override
	public void parseRuntimeParam(ActionArgs arg0) {
		if(arg0 != null){
			int actionId = arg0.getActionId();
			// Only action id 9 with a Boolean payload changes addEnabled; any other argument
			// leaves it as it was.
			if(actionId == 9 && arg0.getPayload() instanceof Boolean){
				addEnabled = (Boolean)arg0.getPayload();
			}
		}
	};
	
	
	/**
	 * 修改已有的预警值
	 *
	 */
	class SetValueTask implements DataReceiver{
		
		/**
		 * Both are fixed at construction; alarmId also finds the local row to rewrite after
		 * success.
		 */
		private String alarmId;
		private double newValue;
		
		public SetValueTask(String ali, double val){
			alarmId = ali;
			newValue = val;
		}
		
		/**
		 * 接收返回数据解析
		 */
		@Override
		public void receive(ResponseData response) {
			
			// Only a binary message of type 4 is parsed. A success value of 1 shows a toast and
			// calls updateLocalItem with the server's new id on the UI thread, any other value
			// shows a failure toast, and a null result shows nothing. The id is released in every
			// case.
			if (response instanceof BinaryMessage) {
				BinaryMessage msg = (BinaryMessage) response;
				if (msg.getType() == 4) {
					ByteArrayInputStream bas = new ByteArrayInputStream(msg.getBytes());
					final XmlResponseParser.AlarmResult result = XmlResponseParser.getInstance()
							.parseAlarmResult(bas);
					if (result != null) {
						if (result.getSuccess() == 1) {
							// 执行成功
							post(new Runnable() {

								@Override
								public void run() {
									ToastUtils.showWithContextDurationGravity(
											getContext(),
											getResources().getString(com.evtanix.android.futures.R.string.price_warning_notice14),
											4000, 0);
									updateLocalItem(result.getNewId());
								}
								
							});
						} else {
							// 执行失败
							post(new Runnable() {

								@Override
								public void run() {
									ToastUtils.showWithContextDurationGravity(
											getContext(),
											getResources().getString(com.evtanix.android.futures.R.string.price_warning_notice15),
											2000, 0);
								}
								
							});
						}
					}
				}
			}
			ClientInstanceRegistry.releaseInstanceId(this);
		}
		
		/**
		 * 发送网络请求
		 */
		@Override
		public void request() {
			try {
				// The id is allocated before the string is built so that the answer can be routed
				// back to this task; when no string can be built, the id is released at once and
				// nothing is sent.
				int requestId = ClientInstanceRegistry.allocateInstanceId(this);
				String requestStr = buildSetValueUrl();
				if(requestStr == null || "".equals(requestStr)){
					ClientInstanceRegistry.releaseInstanceId(this);
					return ;
				}
				MiddlewareProxy.request(4203, 1101,
						requestId, requestStr);
			} catch (QueueFullException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * 构建修改预警值url
		 */
		private String buildSetValueUrl(){
			// The request is a "host=alarm" line, then CRLF, then a url line with query
			// parameters. It returns null without user info or a user name. Example: id "15",
			// value 3.5, trade account " 88 " gives "...&id=15&value=3.5&userid=88"; a null trade
			// account gives an empty userid.
			UserInfoManager2 userInfomanager = MiddlewareProxy
					.getUserInfo();
			if (userInfomanager == null || userInfomanager.getUserName() == null) {
				return null;
			}
			StringBuffer buffer = new StringBuffer();
			buffer.append("host=alarm\r\nurl=index.php?reqtype=setalarmvalue");
			buffer.append("&platform=");
			buffer.append("gphone");
			buffer.append("&appname=");
			buffer.append(APPNAME);
			buffer.append("&id=");
			buffer.append(alarmId);
			buffer.append("&value=");
			// A double is appended in Java's text form, so an input of 12 is sent as "12.0".
			buffer.append(newValue);
			String str = buffer.toString();
			String userId = userInfomanager.getTradeAccount() == null ? ""
					: userInfomanager.getTradeAccount().trim();
			str += "&userid=" + userId;
			return str;
		}
		
		/**
		 * 更新数据列表
		 * @param newId 修改后的预警id
		 */
		private void updateLocalItem(String newId){
			// Moves the edited warning to the top: it finds the row by its old id, removes it,
			// rewrites its value, description and id, inserts it at index 0, and collapses the
			// expanded row. An empty new id changes nothing.
			if(newId == null || "".equals(newId)){
				return;
			}
			List<PreWarningModel> list = adapter.getItems();
			if(list != null && list.size() > 0){
				PreWarningModel deletModel = null;
				for(int i = 0; i< list.size(); i ++){
					deletModel = list.get(i);
					String tmpId =  deletModel.id;
					if(alarmId.equals(tmpId)){
						list.remove(deletModel);
						break;
					}
				}
				// When no id matched, deletModel is the last row checked and its id differs, so
				// the list is left as it was.
				if(!alarmId.equals(deletModel.id)){
					return;
				}
				String oldValue = deletModel.value;
				String describe = deletModel.describe;
				String stockCode = deletModel.stockCode;
				// Every occurrence of the old value text is replaced. Example: "above 12.5" with
				// old "12.5" and new 13.0 becomes "above 13.0".
				String newDes = describe.replace(oldValue, newValue + "");
				deletModel.value = newValue + "";
				deletModel.describe = newDes;
				deletModel.id = newId;
				list.add(0, deletModel);
				lastClickedPosition = -1;
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 删除已有预警
	 *
	 */
	class DeleteTask implements DataReceiver{
		
		/**
		 * Compared with each row's id to find the row to remove once the delete succeeds.
		 */
		public String alarmId;
		
		public DeleteTask(String ali){
			alarmId = ali;
		}
		
		/**
		 * 接收返回数据解析
		 */
		@Override
		public void receive(ResponseData response) {
			// A success value of 1 removes the matching row on the UI thread, 0 shows a failure
			// toast, and any other value shows nothing; the id is released in every case.
			if (response instanceof BinaryMessage) {
				BinaryMessage msg = (BinaryMessage) response;
				if (msg.getType() == 4) {
					ByteArrayInputStream bas = new ByteArrayInputStream(msg.getBytes());
					XmlResponseParser.OrderResult result = XmlResponseParser.getInstance().parseOrderResult(bas);
					if (result != null) {
						if (result.getSuccess() == 1) {
							// 执行成功
							post(new Runnable() {

								@Override
								public void run() {
									ToastUtils.showWithContextDurationGravity(getContext(),getResources().getString(com.evtanix.android.futures.R.string.price_warning_notice10), 2000, 0);
									List<PreWarningModel> list = adapter.getItems();
									if(list != null && list.size() > 0){
										for(int i = 0; i< list.size(); i ++){
											PreWarningModel tmp = list.get(i);
											String tmpId =  tmp.id;
											if(alarmId.equals(tmpId)){
												list.remove(tmp);
												break;
											}
										}
										lastClickedPosition = -1;//重置
										adapter.notifyDataSetChanged();
										// When the last row is deleted, the empty tip replaces the
										// list.
										if(list.size() == 0){
											emptyTipLayout.setVisibility(VISIBLE);
											refreshListView.setVisibility(GONE);
										}
									}
								}
								
							});
						} else if (result.getSuccess() == 0) {
							// 执行失败
							post(new Runnable() {

								@Override
								public void run() {
									ToastUtils.showWithContextDurationGravity(getContext(),getResources().getString(com.evtanix.android.futures.R.string.price_warning_notice11), 2000, 0);
								}
								
							});
						}
					}
				}
			}
			ClientInstanceRegistry.releaseInstanceId(this);
		}
		
		/**
		 * 发送网络请求
		 */
		@Override
		public void request() {
			try {
				int requestId = ClientInstanceRegistry.allocateInstanceId(this);
				String requestStr = buildDeleteUrl();
				if(requestStr == null || "".equals(requestStr)){
					ClientInstanceRegistry.releaseInstanceId(this);
					return ;
				}
				MiddlewareProxy.request(4203, 1101,
						requestId, requestStr);
			} catch (QueueFullException e) {
				e.printStackTrace();
			}
			
		}
		
		/**
		 * 构建删除预警url
		 */
		private String buildDeleteUrl(){
			// Unlike the set-value request, this one also sends the trimmed user name URL-encoded
			// as UTF-8; if encoding fails it returns null, and request() then releases the id
			// without sending.
			UserInfoManager2 userInfomanager = MiddlewareProxy
					.getUserInfo();
			if (userInfomanager == null || userInfomanager.getUserName() == null) {
				return null;
			}
			StringBuffer buffer = new StringBuffer();
			buffer.append("host=alarm\r\nurl=index.php?reqtype=deletealarm");
			buffer.append("&platform=");
			buffer.append("gphone");
			buffer.append("&appname=");
			buffer.append(APPNAME);
			buffer.append("&account=");
			try {
				buffer.append(URLEncoder.encode(userInfomanager.getUserName()
						.trim(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
			String str = buffer.toString();
			String userId = userInfomanager.getTradeAccount() == null ? ""
					: userInfomanager.getTradeAccount().trim();
			str += "&userid=" + userId;
			str += "&id=" + alarmId;
			return str;
		}
	}
	
	/**
	 *  向上滑动，加载更多数据
	 *
	 */
	class LoadMoreTask implements DataReceiver{
		
		private LoadMoreTask() {
		}
		
		/**
		 * 接收返回数据解析
		 */
		@Override
		public void receive(ResponseData response) {
			
			// The timeout is cancelled and the spinner stopped before parsing, so the spinner ends
			// even when the answer is not a binary message.
			handler.removeMessages(1);
			finishRefresh();// 结束刷新
			if (response instanceof BinaryMessage) {
				BinaryMessage msg = (BinaryMessage) response;
				ByteArrayInputStream bas = new ByteArrayInputStream(msg.getBytes());
				final ArrayList<PreWarningModel> models = parseAlarmList(bas);
				
				post(new Runnable() {
					@Override
					public void run() {
						if(models != null && models.size()!=0){
							adapter.appendItems(models);
							// A page of 10 or more rows keeps both pull directions; a shorter or
							// empty page allows only pull-down until a later answer of 10+ rows
							// enables pull-up again.
							if(models.size() >= 10){
								refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
							}else{
								refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
						}else{
							refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						
					}
				});
			}
			ClientInstanceRegistry.releaseInstanceId(this);
		}
		
		/**
		 * 发送网络请求
		 */
		@Override
		public void request() {
			try {
				int requestId = ClientInstanceRegistry.allocateInstanceId(this);
				// Type 2 anchors the query at the last row's id; with an empty list the string has
				// no anchor and matches the initial query.
				String requestStr = getRequestText(2);
				if(requestStr == null || "".equals(requestStr)){
					ClientInstanceRegistry.releaseInstanceId(this);
					return ;
				}
				MiddlewareProxy.request(4203, 1101,
						requestId, requestStr, true, false);
			} catch (QueueFullException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 *  预警条件合规验证
	 *  首先请求接口，验证用户输入值是否合规
	 *
	 */
	public class ConditionQueryTask implements DataReceiver{
		
		/**
		 * The warning being edited and the value the user typed, kept until the quote answer
		 * arrives for validateCondition.
		 */
		private PreWarningModel conditionInfo; // 预警合规验证参数信息
		private double targetValue; // 用户输入值
		/**
		 * Ensures only the first answer is processed; later answers for this task return right
		 * after releasing the id.
		 */
		private boolean finished = false;
		
		/**
		 * 初始化
		 */
		public ConditionQueryTask(PreWarningModel conditionInfo, double targetValue) {
			this.conditionInfo = conditionInfo;
			this.targetValue = targetValue;
		}
		
		public void receive(ResponseData nd) {
			ClientInstanceRegistry.releaseInstanceId(this);
			
			if (finished) {
				return;
			}

			finished = true;

			if (nd instanceof StuffTableStruct) {
				StuffTableStruct table = (StuffTableStruct) nd;
				// Builds one array per requested field in stuffFieldIds order; the getExtData
				// entry is wrapped in a one-element array whose element stays null when the table
				// has no such data.
				String result[][] = new String[stuffFieldIds.length][];
				for (int i = 0; i < stuffFieldIds.length; i++) {
					if (stuffFieldIds[i] == 4) {
						result[i] = new String[1];
						Object obj = table.getExtData(stuffFieldIds[i]);
						if (obj != null) {
							result[i][0] = obj.toString();
						}
						continue;
					}
					result[i] = table.getData(stuffFieldIds[i]);
				}
				try {
					// A non-numeric upper limit throws NumberFormatException, which shows a
					// quote-data tip on the row instead of validating.
					PrewarningAddCondition.StockInfo info = new PrewarningAddCondition.StockInfo(result[3][0], result[4][0]);
					info.setName(result[3][0]);
					info.setCode(result[4][0]);
					double upper = Double.parseDouble(result[0][0]);
					info.setUpperLimit(upper);
					
					String lower = result[1][0];
					if(NumberUtils.isDecimal(lower)){
						info.setLowerLimit(Double.parseDouble(lower));
					}
					
					// The text before "%" becomes the change percent, and "--" leaves it unset.
					// Example: "3.25%" gives 3.25.
					String strPer = result[2][0];
					if(strPer != null && !"--".equals(strPer)){
						strPer = strPer.substring(0, strPer.indexOf("%"));
						if (NumberUtils.isDecimal(strPer)){
							double percent = Double.parseDouble(strPer);
							info.setChangePercent(percent);
						}
					}
					
					// Runs on the response thread; validateCondition posts its UI work.
					validateCondition(info, conditionInfo, targetValue);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					showInputTip("行情数据异常", conditionInfo.id);
				} 
			} else if (nd instanceof MessageStruct) {
				// A message answer is shown as a centred toast; the row gets no tip and no value
				// is sent.
				MessageStruct structTmp = (MessageStruct) nd;
				final String message = structTmp.getMessage();
				if (message != null && message.length() > 0) {
					ToastUtils.showWithGravity(message, 1, Gravity.CENTER);
				}
			}
		}
		
		/**
		 * The request body is a CRLF followed by "stockcode=" and the warning's stock code.
		 */
		public void request() {
			StringBuffer sb = new StringBuffer();
			sb.append("\r\n");
			sb.append("stockcode=");
			sb.append(conditionInfo.stockCode);
			try {
				int queueId = ClientInstanceRegistry.allocateInstanceId(this);
				MiddlewareProxy.request(2205, 1260, queueId, sb.toString());
			} catch (QueueFullException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Filled anew on every getView call and never stored on the view; it only groups the lookups
	 * for one row.
	 */
	static class ItemViewHolder{
		TextView stockInfoText;//股票名称
		TextView stockCodeText;//股票代码
		TextView describeText;//描述
		TextView validTimeText;//有效期
		TextView notifyTypeText;//提醒类型
		LinearLayout itemLayout;
		//点击条目独有控件
		LinearLayout rowEditLayout;//编辑控件区
		TextView rowFinishButton;
		TextView rowDeleteButton;
		EditText rowValueEdit;
		TextView rowInputTip;
	}

	/**
	 * 填充数据的adapter
	 * 
	 * */
	public class PreWarningAdapter extends BaseAdapter {
		/**
		 * Null until the first replace, prepend or append; getCount returns 0 meanwhile. getItems
		 * hands out this live list, which the tasks edit directly before calling
		 * notifyDataSetChanged.
		 */
		private List<PreWarningModel> items;

		// replace data
		public void replaceItems(List<PreWarningModel> list) {
			// Copies into the existing list instead of swapping it, so lists already obtained from
			// getItems still see the data.
			if (items == null) {
				items = new ArrayList<PreWarningModel>();
			}
			items.clear();
			items.addAll(list);
			this.notifyDataSetChanged(); 
		}

		// prepend data
		public void prependItems(List<PreWarningModel> list) {
			if (items == null) {
				items = new ArrayList<PreWarningModel>();
			}
			// The new batch goes above the existing rows in its own order.
			items.addAll(0, list);
			this.notifyDataSetChanged();
		}

		// append data
		public void appendItems(List<PreWarningModel> list) {
			if (items == null) {
				items = new ArrayList<PreWarningModel>();
			}
			items.addAll(list);
			this.notifyDataSetChanged();
		}

		// get items
		public List<PreWarningModel> getItems() {
			return items;
		}

		@Override
		public int getCount() {
			if (items != null) {
				return items.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (items != null && items.size() >= position) {
				return items.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			final PreWarningModel model = items.get(position);
			// The decimal places allowed in the value field: 7 for templates a and b, 2 for the
			// rest, 0 (no limit) when the model is null. It is stored as the row's tag for the
			// text watcher.
			int flag = 0;
			if(model != null){
				if("a".equals(model.templates) || "b".equals(model.templates)){
					flag = 7;
				}else{
					flag = 2;
				}
			}
			final int tag = flag;
			// The views are looked up again on every call, recycled or not.
			ItemViewHolder holder = new ItemViewHolder();
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(com.evtanix.android.futures.R.layout.view_prewarning_list_item, null);
			} 
			holder.itemLayout = (LinearLayout)convertView.findViewById(com.evtanix.android.futures.R.id.view_prewarning_item);
			holder.stockInfoText = (TextView) convertView.findViewById(com.evtanix.android.futures.R.id.stockinfo_text);
			holder.stockCodeText = (TextView) convertView.findViewById(com.evtanix.android.futures.R.id.tv_stockCode);
			holder.describeText = (TextView) convertView.findViewById(com.evtanix.android.futures.R.id.describe_text);
			holder.validTimeText = (TextView) convertView.findViewById(com.evtanix.android.futures.R.id.validtime_text);
			holder.notifyTypeText = (TextView) convertView.findViewById(com.evtanix.android.futures.R.id.notifytype_text);
			holder.notifyTypeText.setBackgroundResource(com.evtanix.android.futures.R.drawable.prewarning_icon);
			holder.rowEditLayout = (LinearLayout)convertView.findViewById(com.evtanix.android.futures.R.id.edit_layout);
			holder.rowValueEdit = (EditText)convertView.findViewById(com.evtanix.android.futures.R.id.value_edit);
			holder.rowFinishButton =  (TextView)convertView.findViewById(com.evtanix.android.futures.R.id.finish_btn);
			holder.rowDeleteButton = (TextView)convertView.findViewById(com.evtanix.android.futures.R.id.delete_btn);
			holder.rowInputTip = (TextView)convertView.findViewById(com.evtanix.android.futures.R.id.input_tip);
			convertView.setTag(tag);
			EditText edit = holder.rowValueEdit;
			final View rowView = convertView;
			// Trims digits after the point beyond the row tag's limit. Example: limit 2, text
			// "3.145" becomes "3.14" with the cursor at the end; the setText call triggers the
			// watcher again, but the trimmed text already passes.
			TextWatcher tmp = new TextWatcher(){
				
				@Override
				public void afterTextChanged(Editable s){
					int num = (Integer)rowView.getTag();
					String str = s.toString();
					if( ".".equals(str)){
						return ;
					}else{
						int decInt = str.indexOf(".");
						if (decInt >= 0 && num > 0) {//有小数点时限制小数位数
							String decimals = str.substring(decInt + 1, str.length());
							if(decimals.length()>num){
								String newStr = str.substring(0, decInt + 1 + num);
								edit.setText(newStr);
								edit.setSelection(newStr.length());
							}
						}
						
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}};
				// The watcher is kept as the field's tag so that a recycled row drops its old
				// watcher before a new one is added, instead of stacking them.
				holder.rowValueEdit.removeTextChangedListener((TextWatcher)holder.rowValueEdit.getTag());   
				holder.rowValueEdit.setTag(tmp); 
				holder.rowValueEdit.addTextChangedListener(tmp);
			
			// Binds the shared edit fields to this row and records editPosition and editStockId.
			// Tapping another row stores its position and redraws, so getView expands only that
			// row. Tapping the same row toggles its edit area in place and clears
			// lastClickedPosition. Example: tap row 2 to expand it by redraw, tap row 2 again to
			// hide it and clear its text.
			convertView.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					hideSoftInput();
					if(items != null){
						editPosition = position;
						PreWarningModel mo = items.get(editPosition);
						if(mo != null){
							editStockId = mo.id;
							bindEditViews(rowView);
						}
					}
					LinearLayout lay = (LinearLayout)rowView.findViewById(com.evtanix.android.futures.R.id.edit_layout);
					final EditText edit = (EditText)lay.findViewById(com.evtanix.android.futures.R.id.value_edit);
					AppLog.logInfo("CheckPreWarningListView", "mLastClickedPosition=" + lastClickedPosition + " ,position=" + position);
					if(lastClickedPosition == position){
						lastClickedPosition = -1;
						if(lay.getVisibility() == View.VISIBLE){
							lay.setVisibility(GONE);
							edit.setText(null);
						}else{
							lay.setVisibility(VISIBLE);
							edit.setText(model.value);
							edit.setSelection(edit.getText().toString().length());
						}
					}else{
						lastClickedPosition = position;
						if(adapter != null){
							adapter.notifyDataSetChanged();
						}
					}
				}});

			if (model != null) {
				AppLog.logInfo("CheckPreWarningListView", "model.stockinfo="+model.stockInfo+" ,model.stockCode="+model.stockCode);
				setStockName(holder.stockInfoText, model.stockInfo);
				setStockCode(holder.stockCodeText, model.stockCode);
				// A row without a value hides its value field and finish button, leaving only
				// delete, and shows the description without highlighting.
				if(TextUtils.isEmpty(model.value)){
					holder.rowValueEdit.setVisibility(GONE);
					holder.rowFinishButton.setVisibility(GONE);
					holder.describeText.setText(model.describe);
				}else{
					holder.rowValueEdit.setVisibility(VISIBLE);
					holder.rowFinishButton.setVisibility(VISIBLE);
					highlightDescribe(holder.describeText, model.describe, model.value);
				}
				
				// Expansion depends only on lastClickedPosition. The watcher is already attached,
				// so a stored value with more decimals than the row allows is trimmed when shown:
				// template "c" value "1.234" shows as "1.23".
				if(lastClickedPosition== position){
					holder.rowEditLayout.setVisibility(VISIBLE);
					holder.rowValueEdit.setText(model.value);
					holder.rowValueEdit.setSelection(holder.rowValueEdit.getText().toString().length());
				}else{
					holder.rowEditLayout.setVisibility(GONE);
					holder.rowValueEdit.setText(null);
				}
			}
			applyRowBackground(convertView, position);
			return convertView;
		}

		private void applyRowBackground(View convertView, int position) {
			// Even and odd positions get alternating theme colours.
			if (position % 2 == 0) {
				convertView.setBackgroundColor( ThemeManager.getColor(getContext(), com.evtanix.android.futures.R.color.theme_form_f8f8f8_212125));
			} else {
				convertView.setBackgroundColor(ThemeManager.getColor(getContext(), com.evtanix.android.futures.R.color.theme_form_fcfcfc_242429));
			}
		}
		// 如果stock name中含有stock code，则去除
		private void setStockName(TextView tv, String stockStr) {
			if (tv == null || stockStr == null || "".equals(stockStr)) {
				return;
			}
			// Cuts at the last "(": "Name(CODE)" shows as "Name"; text without "(" is kept whole.
			String stockTemp = stockStr;
			int index = stockStr.lastIndexOf("(");
			if (index != -1) {
				stockTemp = stockStr.substring(0, index);
			}
			tv.setText(stockTemp);
		}
		
		private void setStockCode(TextView tv, String code){
			if (tv == null || code == null || "".equals(code)) {
				return;
			}
			tv.setText(code);
		}

		// 描述展现，key所在位置的字段着色，描述中有涨为红色，否则为绿色
		private void highlightDescribe(TextView tv, String str, String key) {
			if (tv == null || str == null || "".equals(str)) {
				return;
			}
			// Colours the last occurrence of the value in the description; with no occurrence the
			// plain text is shown. Example: "above 12.5" with key "12.5" colours characters 6 to
			// 10.
			int index = str.lastIndexOf(key);
			if (index == -1) {
				tv.setText(str);
				return;
			}
			int indexEnd = index + key.length();
			int grayColor = ThemeManager.getColor(getContext(), com.evtanix.android.futures.R.color.text_dark_color);
			// A description containing "涨" gets the transformed red, any other gets the
			// transformed green.
			int frontColor = str.contains("涨") ? HexinUtils
					.getTransformedColor(Color.RED, getContext())
					: HexinUtils.getTransformedColor(Color.GREEN,
							getContext());

			SpannableStringBuilder highlighter = new SpannableStringBuilder(str);
			highlighter.setSpan(new ForegroundColorSpan(frontColor), index, indexEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			tv.setText(highlighter);
		}
	}

	@Override
	public boolean getBottomVisiable() {
		return false;
	}
	
	/**
	 * 拉动刷新监听
	 * 上拉显示更多数据
	 * 下拉刷新最新数据
	 *
	 */
	class RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

		private RefreshListener() {
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {// 下拉刷新
			// Each pull creates a new task, replacing the remembered one, and schedules the
			// 20-second timeout.
			currentQueryTask = new LoadNewerTask();
			currentQueryTask.request();
			handler.sendEmptyMessageDelayed(1, 20000);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {// 上拉刷新
			loadMoreTask = new LoadMoreTask();
			loadMoreTask.request();
			handler.sendEmptyMessageDelayed(1, 20000);
		}
	}
	
	/**
	 * 加载新数据
	 */
	class LoadNewerTask implements DataReceiver{
		
		private LoadNewerTask() {
		}
		
		/**
		 * 接收返回数据解析
		 */
		@Override
		public void receive(ResponseData response) {
			// The spinner is stopped first, as in LoadMoreTask; an answer that parses to no rows
			// changes nothing.
			handler.removeMessages(1);
			finishRefresh();// 结束刷新
			if (response instanceof BinaryMessage) {
				BinaryMessage msg = (BinaryMessage) response;
				final ByteArrayInputStream bas = new ByteArrayInputStream(msg.getBytes());
				final ArrayList<PreWarningModel> models = parseAlarmList(bas);
				if(models != null){
					
					post(new Runnable() {
						@Override
						public void run() {
							int size = models.size();// 下拉刷新记录数
							// Fewer than 10 new rows are prepended, and both positions shift by
							// the count so they still point at the same warnings: an expanded row
							// 3 with 2 new rows becomes 5. With 10 or more the whole list is
							// replaced and both positions reset.
							if (size < 10) {
								if(editPosition != -1){
									editPosition = editPosition + size;
								}
								if(lastClickedPosition != -1){
									lastClickedPosition = lastClickedPosition + size;
								}
								adapter.prependItems(models);
							} else {
								editPosition = -1;//重置
								lastClickedPosition = -1;
								adapter.replaceItems(models);
							}
						}
					});
				}
			}
			
			ClientInstanceRegistry.releaseInstanceId(this);
		}
		
		/**
		 * 发送网络请求
		 */
		@Override
		public void request() {
			try {
				int requestId = ClientInstanceRegistry.allocateInstanceId(this);
				String requestStr = getRequestText(1);
				if(requestStr == null || "".equals(requestStr)){
					ClientInstanceRegistry.releaseInstanceId(this);
					return ;
				}
				MiddlewareProxy.request(4203, 1101,
						requestId, requestStr, true, false);
			} catch (QueueFullException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 从网络获取预警列表信息
	 * 
	 * */
	@Override
	public void request() {
		// Initial load without an anchor id; the answer comes to this view's own receive. Without
		// user info or a user name, nothing is sent.
		UserInfoManager2 userInfomanager = MiddlewareProxy.getUserInfo();
		if(userInfomanager == null || userInfomanager.getUserName() == null){
			return ;
		}
		try { 
			int requestId = ClientInstanceRegistry.allocateInstanceId(this);
			StringBuffer buffer = new StringBuffer();
			buffer.append("host=alarm\r\nurl=index.php?reqtype=selectalarm");
			buffer.append("&platform=");
			buffer.append("gphone");
			buffer.append("&appname=");
			buffer.append(APPNAME);
			buffer.append("&account=");
			buffer.append(URLEncoder.encode(userInfomanager.getUserName().trim(), "UTF-8"));
			buffer.append("&state=");
			buffer.append(1);
			String userId = userInfomanager.getTradeAccount()== null ? "" : userInfomanager.getTradeAccount().trim();
			buffer.append("&userid=");
			buffer.append(userId);
			String urlStr = buffer.toString();
			MiddlewareProxy.request(4203, 1101, requestId, urlStr);
		} catch (UnsupportedEncodingException e) { 
			e.printStackTrace();
		} catch (QueueFullException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据type类型生成请求串
	 * 
	 * @param type 1为下拉加载最新数据，2为上拉加载更多数据
	 * @return 请求串，用户信息不可用时为null
	 */
	public String getRequestText(int type) {
		UserInfoManager2 userInfomanager = MiddlewareProxy.getUserInfo();
		if(userInfomanager == null || userInfomanager.getUserName() == null){
			return null;
		}
		// The shared part of the query, then an anchor for refresh pulls. Example: row ids "30",
		// "25", "20": type 2 adds "&id=20&gettype=2", type 1 adds "&id=30&gettype=1". An empty
		// list or any other type returns the shared part alone.
		StringBuffer buffer = new StringBuffer();
		buffer.append("host=alarm\r\nurl=index.php?reqtype=selectalarm");
		buffer.append("&platform=");
		buffer.append("gphone");
		buffer.append("&appname=");
		buffer.append(APPNAME);
		buffer.append("&account=");
		try {
			buffer.append(URLEncoder.encode(userInfomanager.getUserName()
					.trim(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		buffer.append("&state=");
		buffer.append(1);
		String idText = null;
		String userId = userInfomanager.getTradeAccount() == null ? ""
				: userInfomanager.getTradeAccount().trim();
		buffer.append("&userid=");
		buffer.append(userId);
		// 上拉刷新时，选取集合尾部的id值
		if (type == 2) {
			List<PreWarningModel> items = adapter.getItems();
			if(items == null || items.size() == 0){
				return buffer.toString();
			}
			idText = items.get(items.size() - 1).id;
			buffer.append("&id=");
			buffer.append(idText);
			buffer.append("&gettype=2");
		} else if (type == 1) {
			// 下拉加载最新数据时，获取集合首项的id值
			List<PreWarningModel> items = adapter.getItems();
			if(items == null || items.size() == 0){
				return buffer.toString();
			}
			idText = items.get(0).id;
			buffer.append("&id=");
			buffer.append(idText);
			buffer.append("&gettype=1");
		}
		return buffer.toString();
	}

	@Override
	public void receive(ResponseData response) {
		// Answer to the initial load: rows replace the list, 10 or more enable both pull
		// directions, and the empty tip is hidden; no rows, or an unparseable answer, show the
		// empty tip and hide the list.
		if (response instanceof BinaryMessage) {
			BinaryMessage msg = (BinaryMessage) response;
			final ArrayList<PreWarningModel> models = parseAlarmList(new ByteArrayInputStream(msg.getBytes()));
			if (models != null && models.size() > 0) { // 填充数据
				post(new Runnable() {
					@Override
					public void run() {
						adapter.replaceItems(models);
						if(models.size() >= 10){
							refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						}
						emptyTipLayout.setVisibility(GONE);
					}
				});
			} else { // 无数据显示
				post(new Runnable() {
					@Override
					public void run() {
						emptyTipLayout.setVisibility(VISIBLE);
						refreshListView.setVisibility(GONE);
					}
				});
			}
		}
	}
	
	private void finishRefresh() {
		// Posted because the load tasks call it from their response thread.
		post(new Runnable() {
			@Override
			public void run() {
				refreshListView.onRefreshComplete();
			}
		});
	}
	
	private void showInputTip(final String msg, final String alarmId){
		// A null message or id shows nothing. On the UI thread the tip is shown only while the
		// warning is still the tapped one and its edit area is still bound.
		if(msg != null && alarmId != null){
			post(new Runnable(){

				@Override
				public void run() {
					if(alarmId.equals(editStockId)){
						if(editLayout != null){
							TextView tip = (TextView)editLayout.findViewById(com.evtanix.android.futures.R.id.input_tip);
							tip.setVisibility(VISIBLE);
							if(tip != null){
								tip.setText(msg);	
							}
						}	
					}
				}});
		}
	}
	
	/**
	 * 预警条件合规验证
	 */
	private void validateCondition(PrewarningAddCondition.StockInfo stockInfo, PreWarningModel model, double num){
		if(stockInfo == null || model == null){
			return;
		}
		// Second-stage check against quote data. Template a rejects input above 99999 or below the
		// upper-limit field; b rejects input above that field; c rejects input above 999 or below
		// the change percent; e and f reject input above 99; any other template stops. Example:
		// template "c", change 3.25: input 2 gives a tip, input 5 passes.
		if("a".equals(model.templates)){
			Double l = stockInfo.getUpperLimit();
			if(num > 99999){
				showInputTip("价格过高", model.id);
				return ;
			}else if(num < l){
				showInputTip("提示：低于当前价", model.id);
				return ;
			}
		}else if("b".equals(model.templates)){
			if(num > Double.valueOf(stockInfo.getUpperLimit())){
				showInputTip("提示：高于当前价", model.id);
				return ;
			}
		}else if("c".equals(model.templates)){
			Double p = stockInfo.getChangePercent();
			if(num > 999){
				showInputTip("提示：日涨幅过高", model.id);
				return ;
			}else if(num < p){
				showInputTip("提示：低于当前涨幅", model.id);
				return ;
			}
		}else if("d".equals(model.templates)){
			Double per = stockInfo.getChangePercent();
			if(per > 100){
				showInputTip("提示：日跌幅过高", model.id);
				return ;
			}else if(num < Math.abs(per.doubleValue())){
				showInputTip("提示：低于当前跌幅", model.id);
				return ;
			}
		}else if("e".equals(model.templates)){
			if(num >  99){
				showInputTip("提示：涨跌幅过高", model.id);
				return ;
			}
		}else if("f".equals(model.templates)){
			if(num >  99){
				showInputTip("提示：涨跌幅过高", model.id);
				return ;
			}
		}else{
			return ;
		}
		// Posted because this runs from ConditionQueryTask's answer: it closes the edit area and
		// sends the new value under the warning's current id.
		post(new Runnable(){

			@Override
			public void run() {
				hideEditLayout();
				setValueTask = new SetValueTask(model.id, num);
				setValueTask.request();
			}});
	}
}

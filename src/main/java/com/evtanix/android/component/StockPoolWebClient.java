/*
 * Shows a stock-pool web page inside a layout and answers commands that the page sends as URLs.
 * The first load uses a URL built from a string resource plus the user's account and the device
 * model. The web view client catches navigations and resource loads whose text holds "action=",
 * splits them on "^", and then sends middleware data requests, opens the dialer, mail or SMS,
 * moves to another page, or reads and edits the self-selected stock list. Replies go back to the
 * page as "javascript:" URLs. A Handler does the dialog and reload work on the thread that created
 * this view. A login action arms a delayed reload that runs on return to the foreground, and a
 * user-name change cancels that reload and calls the page's changuser function instead.
 */
package com.evtanix.android.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.evtanix.android.component.webjs.bridge.BridgeWebView;
import com.evtanix.android.futures.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.exception.QueueFullException;
import com.evtanix.middleware.HxURLIntent;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.util.HexinUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import unnamed.BundleUtils;
import unnamed.ResourceUrlManager;
import unnamed.ComponentLifecycle;
import unnamed.DataReceiver;
import unnamed.UiManager;
import unnamed.DialogFactory;
import unnamed.AlertDialog2;
import unnamed.CustomDialog;
import unnamed.UserInfoManager2;
import unnamed.BackKeyAction;
import unnamed.StartActivityAction;
import unnamed.StockAction;
import unnamed.PendingAction;
import unnamed.ActionArgs;
import unnamed.ClientInstanceRegistry;
import unnamed.ResponseData;
import unnamed.BinaryMessage;
import unnamed.UserStateListener;
import unnamed.ThreadPool;

/**
 * 股票池网页
 */
public class StockPoolWebClient extends LinearLayout 
	implements ComponentLifecycle ,UserStateListener{
	
	/**
	 * Set by the userlogin action and read once in onForeground to schedule a single reload;
	 * onNameChanged clears it.
	 */
	private boolean pendingReload = false;
	/**
	 * Set just before the handler reloads the page, so that onPageFinished clears the history once
	 * the new page has loaded.
	 */
	private boolean clearHistoryOnLoad = false;
	private Browser browser;
	/**
	 * Created by the first "hq" request and reused afterwards through update(); onRemove releases
	 * its registry id.
	 */
	private HqRequestHandler hqRequest;
	/**
	 * Future of the delayed reload from onForeground, kept so that onNameChanged can cancel it.
	 */
	private ScheduledFuture<?> reloadTask = null;
    private long reloadDelay = 200L;
    private TimeUnit reloadDelayUnit = TimeUnit.MILLISECONDS;
    /**
     * User name captured when the page asked for login; message 1 compares the current name with
     * it before reloading.
     */
    private String loginUserName = null;
    private Context context = null;
    /**
     * Set false only when a progress dialog was shown for a page start; onProgressChanged does
     * nothing while it is true.
     */
    private boolean progressFinished = true;
	public StockPoolWebClient(Context context) {
		super(context);
		this.context = context;
	}

	public StockPoolWebClient(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * The browser is a child view, so it can only be looked up and wired after inflation. The URL
	 * values are appended without encoding, so with no user info the URL ends in
	 * "?account=&mobile=" plus the model. Registering this view with the user info manager is
	 * undone in onRemove.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		browser = (Browser) findViewById(R.id.browser);
		browser.setFocusNeeded(false);
		PageWebViewClient pageClient = new PageWebViewClient();
		browser.setWebViewClient(pageClient);
		DialogWebChromeClient chromeClient = new DialogWebChromeClient();
		browser.setWebChromeClient(chromeClient);
		String url = ResourceUrlManager.getStringByIdStatic(R.string.stock_pool_url);
		UserInfoManager2 userInfo = MiddlewareProxy.getUserInfo();
		String account = "";
		String mobile = android.os.Build.MODEL;
		if (userInfo != null) {
			account = userInfo.getUserName();
			userInfo.addLicense(this);
		}
		url = url + "?account=" + account + "&mobile=" + mobile;
		browser.loadCustomerUrl(url);
		
	}
	
	/**
	 * Replaces the page's JavaScript alert and confirm boxes with app dialogs and dismisses the
	 * load dialog early.
	 */
	class DialogWebChromeClient extends BridgeWebView.BridgeWebChromeClient {
		/**
		 * Returning true means the page waits on the JsResult, so every dialog path must confirm
		 * or cancel it. The dialog is not cancelable, so the OK button is the normal way out, and
		 * the cancel listener covers a programmatic cancel.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			Dialog dialog = AlertDialog2.newBuilder(context).setTitle(R.string.revise_notice).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
					dialog.dismiss();
				}
			}).create();
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					result.cancel();
					dialog.dismiss();
				}
			});
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			return true;
		}

		/**
		 * The message may carry custom button labels as "text^ok^cancel". For example
		 * "Delete?^Yes^No" shows "Delete?" with the buttons Yes and No. Any other number of parts
		 * keeps the whole message and the default labels.
		 */
		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			String okTxt = "确定";
			String cancelTxt = "取消";
			
			if (message != null) {
				String msgs[] = HexinUtils.split(message,"^");
				if(msgs.length == 3){
					message = msgs[0];
					okTxt = msgs[1];
					cancelTxt = msgs[2];
				}
			}
			
			AlertDialog2.newBuilder(context).setTitle(R.string.revise_notice).setMessage(message).setPositiveButton(okTxt, new DialogInterface.OnClickListener() {
		
				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			}).setNegativeButton(cancelTxt, new Dialog.OnClickListener() {
	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			}).setCancelable(false).setCanceledOnTouchOutside(false).create().show();
	
			return true;
		}

		/**
		 * Progress runs from 0 to 100. Once a load that showed a dialog passes 10, the dialog is
		 * cancelled without waiting for onPageFinished.
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			if (progressFinished) {
				return;
			}
			else {
				if (newProgress > 10) {
					dismissProgressIfNeeded();
				}
			}
		}
	}

	/**
	 * Guards cancelProgressbar with the same flag that onProgressChanged checks.
	 */
	private void dismissProgressIfNeeded() {
		if (!progressFinished) {
			cancelProgressbar();
		}
	}

	/**
	 * Message codes: 1 reloads the page for the current account, 13 shows the progress dialog, 14
	 * dismisses it, and 15 cancels it. The dialog lives only in this handler, so it is always
	 * touched on the handler's thread.
	 */
	public Handler handler = new Handler() {
        private CustomDialog progressDialog = null;
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A logged-in user whose name is not empty and differs from the name captured at
                // the login action gets no reload here. Visitors and empty names always reload.
                case 1:
                	String account = "";
                	String mobile = android.os.Build.MODEL;
                	UserInfoManager2 userInfo = MiddlewareProxy.getUserInfo();
                	if (userInfo != null) {
                		if (userInfo.isVisitor()) {
                            account = userInfo.getUserName();
                        } else {
                            account = userInfo.getUserName();
                            if (account != null && !"".equals(account)) {
                            	if (!account.equals(loginUserName)) {
                            		return;
                            	}
                            }
                        }
                    }
                	String url = ResourceUrlManager.getStringByIdStatic(R.string.stock_pool_url);
                	url = url + "?account=" + account + "&mobile=" + mobile;
                	// The flag makes onPageFinished clear the history again after the load,
                	// because clearing before and right after loadCustomerUrl runs before the new
                	// page has loaded.
                	clearHistoryOnLoad = true;
                	browser.clearHistory();//清空历史记录
                	browser.loadCustomerUrl(url);//重新加载
                	browser.clearHistory();
                	break;
                	
                // A new dialog is made only when none is showing, so repeated page starts do not
                // stack dialogs. In that case the listener stays null and the existing dialog
                // keeps its listener.
                case 13:
                	DialogInterface.OnCancelListener listener = null;
                	//对话框未显示时才创建
                	if (progressDialog == null || !progressDialog.isShowing()) {
                		listener = (DialogInterface.OnCancelListener) msg.obj;
                		Bundle bundle = msg.getData();
                		String body = BundleUtils.getStringOrNull(bundle,"progressDialigBody");
                		//如果context不为空则创建对话框
                		if (context != null) {
                			progressDialog = DialogFactory.createProgressDialog(context,
                					body);
                			progressDialog.show();
                		}
                	}

                	if (listener != null && progressDialog != null) {
                		progressDialog.setOnCancelListener(listener);
                	}
                	break;
                // Dismiss closes the dialog without calling its cancel listener.
                case 14:
                	//如果context不为空,并且对话框不为空,则对话框消失
                	if (context != null && progressDialog != null) {
                		progressDialog.dismiss();
                	}
                	break;

                // Cancel also calls the cancel listener set in case 13, which is the browser for
                // page loads.
                case 15:
                	//如果context不为空,并且对话框不为空,并且对话框正在显示,则把他取消
                	if (context != null && progressDialog != null && progressDialog.isShowing()) {
                		progressDialog.cancel();
                	}

                	break;
            }
        }
    };
    
    /**
     * Sends code 15 through the handler, so it can be called from any thread.
     */
    public void cancelProgressbar() {
    	Message msg = new Message();
        msg.what = 15;
        this.handler.sendMessage(msg);
	}

	/**
	 * 请求
	 */
	class HqRequestHandler implements DataReceiver {
		/**
		 * Request id from the registry, used only for "hq" requests. Their table responses are
		 * turned into a callback string for the page.
		 */
		private int requestId = -1;
		private int functionId;
		private int pageId;
		private String buffer;
		private String callback;
		/**
		 * Column ids read from each row, in this order, to form one record of three fields.
		 */
		private final int[] requestIds = {4,10,34818};
		public HqRequestHandler(int functionId, int pageId, String buffer, String callback) {
			this.functionId = functionId;
			this.pageId = pageId;
			this.buffer = buffer;
			this.callback = callback;
		}
		
		/**
		 * Overwrites the parameters for the next request(); the registry id is allocated again
		 * there.
		 */
		public void update(int functionId, int pageId, String buffer, String callback) {
			this.functionId = functionId;
			this.pageId = pageId;
			this.buffer = buffer;
			this.callback = callback;
		}
		
		@Override
		public void receive(ResponseData response) {
			if (response instanceof StuffTableStruct) {
				StuffTableStruct stuff = (StuffTableStruct) response;
				String[] uplowprice = stuff.getColumn(requestIds[0]);
				String[] scalue = stuff.getColumn(requestIds[1]);
				String[] commissionerFlag = stuff.getColumn(requestIds[2]);
				
				int stocknum = stuff.getRowCount();
				if( stocknum > 0 ){
					StringBuffer sb = new StringBuffer();
					for( int i = 0 ; i < stocknum ; i++ ){
						sb.append(uplowprice[i]);
						sb.append("|||");
						sb.append(scalue[i]);
						sb.append("|||");
						sb.append(commissionerFlag[i]);
						sb.append("|||");
					}
					String str = sb.toString();
					str = str.substring( 0, str.length() - 3 );
					browser.safeLoadUrl("javascript:" + callback + "('" + str + "')");
				}
			}
		}

		@Override
		public void request() {
			try {
				requestId = ClientInstanceRegistry.allocateInstanceId(this);
			} catch (QueueFullException e) {
				e.printStackTrace();
			}
			MiddlewareProxy.request(functionId, pageId, requestId, buffer, true, false);
		}
		
		public void unregister() {
			ClientInstanceRegistry.releaseInstanceId(this);
		}
	}
	
	/**
	 * Handles page start and finish, routes action URLs to handleAction, and receives byte
	 * responses for requests sent through sendRequest, which go to the page's receive function.
	 */
	class PageWebViewClient extends BridgeWebView.BridgeWebViewClient implements
			DataReceiver {

		/**
		 * Holds only the latest id from sendRequest, so each new request replaces the previous
		 * one.
		 */
		private int requestId;
		/**
		 * Recognises protocol and action URLs and carries the one-shot flags read in
		 * onPageFinished.
		 */
		private HxURLIntent urlIntent = new HxURLIntent();
		
		public PageWebViewClient() {
		}

		/**
		 * Passes the listener and body in a message with code 13 so that the dialog is built on
		 * the handler's thread.
		 */
		public void showProgress(DialogInterface.OnCancelListener listener, String title,
                String body) {
			Message msg = new Message();
            msg.obj = listener;
            Bundle bundle = new Bundle();
            bundle.putString("progressDialigBody", body);
            msg.setData(bundle);
            msg.what = 13;
            handler.sendMessage(msg);
        }

		/**
		 * The dialog appears only when the web view is visible, with the browser as its cancel
		 * listener. countUrl is called with 0 here and with 1 in onPageFinished.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			browser.countUrl(0, url);
			if (view.isShown()) {
				String title = getContext().getResources().getString(
						R.string.waiting_dialog_title);
				String body = getContext().getResources().getString(R.string.waiting_dialog_notice);
				showProgress(browser, title, body);
				progressFinished = false;
			}
		}

		/**
		 * Runs each pending page callback with the argument 1 and clears its flag, so each one
		 * fires once per flag set.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			cancelProgressbar();
			if (urlIntent.isSupportClientCount()) {
				browser.safeLoadUrl("javascript:" + urlIntent.getMethodName() + "(1)");
				urlIntent.setSupportClientCount(false);
			}
			if (urlIntent.isSupportAliPay()) {
				browser.safeLoadUrl("javascript:" + urlIntent.getApilayMethodName() + "(1)");
        		urlIntent.setSupportAliPay(false);
            }
			if (clearHistoryOnLoad) {
				clearHistoryOnLoad = false;
				browser.clearHistory();
			}
			browser.countUrl(1, url);
		}

        /**
         * urlIntent gets the first chance at each resource. Action URLs loaded as resources reach
         * handleAction just as navigations do.
         */
        @Override
        public void onLoadResource(WebView view, String url) {
            boolean handled = urlIntent.loadResource(view, getContext(), url,
                    null);
            if (handled) {
                return;
            }
            if (urlIntent.isAction(url)) {
                handleAction(view, url);
            }
        }

		/**
		 * The text is URL-decoded first. A text ending in "background=true" uses the six-argument
		 * request with the flags true and false, and any other text uses the four-argument form.
		 */
		public void sendRequest( int functionId, int pageId, String requestTxt ){
			
			requestId = registerRequest();
			try {
                requestTxt = URLDecoder.decode(requestTxt, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
			if( requestTxt.endsWith("background=true") ){
				MiddlewareProxy.request(functionId, pageId, requestId, requestTxt, true, false);
			}else{
				MiddlewareProxy.request( functionId, pageId, requestId, requestTxt );
			}
		}

		private int registerRequest() {
			int id = -1;
			try {
				id = ClientInstanceRegistry.allocateInstanceId(this);
			} catch (QueueFullException e) {
				e.printStackTrace();
			}
			return id;
		}
		
		/**
		 * Skips the key and one separator character, so "pageid=2205" with the key "pageid" gives
		 * "2205".
		 */
		private String valueAfterKey( String key, String content ){
			return content.substring(key.length() + 1);
		}
		
		/**
         * 回调页面
         */
        public void receive(ResponseData response) {
        	// Uses the id of the latest sendRequest. The bytes are decoded with the default
        	// charset and decoded again as GBK when the text contains "GB". They are then
        	// URL-encoded so they fit in a single-quoted JavaScript string, and the load is posted
        	// to the handler's thread.
        	ClientInstanceRegistry.takeClientByInstanceId( requestId );
        	if( response instanceof BinaryMessage ){
        		final byte[] data = ( (BinaryMessage)response).getBytes();
        		handler.post( new Runnable() {
					
					@Override
					public void run() {
	            		try {
	            			String html = new String( data );
	            			if( html.contains("GB") ){
								html = new String( data, "GBK" );
							}
							html = URLEncoder.encode( html, "utf-8" );
							if( html != null ){
								browser.safeLoadUrl("javascript:receive('" + html + "')");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} );
        	}
        }

        /**
         * Checks run in order: a protocol URL containing "changeUser" starts the same activity
         * action as the userlogin command, then action URLs go to handleAction. Returning true
         * when there is no UI manager or activity stops the web view from loading the URL itself.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (null != browser) {
                browser.requestFocus();
            }
            if (urlIntent.isHexinProtocolAction(url) && url.indexOf("changeUser") >= 0) {
				StartActivityAction action = new StartActivityAction(1, 0, false);
				MiddlewareProxy.executorAction(action);
				return true;
			}
            if (urlIntent.isAction(url)) {
                handleAction(view, url);
                return true;
            }
            
            UiManager uiManager = MiddlewareProxy.getUiManager();
			if (uiManager == null) {
				return true;
			}
            
			Activity activity = uiManager.getActivity();
			if (activity == null) {
				return true;
			}
			
			return urlIntent.urlLoading(view, url, null, activity, handler, false);
        }

        /**
         * Only the text from "action=" onward is parsed. For example
         * "...action=request^frameid=1^pageid=2^buffer=x" splits into parts that each begin with
         * their key.
         */
        private void handleAction(WebView view, String url) {
            int index = url.indexOf("action=");
            String str = url.substring(index);
            if (str.startsWith("action=request")) {
            	String buffer = null;
            	String functionId = null;
            	String pageId = null;
            	String callback = "receive";
            	String requestType = null;
                String[] params = HexinUtils.split(str, "^");
                for (String param : params) {
                    if (param.startsWith("buffer")) {
                        buffer = valueAfterKey("buffer", param);
                    }
                    else if ( param.startsWith("frameid") ) {
                    	functionId = valueAfterKey("frameid", param);
                    }
                    else if ( param.startsWith("pageid") ) {
                    	pageId = valueAfterKey("pageid", param);
                    }
                    else if (param.startsWith("requestType")) {
                    	requestType = valueAfterKey("requestType", param);
                    }
                    else if (param.startsWith("callback")) {
                    	callback = valueAfterKey("callback", param);
                    }
                }
                // A missing or non-numeric frameid or pageid leaves 0 for that value and any value
                // parsed before it.
                int functionid = 0;
                int pageid = 0;
                try {
                	functionid = Integer.parseInt(functionId);
                	pageid = Integer.parseInt(pageId);
                } catch(NumberFormatException e) {
                	e.printStackTrace();
                }
                // Turns the literal escape text backslash-r backslash-n sent by the page into a
                // real CRLF.
                if (buffer != null && buffer.indexOf("\\r\\n") >= 0) {
                	buffer = HexinUtils.replaceAll(buffer, "\\r\\n", "\r\n");
                }
                // "hq" requests go through the shared handler and answer the given callback with
                // table rows. Other buffers go through sendRequest, whose raw response always goes
                // to the page's receive function whatever callback was named.
                if (requestType != null && requestType.equalsIgnoreCase("hq") && buffer != null) {
                	try {
						buffer = URLDecoder.decode(buffer, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
                	if (hqRequest == null) {
                		hqRequest = new HqRequestHandler(functionid, pageid, buffer, callback);
                	}
                	else {
                		hqRequest.update(functionid, pageid, buffer, callback);
                	}
                	hqRequest.request();
                }
                else if (buffer != null) {
                	sendRequest(functionid, pageid, buffer);
                }
                
            } else if (str.startsWith("action=sms")) {
            	// The message is sent only when both receiver and content are present.
            	try {
					String receiver = null;
					String content = null;
					String[] params = HexinUtils.split(str, "^");
					for (String param : params) {
						if (param.startsWith("receiver")) {
							receiver = valueAfterKey("receiver", param);
						}
						else if (param.startsWith("content")) {
							content = valueAfterKey("content", param);
						}
					}
					if (receiver != null && content != null) {
						HexinUtils.sendMessage(getContext(), receiver, content);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
            } else if (str.startsWith("action=tel")) {
            	// The number is everything after "receiver=", which is 9 characters long.
            	// ACTION_DIAL only fills in the dialer, and it starts only if some activity can
            	// handle it.
            	try {
					String number = str.substring(str.indexOf("receiver=") + 9);
					if (number != null) {
						Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"
								+ number));
						if (intent.resolveActivity(getContext().getPackageManager()) != null ) {
							view.getContext().startActivity(intent);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
            } else if (str.startsWith("action=openmail")) {
            	// Everything after "mail=" (5 characters) is parsed as the URI to view, such as a
            	// mailto URI.
            	String mail = str.substring(str.indexOf("mail=") + 5);
            	Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(mail));
            	UiManager uiManager = MiddlewareProxy.getUiManager();
            	if( uiManager != null &&intent.resolveActivity(uiManager.getActivity().getPackageManager()) != null ){
            		uiManager.getActivity().startActivityForResult(intent,0 );
            	}
			} else if (str.startsWith("action=pageclose")) {
				// Closes this page by running the back-key action.
				BackKeyAction nextAction = new BackKeyAction(1);
				MiddlewareProxy.executorAction(nextAction);
            } else if (str.startsWith("action=gotopage")) {
				// Page 2214 is opened as 2205. The stock code is attached as a prepared pending
				// action, so the target page opens on that stock. A null or non-numeric page id
				// throws NumberFormatException, which is caught and so nothing opens.
				String pageId = null;
				String stockCode = null;
				String[] params = HexinUtils.split(str, "^");
				for (String param : params) {
					if (param.startsWith("pageid")) {
						pageId = valueAfterKey("pageid", param);
						// 页面2214改为打开2205
						if (pageId != null && pageId.equals(Integer.toString(2214))) {
							pageId = Integer.toString(2205);
						}
					} else if (param.startsWith("stockcode")) {
						stockCode = valueAfterKey("stockcode", param);
					}
				}
				try {
					int pageIdInt = Integer.parseInt(pageId);
					StockAction action = new StockAction(1, pageIdInt);
					String stockName = MiddlewareProxy
							.getStockName(stockCode);
					EQBasicStockInfo info = new EQBasicStockInfo(
							stockName, stockCode);
					PendingAction pendingAction = new PendingAction(
							1, info);
					pendingAction.prepare();
					action.setPendingAction(pendingAction);
					MiddlewareProxy.executorAction(action);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
            } else if (str.startsWith("action=addselfstock")) {
            	// Adds the code to the self-selected list together with the name that the
            	// middleware looks up for it.
            	String stockCode = null;
				String[] params = HexinUtils.split(str, "^");
				for (String param : params) {
					if (param.startsWith("stockcode")) {
						stockCode = valueAfterKey("stockcode", param);
					}
					else if (param.startsWith("callback")) {
						valueAfterKey("callback", param);
					}
				}
				MiddlewareProxy.addSelfcode(stockCode, MiddlewareProxy.getStockName(stockCode));
            } else if (str.startsWith("action=getselfstock")) {
            	// The callback must pass isJsFunctionName before it is built into the javascript
            	// URL. Codes are joined with commas, so ["600000","000001"] gives "600000,000001",
            	// and an empty or null list gives an empty string.
            	String callback = "receive";
            	String params[] = HexinUtils.split(str,"^");
            	for(String param:params) {
            		if(param.startsWith("callback")){
            			callback = valueAfterKey("callback", param);
            		}
            	}
            	if (!HxURLIntent.isJsFunctionName(callback)) {
            		return;
            	}
            	String array[] = MiddlewareProxy.getSelfCodeList();
            	if( array != null && array.length > 0 ){
            		StringBuffer sb = new StringBuffer();
            		for( String code : array ){
            			sb.append(code);
            			sb.append(",");
            		}
            		String codes = sb.toString();
            		codes =  codes.substring(0, codes.length() - 1);
            		browser.safeLoadUrl("javascript:" + callback + "('" + codes + "')");
            	}else{
            		browser.safeLoadUrl("javascript:" + callback + "('" + "" + "')");
            	}
            } else if (str.startsWith("action=userlogin")) {
            	// Remembers the current name and arms the reload before the login activity starts.
            	// onForeground then reloads the page on return.
            	pendingReload = true;
            	UserInfoManager2 userInfo = MiddlewareProxy.getUserInfo();
            	if (userInfo != null) {
            		loginUserName = userInfo.getUserName();
            	}
            	StartActivityAction action = new StartActivityAction(1, 0, false);
				MiddlewareProxy.executorAction(action);
            }
        }

        /**
         * Requests from this client go through sendRequest instead.
         */
        @Override
        public void request() {

        }
    }

	
	/**
	 * This view needs no work for runtime parameters, locking, activity, page inflation or sid
	 * changes.
	 */
	@Override
	public void parseRuntimeParam(ActionArgs param) {
		
	}

	
	@Override
	public void lock() {
		
	}

	
	@Override
	public void unlock() {
		
	}

	
	@Override
	public void onActivity() {
		
	}

	
	@Override
	public void onPageFinishInflate() {
		
	}
	
	/**
	 * Takes the title bar's back action away from the browser while this view is hidden.
	 */
	@Override
	public void onBackground() {
		if (MiddlewareProxy.getUiManager() != null 
    			&& MiddlewareProxy.getUiManager().getTitleBar() != null) {
    		MiddlewareProxy.getUiManager().getTitleBar().removeOnBackActionOnTopListener();
    	}
	}

	/**
	 * The reload runs after 200 ms on the scheduled executor and is handed to the handler as
	 * message 1, so the page is loaded on the handler's thread. Clearing the flag limits it to one
	 * reload for each login action.
	 */
	@Override
	public void onForeground() {
		
		if (pendingReload) {
			Runnable task = new Runnable() {

				@Override
				public void run() {
					handler.obtainMessage(1).sendToTarget();
				}
			};
			reloadTask = ThreadPool.getScheduledExecutor().schedule(task, reloadDelay,
					reloadDelayUnit);
			pendingReload = false;
		}
		if (MiddlewareProxy.getUiManager() != null 
    			&& MiddlewareProxy.getUiManager().getTitleBar() != null) {
	    	MiddlewareProxy.getUiManager().getTitleBar().setOnBackActionOnTopListener(browser);
    	}
	}
    
	/**
	 * Releases the hq registry id, stops user notifications and destroys the web view.
	 */
	@Override
	public void onRemove() {
		if (hqRequest != null) {
			hqRequest.unregister();
		}
		UserInfoManager2 userInfo = MiddlewareProxy.getUserInfo();
		if (userInfo != null) {
			userInfo.removeLicense(this);
		}
		if (browser != null) {
			browser.destroy();
			browser = null;
		}
	}

    public int OnNotifyProcess(String content) {
	return 0;
    }
    
    

    /**
     * The simple class name is the key this listener uses with the user info manager.
     */
    @Override
    public String getUserLicense() {
	return StockPoolWebClient.class.getSimpleName();
    }

	
	/**
	 * A name change cancels any reload still scheduled, interrupting it if it is running, and
	 * disarms pendingReload. The page is then told the new name through changuser on the view's
	 * thread instead of being reloaded.
	 */
	@Override
	public void onNameChanged(String prevName, String newName) {
		ThreadPool.cancelTask(reloadTask, true);
        reloadTask = null;

        pendingReload = false;
        final String userName = newName;
        post(new Runnable() {
			
			@Override
			public void run() {
				browser.safeLoadUrl("javascript:changuser('" + userName  + "')");				
			}
		});
	}

	
	@Override
	public void onSidChanged(String oldSid, String newSid) {
		
	}

	
	/**
	 * Returns false: only one instance of this component is allowed.
	 */
	@Override
	public boolean isMultiable() {
		return false;
	}

}

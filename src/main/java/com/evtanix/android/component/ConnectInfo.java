/*
 * A FrameLayout that shows connection details: the service's connection dump, an account id, a
 * session token and a default server tag. refreshInfo fills each text from cached values, and when
 * one is empty it requests it with package 2200 or 2699 or with a server info lookup. Replies come
 * back through notifyReceiveSucc or the lookup listener, are cached, and call refreshInfo again,
 * which then shows them. onRemove drops the dispatcher listener and the lookup.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evtanix.android.component.webjs.HangqingServerInfoNetwork;
import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.CommunicationService;

import unnamed.BinaryMessage;
import unnamed.ClientInstanceRegistry;
import unnamed.RequestDispatcher;
import unnamed.ResponseData;
import unnamed.RuntimeDataManager;

public class ConnectInfo extends FrameLayout implements RequestDispatcher.ReceiveListener {
	private TextView currentInfoView;
	private TextView allHangqingInfoView;
	private TextView hangqingInfoView;
	private TextView weituoInfoView;
	private final String hangqingLabel = "行情：";
	private final String weituoLabel = "委托：";
	/**
	 * Bound to the main looper, so dispatcher replies update views on the UI thread whatever
	 * thread delivers them.
	 */
	private Handler handler;
	private HangqingServerInfoNetwork serverInfoNetwork;

	public ConnectInfo(Context context) {
		super(context);
		handler = new Handler(Looper.getMainLooper());
	}

	public ConnectInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler = new Handler(Looper.getMainLooper());
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.hangqingInfoView = (TextView) findViewById(R.id.hangqing_info_detail);
		this.weituoInfoView   = (TextView) findViewById(R.id.weituo_info_detail);
		this.currentInfoView = (TextView) findViewById(R.id.current_info_detail);
		this.allHangqingInfoView = (TextView) findViewById(R.id.all_hangqing_info_detail);
		// The listener is added before the first refresh, so replies to the requests that refresh
		// sends are received.
		RequestDispatcher.getInstance().addListener(this);
		refreshInfo();
	}

	private void refreshInfo() {
		CommunicationService service = CommunicationService.getInstance();
		if (null != service) {
			String currentLink = service.getConnectionDump();
			currentInfoView.setText(currentLink);
			String acccountId = RequestDispatcher.getInstance().getAccountId();
			// An empty id sends request 2200; its reply stores the id and refreshes, and the
			// second pass then shows it.
			if (TextUtils.isEmpty(acccountId)) {
			    RequestDispatcher.getInstance().requestPackage(2200);
			} else {
			    hangqingInfoView.setText(hangqingLabel + acccountId);
			}
			String acccountToken = MiddlewareProxy.getCurrentAccount();
            // 有模拟或实户时才发送2699
			if (TextUtils.isEmpty(acccountToken)) {
            } else {
                // The token is fetched only when a current account exists; with none, the
                // delegated line is left unchanged.
                String token = RequestDispatcher.getInstance().getSessionToken();
                if (TextUtils.isEmpty(token)) {
                    RequestDispatcher.getInstance().requestPackage(2699);
                } else {
                    weituoInfoView.setText(weituoLabel + token);
                }
            }
		}
		RuntimeDataManager mgr = MiddlewareProxy.getmRuntimeDataManager();
		if (mgr != null) {
			String tag = mgr.getDefaultTag();
			// A null or empty tag starts a new server info lookup; any previous lookup loses its
			// listener and is unregistered first, so only one reply updates the view.
			if (null != tag && !"".equals(tag)) {
				allHangqingInfoView.setText(tag);
			} else {
				if (serverInfoNetwork != null) {
					serverInfoNetwork.setmHqInfoListener(null);
					ClientInstanceRegistry.removeInstance(serverInfoNetwork);
				}
				serverInfoNetwork = new HangqingServerInfoNetwork();
				serverInfoNetwork.setmHqInfoListener(new HangqingServerInfoNetwork.OnHangqingServerInfoReceiveListener() {

					@Override
					public void onHangqingServerInfoReceive(String info) {
						updateServerInfo(info);
					}
				});
				serverInfoNetwork.requestHQServerInfo();
			}
		}
	}

	/**
	 * Posted to the view's queue because the lookup reply may arrive off the UI thread.
	 */
	private void updateServerInfo(final String info) {
		post(new Runnable() {
			
			@Override
			public void run() {
				if (allHangqingInfoView != null) {
					allHangqingInfoView.setText(info);
				}
			}
		});
	}

	@Override
	public void notifyReceiveSucc(final ResponseData responseData) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				// Bytes are decoded with the platform default charset; other request ids and other
				// response types are ignored.
				if (responseData instanceof BinaryMessage) {
	                BinaryMessage msg = (BinaryMessage)responseData;
	                int reqid = msg.getRequestId();
	                byte[] content = msg.getData();
	                if (reqid == 2200) {
	                    String accountId = new String(content);
	                    RequestDispatcher.getInstance().setAccountId(accountId);
	                    refreshInfo();
	                } else if (reqid == 2699) {
	                    String token = new String(content);
	                    RequestDispatcher.getInstance().setSessionToken(token);
	                    refreshInfo();
	                }
	            }
			}
		});
	}
	
	/**
	 * Must be called when the view is discarded, so the dispatcher singleton and registry stop
	 * holding it.
	 */
	public void onRemove() {
		RequestDispatcher.getInstance().removeListener(this);
		if(serverInfoNetwork != null) {
			serverInfoNetwork.setmHqInfoListener(null);
			ClientInstanceRegistry.removeInstance(serverInfoNetwork);
			serverInfoNetwork = null;
		}
	}
	
}

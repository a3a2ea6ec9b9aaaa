/*
 * Shows simulated futures account details as one block of labeled text. request() asks the
 * middleware for the data, tagged with this component's resolveId(). receive() wraps each response
 * in a Message for the main-looper handler. A DataPacket becomes the text of contentView and a
 * MessageStruct with content becomes a toast. onRemove releases the instance id; the other
 * lifecycle, menu and lock callbacks do nothing.
 */
package com.evtanix.android.component.moniqihuo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.DataPacket;
import unnamed.MessageStruct;
import unnamed.ResponseData;
import unnamed.ComponentContainer;
import unnamed.ComponentLifecycle;
import unnamed.DataRequester;
import unnamed.ClientInstanceRegistry;
import unnamed.PageHeaderConfig;
import unnamed.ToastUtils;
import unnamed.ActionArgs;

/**
 * 模拟期货资金详情
 */

public class MoniFutureAccountInfo extends RelativeLayout  implements ComponentLifecycle,ComponentContainer, DataRequester {

	
    /**
     * Found in onFinishInflate. showAccountInfo still builds its text while this is null but only
     * displays it once the view exists.
     */
    private TextView contentView;
	
    public MoniFutureAccountInfo(Context context) {
		super(context);
	}
	
	
	public MoniFutureAccountInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	public MoniFutureAccountInfo(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}
	
	
	private void initViews(){
		
		contentView = (TextView) findViewById(R.id.account_info_content);
	}


	/**
	 * Always returns 0 and has no side effect.
	 */
	public int OnNotifyProcess(String name) {
		return 0;
	}


	@Override
	public void onRemove() {
		// On removal, this component's instance id, the same id that tags requests, is released.
		ClientInstanceRegistry.releaseInstanceId(this);
	}


	@Override
	public boolean onMenuItemSelected(MenuItem arg0) {
		return false;
	}


	/**
	 * No header configuration is supplied for this component.
	 */
	@Override
	public PageHeaderConfig getTitleStruct() {
		return null;
	}


	@Override
	public boolean getBottomVisiable() {
		return false;
	}
	
	
	@Override
	public void onForeground() {
		
	}


	@Override
	public void onActivity() {
		
	}


	@Override
	public void onBackground() {
		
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
	
	


	    /**
	     * The handler is bound to the main looper so that results passed to receive() are shown on
	     * the UI thread. what 1 carries an MessageStruct and what 2 an DataPacket, and these
	     * codes must match those set in receive().
	     */
	    private Handler handler = new Handler(Looper.getMainLooper()) {

	        @Override
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	                case 1:
	                    if (msg.obj instanceof MessageStruct) {
	                        showNotice((MessageStruct) msg.obj);
	                    }
	                    break;
	                case 2:
	                    if (msg.obj instanceof DataPacket) {
	                        showAccountInfo((DataPacket) msg.obj);
	                    }
	                    break;
	                default:
	                    break;
	            }
	        }
	    };
	
	
	/**
	 * Null results and results with empty content are skipped without a toast.
	 */
	private void showNotice(MessageStruct result) {
        if (result != null && !TextUtils.isEmpty(result.getContent())) {
            ToastUtils.show(result.getContent());
        }
    }
	
	
	/**
	 * Runs on the main thread via the handler. A null packet leaves the previous text in place.
	 * Each value comes straight from getValue with the key shown, so getValue(2295) fills the
	 * first row and getValue(2292) the last.
	 */
	private void showAccountInfo(DataPacket accountInfo) {
        if (accountInfo != null) {
        	StringBuilder builder = new StringBuilder();
            // Each row is label, tab, the value from getValue for its numeric key, then a blank
            // line. The last row has no trailing newlines. Labels and keys must stay paired when
            // rows are reordered.
            builder.append("客户账号:").append("\t").append(accountInfo.getValue(2295)).append("\n\n")
                    .append("当前权益:").append("\t").append(accountInfo.getValue(2262)).append("\n\n")
                    .append("盯市盈亏:").append("\t").append(accountInfo.getValue(2287)).append("\n\n")
                    .append("平仓盈亏:").append("\t").append(accountInfo.getValue(2285)).append("\n\n")
                    .append("资金使用率:").append("\t").append(accountInfo.getValue(2264)).append("\n\n")
                    .append("日期:").append("\t").append(accountInfo.getValue(2300)).append("\n\n")
                    .append("期初权益:").append("\t").append(accountInfo.getValue(2284)).append("\n\n")
                    .append("可用资金:").append("\t").append(accountInfo.getValue(2263)).append("\n\n")
                    .append("平仓盈亏率:").append("\t").append(accountInfo.getValue(2296)).append("\n\n")
                    .append("盯市盈亏率:").append("\t").append(accountInfo.getValue(2297)).append("\n\n")
                    .append("保证金:").append("\t").append(accountInfo.getValue(2298)).append("\n\n")
                    .append("挂单保证金:").append("\t").append(accountInfo.getValue(2299)).append("\n\n")
                    .append("手续费:").append("\t").append(accountInfo.getValue(2281)).append("\n\n")
                    .append("出入金:").append("\t").append(accountInfo.getValue(2292));
            if(contentView != null){
            	contentView.setText(builder.toString());
            }

        }
    }

	@Override
	public void receive(ResponseData baseStruct) {
        // ResponseData of any other type is dropped. what 2 here is what sends the packet to the
        // case 2 branch.
        if (baseStruct instanceof DataPacket) {
            DataPacket tmp = (DataPacket) baseStruct;
            Message msg = new Message();
            msg.what = 2;
            msg.obj = tmp;
            if (handler != null) {
                handler.sendMessage(msg);
            }

        } else if (baseStruct instanceof MessageStruct) {
            // what 1 routes this to showNotice in the handler.
            MessageStruct tmp = (MessageStruct) baseStruct;
            Message msg = new Message();
            msg.what = 1;
            msg.obj = tmp;
            if (handler != null) {
                handler.sendMessage(msg);
            }
        }
	}


	/**
	 * The public entry point for loading data; it only delegates.
	 */
	@Override
	public void request() {
		requestAccountInfo();
	}


	/**
	 * Passes the current page id, the code 22833, this component's resolveId() and an empty
	 * string. Responses that reach receive() are then displayed.
	 */
	private void requestAccountInfo() {
        MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 22833, resolveId(), "");
    }

	

	@Override
	public void unlock() {
		
	}
	
	@Override
	public void lock() {
		
	}


	@Override
	public void onPageFinishInflate() {
		
	}
	

	/**
	 * Runtime parameters are ignored by this component.
	 */
	@Override
	public void parseRuntimeParam(ActionArgs arg0) {
		
	}
	
}

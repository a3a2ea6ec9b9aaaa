/*
 * Shows a purchase description with two action buttons and a cancel button, filled from a HashMap
 * handed to parseRuntimeParam. The map's entries, looked up by the keys in dataIDS, fill the buy
 * type, title, description, text vectors, SMS port and command vectors and service level; a
 * message to RefreshHandler then copies them into the views. The order button acts by buyType: it
 * executes a StockAction with a pending value, sends an SMS, or for URL purchase runs a two-step
 * confirmation. In that mode the first tap only changes the text and the second sends a request
 * that VerifyRequest answers with a notice dialog. onForeground resets the two-step state.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.exception.QueueFullException;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Vector;

import unnamed.AlertDialog2;
import unnamed.BackKeyAction;
import unnamed.PageTransitionEvent;
import unnamed.BehaviorTracker;
import unnamed.ActionArgs;
import unnamed.BinaryMessage;
import unnamed.ClientInstanceRegistry;
import unnamed.ComponentLifecycle;
import unnamed.DataReceiver;
import unnamed.ExtDataTable;
import unnamed.PendingAction;
import unnamed.ProtocolParser;
import unnamed.ResponseData;
import unnamed.StockAction;
import unnamed.StringArrayDataTable;
import unnamed.TitleProvider;
import unnamed.UserInfoManager2;

/**
 * 特级会员购买描述对话框 
 */
public class TejiBuyDescriptionDialog extends LinearLayout implements View.OnClickListener, ComponentLifecycle, TitleProvider {
	
    //handler中的界面刷新标记
    public static final int HANDLER_UPDATE = 1;        
    /**
     * what codes for RefreshHandler: HANDLER_UPDATE fills all views,
     * HANDLER_UPDATE_DESCRIPTIONTEXT switches to the second-confirmation text.
     */
    public static final int HANDLER_UPDATE_DESCRIPTIONTEXT = 2;
    /**
     * Lookup keys for the argument map; each value equals its index, so map.get(dataIDS[2]) boxes
     * to the Integer key 2, and only keys 2 to 9 are read.
     */
    public static int[] dataIDS = {0,1,2,3,4,5,6,7,8,9};
    /**
     * Values compared with buyType in onClick; TWOSENDSMS and THREESENDSMS have no branch there,
     * so the order button does nothing for them.
     */
    public static int GOTOJINGDOU = 0;      // 去交钱
    public static int ONESENDSMS = 1;     //一级购买方式发送短信
    public static int TWOSENDSMS =2;     //二级发送短信购买
    public static int THREESENDSMS =3;     //三级发送短信购买
    public static int URLBUY =4;           //URL购买
    private TextView descriptionView;
    private Button jingdouButton, orderButton, cancelButton;
    private String dialogTitle, descriptionText;
    private String userId;
    private RefreshHandler uiHandler;
    // sendmsg port, sendmsg command
    private Vector<String> primaryTexts = new Vector<String>();
    private Vector<String> secondaryTexts = new Vector<String>();
    private Vector<String> smsPorts = new Vector<String>();
    private Vector<String> smsCommands = new Vector<String>();
    private int buyType;
    /**
     * Set by the first order tap in URL mode so the second tap sends the verify request;
     * onForeground clears it.
     */
    private boolean requesting = false;
    /**
     * "113" and "101" are the levels that choose the confirmation text and the service id sent
     * with the request.
     */
    private String serviceLevel;
    /**
     * Set when the verify reply has code "0"; after that, OK on the notice dialog calls
     * refreshPassport.
     */
    private boolean verifySucceeded = false;

    public TejiBuyDescriptionDialog(Context context) {
        super(context);
    }
    
    public TejiBuyDescriptionDialog(Context context, AttributeSet tejiBuyDescriptionDialog){
        super(context, tejiBuyDescriptionDialog);
    }
    

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        descriptionView = (TextView)findViewById(R.id.tj_description);

        jingdouButton = (Button)findViewById(R.id.btn_tj_jcal);
        jingdouButton.setOnClickListener(this);
        
        orderButton = (Button)findViewById(R.id.btn_tj_wydg);
        orderButton.setOnClickListener(this);
        cancelButton = (Button)findViewById(R.id.btn_tj_cancel);
        cancelButton.setOnClickListener(this);
        // Read once at inflate and used later to format the description text.
        userId = MiddlewareProxy.getUserInfo() == null ? null : MiddlewareProxy.getUserInfo().getUserName();
        // A Handler built without a Looper binds to the inflating thread, so view updates run on
        // that thread.
        uiHandler = new RefreshHandler();
    }

    class RefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case HANDLER_UPDATE:
                {
                    updateDescription();
                    break;
                }
                case HANDLER_UPDATE_DESCRIPTIONTEXT:
                {
                    updateSecondConfirmText();
                    break;
                }
            }
        }
    }

    /**
     * 更新界面显示内容
     */
    private void updateDescription() {
        descriptionView.setText(descriptionText);
        // Secondary texts 0 and 1 label the two action buttons; a missing entry gives null, which
        // a TextView shows as empty.
        jingdouButton.setText(getSecondaryText(0));
        orderButton.setText(getSecondaryText(1));
        cancelButton.setText(getResources().getString(R.string.button_cancel));
    }
    
    private void updateSecondConfirmText(){
        
        
        // Other service levels keep the current description, and only the order button label
        // changes.
        if (serviceLevel.equals("113")) {
            descriptionView.setText(R.string.second_decide_content);
        } else if (serviceLevel.equals("101")) {
            descriptionView.setText(R.string.second_decide_level2_content);
        }

        orderButton.setText(R.string.label_ok_key);
        
    }

    /**
     * Returns null for a null vector or an index outside 0..size-1; e.g. with two entries, index 1
     * gives the second text and index 2 gives null.
     */
    private String getPrimaryText(int i) {
        // index out of boundary
        if (primaryTexts != null) {
            int size = primaryTexts.size();
            if (i < 0 || i >= size)
                return null;
            return primaryTexts.elementAt(i);
        }
        return null;
    }

    private String getSecondaryText(int i) {
        // index out of boundary
        if (secondaryTexts != null) {
            int size = secondaryTexts.size();
            if (i < 0 || i >= size)
                return null;
            return secondaryTexts.elementAt(i);
        }
        return null;
    }

    @Override
    public void onForeground() {
        requesting = false;
    }

    @Override
    public void parseRuntimeParam(ActionArgs arg) {
        //update page content
        if (arg != null && arg.getValueType() == 0) {
            HashMap map = (HashMap) arg.getValue();
            
            //buy type
            buyType = ((Integer)map.get(dataIDS[2])).intValue();
            
            //dialog title
            dialogTitle = ((String)map.get(dataIDS[3]));

            //description
            descriptionText = ((String)map.get(dataIDS[4]));
            // The description is formatted with the user name read in onFinishInflate.
            descriptionText = HexinUtils.formatString(descriptionText, userId);
            
            primaryTexts = ((Vector)map.get(dataIDS[5]));

            //button texts
            secondaryTexts = ((Vector)map.get(dataIDS[6]));
            
            //sms port
            smsPorts = ((Vector)map.get(dataIDS[7]));
            
            //sms command
            smsCommands = ((Vector)map.get(dataIDS[8]));
            
            //service level
            serviceLevel = ((String)map.get(dataIDS[9]));
            
            // Views are changed through the handler rather than directly from the caller's thread.
            requestRefreshUi();
        }
    }
    
    /**
     * 发送消息刷新ui内容
     */
    private void requestRefreshUi() {
        Message msg = new Message();
        msg.what = HANDLER_UPDATE;
        uiHandler.sendMessage(msg);
    }
    
    @Override
    public void onClick(View v) {
        if (cancelButton.equals(v)) {
        	BehaviorTracker.trackClick("quxiao");
            // Cancel leaves the dialog through the same BackKeyAction(1) the other flows use.
            MiddlewareProxy.executorAction(new BackKeyAction(1));
        } 
        else if (jingdouButton.equals(v)) {
            // no action for this button
        } 
        else if (orderButton.equals(v)) {
        	BehaviorTracker.trackClick("woyaodinggou");
            //buy 
            if (GOTOJINGDOU == buyType) {
                // StockAction(1, 2055) carries a PendingAction with code 19 whose value is primary
                // text 1.
                PageTransitionEvent action = new StockAction(1, 2055);
                PendingAction pa = new PendingAction(19, null);
                pa.setValue((Object)getPrimaryText(1));
                action.setPendingAction(pa);
                MiddlewareProxy.executorAction(action);
            } 
            else if (ONESENDSMS == buyType) {
                // Single-step SMS purchase uses the first port and command entries.
                String port = smsPorts.elementAt(0);
                String command = smsCommands.elementAt(0);
                sendSmsAndRestart(command,port);
            } 
            else if (URLBUY == buyType) {
                //请求后台
                if (requesting) {
                    //第二次确认
                    VerifyRequest request = new VerifyRequest();
                    // Second tap: sends the verify request with firstTime false.
                    request.requestVerify(false);
                } 
                else
                {
                    //发送消息刷新界面文字
                    requesting=true;
                    // First tap only swaps in the confirmation text; nothing is sent yet.
                    Message msg = new Message();
                    msg.what = HANDLER_UPDATE_DESCRIPTIONTEXT;
                    uiHandler.sendMessage(msg);
                }
            }
        }
    }
    
    /**
     * 发送短信并且启动安卓默认短信界面
     */
    private void sendSmsAndRestart(String command , String smsPort){
        // sms send success
        showNoticeDialog(getContext().getResources().getString(
                R.string.notice), getContext().getResources().getString(
                        R.string.send_sms_success_restart));
        // restart
        MiddlewareProxy.executorAction(new BackKeyAction(1));
        HexinUtils.sendMessageForResult(getContext(), command, HexinUtils
                .formatSMSCMD(smsPort), 0);
    }
    
    /**
     * 显示通知对话框
     */
    private void showNoticeDialog(String title, String content) {
        String cancelLabel = getResources().getString(R.string.label_ok_key);
        // A ":" is appended to the title; the OK handler refreshes the passport only after a
        // successful verify.
        AlertDialog2.builder(getContext()).setTitle(title+":").setMessage(content)
        .setPositiveButton(cancelLabel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            	//重新获取token
                if(verifySucceeded){
                	MiddlewareProxy.refreshPassport();
                }
            }
        }).create().show();
    }
    
    // 验证请求
    class VerifyRequest implements DataReceiver {
        private int requestId;

        public void requestVerify(boolean firstTime)
        {

            try {
                requestId = ClientInstanceRegistry.register(this);
            } catch (QueueFullException e) {
                e.printStackTrace();
                // can't make a network request
                requestId = -1;
            }
            String reqParams = buildVerifyParams();
            if (reqParams != null) {
                MiddlewareProxy.request(4208, 1101, requestId, reqParams, firstTime,false);
            } else {
                // With no parameters nothing is sent, so the registration is released right away.
                ClientInstanceRegistry.unregister(requestId);
            }
        }

        
        /**
         * 填写请求数据
         */
        private String buildVerifyParams() {
            String result = null;
            UserInfoManager2 userInfo = MiddlewareProxy.getUserInfo();
            if (userInfo != null) {
                String serviceid=null;
                // "113" maps to service id "124" and "101" to "5016".
                if(serviceLevel.equals("113")){
                    serviceid="124";
                }
                else if(serviceLevel.equals("101")){
                    serviceid="5016";
                }
                String userid = userInfo.getUserId() == null ? "" : userInfo.getUserId().trim(); 
                String verifyJson = "host=auth\r\n";
                // The user id is trimmed; e.g. " 42 " with level "113" gives
                // "host=auth\r\nurl=verify?reqtype=wlh_boss_transfer&notcheck=1&userid=42&passwd=&action=1&serviceid=124".
                result = verifyJson+"url=verify?reqtype=wlh_boss_transfer"+"&notcheck=1"+"&userid="+userid+"&passwd="+"&action=1"+"&serviceid="+serviceid;
            }
            return result;
        }

        @Override
        public void receive(ResponseData reffer) {
            // Unregisters first so the id is released whatever the payload turns out to be.
            ClientInstanceRegistry.unregister(requestId);
            if (reffer instanceof BinaryMessage) {
                ExtDataTable mainData = ProtocolParser.parse(null,
                        new ByteArrayInputStream(((BinaryMessage) reffer).getData()));
                if (mainData instanceof StringArrayDataTable) {
                    StringArrayDataTable dataTable = ((StringArrayDataTable) mainData);
                    // 验证请求是否通过
                    String returnCode = dataTable.getValues("code")[0];
                    String returnMsg = dataTable.getValues("msg")[0];
                    // An empty message with code "0" becomes the success string; with any other
                    // code it stays empty.
                    if (returnMsg == null || "".equals(returnMsg)) {
                        if ("0".equals(returnCode)) {
                            returnMsg = getContext().getResources().getString(R.string.reverse_order_success);
                        }
                    } else if ("0".equals(returnCode)){
                        if(returnMsg.startsWith("<?xml")){
                            String str = "<Msg>";
                            int index = returnMsg.indexOf(str);
                            if(index>-1){
                                // Keeps the text between "<Msg>" and "</Msg>"; index+5 skips the
                                // five-character opening tag, so "<?xml ...><Msg>OK</Msg>" yields
                                // "OK".
                                returnMsg = returnMsg.substring(index+5, returnMsg.indexOf("</Msg>"));
                            }
                        }
                    }
                    
                    // notice
                    final String title = getContext().getResources()
                            .getString(R.string.notice);
                    final String message = returnMsg;
                    if("0".equals(returnCode)){
                        //返回完全正确，则需要重新获取token
                        verifySucceeded= true;
                        
                    }
                    // post queues the dialog on the view's UI thread, while the back action below
                    // runs straight away.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            showNoticeDialog(title, message);
                        }
                    });
                    MiddlewareProxy.executorAction(new BackKeyAction(1));

                }
            }

        }

        @Override
        public void request() {

        }

    }

    /**
     * 获取标题
     */
    @Override
    public String getTitle() {
		return dialogTitle;
    }

    @Override
    public void onRemove() {

    }

    @Override
    public void onPageFinishInflate() {

    }

    public int OnNotifyProcess(String s) {
        return 0;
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
    public void onBackground() {
    }
}

package com.evtanix.android.component.webjs;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;
import com.evtanix.middleware.MiddlewareProxy;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ZhiYingZhiSunRiskStatus;
import unnamed.ResultCallbackManager;
import unnamed.RiskLevelInfo;
import unnamed.NavigationInfo;
import unnamed.ActionRequest;
import unnamed.StockAction;
import unnamed.PriorityStockAction;
import unnamed.ActionParam;
import unnamed.LogUtil;
import unnamed.SharedPrefs;

/**
 * 止盈止损风险页面 js接口处理，同意协议或考试通过之后的页面跳转
 *
 */
public class ZhiYingZhiSunRiskInterface extends BaseJavaScriptInterface{
    private static final String TAG = "ZhiYingZhiSunRiskInterface";
    /**
     * Bound to the main looper, so the navigation in onEventAction runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private static final String KEY_AGREEPROTOCOL = "agreeProtocol";
    private static final String KEY_PASSEXAM = "passExam";

    @Override
    public void onEventAction(WebView webView, String event, final String message) {
        super.onEventAction(webView, event, message);
        LogUtil.d(TAG, "onEventAction(), webview="+webView+" ,message="+message);
        // A null webView or message is ignored.
        if(webView!=null && message!=null){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only 1 and 2 lead to a page change. The default 0, used when there is no
                    // runtime data manager, navigates nowhere.
                    int tradeLogin = 0;
                    try{
                        if(MiddlewareProxy.getmRuntimeDataManager()!=null){
                            tradeLogin = MiddlewareProxy.getmRuntimeDataManager().getTradeLoginType();
                        }

                        JSONObject jsonObject = new JSONObject(message);
                        // agreeProtocol is checked before passExam, so a message carrying both
                        // keys handles only the protocol. A value that cannot be read as a boolean
                        // counts as false.
                        if(jsonObject.has(KEY_AGREEPROTOCOL)){  //同意协议
                            boolean agreeProtocol = jsonObject.optBoolean(KEY_AGREEPROTOCOL);
                            if(agreeProtocol){
                                // The flag is saved as 1 before ZhiYingZhiSunRiskStatus is
                                // notified.
                                SharedPrefs.saveInt("zhiyingzhisun_risk", ZhiYingZhiSunRiskStatus.buildKey("statusread"), 1);
                                ZhiYingZhiSunRiskStatus.onProtocolAgreed();
                            }else{
                                // Refusing the protocol sends the user to the order page or the
                                // trade setting page, depending on tradeLogin.
                                if(tradeLogin==1){
                                    gotoXiadanFrame();
                                }else if(tradeLogin==2){
                                    gotoTradeSettingPage();
                                }
                            }
                        }else if(jsonObject.has(KEY_PASSEXAM)){
                            boolean passExam = jsonObject.optBoolean(KEY_PASSEXAM);
                            if(passExam){
                                SharedPrefs.saveInt("zhiyingzhisun_risk", ZhiYingZhiSunRiskStatus.buildKey("statusexam"), 1);
                                // The exam flag is saved even when tradeLogin is neither 1 nor 2.
                                // In that case no page opens and no callback is set.
                                if(tradeLogin==1){
                                    gotoXiadanFrame();
                                    // The follow-up page opens only if the callback later reports
                                    // true.
                                    ResultCallbackManager.Callback listener = new ResultCallbackManager.Callback() {

                                        @Override
                                        public void onResult(boolean status) {
                                            if (status) {
                                                gotoZhiYingZhiSunSettingPage();
                                            }
                                        }
                                    };
                                    ResultCallbackManager.getInstance().setCallback(listener);
                                }else if(tradeLogin==2){
                                    gotoTradeSettingPage();
                                    ResultCallbackManager.Callback listener = new ResultCallbackManager.Callback() {

                                        @Override
                                        public void onResult(boolean status) {
                                            if (status) {
                                                gotoZhiYingZhiSunWeiChuFaPage();
                                            }
                                        }
                                    };
                                    ResultCallbackManager.getInstance().setCallback(listener);
                                }
                            }
                        }

                    }catch(JSONException e){
                        // Malformed JSON is logged and dropped, and no flag is saved or page
                        // opened.
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * 跳转到止盈止损设置页面 4301，携带风险等级信息
     */
    private void gotoZhiYingZhiSunSettingPage() {
        // Without the runtime data manager or its risk info, the setting page is not opened at
        // all.
        if (MiddlewareProxy.getmRuntimeDataManager() == null) {
            return;
        }
        final RiskLevelInfo levelInfo = MiddlewareProxy.getmRuntimeDataManager()
                .getRiskLevelInfo();
        if (levelInfo == null) {
            return;
        }

        int frameid = 4301;
        ActionRequest messagePacket = new StockAction(1, frameid);

        NavigationInfo oPNavInfo = new NavigationInfo();
        oPNavInfo.setUserRiskLevel(levelInfo.getUserRiskLevel());
        oPNavInfo.setProductRiskLevel(levelInfo.getProductRiskLevel());
        oPNavInfo.setUserRiskDesc(levelInfo.getUserRiskDesc());
        oPNavInfo.setProductRiskDesc(levelInfo.getProductRiskDesc());
        oPNavInfo.setMatchResult(levelInfo.getMatchResult());

        messagePacket.setParam(new ActionParam(18,
                oPNavInfo));
        MiddlewareProxy.executorAction(messagePacket);
    }
    /**
     * 跳转到下单页
     */
    private void gotoXiadanFrame(){
        MiddlewareProxy.executorAction(new StockAction(1, 12006));
    }
    /**
     * 跳转到交易设置页面
     */
    protected void gotoTradeSettingPage(){
        MiddlewareProxy.executorAction(new StockAction(1, 10002));
    }

    /**
     * 跳转到止盈止损未触发页面
     */
    private void gotoZhiYingZhiSunWeiChuFaPage() {
        PriorityStockAction messagePacket = new PriorityStockAction(
                1,
                4302, 4303);
        MiddlewareProxy.executorAction(messagePacket);
    }

}

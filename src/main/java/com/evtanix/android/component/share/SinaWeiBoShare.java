/*
 * Runs one Weibo operation per launch, chosen by the INTENT_OPERATION extra: 1 shares the
 * ShareHXDataModel passed as "sina", and 2 only authorizes. onCreate sets up the auth object and
 * the share API, then dispatchOperation either starts SSO authorization or opens the text editor
 * directly. AuthListener stores the new token and then opens the editor when sharing, or finishes
 * when only authorizing. The editor reports back through onAction, sendMessage2 hands a
 * text-and-image message to the share API, and the client's answer returns through onNewIntent to
 * onResponse. Most exits go through finishWithResult, where 911 means success, 912 failure and 913
 * cancel.
 */
package com.evtanix.android.component.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import unnamed.ActionArgs;
import unnamed.AppLog;
import unnamed.AppNetOperationManager;
import unnamed.ComponentLifecycle;
import unnamed.CommonKt;
import unnamed.IntentUtils;
import unnamed.ShareBehaviorKeys;
import unnamed.SinaWeiboOperationManager;
import unnamed.TokenStorage;
import unnamed.ToastUtils;

/**
 * 功能说明：新浪微博分享与授权
 */
public class SinaWeiBoShare extends Activity implements SinaWeiboOperationManager.ThirdSdkCallback, ComponentLifecycle , 
                                     SinaWeiBoShareEvaluateView.ActionListener, IWeiboHandler.Response{
    private WeiboAuth weiboAuth;
    private SsoHandler ssoHandler;
    private IWeiboShareAPI shareApi;
    /**
     * Set from storage in dispatchOperation and replaced by the parsed token in
     * AuthListener.onComplete.
     */
    private Oauth2AccessToken accessToken;
    private FrameLayout contentLayout;//view容器
    private SinaWeiBoShareEvaluateView evaluateView;
    private RelativeLayout helpLayout;//提供协助安装微博客户端的布局
    private ShareHXDataModel shareData;
    private int operationType;//操作类型：1 分享，2 授权
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.logInfo("AM_SHARE", "SinaWeiBoShare onCreate()");
        //设置view内容
        setContentView(R.layout.page_sina_weibo_share);
        //去微博开发者平台注册应用的appkey、redirectUrl和domain
        weiboAuth = new WeiboAuth(SinaWeiBoShare.this, 
                "YOUR_WEIBO_APP_KEY", 
                "http://sns.whalecloud.com/sina2/callback", 
                "email,direct_messages_read,direct_messages_write," 
                + "friendships_groups_read,friendships_groups_write," 
                + "statuses_to_me_read,follow_app_official_microblog," 
                + "invitation_write");

        //创建微博客户端分享对象
        shareApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        //向微博注册应用
        shareApi.registerApp();
        //处理微博客户端返回的结果
        if (savedInstanceState != null && getIntent() != null) {
            // After the activity is recreated, the launching intent is passed to the share API so
            // that any result it carries reaches onResponse.
            shareApi.handleWeiboResponse(getIntent(), this);
        }
        // Views are bound first because dispatchOperation can open the editor straight away, which
        // needs contentLayout and helpLayout in place.
        bindViews();
        initHelpView();
        dispatchOperation();
    }
    
    /**
     * Reads INTENT_OPERATION, which defaults to 0 and then does nothing. For sharing,
     * authorization runs first when the stored token is not valid or the Weibo client is
     * installed. Only a valid token without the client, with a share model, opens the editor directly.
     */
    private void dispatchOperation() {
        Intent intent  = this.getIntent();
        if (intent == null) {
            return ;
        }
        operationType = IntentUtils.getIntExtra(intent, "INTENT_OPERATION", 0);
        if (operationType == 1) {
            // May be null; shareWebPage then finishes with 912 without starting authorization.
            shareData = (ShareHXDataModel)IntentUtils.getParcelableExtra(intent, "sina");
            accessToken = loadShareToken();//获取最新的分享授权码
            if (shareData == null || !accessToken.isSessionValid() || shareApi.isWeiboAppInstalled()) {
                shareWebPage(shareData);
            } else {
                showWeiBoShareEvaluateView();
            }
        } else if (operationType == 2) {
            startWeiBoAuth();
        }
    }
    /**
     * Prefers the token saved by a mode 2 authorization and falls back to the one saved after a
     * mode 1 authorization. If neither is valid, the fallback token is returned and the caller
     * sees it as not valid.
     */
    private Oauth2AccessToken loadShareToken() {
            Oauth2AccessToken token = TokenStorage.loadWeiboToken(this, "sina_weibo_third_login_token");
            if (!token.isSessionValid()) {
                token = TokenStorage.loadWeiboToken(this, "sina_weibo_share_token");
            }
            return token;
    }
    
    private void bindViews(){
        View back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The back button takes the same path as editor action 3: it records the cancel
                // statistic and finishes with 913.
                onAction(3, null);    
            }
        });
        
        contentLayout = (FrameLayout)findViewById(com.evtanix.android.futures.R.id.content);
        
    }
    
    private void initHelpView() {
        helpLayout = (RelativeLayout)findViewById(R.id.openaccount_help_title);
        // Hidden at start only when the client is missing; showWeiBoShareEvaluateView makes it
        // visible again in that same case.
        if (!shareApi.isWeiboAppInstalled()) {
            helpLayout.setVisibility(View.INVISIBLE);
        }
    }
    

    /**
     * A non-null model leads to authorization, whose success opens the editor; a null model ends
     * the screen with 912.
     */
    public void shareWebPage(ShareHXDataModel data) {
        AppLog.logInfo("AM_SHARE", "SinaWeiBoShare shareWebPage()");
        if (data != null) {
            startWeiBoAuth();
        } else {
            finishWithResult(912);
        }
        
    }

    /**
     * Creates a fresh SsoHandler on each call; onActivityResult forwards results to it. Exceptions
     * from authorize are only logged, and the method returns true in every case.
     */
    public boolean startWeiBoAuth() {
        AppLog.logInfo("AM_SHARE", "SinaWeiBoShare startWeiBoAuth()");
        ssoHandler = new SsoHandler(SinaWeiBoShare.this, weiboAuth);
        try{
            ssoHandler.authorize(new AuthListener());
        }catch(Exception e){
            CommonKt.logException(e);
        }
        return true;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.logInfo("AM_SHARE", "SinaWeiBoShare onActivityResult requestCode="+requestCode+",resultCode="+resultCode);
        // ssoHandler is null before authorization starts and after finishWithResult, so results
        // that arrive then are not forwarded.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLog.logInfo("AM_SHARE", "SinaWeiBoShare onNewIntent");
        // When the client hands the share result back to this running activity,
        // handleWeiboResponse passes it on to onResponse.
        shareApi.handleWeiboResponse(intent, SinaWeiBoShare.this);
    }

    @Override
    public void unlock() {
        
        
    }

    @Override
    public void lock() {
        
        
    }

    @Override
    public void onActivity() {
        
        
    }

    @Override
    public void parseRuntimeParam(ActionArgs mInitData) {
        
        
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
    public void onPageFinishInflate() {
        
    }
    
   
    /**
     * Each outcome refreshes the app's session cookie when the client is not installed, records a
     * behavior key where needed and then ends the screen, except a successful share authorization,
     * which opens the editor instead.
     */
    class AuthListener implements WeiboAuthListener {

        @Override
        public void onCancel() {
            AppLog.logInfo("AM_SHARE", "SinaWeiBoShare AuthListener onCancel");
            if (!shareApi.isWeiboAppInstalled()) {
                AppNetOperationManager.getInstance().refreshSessionCookie();
            }
            MiddlewareProxy.saveBehaviorStr("sina_auth_cancel");
            finishWithResult(913);
        }

        @Override
        public void onComplete(Bundle values) {
            AppLog.logInfo("AM_SHARE", "SinaWeiBoShareSinaWeiBoShare AuthListener onComplete()");
            if (!shareApi.isWeiboAppInstalled()) {
                AppNetOperationManager.getInstance().refreshSessionCookie();
            }
            accessToken = Oauth2AccessToken.parseAccessToken(values);
            // Example: a valid token in mode 2 is saved under the login key, which loadShareToken
            // checks first, and the screen finishes with 911. In mode 1 it is saved under the
            // share key and the editor opens.
            if (accessToken != null && accessToken.isSessionValid()) {
                if (operationType == 1) {
                    TokenStorage.saveWeiboToken(SinaWeiBoShare.this, accessToken, "sina_weibo_share_token");
                    showWeiBoShareEvaluateView();
                } else {
                    TokenStorage.saveWeiboToken(SinaWeiBoShare.this, accessToken, "sina_weibo_third_login_token");
                    finishWithResult(911);
                }
            } else {
                AppLog.logInfo("AM_SHARE", "SinaWeiBoShare AuthListener onComplete auth fail");
                MiddlewareProxy.saveBehaviorStr("sina_auth_cancel");
                finishWithResult(912);
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            AppLog.logInfo("AM_SHARE", "SinaWeiBoShare AuthListener onWeiboException");
            if (!shareApi.isWeiboAppInstalled()) {
                AppNetOperationManager.getInstance().refreshSessionCookie();
            }
            MiddlewareProxy.saveBehaviorStr("sina_auth_fail");
            finishWithResult(912);
        }
        
    }

    /**
     * 弹出可以编辑输入的分享内容布局
     */
    public void showWeiBoShareEvaluateView() {
        // Reached only in mode 1 with a non-null shareData, which getShareContent relies on. The
        // view is inflated without a parent and then added to the container, and the title fills
        // the text along with its length for the counter.
        evaluateView = (SinaWeiBoShareEvaluateView)LayoutInflater.from(this).inflate(R.layout.weibo_share_input_view, null);
        contentLayout.addView(evaluateView);
        evaluateView.setCountAndContent(getShareContent().length(), getShareContent());
        evaluateView.setmActionListener(this);
        if (!shareApi.isWeiboAppInstalled()) {
            helpLayout.setVisibility(View.VISIBLE);
        }
    }
    
    private String getShareContent() {
        // A null title gives an empty editor and a count of 0.
        return shareData.getTitle() == null ? "" : shareData.getTitle();
    }
    
    /**
     * Appends the URL straight after the edited text with no separator. For example, text "Hi" and
     * url "x/1" give "Hix/1", and a null url adds nothing.
     */
    private String buildShareText(String content) {
        StringBuffer sb = new StringBuffer();
        sb.append(content);
        sb.append(shareData.getUrl() == null ? "" : shareData.getUrl());
        return sb.toString();
    }
    
    private void sendMessage2(String content){
        AppLog.logInfo("AM_SHARE", "SinaWeiBoShare sendMessage()");
        //判断网络
        if( HexinUtils.currentNetworkType(this) == 0){
            ToastUtils.showWithContextDuration(this, this.getResources().getString(R.string.network_not_avaliable),2000);
            return;
        }
        String whalecloudForTextShare = buildShareText(content);
        //创建微博信息对象
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = buildTextObject(whalecloudForTextShare);
        
        // The image is attached only when the model has a path; resolveBitmap decodes it at this
        // point.
        if (!shareData.hasNoImage()) {
            weiboMessage.imageObject = buildImageObject(shareData.resolveBitmap());
        }
        
        SendMultiMessageToWeiboRequest sendRequest = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds labels this request as its transaction.
        sendRequest.transaction = String.valueOf(System.currentTimeMillis());
        sendRequest.multiMessage = weiboMessage;
        shareApi.sendRequest(sendRequest);
    }
    
    private ImageObject buildImageObject(Bitmap bitmap) {
        ImageObject imageObj = new ImageObject();
        imageObj.setImageObject(bitmap);
        return imageObj;
    }
    
    private TextObject buildTextObject(String content) {
        // Returns null for empty text, so the message then has no text object. buildShareText
        // never returns null, but it gives "" when both the text and the url are empty.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        TextObject textObj = new TextObject();
        textObj.text = content;
        return textObj;
    }

    @Override
    public void onAction(int type, String content) {
        AppLog.logInfo("AM_SHARE", "SinaWeiBoShare onAction actionType="+type);
        switch (type) {
            case 1://发送
                if (shareData != null) {
                    MiddlewareProxy.saveBehaviorStr(String.format(ShareBehaviorKeys.FORMAT_STAT_SINA_SEND, shareData.getBehaviorTag()));
                }
                // Detaching the editor's listener before sending with a network means further taps on
                // send do not produce a second request.
                if(evaluateView != null && HexinUtils.currentNetworkType(this) != 0) evaluateView.onDestory();
                sendMessage2(content);
                break;
            case 2://取消
            case 3://返回
                if (shareData != null) {
                    MiddlewareProxy.saveBehaviorStr(String.format(ShareBehaviorKeys.FORMAT_STAT_SINA_CANCEL, shareData.getBehaviorTag()));
                }
                // Detaching first means a late tap cannot reach onAction after the screen has
                // started finishing.
                if(evaluateView != null) evaluateView.onDestory();
                finishWithResult(913);
                break;
        }
        
    }
    
    /**
     * An activity result is set only in authorization mode; in share mode the screen just
     * finishes. The SDK objects are released after finish(), which also stops onActivityResult
     * from forwarding.
     */
    private void finishWithResult(int resposeCode) {
        hideKeyboard();
        AppLog.logInfo("AM_SHARE", "SinaWeiBoShare "+this.operationType+" finishCurrentActivity() resposeCode="+resposeCode);
        if (this.operationType == 2) {
            setResult(resposeCode, new Intent());
        }
        finish();
        shareData = null;
        ssoHandler = null;
        weiboAuth = null;
        accessToken = null;
        shareData = null;
        shareApi=null;
    }
    
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null && imm.isActive()) {
            // Uses contentLayout's window token, so bindViews must have run, as onCreate ensures.
            imm.hideSoftInputFromWindow(contentLayout.getWindowToken(), 0);
        }
    }
    @Override
    public void onResponse(BaseResponse baseResp) {
        switch (baseResp.errCode) {
            case 0://成功
                AppLog.logInfo("AM_SHARE", "SinaWeiBoShare onResponse ERR_OK");
                onThirdSDKRequestSuccess(915, null);
                break;
            case 1://取消
                AppLog.logInfo("AM_SHARE", "SinaWeiBoShare onResponse ERR_CANCEL");
                // Cancellation here calls finish() directly, so it records no statistic and sets
                // no result.
                finish();
                break;
            case 2://失败
                AppLog.logInfo("AM_SHARE", "SinaWeiBoShare onResponse ERR_FAIL");
                onThirdSDKRequestFail(916, null);
                break;
        }
    }
    @Override
    public void onThirdSDKRequestFail(int errorCode, String data) {
        ToastUtils.showWithContextDurationGravity(HexinApplication.getHxApplication(),
            HexinApplication.getHxApplication().getResources().getString(R.string.share_fail),
                2000, 2);
        // The statistic is recorded only while the model is still held; finishWithResult clears it
        // afterwards.
        if (shareData != null) {
            MiddlewareProxy.saveBehaviorStr(String.format(ShareBehaviorKeys.FORMAT_STAT_SINA_FAIL, shareData.getBehaviorTag()));
        }
        finishWithResult(913);
    }
    @Override
    public void onThirdSDKRequestSuccess(int errorCode, Object data) {
        ToastUtils.showWithContextDurationGravity(HexinApplication.getHxApplication(),
                HexinApplication.getHxApplication().getResources().getString(R.string.share_success),
                2000, 2);
        if (shareData != null) {
            MiddlewareProxy.saveBehaviorStr(String.format(ShareBehaviorKeys.FORMAT_STAT_SINA_SUCCESS, shareData.getBehaviorTag()));
        }
        // 911 is the same success code that authorization mode returns through setResult.
        finishWithResult(911);
    }

    @Override
    public void onThirdSDKRequestCancel(int errorCode) {
        
    }

    public int OnNotifyProcess(String arg0) {
        return 0;
    }
    
}

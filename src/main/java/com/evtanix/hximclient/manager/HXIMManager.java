/*
 * Lazily created singleton that configures the IM SDK connection, logs the current account into
 * the IM client and routes chat entry for signed-in users. init must run before any login, because
 * it stores the application that loginHXIMClient requires. initLoginAccount saves an Account and
 * then logs in, installing a persistence interceptor that rewrites group messages as private ones
 * addressed to the current user. gotoChat remembers the last user id, so the local message cleanup
 * and the greeting flag reset happen once per account switch. destory clears the greeting flag and
 * logs out.
 */
package com.evtanix.hximclient.manager;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.evtanix.android.futures.R;
import com.evtanix.hximclient.dao.CustomMessageDao;
import com.evtanix.hximclient.presenter.model.Account;
import com.evtanix.hximclient.presenter.model.AlocationInfo;
import com.evtanix.imsdk.HXIMClient;
import unnamed.HexinImConfig;
import com.evtanix.imsdk.ipc.exception.IpcExcption;
import com.evtanix.imsdk.ipc.listener.OnIpcActionListener;
import com.evtanix.imsdk.mq.utils.MQLogger;
import com.evtanix.imsdk.msg.model.Message;
import com.evtanix.imsdk.msg.persistence.MessagePersistence;
import com.evtanix.imsdk.mq.utils.MQLogger;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;

import unnamed.ActionRequest;
import unnamed.StockAction;
import unnamed.LogUtil;
import unnamed.ActionParam;
import unnamed.UserInfo;

/**
 * hximsdk管理者
 */
public class HXIMManager {

    public static final String TAG = "HXIMManager";

    /**
     * Selects the test endpoint without SSL or the production endpoint with SSL when initHXIM
     * runs, so it must be set before init.
     */
    public static boolean ISTEST;

    /**
     * Volatile so that the double-checked creation in get publishes a fully built instance to
     * other threads.
     */
    private static volatile HXIMManager instance;

    private Application application;

    /**
     * Cleared every time gotoChat launches the chat action, and filled again only through
     * setAlocationInfo.
     */
    private AlocationInfo alocationInfo;

    //是否检查过
    private boolean mIsHasChecked = false;
    //上一次登录的账号
    private String mLastLoginUserId = null;

    //是否已显示问候语
    private boolean isHasShowGreeting = false;

    private HXIMManager() {
    }

    public Application getApplication() {
        // Throws IllegalArgumentException rather than returning null when init has not stored the
        // application.
        if (!isApplicationInit()) return null;
        return application;
    }

    public void init() {
        application = HexinApplication.getHxApplication();
        initHXIM();
    }

    private boolean isApplicationInit() {
        if (application == null) {
            throw new IllegalArgumentException("not init application");
        }
        return true;
    }

    private void initHXIM() {
        HexinImConfig.getInstance().setAppId("YOUR_APP_ID");
        HexinImConfig.getInstance().setAppSecret("YOUR_APP_SECRET");
        HexinImConfig.getInstance().setAppExt("1");
        HexinImConfig.getInstance().setSsl(!ISTEST);
        HexinImConfig.getInstance().setHost(ISTEST ? "127.0.0.1" : "ims.example");
        HexinImConfig.getInstance().setPort(ISTEST ? "1883" : "8080");
        HexinImConfig.getInstance().setUploadUrl(ISTEST ?  HexinApplication.
                getResString(R.string.mq_uploadurl_test):HexinApplication.getResString(R.string.mq_uploadurl));
        MQLogger.get().setDebug(LogUtil.isDebug());
        MQLogger.get().setDebug(LogUtil.isDebug());
    }

    /**
     * The session id is saved empty, and the login step reads the account back through
     * Account.getCurrentAccount instead of using this local object.
     */
    public void initLoginAccount(String user_id, OnIpcActionListener listener) {
        Account account = new Account();
        //通行证ID,
        account.setUserid(user_id);
        //登录时的加密串
        account.setSessionid("");
        account.save();
        loginHXIMClient(listener);
    }

    //远程登录
    private void loginHXIMClient(OnIpcActionListener listener) {
        // isApplicationInit throws when init has not run, so login cannot start without a stored
        // application.
        if (!isApplicationInit()) {
            return;
        }

        Account account = Account.getCurrentAccount();
        LogUtil.i(TAG, account.toString());
        HXIMClient.get().login(application, account.getUserid(), account.getSessionid(), null, listener);

        // 将群消息改写为与当前用户的私聊消息后再保存
        HXIMClient.get().getPersistence().setMessagePersistenceInterceptor(new MessagePersistence.Interceptor<Message>() {
            @Override
            public boolean onIntercept(Message message) {
                LogUtil.e(TAG, "setMessagePersistenceInterceptor:before change message:" + message.toString());
                if (message != null && TextUtils.equals("group", message.getRtype())) {
                    message.setRid(HXIMClient.get().getCurrentUser());
                    message.setRtype("private");
                    // The conversation index is built after rtype has been changed, so a group
                    // message from sender s gets the index private_s.
                    message.setCindex(message.getRtype() + "_" + message.getSid());
                    LogUtil.e(TAG, "setMessagePersistenceInterceptor:message:" + message.toString());
                }
                return false;
            }
        });
    }

    //退出登录
    public static void destory() {
        get().setHasShowGreeting(false);
        // The logout result is ignored on both paths, and the greeting flag is reset before the
        // outcome is known.
        HXIMClient.get().logout(HexinApplication.getHxApplication(), new OnIpcActionListener() {
            @Override
            public void onSuccess(Bundle data) {

            }

            @Override
            public void onFailure(IpcExcption e) {

            }
        });

    }
    /**
     * 跳转聊天界面
     * **/

    public void gotoChat(String gotoType){
        UserInfo info = MiddlewareProxy.getUserInfo();
        if (null != info && !info.isGuest()) {
            // 重登录时，判断是否登录账号与本地存储一致
            if (!TextUtils.equals(MiddlewareProxy.getUserId(), mLastLoginUserId)) {
                mIsHasChecked = false;
                isHasShowGreeting = false;
            }
            mLastLoginUserId = MiddlewareProxy.getUserId();
            // 首次检查时删除该账号的本地消息记录
            if (!mIsHasChecked) {
                CustomMessageDao customMessageDao = new CustomMessageDao(MiddlewareProxy.getUserId());
                customMessageDao.deleteUserMessage(HexinApplication.getHxApplication());
                mIsHasChecked = true;
            }
            // Reset so that getAlocationInfo returns null until setAlocationInfo supplies fresh
            // data.
            alocationInfo = null;
            ActionRequest request = new StockAction(1, 2992, false);
            request.addParam(new ActionParam(0, gotoType));
            MiddlewareProxy.executorAction(request);
        } else {
            // Guests and a missing user info are sent to login instead of chat.
            MiddlewareProxy.gotoLoginActivity();
        }
    }

    public static HXIMManager get() {
        if (instance == null) {
            synchronized (HXIMManager.class) {
                if (instance == null) {
                    instance = new HXIMManager();
                }
            }
        }
        return instance;
    }

    public void setAlocationInfo(AlocationInfo info) {
        alocationInfo = info;
        // The avatar is persisted only for non-null info; a null argument just clears the field.
        if (info != null) {
            Account.saveSaleAvatarInfo(info.getUserId(),info.getAvatar());
        }
    }

    public AlocationInfo getAlocationInfo() {
        return alocationInfo;
    }


    public boolean isHasShowGreeting() {
        return isHasShowGreeting;
    }

    public void setHasShowGreeting(boolean hasShowGreeting) {
        isHasShowGreeting = hasShowGreeting;
    }
}

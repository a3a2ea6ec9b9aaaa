/*
 * Logs the user into the IM service and fetches allocation info over HTTP, reporting each outcome
 * to the attached IView. login hands the user id to HXIMManager and relays its success Bundle or
 * its failure message and code. requestAllocationUser reads the stored account and reports an
 * empty user id at once. Otherwise it runs the request on the thread pool, parses the JSON result
 * into AlocationInfo, and calls the view from that worker thread.
 */
package com.evtanix.hximclient.presenter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.evtanix.android.futures.R;
import com.evtanix.hximclient.binding.mvp.Presenter;
import com.evtanix.hximclient.common.utils.MessageUtil;
import com.evtanix.hximclient.manager.HXIMManager;
import com.evtanix.hximclient.presenter.model.Account;
import com.evtanix.hximclient.presenter.model.AlocationInfo;
import com.evtanix.imsdk.ipc.exception.IpcExcption;
import com.evtanix.imsdk.ipc.listener.OnIpcActionListener;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import unnamed.ThreadPool;

public class LoinHXIMPresenter extends Presenter<LoinHXIMPresenter.IView> {
    /**
     * Test template. Its %1$s is filled with the user id by requestAllocationUser.
     */
    public static final String ALLOCATION_TEST_URL = "http://testm.hxim.example/mobile/info/ljchat/api/chat/dispatchService/?client_userid=%1$s";
    /**
     * Code reported for failures detected locally, before any request is made.
     */
    public static final String ERROR_CODE = "-1";
    /**
     * 登录聊天服务器
     */
    public void login(String userId) {
        HXIMManager.get().initLoginAccount(userId, new OnIpcActionListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                getViewState().onLoginHXIMSuccess(bundle);
            }

            @Override
            public void onFailure(IpcExcption exc) {
                Log.e("HXIMManager", "loging fail " + exc.toString());
                // The numeric error code is turned into a String, so both fail callbacks carry
                // message and code as strings.
                getViewState().onLoginHXIMFail(exc.getMessage(), String.valueOf(exc.getCode()));
            }
        });
    }

    public void requestAllocationUser(Context context) {
        final Account account = Account.getCurrentAccount();
        // A null or empty user id is reported synchronously on the caller's thread, and nothing is
        // queued.
        if (TextUtils.isEmpty(account.getUserid())) {
            notifyLoadInfoFail("userid is null", ERROR_CODE);
            return;
        }
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {

                // ISTEST picks the test template, otherwise the string resource is used. Either
                // one needs a %1$s slot for the user id.
                String url = HXIMManager.ISTEST ? ALLOCATION_TEST_URL : HexinApplication.getResString(R.string.allocation_user_url);
                String URL = String.format(url, account.getUserid());
                String result = HexinUtils.requestJsonString(URL);
                Log.d("HXIMManager", "requestAllocationUser:result:" + result);
                final AlocationInfo alocationInfo = MessageUtil.parseJsonToAlocationInfo(result);
                // The view is fetched again after the blocking request and null-checked, so
                // nothing is reported when it returns null.
                IView iView = getViewState();
                if (iView != null) {
                    if (alocationInfo != null) {
                        iView.onLoadInfoSuccess(alocationInfo);
                    } else {
                        // A null parse result reaches the view with null message and code, unlike
                        // the ERROR_CODE path above.
                        iView.onLoadInfoFail(null, null);
                    }
                }
            }
        });

    }

    private void notifyLoadInfoFail(String msg, String code) {
        getViewState().onLoadInfoFail(msg, code);
    }

    public interface IView {
        void onLoginHXIMSuccess(Bundle bundle);

        void onLoginHXIMFail(String msg, String code);

        void onLoadInfoSuccess(AlocationInfo alocationInfo);

        void onLoadInfoFail(String msg, String code);
    }


}

/*
 * Returns the current trading account to the web page. When an account is logged in, its account
 * number is RSA-encrypted with the public key embedded below and then Base64-encoded. It is sent
 * under loginAccount together with the branch code, with isLogin set to true. Without an account,
 * the page's isGoLoginJiaoYi flag decides between calling
 * MiddlewareProxy.gotoWeiTuoUnOpenAccountPage, which sends no reply, and replying with isLogin
 * false.
 */
package com.evtanix.android.component.webjs.jsbridge;

import com.evtanix.android.component.webjs.task.Task;
import com.evtanix.android.component.webjs.task.TaskEngine;
import com.evtanix.middleware.MiddlewareProxy;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Base643;
import unnamed.RsaCipher;
import unnamed.WeituoAccount;
import unnamed.WeituoAccountManager;

/**
 * 获得用户账号信息接口
 */

public class TaskGetAccountInfo extends Task {

    public TaskGetAccountInfo(TaskEngine taskEngine) {
        super(taskEngine);
    }

    @Override
    public void run(JSONObject data) throws JSONException {
        JSONObject resultJson = new JSONObject();
        WeituoAccount account = WeituoAccountManager.getInstance().getCurrentAccount();
        if (account != null) {
            try {
                String s = account.getAccountNo();
                RsaCipher cipher1 = new RsaCipher();
                String pubKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDoMdxhAomEV1YdkucgXktMq7Sq\n" +
                        "MHlALBfjOmAnhezfQaj1lKNS/ZKUswCUHTZam3GmX8uyNl5JcsJQ4zrvac091Ha5\n" +
                        "Hpbo9ieRo+I4tuK65xokqVrLcoIUUbIUi8pKZJMx6F+UfKg3/NIm8hbo4wejniZ6\n" +
                        "9jc8RjhcFBq8ZqjurwIDAQAB";
                cipher1.setPublicKey(pubKey);
                // The account number is turned into UTF-8 bytes and encrypted with the key just
                // set from the string above, read back through getPublicKey.
                byte[] bytes = cipher1.encrypt(cipher1.getPublicKey(), s.getBytes("utf-8"));
                String encoded = Base643.encode(bytes, 2);
                resultJson.put("isLogin", true);
                JSONObject accountJson = new JSONObject();
                accountJson.put("account", encoded);
                accountJson.put("qsId", account.getBranchCode());
                resultJson.put("loginAccount", accountJson);
                notifyCancelWatcher(resultJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A missing flag reads as 0, which takes the isLogin false reply; only the value 1
            // leaves the reply unsent.
            int isGoLoginJiaoYi = data.optInt("isGoLoginJiaoYi", 0);
            if (isGoLoginJiaoYi == 1) {
                MiddlewareProxy.gotoWeiTuoUnOpenAccountPage();
            } else {
                resultJson.put("isLogin", false);
                notifyCancelWatcher(resultJson);
            }
        }
    }
}

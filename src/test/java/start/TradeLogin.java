package start;

import java.util.concurrent.atomic.AtomicReference;

import unnamed.AccountBindingInfo;
import unnamed.LoginManager;
import unnamed.MessageStruct;
import unnamed.QihuoCompanyManager;
import unnamed.ResponseData;
import unnamed.ResultCallback;
import unnamed.WeituoAccount;

/** A trade login as the login page hands it to LoginManager, with the first broker of the loaded list. */
public final class TradeLogin {

    private TradeLogin() {
    }

    /**
     * Logs the account in and runs idle (20 ms apart, at most 1000 times) until LoginManager answers;
     * returns "ok", the refusal's text (or "error" without one), or null when no answer came.
     */
    public static String login(Runnable idle, String accountNo, String password) throws InterruptedException {
        WeituoAccount account = WeituoAccount.Factory.create(accountNo,
                QihuoCompanyManager.getInstance().getCompanyList().get(0));
        AtomicReference<String> outcome = new AtomicReference<>();
        boolean[] refused = new boolean[1];
        LoginManager.getInstance().login(new ResultCallback() {
            @Override
            public void onResponse(ResponseData response, AccountBindingInfo params) {
                if (refused[0]) { // the refusal's onResponse comes after its onError
                    outcome.set(response instanceof MessageStruct ? ((MessageStruct) response).getContent() : "error");
                }
            }

            @Override
            public void onError(AccountBindingInfo params) {
                refused[0] = true;
            }

            @Override
            public void onResult(AccountBindingInfo params) {
                outcome.set("ok");
            }
        }, new AccountBindingInfo(account, password, 0));
        for (int i = 0; i < 1000 && outcome.get() == null; i++) {
            idle.run();
            Thread.sleep(20);
        }
        return outcome.get();
    }
}

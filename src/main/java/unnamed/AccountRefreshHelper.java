/*
 * Re-verifies the last logged-in trading account against the trade service. If the account has no
 * seat code, it first fetches one through a middleware request. requestPasswordCheck either calls
 * verifyAccount directly or sends that request. Its binary reply arrives in receive, which stores
 * the JSON "Passwd" value as the seat code and then calls verifyAccount. One shared instance is
 * used: it claims a registry instance id when it sends a request and releases it when a reply
 * arrives.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.middleware.MiddlewareProxy;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号刷新接口
 *
 */
public class AccountRefreshHelper implements DataRequester {

    public static final AccountRefreshHelper INSTANCE = new AccountRefreshHelper();

    public static AccountRefreshHelper getInstance() {
        return INSTANCE;
    }

    // 请求获取用户密码
    public void requestPasswordCheck(boolean showSuccess) {
        WeituoAccount lastAccount = WeituoAccountManager.getInstance().getLastLoginAccount();

        // With no last account, or an account reporting status eight, nothing is sent.
        if (lastAccount == null) {
            return;
        }

        if (lastAccount.isStatusEight()) {
            return;
        }

        // 优先直接读取，不行就走拉取的流程
        if (!TextUtils.isEmpty(lastAccount.getSeatCode())) {
            verifyAccount(lastAccount, showSuccess);
        } else {
            // The reply comes back through receive(), which fills in the seat code and continues
            // with verifyAccount. showSuccess is not carried over, so errors on that path show no
            // toast.
            MiddlewareProxy.request(12150, 11650, ClientInstanceRegistry.tryAllocateInstanceId(this), "");
        }
    }

    private void verifyAccount(WeituoAccount account, final boolean showSuccess) {
        // Only accounts marked as updated are verified.
        if (account == null || !account.isUpdated()) {
            return;
        }

        // Proceeds only when the condition manager reports a special account and the account has
        // no status-eight flag; every other combination returns.
        if (!(ConditionManager.Companion.getInstance().isSpecialAccount() && !account.isAnyStatusEight())) {
            return;
        }

        final AccountBindingInfo params = new AccountBindingInfo(account, account.getSeatCode(), 0);
        // Flags are reset to 0 before login and set to 8 only in onSuccess, so a failed login
        // leaves them at 0.
        account.setFlags(0);
        TradeServiceFacade.INSTANCE.login(params, false, new ResultCallback2<String>() {

            @Override
            public void onSuccess(@NotNull String s) {
                params.getAccount().setFlags(8);
            }

            @Override
            public void onError(int i, @NotNull String s) {
                if (showSuccess) {
                    ToastUtils.show(s);
                }
            }
        });
    }

    @Override
    public void receive(ResponseData struct) {
        // The instance id is released before the reply is inspected, so every reply frees it,
        // including failing ones.
        ClientInstanceRegistry.releaseInstanceId(this);
        if (struct instanceof BinaryMessage) {
            BinaryMessage binaryStruct = (BinaryMessage) struct;
            // Only type 5 binary replies are parsed as JSON; other binary types are ignored.
            if (binaryStruct.getType() == 5) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(binaryStruct.getPayload()));
                    String encodedPassword = jsonObject.optString("Passwd");
                    if (TextUtils.isEmpty(encodedPassword)) {
                        return;
                    }
                    WeituoAccount lastAccount = WeituoAccountManager.getInstance().getLastLoginAccount();
                    // The seat code is written only if the account still lacks one, so a code set
                    // in the meantime is not overwritten.
                    if (lastAccount != null && TextUtils.isEmpty(lastAccount.getSeatCode())) {
                        lastAccount.setSeatCode(encodedPassword);
                        verifyAccount(lastAccount, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            String result = "获取信息失败";
            if (struct instanceof MessageStruct) {
                result = ((MessageStruct) struct).getMessage();
            }
            // Non-binary replies show the message, or a default text when the reply is not an
            // MessageStruct, with " 12150" appended.
            ToastUtils.showSilently(result + " 12150");
        }
    }

    /**
     * Requests start from requestPasswordCheck, so this interface method does nothing.
     */
    @Override
    public void request() {
    }

}

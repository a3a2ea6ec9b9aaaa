/*
 * Receives a response, an error or a result, each together with an AccountBindingInfo.
 */
package unnamed;

public interface ResultCallback {
    void onResponse(ResponseData response, AccountBindingInfo account);
    void onError(AccountBindingInfo account);
    void onResult(AccountBindingInfo account);
}

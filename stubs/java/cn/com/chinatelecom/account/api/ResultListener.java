/*
 * Stand-in for the China Telecom one-key login SDK (cn.com.chinatelecom.account.api, not served):
 * the carrier gateway is not reachable here, so the pre-login answers a failure.
 */
package cn.com.chinatelecom.account.api;

public interface ResultListener {
    void onResult(String response);
}

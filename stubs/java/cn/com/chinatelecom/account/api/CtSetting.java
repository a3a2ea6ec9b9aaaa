/*
 * Stand-in for the China Telecom one-key login SDK (cn.com.chinatelecom.account.api, not served):
 * the carrier gateway is not reachable here, so the pre-login answers a failure.
 */
package cn.com.chinatelecom.account.api;

public class CtSetting {
    public final int connTimeout;
    public final int readTimeout;
    public final int totalTimeout;

    public CtSetting(int connTimeout, int readTimeout, int totalTimeout) {
        this.connTimeout = connTimeout;
        this.readTimeout = readTimeout;
        this.totalTimeout = totalTimeout;
    }
}

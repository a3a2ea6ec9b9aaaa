/*
 * Holds one gateway address for a qsId, with its carrier name and last probe result; Gson maps it
 * by the shown field names.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

/**
 * 交易服务地址
 *
 */
public class LoadBalanceIp {

    /** 证券商id */
    @SerializedName("qsId")
    private String qsId;
    /** 网关ip地址 */
    @SerializedName("ip")
    private String ip;
    /** 网关端口 */
    @SerializedName("port")
    private int port;
    /** 运营商 */
    @SerializedName("netType")
    private String netType;
    /** 是否可以连接, -1表示不可以用，其他值表示可以 */
    private long telnetTime = -1;

    public LoadBalanceIp() {

    }

    /**
     * A null field reads as an empty string, so getAddress and the probe get an empty host instead
     * of null.
     */
    @NotNull
    public String getIp() {
        return ip == null ? "" : ip;
    }

    public int getPort() {
        return port;
    }

    @NotNull
    public String getQsId() {
        return qsId == null ? "" : qsId;
    }

    public void setQsId(@NotNull String qsId) {
        this.qsId = qsId;
    }

    public void setIp(@NotNull String ip) {
        this.ip = ip;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setNetType(@NotNull String netType) {
        this.netType = netType;
    }

    /**
     * Any value other than -1 counts as reachable, including 0 for a connect that took under a
     * millisecond.
     */
    public boolean isReachable() {
        return this.telnetTime != -1;
    }

    public void setTelnetTime(long telnetTime) {
        this.telnetTime = telnetTime;
    }

    @Override
    @NotNull
    public String toString() {
        return "LoadBalanceIp{" +
                "ip='" + ip + '\'' +
                ", port=" + port +
                ", netType='" + netType + '\'' +
                ", qsid='" + qsId + '\'' +
                ", telnetSuccTime=" + telnetTime +
                '}';
    }

    public String getAddress() {
        return "tcp://" + this.getIp().trim() + ":" + this.port;
    }
}

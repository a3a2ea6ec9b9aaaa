/*
 * An immutable record of one server's settings apart from index, the only mutable field. Every
 * getter returns a constructor value unchanged, and several are aliases that return the same field
 * under another name.
 */
package unnamed;

/** One quote/trade server of address.xml: name, ip (or domain), tcp port, vip, net, server type. */
public class ServerEntry {

    private final String name;
    private final String ip;
    private final int port;
    private final boolean vip;
    private final int netType;
    private final int serverType;
    /**
     * Stays 0 until setIndex is called, and toString leaves it out.
     */
    private int index;

    public ServerEntry(String name, String ip, int port, boolean vip, int netType, int serverType) {
        this.name = name;
        this.ip = ip;
        this.port = port;
        this.vip = vip;
        this.netType = netType;
        this.serverType = serverType;
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    /**
     * Returns the same field as getIp, so a domain name and an IP address are not told apart.
     */
    public String getDomain() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public boolean isVip() {
        return vip;
    }

    public int getNetType() {
        return netType;
    }

    public int getServerType() {
        return serverType;
    }

    /**
     * Alias of getServerType.
     */
    public int getType() {
        return serverType;
    }

    /**
     * Returns netType, the same value as getNetType, not serverType.
     */
    public int getServerCode() {
        return netType;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public String toString() {
        return "ServerEntry[name=" + name + ", ip=" + ip + ", port=" + port + ", vip=" + vip
                + ", net=" + netType + ", type=" + serverType + "]";
    }
}

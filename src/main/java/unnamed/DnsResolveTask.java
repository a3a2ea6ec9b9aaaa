package unnamed;

import java.net.InetAddress;
import java.net.UnknownHostException;

/** Resolves a server's domain name to its addresses on a worker thread; getResult is null until then. */
public class DnsResolveTask implements Runnable {

    private final String host;
    private volatile String[] result;

    public DnsResolveTask(String host) {
        this.host = host;
    }

    @Override
    public void run() {
        try {
            InetAddress[] addresses = InetAddress.getAllByName(host);
            String[] ips = new String[addresses.length];
            for (int i = 0; i < addresses.length; i++) {
                ips[i] = addresses[i].getHostAddress();
            }
            result = ips;
        } catch (UnknownHostException | SecurityException e) {
            result = null;
        }
    }

    public String[] getResult() {
        return result;
    }
}

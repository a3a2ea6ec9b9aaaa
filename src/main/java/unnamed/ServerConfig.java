package unnamed;

public class ServerConfig {

    private static String prodHost = "push.example";
    private static int prodPort = 8887;
    public static int defaultMode = 1;
    private static int initialMode;
    private static String testHost;
    private static int testPort;
    public static boolean useTestServer;
    public static int errorCode;

    public ServerConfig() {
    }

    public static String getHost() {
        return useTestServer ? testHost : prodHost;
    }

    public static int getPort() {
        return useTestServer ? testPort : prodPort;
    }

    public static int getInitialMode() {
        return initialMode;
    }

    public static void setHost(String host) {
        if (useTestServer) {
            testHost = host;
        } else {
            prodHost = host;
        }

    }

    public static void setPort(int port) {
        if (useTestServer) {
            testPort = port;
        } else {
            prodPort = port;
        }

    }

    static {
        // Copied once when the class loads, so later changes to defaultMode leave initialMode at
        // 1.
        initialMode = defaultMode;
        testHost = "127.0.0.1";
        testPort = 9887;
        useTestServer = false;
    }
}

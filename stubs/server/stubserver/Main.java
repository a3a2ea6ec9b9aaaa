/*
 * Starts the stand-in servers: the quote/trade server (default 127.0.0.1:9528), the HTTP
 * stand-in for the app's URL strings (default 127.0.0.1:18080) and the push server (127.0.0.1:9887).
 * Usage: java -cp target/classes stubserver.Main [tcpPort [httpPort [tickMillis]]]
 */
package stubserver;

import java.io.IOException;

public final class Main implements AutoCloseable {
    public static final int TCP_PORT = 9528, HTTP_PORT = 18080;

    public final QuoteTradeServer quoteTrade;
    public final HttpStandIn http;
    public final PushServer push;
    public final NewsAds newsAds;
    public final MoniFutures moniFutures;
    public final AppUpdates appUpdates;
    public final RuntimeReports runtimeReports;

    public Main(int tcpPort, int httpPort, long tickMillis) throws IOException {
        quoteTrade = new QuoteTradeServer(tcpPort, tickMillis);
        try {
            http = new HttpStandIn(httpPort);
            http.tradePort = quoteTrade.port();
            QuoteLists.installSearch(http, quoteTrade.market);
            QuoteLists.installConfigs(http, quoteTrade.market);
            TradeQueries.installFees(http);
            newsAds = NewsAds.install(http);
            moniFutures = MoniFutures.install(http, quoteTrade.market, quoteTrade.accounts);
            appUpdates = AppUpdates.install(http);
            quoteTrade.passport.install(http);
            Forum.install(http, quoteTrade.passport);
            runtimeReports = RuntimeReports.install(http);
            ConditionSheets.installTerms(http);
            ConditionSheets.installService(http);
        } catch (IOException e) {
            quoteTrade.close();
            throw e;
        }
        try {
            push = new PushServer(tcpPort == 0 ? 0 : PushServer.PORT);
        } catch (IOException e) {
            http.close();
            quoteTrade.close();
            throw e;
        }
    }

    private static Main shared;

    /**
     * For tests: the stand-ins on the default ports, started in this process unless they already
     * run (e.g. started by .ci/run), in which case null is returned and the running ones serve.
     * A test sandbox's copy of this class hands the start to the system class loader's copy and
     * returns null: the servers outlive the sandbox that started them (a later test's request
     * would otherwise run in a class loader Robolectric has let go) and keep the real clock.
     */
    public static synchronized Main startIfAbsent() throws IOException {
        if (shared != null) {
            return shared;
        }
        ClassLoader system = ClassLoader.getSystemClassLoader();
        if (Main.class.getClassLoader() != system) {
            try {
                system.loadClass(Main.class.getName()).getMethod("startIfAbsent").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IOException(e);
            }
            return null;
        }
        try (java.net.Socket probe = new java.net.Socket("127.0.0.1", TCP_PORT)) {
            return null;
        } catch (IOException notRunning) {
            shared = new Main(TCP_PORT, HTTP_PORT, 1000);
            return shared;
        }
    }

    public static void main(String[] args) throws Exception {
        int tcp = args.length > 0 ? Integer.parseInt(args[0]) : TCP_PORT;
        int http = args.length > 1 ? Integer.parseInt(args[1]) : HTTP_PORT;
        long tick = args.length > 2 ? Long.parseLong(args[2]) : 1000;
        Main m = new Main(tcp, http, tick);
        System.out.println("stand-in servers: quote/trade 127.0.0.1:" + m.quoteTrade.port()
                + ", http 127.0.0.1:" + m.http.port() + ", push 127.0.0.1:" + m.push.port());
        Thread.currentThread().join();
    }

    @Override
    public void close() throws IOException {
        push.close();
        http.close();
        quoteTrade.close();
    }
}

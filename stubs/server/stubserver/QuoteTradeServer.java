/*
 * Stand-in for the quote/trade TCP server the client connects to (address.xml, port 9528): it
 * answers the handshake HangqingAuthManager sends and the key=value text requests by frame and
 * page id with the structures of Wire, computed from its Market and Accounts.
 */
package stubserver;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class QuoteTradeServer implements AutoCloseable {
    /** Head page-id values that carry no page: the plain and the extended head's markers. */
    static final int NO_PAGE = 0xFF00, NO_PAGE_EXT = 0xFF03;
    /** The receiver the client's handshake request binds (AuthClientTask), which its reply goes to. */
    static final int AUTH_INSTANCE = 8890;
    /**
     * The handshake reply's id: 0 a plain session; 2201 (2201-2299) tells the client its login went
     * through, and its session listeners (AppNetOperationManager: broker list, configs, update check)
     * then run. Tests of the trade pages set 2201.
     */
    public volatile int sessionPage = 0;

    public final Market market;
    public final Accounts accounts;
    final Pages pages;
    /** The sign-in stand-in: app users, SMS codes, logins. */
    public final Passport passport;
    final TradeServices tradeServices;
    private final ServerSocket server;
    private final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stub-market-ticker");
        t.setDaemon(true);
        return t;
    });
    /** The key the client encrypts account data with (RsaKeyManager), and its version. */
    final java.security.KeyPair authKey;
    final String authKeyVersion = "1";
    /** Champions tokens handed out, with the sid each keeps, so a returning client keeps its sid. */
    final Map<String, String> sids = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private volatile boolean closed;
    private final java.util.Set<Session> sessions = ConcurrentHashMap.newKeySet();
    /** Trade accounts that have logged in through this server. */
    final java.util.Set<String> tradeLogins = ConcurrentHashMap.newKeySet();

    public QuoteTradeServer(int port, long tickMillis) throws IOException {
        try {
            java.security.KeyPairGenerator g = java.security.KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            authKey = g.generateKeyPair();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        market = new Market(20260101L);
        accounts = new Accounts(market);
        pages = new Pages(this);
        QuoteLists.install(pages, market);
        CloudStore.install(pages);
        ConditionSheets.install(pages, market, accounts);
        PriceAlarms.install(pages, market);
        QuantInstructions.install(pages, market, accounts);
        AccountAnalysis.install(pages, accounts);
        tradeServices = new TradeServices(this);
        TradeQueries.install(this);
        passport = new Passport(this);
        pages.route(P_SERVER_INFO, (s, req, f) -> Wire.text(0, "行情服务器", serverInfo(s)));
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        market.addListener(m -> {
            for (Session s : sessions) {
                for (Wire.Packet p : pages.push(s)) {
                    send(s.out, p);
                }
            }
        });
        if (tickMillis > 0) {
            ticker.scheduleAtFixedRate(market::tick, tickMillis, tickMillis, TimeUnit.MILLISECONDS);
        }
        Thread t = new Thread(this::acceptLoop, "stub-quote-trade-accept");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    private void acceptLoop() {
        while (!closed) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "stub-quote-trade-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!closed) {
                    System.err.println("stub server: accept failed: " + e);
                }
            }
        }
    }

    /** One client: the handshake first, then requests until it hangs up. */
    private void serve(Socket s) {
        Session session = new Session();
        try (Socket socket = s) {
            OutputStream out = socket.getOutputStream();
            session.out = out;
            session.socket = socket;
            sessions.add(session);
            while (true) {
                Wire.Packet req = Wire.read(socket.getInputStream());
                if (req == null) {
                    return;
                }
                if (!SessionKeys.open(session, req)) {
                    System.err.println("stub server: cannot open encrypted frame " + req.frameId);
                    continue;
                }
                if ((req.type & 0x0F000000) == Wire.TYPE_SDK_JSON) {
                    tradeServices.answer(session, req, p -> send(out, p));
                    continue;
                }
                for (Wire.Packet reply : answer(session, req)) {
                    send(out, reply);
                }
            }
        } catch (SocketException e) {
            // the client hung up
        } catch (IOException | RuntimeException e) {
            System.err.println("stub server: connection ended: " + e);
        } finally {
            sessions.remove(session);
            if (session.orderListener != null) {
                accounts.removeOrderListener(session.orderListener);
            }
        }
    }

    private static void send(OutputStream out, Wire.Packet p) {
        try {
            synchronized (out) {
                Wire.write(out, p);
            }
        } catch (IOException e) {
            // the client is gone; its reader ends the connection
        }
    }

    /** The quote server's info (HangqingServerInfoNetwork, frame 7001), a text reply. */
    static final int P_SERVER_INFO = 1256;

    /** The info text: this server's address, the client's as it connects, its session and the clients connected. */
    String serverInfo(Session s) {
        return "行情服务器：" + server.getInetAddress().getHostAddress() + ":" + port() + "\n客户端："
                + s.socket.getInetAddress().getHostAddress() + ":" + s.socket.getPort() + "\n会话：" + s.sid
                + "\n在线：" + sessions.size();
    }

    /** What one connection knows: whether it passed the handshake, and its trade login. */
    public static final class Session {
        String sid = "";
        /** The champions the client holds (its user's, when signed in). */
        String token;
        OutputStream out;
        Socket socket;
        /** The quote and curve pages pushed to this client after each tick. */
        volatile java.util.List<Pages.Ask> subscriptions = java.util.Collections.emptyList();
        byte[] aesKey;
        Accounts.Account account;
        Accounts.OrderListener orderListener;
        /** The order sent for confirmation (page 22801), placed by the confirm (22802). */
        Map<Integer, String> pendingOrder;
    }

    /** The replies to one request. */
    java.util.List<Wire.Packet> answer(Session session, Wire.Packet req) {
        if ((req.type & Wire.TYPE_AUTH) == Wire.TYPE_AUTH && req.frameId == 0) {
            if (new String(req.data, StandardCharsets.ISO_8859_1).contains("signauthver=")) {
                return java.util.Collections.singletonList(cbasAuth(session, req));
            }
            return java.util.Arrays.asList(handshake(session, req), serverTime(session));
        }
        java.util.List<Pages.Ask> asks = Pages.asks(req);
        if (asks.size() == 1 && Passport.isLogin(asks.get(0))) {
            return java.util.Collections.singletonList(passport.login(session, asks.get(0)));
        }
        return pages.answer(session, req);
    }

    /**
     * The handshake reply HangqingAuthManager reads: status, random, champions, error text,
     * a skipped block, flag and data, sid, a skipped field, the CBAS client tag, a skipped field.
     */
    Wire.Packet handshake(Session session, Wire.Packet req) {
        byte[] champions = new byte[0];
        try {
            DataInputStream d = new DataInputStream(new ByteArrayInputStream(req.data));
            int n = d.readUnsignedShort();
            d.skipBytes(n * 2); // the account id, UTF-16
            champions = new byte[d.readUnsignedShort()];
            d.readFully(champions);
        } catch (IOException e) {
            // a short handshake: treated as a new client
        }
        String token = champions.length > 0 ? new String(champions, StandardCharsets.ISO_8859_1) : null;
        if (token == null || !sids.containsKey(token)) {
            // the client keeps it as its champions and reads its user id from the userid line
            token = passport.guestToken("sid" + Long.toHexString(random.nextLong() & 0x7fffffffL));
        }
        session.token = token;
        session.sid = sids.get(token);
        Wire.Packet reply = Wire.reply(req, Wire.binary(0, passport.sessionReply(token, session.sid,
                passport.signedIn.containsKey(token) ? passport.signedIn.get(token).name : null)));
        reply.pageId = AUTH_INSTANCE;
        reply.id = sessionPage;
        return reply;
    }

    /**
     * The server-time message the client takes after the handshake (binary flag 5, id -3): server
     * time in seconds, the client's address and its session id.
     */
    Wire.Packet serverTime(Session session) {
        String json = "{\"srvTime\":\"" + System.currentTimeMillis() / 1000 + "\",\"clientIp\":\"127.0.0.1\","
                + "\"sessionId\":" + HttpStandIn.q(session.sid) + ",\"AuthPubRSAVer\":\"" + authKeyVersion + "\"}";
        Wire.Packet p = new Wire.Packet();
        p.id = -3;
        p.frameId = -3;
        Wire.Body b = Wire.binary(5, json.getBytes(StandardCharsets.UTF_8));
        p.type = b.type;
        p.data = b.data;
        return p;
    }

    /**
     * The CBAS session's userid packet (signauthver, account, userid, AppVer): accepted with a
     * head of type 6 and page field 0, which the client takes as CBAS authorised.
     */
    Wire.Packet cbasAuth(Session session, Wire.Packet req) {
        Wire.Packet p = new Wire.Packet();
        p.id = req.id;
        p.type = 6;
        p.pageId = 0;
        return p;
    }

    @Override
    public void close() throws IOException {
        closed = true;
        ticker.shutdownNow();
        server.close();
        for (Session s : sessions) {
            s.socket.close();
        }
    }
}

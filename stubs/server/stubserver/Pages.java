/*
 * Stand-in for the quote/trade server's pages: each answer is built from the Market and the
 * Accounts for each page a request asks (its [page] blocks, else the head's frame id), with the
 * data ids the client's pages read (quote: 4 code, 55 name, 10 last, 34818 change, 6 pre-close,
 * 66 pre-settle, 34338 settle, 69/70 limits, 7 open, 8 high, 9 low, 13 volume, 65 open interest,
 * 34355 its change on the day before, order book 24..35/150..157; tick list: 1 time, 10 price,
 * 49 lots, 56 time in ms; trade: 21xx..40xx).
 * A page it does not know gets no answer and a line on stderr, so it can be added here.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Pages {
    static final int UP = 0xFFFF0000, DOWN = 0xFF00AA00, FLAT = 0xFFFFFFFF;

    /** Quote pages. */
    static final int P_QUOTE = 1260, P_BOOK = 1307, P_FIELDS = 1211, P_CURVE = 1271, P_AUTH_KEY = 2026,
            P_BOOK_LEVELS = 1269, P_TICKS = 1214, P_TIME_SHARES = 4063;
    /** HTTP gateway page: host=... url=... forwarded to a named back end. */
    static final int P_GATEWAY = 1101;
    /** Trade pages. */
    static final int P_LOGIN = 11701, P_LOGIN_FRAME = 12001, P_LOGIN_TOKEN = 12102, P_FINGER_BIND = 12101, P_ORDER = 22801, P_TRADE_STREAM = 22802,
            P_CAPITAL_PWD = 22804, P_ORDERS = 22805, P_TRADES = 22806, P_CANCEL = 22807, P_PENDING = 22808, P_PENDING_LIST = 22822,
            P_POSITIONS = 22811, P_FUNDS = 22812, P_ORDER_INFO = 22836, P_TRADE_PWD = 1814, P_TRADE_PWD_FIRST = 1834,
            P_DAY_TRADES = 22829, P_DAY_SETTLEMENT = 22828, P_ACCOUNT_INFO = 22833;

    /** An answer to one page: the reply structure, or null for none. */
    public interface Handler {
        Wire.Body answer(QuoteTradeServer.Session session, Wire.Packet req, Map<String, String> fields);
    }

    private final QuoteTradeServer server;
    private final Map<Integer, Handler> routes = new java.util.concurrent.ConcurrentHashMap<>();
    private final Map<String, Handler> hosts = new java.util.concurrent.ConcurrentHashMap<>();

    Pages(QuoteTradeServer server) {
        this.server = server;
        // The web pages' quote data (host=xcs, the bridge's socketCCDataDownload): Url=<path>?stockcode=<code>
        // gives that contract's quote as JSON.
        gatewayHost("xcs", (s, req, f) -> {
            String url = f.getOrDefault("Url", f.getOrDefault("url", ""));
            String code = HttpStandIn.query(url.contains("?") ? url.substring(url.indexOf('?') + 1) : url)
                    .getOrDefault("stockcode", "");
            Market.Contract c = server.market.get(code);
            Map<String, Object> out = new LinkedHashMap<>();
            if (c == null) {
                out.put("code", "-1");
            } else {
                synchronized (server.market) {
                    out.put("code", "0");
                    out.put("stockcode", c.code);
                    out.put("name", c.name);
                    out.put("last", c.last);
                    out.put("change", c.change());
                    out.put("volume", c.volume);
                }
            }
            return Wire.binary(5, Json.write(out).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        });
    }

    /** Adds or replaces the answer to a page id. */
    void route(int page, Handler h) {
        routes.put(page, h);
    }

    /** Adds the back end for one host=... of the HTTP gateway page 1101. */
    void gatewayHost(String host, Handler h) {
        hosts.put(host, h);
    }

    /** One page asked in a request: the page id, its receiver (instance id) and its lines. */
    static final class Ask {
        final int page, instance, packetId;
        final Map<String, String> fields;
        /** The frame of the request that subscribed it. */
        int frame;

        Ask(int page, int instance, int packetId, Map<String, String> fields) {
            this.page = page;
            this.instance = instance;
            this.packetId = packetId;
            this.fields = fields;
        }
    }

    /**
     * The pages a request asks (the client's RequestTextBuilder): a first part with frameid and
     * instanceid or pageList, then one [page] block a page with id and instanceid and the page's
     * own lines. Without blocks the head's frame id is the page and the first instance id (else
     * the head's page field) its receiver.
     */
    static List<Ask> asks(Wire.Packet req) {
        Map<String, String> top = new LinkedHashMap<>();
        List<Map<String, String>> blocks = new ArrayList<>();
        Map<String, String> current = top;
        for (String line : req.text.split("\r\n|\n")) {
            if (line.trim().equals("[page]")) {
                current = new LinkedHashMap<>();
                blocks.add(current);
                continue;
            }
            int eq = line.indexOf('=');
            if (eq > 0) {
                current.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        String ids = top.getOrDefault("instanceid", top.getOrDefault("pageList", ""));
        int firstInstance = Wire.toInt(ids.split(",")[0], req.pageId);
        List<Ask> asks = new ArrayList<>();
        if (blocks.isEmpty()) {
            asks.add(new Ask(req.frameId, firstInstance, req.id, top));
            return asks;
        }
        for (Map<String, String> b : blocks) {
            Map<String, String> f = new LinkedHashMap<>(top);
            f.remove("frameid");
            f.remove("instanceid");
            f.remove("pageList");
            f.remove("id");
            f.putAll(b);
            asks.add(new Ask(Wire.toInt(b.get("id"), req.frameId), Wire.toInt(b.get("instanceid"), firstInstance),
                    req.id, f));
        }
        return asks;
    }

    /**
     * Answers each page a request asks, to its receiver. Its quote and curve pages not marked
     * nopush=1 are answered again to their receivers after each market tick (push), keyed on the
     * request's frame id and instance ids: a request with pageList replaces what its frame
     * subscribed before (an empty pageList ends only that frame's); one without adds its receivers
     * in place of their earlier asks, until their frame's next pageList.
     */
    List<Wire.Packet> answer(QuoteTradeServer.Session s, Wire.Packet req) {
        List<Wire.Packet> out = new ArrayList<>();
        List<Ask> asks = asks(req);
        List<Ask> pushed = new ArrayList<>();
        for (Ask a : asks) {
            Wire.Body data = answerData(s, req, a.page, a.fields);
            if (data == null) {
                System.err.println("stub server: no page " + a.page + " (frame " + req.frameId + ")");
                continue;
            }
            out.add(reply(loginReceiver(req, a), data));
            if (isRealtime(a)) {
                a.frame = req.frameId;
                pushed.add(a);
            }
        }
        if (req.text.contains("pageList=")) {
            List<Ask> kept = new ArrayList<>();
            for (Ask old : s.subscriptions) {
                if (old.frame != req.frameId) {
                    kept.add(old);
                }
            }
            kept.addAll(pushed);
            s.subscriptions = kept;
        } else if (!pushed.isEmpty()) {
            // a realtime request of its own (the tick list's on its tab, the float window's, the home
            // page's market table's)
            List<Ask> kept = new ArrayList<>();
            for (Ask old : s.subscriptions) {
                if (pushed.stream().noneMatch(a -> a.page == old.page && a.instance == old.instance)) {
                    kept.add(old);
                }
            }
            kept.addAll(pushed);
            s.subscriptions = kept;
        }
        return out;
    }

    /**
     * A binary login names no receiver in its head: the client writes its instance id into the
     * packet as the sequence (tag 7 of the 18-field login, tag 4 of the 8-field token login).
     */
    static Ask loginReceiver(Wire.Packet req, Ask a) {
        boolean login = a.page == P_LOGIN || a.page == P_LOGIN_FRAME || a.page == P_LOGIN_TOKEN
                || a.page == P_FINGER_BIND;
        if (!login || a.instance != QuoteTradeServer.NO_PAGE || req.data == null || req.data.length == 0) {
            return a;
        }
        String sequence = tags(req.data).get(req.data[0] == 18 ? 7 : 4);
        return new Ask(a.page, Wire.toInt(sequence, a.instance), a.packetId, a.fields);
    }

    static Wire.Packet reply(Ask a, Wire.Body data) {
        Wire.Packet p = new Wire.Packet();
        p.id = a.packetId;
        p.frameId = a.page;
        p.pageId = a.instance;
        return Wire.reply(p, data);
    }

    private static boolean isRealtime(Ask a) {
        if (a.fields.containsKey("leftday") || "1".equals(a.fields.get("nopush"))) {
            return false; // a history day's time-share (the history page), the tick list's earlier rows
        }
        return a.page == P_QUOTE || a.page == P_BOOK || a.page == P_BOOK_LEVELS || a.page == P_TICKS
                || a.page == P_CURVE || java.util.Arrays.stream(QuoteLists.LIST_PAGES).anyMatch(p -> p == a.page)
                || a.fields.containsKey("klineperiod");
    }

    /** The answers pushed to a session's subscribed receivers after a tick. */
    List<Wire.Packet> push(QuoteTradeServer.Session s) {
        List<Wire.Packet> out = new ArrayList<>();
        for (Ask a : s.subscriptions) {
            Wire.Body data = answerData(s, null, a.page, a.fields);
            if (data != null) {
                Wire.Packet p = reply(a, data);
                p.type |= Wire.TYPE_PUSH;
                out.add(p);
            }
        }
        return out;
    }

    private Wire.Body answerData(QuoteTradeServer.Session s, Wire.Packet req, int page, Map<String, String> f) {
        Handler h = routes.get(page);
        if (h != null) {
            return h.answer(s, req, f);
        }
        switch (page) {
            case P_QUOTE:
            case P_BOOK:
            case P_FIELDS:
            case P_BOOK_LEVELS:
                return quote(f);
            case P_TICKS:
                return ticks(f, req == null);
            case P_CURVE:
                return curve(f);
            case P_TIME_SHARES:
                return timeShares(f);
            case P_AUTH_KEY:
                return Wire.binary(5, ("{\"AuthPubRSAVer\":\"" + server.authKeyVersion + "\",\"AuthPubRSAKey\":\""
                        + java.util.Base64.getEncoder().encodeToString(server.authKey.getPublic().getEncoded()) + "\"}")
                        .getBytes(java.nio.charset.StandardCharsets.UTF_8));
            case P_GATEWAY:
                h = hosts.get(f.getOrDefault("host", f.getOrDefault("Host", "")));
                return h == null ? null : h.answer(s, req, f);
            case P_LOGIN:
            case P_LOGIN_FRAME:
            case P_LOGIN_TOKEN:
                return login(s, req);
            case P_FINGER_BIND:
                return fingerBind(req);
            default:
                break;
        }
        if (f.containsKey("klineperiod") && f.containsKey("stockcode")) {
            return curve(f);
        }
        if (!isTradePage(page)) {
            return null;
        }
        Accounts.Account a = account(s, f);
        if (a == null) {
            return Wire.text(3000, "提示", "请先登录交易账户");
        }
        Map<Integer, String> c = Wire.ctrls(f);
        switch (page) {
            case P_ORDER_INFO:
                return orderInfo(c);
            case P_ORDER:
                return confirm(s, c);
            case P_TRADE_STREAM:
                return order(s, a);
            case P_CANCEL:
                return cancel(a, c);
            case P_ORDERS:
                return orders(a, false);
            case P_PENDING:
            case P_PENDING_LIST:
                return orders(a, true);
            case P_TRADES:
                return trades(a);
            case P_DAY_TRADES:
                return dayTrades(a, c.getOrDefault(34594, ""));
            case P_DAY_SETTLEMENT:
                return settlement(a, c.getOrDefault(34594, ""));
            case P_POSITIONS:
                return positions(a);
            case P_FUNDS:
                return funds(a);
            case P_ACCOUNT_INFO:
                return accountInfo(a);
            case P_CAPITAL_PWD:
            case P_TRADE_PWD:
            case P_TRADE_PWD_FIRST:
                return password(a, c, page == P_CAPITAL_PWD);
            default:
                return null;
        }
    }

    private static boolean isTradePage(int page) {
        return page == P_ORDER || page == P_TRADE_STREAM || page == P_CAPITAL_PWD || page == P_ORDERS
                || page == P_TRADES || page == P_CANCEL || page == P_PENDING || page == P_PENDING_LIST
                || page == P_POSITIONS || page == P_DAY_TRADES || page == P_DAY_SETTLEMENT
                || page == P_FUNDS || page == P_ACCOUNT_INFO || page == P_ORDER_INFO || page == P_TRADE_PWD || page == P_TRADE_PWD_FIRST;
    }

    /**
     * The connection's trade login, else the account the [frame] block names when it has logged in
     * before (the client reconnects without logging in again).
     */
    Accounts.Account account(QuoteTradeServer.Session s, Map<String, String> f) {
        if (s.account != null) {
            return s.account;
        }
        String id = f.get("wtaccount");
        return id != null && server.tradeLogins.contains(id.trim()) ? server.accounts.get(id) : null;
    }

    // ---- quotes ----

    static String price(Market.Contract c, double p) {
        int decimals = c.tick >= 1 ? 0 : (int) Math.ceil(-Math.log10(c.tick) - 1e-9);
        return String.format(Locale.ROOT, "%." + decimals + "f", p);
    }

    static int color(double diff) {
        return diff > 1e-9 ? UP : diff < -1e-9 ? DOWN : FLAT;
    }

    static final int[] QUOTE_IDS = {4, 55, 34338, 10, 34818, 6, 66, 69, 70,
            30, 31, 32, 33, 34, 35, 152, 153, 156, 157, 24, 25, 26, 27, 28, 29, 150, 151, 154, 155, 34318, 34315,
            7, 8, 9, 13, 65, 34355};
    static final int[] ASK_IDS = {30, 32, 34, 152, 156}, BID_IDS = {24, 26, 28, 150, 154};

    /**
     * One row per contract of stockcode or stocklist (codes split by ',' or '|'; unknown codes are
     * left out), with the columns of columnorder when given, else QUOTE_IDS.
     */
    private Wire.Body quote(Map<String, String> f) {
        int[] ids = QUOTE_IDS;
        String order = f.get("columnorder");
        if (order != null && !order.isEmpty()) {
            String[] parts = order.split("\\|");
            ids = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                ids[i] = Wire.toInt(parts[i], -1);
            }
        }
        String[] heads = new String[ids.length];
        for (int i = 0; i < heads.length; i++) {
            heads[i] = String.valueOf(ids[i]);
        }
        Wire.Table t = new Wire.Table("", ids, heads);
        String codes = f.getOrDefault("stockcode", f.getOrDefault("stocklist", ""));
        synchronized (server.market) {
            for (String code : codes.split("[,|]")) {
                Market.Contract c = server.market.get(code);
                if (c == null) {
                    continue;
                }
                String[] v = new String[ids.length];
                int[] col = new int[ids.length];
                for (int i = 0; i < ids.length; i++) {
                    v[i] = quoteValue(c, ids[i]);
                    col[i] = ids[i] == 10 || ids[i] == 34818 ? color(c.change()) : FLAT;
                }
                t.row(v, col);
                if (t.rows.size() == 1) {
                    t.ext(4, c.code); // the (first) contract's code, as the alert page reads it
                }
            }
        }
        if (t.rows.isEmpty()) {
            return Wire.text(0, "提示", "没有此合约: " + codes);
        }
        return t.body();
    }

    static final int[] TICK_IDS = {1, 10, 49, 56};

    /** The contract's last 30 ticks, oldest first; a push carries the newest one alone. */
    private Wire.Body ticks(Map<String, String> f, boolean push) {
        Market.Contract c = server.market.get(f.get("stockcode"));
        if (c == null) {
            return Wire.text(0, "提示", "没有此合约");
        }
        Wire.Table t = new Wire.Table("", TICK_IDS, new String[]{"时间", "价格", "现手", "时间"});
        synchronized (server.market) {
            List<double[]> ticks = c.ticks.subList(Math.max(0, c.ticks.size() - (push ? 1 : 30)), c.ticks.size());
            for (double[] k : ticks) {
                int col = color(k[1] - c.preClose);
                t.row(new String[]{Accounts.time((long) k[0]), price(c, k[1]), String.valueOf((long) k[2]),
                        String.valueOf((long) k[0])}, new int[]{FLAT, col, col, FLAT});
            }
        }
        return t.body();
    }

    private static String quoteValue(Market.Contract c, int id) {
        for (int i = 0; i < 5; i++) {
            if (id == ASK_IDS[i]) {
                return price(c, c.ask(i));
            }
            if (id == ASK_IDS[i] + 1) {
                return String.valueOf(5 + (c.volume * (i + 3)) % 97);
            }
            if (id == BID_IDS[i]) {
                return price(c, c.bid(i));
            }
            if (id == BID_IDS[i] + 1) {
                return String.valueOf(5 + (c.volume * (i + 7)) % 89);
            }
        }
        switch (id) {
            case 4:
                return c.code;
            case 55:
                return c.name;
            case 34338:
                return price(c, c.roundTick(c.avgPrice()));
            case 10:
                return price(c, c.last);
            case 34818:
            case 34318:
                return price(c, c.change());
            case 6:
                return price(c, c.preClose);
            case 66:
                return price(c, c.preSettle);
            case 7:
                return price(c, c.open);
            case 8:
                return price(c, c.high);
            case 9:
                return price(c, c.low);
            case 13:
                return String.valueOf(c.volume);
            case 65:
                return String.valueOf(c.openInterest);
            case 34355:
                return String.valueOf(c.openInterest - (long) c.days.get(c.days.size() - 1)[6]);
            case 69:
                return price(c, c.upLimit());
            case 70:
                return price(c, c.downLimit());
            case 34315:
                return String.format(Locale.ROOT, "%.2f%%", c.preClose > 0 ? c.change() / c.preClose * 100 : 0);
            default:
                return "--";
        }
    }

    /**
     * K-line (klineperiod given; the last |klinecount| bars) or time-share: column 1 time, 10 price
     * (close), 13 volume, and for K-line 7 open, 8 high, 9 low, 11 close, 36944 change and 36908
     * change rate on the bar before, the K-line tech's moving averages or another tech's lines
     * (Techs); extra values 4 code, for time-share 7 pre-close and 32770 the day's trading session
     * (session), and for K-line 32769 period and 33282 tech (the request's, else KLINE).
     */
    private Wire.Body curve(Map<String, String> f) {
        Market.Contract c = server.market.get(f.get("stockcode"));
        if (c == null) {
            return Wire.text(0, "提示", "没有此合约");
        }
        Map<Integer, double[]> cols = new LinkedHashMap<>();
        Map<Integer, String> ext = new LinkedHashMap<>();
        ext.put(4, c.code);
        boolean kline = f.containsKey("klineperiod");
        if (kline) {
            ext.put(32769, f.get("klineperiod"));
        }
        if (kline || f.containsKey("tech")) {
            ext.put(33282, f.getOrDefault("tech", "KLINE")); // the bars are the K-line tech unless another is asked
        }
        synchronized (server.market) {
            if (!kline) {
                // A past day's time-share (leftday with endtime, the history page) comes from that
                // day's bar; today's or a later date is today's minutes; a day not kept has none.
                // A point every pinterval minutes (the five- and two-day charts, 5 and 2); asked
                // with leftday, the leftday days before today go before today's points. Each day's
                // times are its minutes' HHmm (hhmm), which the client splits into days.
                List<double[]> minutes = hhmm(c.minutes);
                double preClose = c.preClose;
                int every = Math.max(1, Wire.toInt(f.get("pinterval"), 1));
                int day = f.containsKey("leftday") && every == 1 ? server.market.dayOf(c, Wire.toInt(f.get("endtime"), 0)) : -1;
                if (every > 1) {
                    minutes = new ArrayList<>();
                    int left = f.containsKey("leftday") ? Math.min(c.days.size(), Wire.toInt(f.get("leftday"), 0)) : 0;
                    for (int k = c.days.size() - left; k < c.days.size(); k++) {
                        minutes.addAll(sample(hhmm(server.market.dayMinutes(c, k)), every));
                    }
                    minutes.addAll(sample(hhmm(c.minutes), every));
                } else if (day >= 0) {
                    minutes = hhmm(server.market.dayMinutes(c, day));
                    preClose = day > 0 ? c.days.get(day - 1)[3] : c.days.get(0)[0];
                } else if (day == -2) {
                    minutes = new ArrayList<>();
                }
                int n = minutes.size();
                double[] time = new double[n], price = new double[n], vol = new double[n];
                for (int i = 0; i < n; i++) {
                    double[] m = minutes.get(i);
                    time[i] = m[3];
                    price[i] = m[0];
                    vol[i] = m[2];
                }
                cols.put(1, time);
                cols.put(10, price);
                cols.put(13, vol);
                ext.put(7, String.valueOf(preClose));
                int[] session = session(c);
                ext.put(32770, session[0] + "," + session[1]);
            } else {
                List<double[]> days = bars(c, Wire.toInt(f.get("klineperiod"), 5));
                int count = Math.abs(Wire.toInt(f.get("klinecount"), days.size()));
                if (count > 0 && count < days.size()) {
                    days = days.subList(days.size() - count, days.size());
                }
                int n = days.size();
                double[] time = new double[n], open = new double[n], high = new double[n], low = new double[n],
                        close = new double[n], vol = new double[n], amount = new double[n], interest = new double[n];
                for (int i = 0; i < n; i++) {
                    double[] d = days.get(i);
                    time[i] = d[0];
                    open[i] = d[1];
                    high[i] = d[2];
                    low[i] = d[3];
                    close[i] = d[4];
                    vol[i] = d[5];
                    amount[i] = d[6];
                    interest[i] = d[7];
                }
                cols.put(1, time);
                cols.put(7, open);
                cols.put(8, high);
                cols.put(9, low);
                cols.put(10, close);
                cols.put(13, vol);
                cols.put(11, close); // the K-line's close, the id its chart and head read
                double[] change = new double[n], rate = new double[n];
                for (int i = 0; i < n; i++) {
                    double prev = i > 0 ? close[i - 1] : open[i];
                    change[i] = close[i] - prev;
                    rate[i] = prev == 0 ? 0 : change[i] / prev * 100;
                }
                cols.put(36944, change);
                cols.put(36908, rate);
                if ("KLINE".equals(f.getOrDefault("tech", "KLINE"))) {
                    // The K-line tech's moving averages (PERIOD0..3, default 5, 10, 20, 60) as data
                    // ids 30001..30004 (curveconfig.json); the first bars average the bars there are.
                    int[] periods = {5, 10, 20, 60};
                    for (int k = 0; k < periods.length; k++) {
                        cols.put(30001 + k, Techs.ma(close, Math.max(1, Wire.toInt(f.get("PERIOD" + k), periods[k]))));
                    }
                } else {
                    Techs.put(f.get("tech"), f, open, high, low, close, vol, amount, interest, cols);
                }
            }
        }
        int n = cols.get(1).length;
        return Wire.curve(0, n, cols, ext);
    }

    /**
     * The self-selected list's time-shares (4063, CurveDataLoader): of each contract of stocklist
     * ('|' between) the market lists and has traded today, a point each sampleinterval minutes,
     * prices under 10 and their indexes (from 0 each contract) under 1; extra values, one entry a
     * contract joined by '|': 4 the codes, 2 the names, 6 the pre-closes, 32789 the points of the
     * contract's session; 1 the number of points.
     */
    private Wire.Body timeShares(Map<String, String> f) {
        int every = Math.max(1, Wire.toInt(f.get("sampleinterval"), 1));
        List<Double> prices = new ArrayList<>(), indexes = new ArrayList<>();
        java.util.StringJoiner codes = new java.util.StringJoiner("|"), names = new java.util.StringJoiner("|"),
                preCloses = new java.util.StringJoiner("|"), slots = new java.util.StringJoiner("|");
        synchronized (server.market) {
            for (String code : f.getOrDefault("stocklist", "").split("\\|")) {
                Market.Contract c = server.market.get(code);
                if (c == null || c.minutes.isEmpty()) {
                    continue;
                }
                List<double[]> points = sample(c.minutes, every);
                for (int i = 0; i < points.size(); i++) {
                    prices.add(points.get(i)[0]);
                    indexes.add((double) i);
                }
                int[] session = session(c);
                codes.add(c.code);
                names.add(c.name);
                preCloses.add(price(c, c.preClose));
                slots.add(String.valueOf((session[1] - session[0] + every - 1) / every));
            }
        }
        Map<Integer, double[]> cols = new LinkedHashMap<>();
        cols.put(10, prices.stream().mapToDouble(Double::doubleValue).toArray());
        cols.put(1, indexes.stream().mapToDouble(Double::doubleValue).toArray());
        Map<Integer, String> ext = new LinkedHashMap<>();
        if (codes.length() > 0) {
            ext.put(4, codes.toString());
            ext.put(2, names.toString());
            ext.put(6, preCloses.toString());
            ext.put(32789, slots.toString());
            ext.put(1, String.valueOf(prices.size()));
        }
        return Wire.curve(0, prices.size(), cols, ext);
    }

    /**
     * A contract's trading session today as minute-of-day pair (extra value 32770): from the time
     * of day its minutes began (each earlier day's too, Market.dayMinutes) 240 minutes on, or to
     * its last minute when the market has traded longer; counted as hhmm counts (1440 on past
     * midnight).
     */
    private int[] session(Market.Contract c) {
        List<double[]> today = hhmm(c.minutes.isEmpty() ? List.of(new double[]{0, 0, 0, server.market.now() / 60000})
                : List.of(c.minutes.get(0), c.minutes.get(c.minutes.size() - 1)));
        int first = (int) today.get(0)[3], last = (int) today.get(today.size() - 1)[3];
        int start = first / 100 * 60 + first % 100;
        return new int[]{start, Math.max(start + 240, last / 100 * 60 + last % 100 + 1)};
    }

    /**
     * A day's minutes with the time a time-share's column 1 holds: the minute's HHmm, counted from
     * the midnight before the day's first minute (2400 on past the next midnight), so a day's times
     * rise and the next day's begin lower.
     */
    private static List<double[]> hhmm(List<double[]> day) {
        List<double[]> out = new ArrayList<>();
        java.time.ZoneId zone = java.time.ZoneId.systemDefault();
        long midnight = day.isEmpty() ? 0 : java.time.Instant.ofEpochSecond((long) day.get(0)[3] * 60).atZone(zone)
                .toLocalDate().atStartOfDay(zone).toEpochSecond() / 60;
        for (double[] m : day) {
            long t = (long) m[3] - midnight;
            out.add(new double[]{m[0], m[1], m[2], t / 60 * 100 + t % 60});
        }
        return out;
    }

    /** A point every `every` minutes: the first minute's time, the last price and the lots of the minutes. */
    private static List<double[]> sample(List<double[]> minutes, int every) {
        List<double[]> out = new ArrayList<>();
        for (int i = 0; i < minutes.size(); i += every) {
            int end = Math.min(i + every, minutes.size());
            double lots = 0;
            for (int k = i; k < end; k++) {
                lots += minutes.get(k)[2];
            }
            out.add(new double[]{minutes.get(end - 1)[0], minutes.get(end - 1)[1], lots, minutes.get(i)[3]});
        }
        return out;
    }

    /**
     * The contract's bars of a K-line period (klineperiod: 0-4 1, 5, 15, 30 and 60 minutes, 10 and
     * 11 two and four hours, from the minutes of today and the four days before; 5 day, 6 week,
     * 7 month, 8 season, 9 year, from the kept days and today), oldest first, each time (yyyyMMdd,
     * yyyyMMddHHmm for minutes), open, high, low, close, volume, turnover and open interest.
     */
    private List<double[]> bars(Market.Contract c, int period) {
        int[] minutes = {1, 5, 15, 30, 60, 0, 0, 0, 0, 0, 120, 240};
        List<double[]> out = new ArrayList<>();
        long now = server.market.now();
        if (period >= 0 && period < minutes.length && minutes[period] > 0) {
            List<double[]> all = new ArrayList<>();
            for (int day = Math.max(0, c.days.size() - 4); day < c.days.size(); day++) {
                for (double[] m : server.market.dayMinutes(c, day)) {
                    all.add(new double[]{m[3], m[0], m[2], c.days.get(day)[6]});
                }
            }
            for (double[] m : c.minutes) {
                all.add(new double[]{m[3], m[0], m[2], c.openInterest});
            }
            java.text.SimpleDateFormat stamp = new java.text.SimpleDateFormat("yyyyMMddHHmm");
            long bucket = Long.MIN_VALUE;
            double[] bar = null;
            for (double[] m : all) {
                long b = (long) m[0] / minutes[period];
                if (bar == null || b != bucket) {
                    bucket = b;
                    bar = new double[]{0, m[1], m[1], m[1], m[1], 0, 0, 0};
                    out.add(bar);
                }
                bar[0] = Double.parseDouble(stamp.format(new java.util.Date((long) m[0] * 60000)));
                bar[2] = Math.max(bar[2], m[1]);
                bar[3] = Math.min(bar[3], m[1]);
                bar[4] = m[1];
                bar[5] += m[2];
                bar[6] += m[1] * m[2] * c.multiplier;
                bar[7] = m[3];
            }
            return out;
        }
        List<double[]> days = new ArrayList<>();
        for (int k = 0; k < c.days.size(); k++) {
            double[] d = c.days.get(k);
            days.add(new double[]{Double.parseDouble(Accounts.date(now - (c.days.size() - k) * 86_400_000L)),
                    d[0], d[1], d[2], d[3], d[4], d[5], d[6]});
        }
        days.add(new double[]{Double.parseDouble(Accounts.date(now)), c.open, c.high, c.low, c.last, c.volume,
                c.amount, c.openInterest});
        long key = Long.MIN_VALUE;
        double[] bar = null;
        for (double[] d : days) {
            long date = (long) d[0];
            java.time.LocalDate day = java.time.LocalDate.of((int) (date / 10000), (int) (date / 100 % 100),
                    (int) (date % 100));
            long k;
            switch (period) {
                case 6:
                    k = day.with(java.time.DayOfWeek.MONDAY).toEpochDay();
                    break;
                case 7:
                    k = date / 100;
                    break;
                case 8:
                    k = date / 10000 * 10 + (date / 100 % 100 - 1) / 3;
                    break;
                case 9:
                    k = date / 10000;
                    break;
                default:
                    k = date;
                    break;
            }
            if (bar == null || k != key) {
                key = k;
                bar = d.clone();
                out.add(bar);
                continue;
            }
            bar[0] = d[0];
            bar[2] = Math.max(bar[2], d[2]);
            bar[3] = Math.min(bar[3], d[3]);
            bar[4] = d[4];
            bar[5] += d[5];
            bar[6] += d[6];
            bar[7] = d[7];
        }
        return out;
    }

    // ---- trade ----

    /**
     * Trade login: the tagged fields WeituoLoginClient packs (one byte count, a byte 2, then tag,
     * u16 length, bytes); tag 2 is the account and tag 3 the password. Success is a binary reply of
     * type 1 whose first 16 bytes are 1, followed by the account id.
     */
    /**
     * The 18-field login names the account (tag 2) and its password (tag 3); the 8-field token
     * login of a fingerprint-bound account sends the token its binding was given (tag 0); an
     * unknown token is refused with 3054, on which the client drops the binding.
     */
    private Wire.Body login(QuoteTradeServer.Session s, Wire.Packet req) {
        Map<Integer, String> tags = tags(req.data);
        try {
            Accounts.Account a = req.data[0] == 8 ? bound(tags.get(0)) : server.accounts.login(tags.get(2), tags.get(3));
            s.account = a;
            server.tradeLogins.add(a.id);
            byte[] id = a.id.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            byte[] ok = new byte[16 + id.length];
            java.util.Arrays.fill(ok, 0, 16, (byte) 1);
            System.arraycopy(id, 0, ok, 16, id.length);
            return Wire.binary(1, ok);
        } catch (Accounts.Rejected e) {
            return Wire.text(req.data[0] == 8 ? 3054 : 3201, "登录失败", e.getMessage());
        }
    }

    /**
     * Fingerprint binding (12101): the 18-field login FingerprintLoginClient packs (tag 2 the
     * account, tag 3 its password). The password is checked and a binding token issued: a binary
     * reply of type 5, JSON {wt_token, time (seconds)}; a refused password is code 2009, on which
     * the client asks for the password.
     */
    private Wire.Body fingerBind(Wire.Packet req) {
        Map<Integer, String> tags = tags(req.data);
        try {
            Accounts.Account a = server.accounts.login(tags.get(2), tags.get(3));
            String token = a.id + "-" + java.util.UUID.randomUUID();
            fingerTokens.put(token, a.id);
            return Wire.binary(5, ("{\"wt_token\":\"" + token + "\",\"time\":\"" + server.market.now() / 1000 + "\"}")
                    .getBytes(java.nio.charset.StandardCharsets.UTF_8));
        } catch (Accounts.Rejected e) {
            return Wire.text(2009, "绑定失败", e.getMessage());
        }
    }

    /** The binding tokens issued, with their accounts. */
    private final Map<String, String> fingerTokens = new java.util.concurrent.ConcurrentHashMap<>();

    private Accounts.Account bound(String token) throws Accounts.Rejected {
        String id = token == null ? null : fingerTokens.get(token);
        if (id == null) {
            throw new Accounts.Rejected("指纹登录已失效，请使用密码登录");
        }
        return server.accounts.get(id);
    }

    static Map<Integer, String> tags(byte[] data) {
        Map<Integer, String> m = new LinkedHashMap<>();
        int i = 2;
        while (i + 3 <= data.length) {
            int tag = data[i] & 0xFF;
            int len = ((data[i + 1] & 0xFF) << 8) | (data[i + 2] & 0xFF);
            if (i + 3 + len > data.length) {
                break;
            }
            m.put(tag, new String(data, i + 3, len, java.nio.charset.StandardCharsets.UTF_8));
            i += 3 + len;
        }
        return m;
    }

    /** Ids of OrderRequester: 2269 margin rate, 2279 fee rate, 2281 fee, 2270 unit, 2278/2271 tick. */
    private Wire.Body orderInfo(Map<Integer, String> c) {
        Market.Contract k = server.market.get(c.get(34563));
        if (k == null) {
            return Wire.text(0, "提示", "没有此合约");
        }
        Map<Integer, String> v = new LinkedHashMap<>();
        v.put(2269, String.valueOf(k.marginRate));
        v.put(2279, "0");
        v.put(2281, String.valueOf(k.fee));
        v.put(2270, String.valueOf(k.multiplier));
        v.put(2278, price(k, k.tick));
        v.put(2271, price(k, k.tick));
        return Wire.form(v);
    }

    static final String[] TYPE_NAMES = {"开多仓", "开空仓", "平多仓", "平空仓"};

    /**
     * An order (22801): 34563 code, 34564 type (4041 buy open, 4042 sell open, 4043 sell close,
     * 4044 buy close), 34565 price, 34566 lots ("yesterday;today" for split closes). It is kept
     * for the session and answered with the confirmation the order page shows (3202: name, price,
     * type, lots, split by "、"); the page's confirm (22802) places it.
     */
    private Wire.Body confirm(QuoteTradeServer.Session s, Map<Integer, String> c) {
        int type = Wire.toInt(c.get(34564), 0);
        Market.Contract k = server.market.get(c.get(34563));
        if (type < 4041 || type > 4044) {
            return Wire.text(3004, "委托失败", "委托类型错误");
        }
        if (k == null) {
            return Wire.text(3004, "委托失败", "没有此合约");
        }
        s.pendingOrder = c;
        return Wire.text(3202, "委托确认", k.name + "、" + c.get(34565) + "、" + TYPE_NAMES[type - 4041] + "、"
                + lots(c));
    }

    private static int lots(Map<Integer, String> c) {
        int lots = 0;
        for (String part : c.getOrDefault(34566, "").split(";")) {
            lots += Wire.toInt(part, 0);
        }
        return lots;
    }

    /** The confirmed order (22802): placed, filled against the market when its price allows. */
    private Wire.Body order(QuoteTradeServer.Session s, Accounts.Account a) {
        Map<Integer, String> c = s.pendingOrder;
        s.pendingOrder = null;
        if (c == null) {
            return Wire.text(3004, "委托失败", "没有待确认的委托");
        }
        int type = Wire.toInt(c.get(34564), 0);
        int direction = type == 4041 || type == 4044 ? Accounts.BUY : Accounts.SELL;
        int offset = type == 4043 || type == 4044 ? Accounts.CLOSE : Accounts.OPEN;
        try {
            Accounts.Order o = server.accounts.place(a, c.get(34563), direction, offset,
                    Wire.toDouble(c.get(34565), -1), lots(c));
            return Wire.text(3204, "委托成功", "委托已提交，合同号：" + o.no
                    + (o.status == Accounts.ST_FILLED ? "，已成交" : "，等待成交"));
        } catch (Accounts.Rejected e) {
            return Wire.text(3004, "委托失败", e.getMessage());
        }
    }

    private Wire.Body cancel(Accounts.Account a, Map<Integer, String> c) {
        try {
            Accounts.Order o = server.accounts.cancel(a, Wire.toInt(c.get(34567), -1));
            return Wire.text(3208, "撤单成功", "合同号 " + o.no + " 已撤单");
        } catch (Accounts.Rejected e) {
            return Wire.text(3209, "撤单失败", e.getMessage());
        }
    }

    static final int[] ORDER_IDS = {2102, 2103, 2135, 3774, 2109, 3910, 3911, 2127, 2126, 2118, 2128, 3698,
            2942, 3682, 2108, 2946, 2140};
    static final String[] ORDER_HEADS = {"合约", "名称", "委托号", "报单编号", "开平", "买卖", "开平标志",
            "委托价", "委托量", "可撤量", "成交量", "已撤量", "已成交", "未成交", "市场", "状态", "委托时间"};

    /** An order's status as the order lists show it. */
    static String status(Accounts.Order o) {
        switch (o.status) {
            case Accounts.ST_WAITING:
                return "已报";
            case Accounts.ST_REJECTED:
                return "废单";
            case Accounts.ST_PART:
                return "部分成交";
            case Accounts.ST_FILLED:
                return "全部成交";
            default:
                return o.filled > 0 ? "部成部撤" : "已撤单";
        }
    }

    private Wire.Body orders(Accounts.Account a, boolean pendingOnly) {
        Wire.Table t = new Wire.Table(pendingOnly ? "挂单" : "委托", ORDER_IDS, ORDER_HEADS);
        synchronized (server.accounts) {
            for (Accounts.Order o : a.orders) {
                boolean pending = o.status == Accounts.ST_WAITING || o.status == Accounts.ST_PART;
                if (pendingOnly && !pending) {
                    continue;
                }
                Market.Contract c = server.market.get(o.code);
                t.row(new String[]{o.code, c.name, String.valueOf(o.no), String.valueOf(o.no),
                        o.offset == Accounts.OPEN ? "开仓" : "平仓", o.direction == Accounts.BUY ? "买" : "卖",
                        String.valueOf(o.offset), price(c, o.price), String.valueOf(o.lots),
                        String.valueOf(pending ? o.lots - o.filled : 0), String.valueOf(o.filled),
                        String.valueOf(o.status == Accounts.ST_CANCELLED ? o.lots - o.filled : 0),
                        String.valueOf(o.filled), String.valueOf(o.lots - o.filled), c.market,
                        status(o), Accounts.time(o.time)}, null);
            }
        }
        return t.body();
    }

    static final int[] TRADE_IDS = {2102, 2103, 2135, 2109, 3910, 2128, 2129, 2142, 2108};
    static final String[] TRADE_HEADS = {"合约", "名称", "成交号", "开平", "买卖", "成交量", "成交价",
            "成交时间", "市场"};

    static final int[] DAY_TRADE_IDS = {2103, 3910, 3911, 2128, 2129, 2110, 4001, 2967, 2141, 2142, 2108};
    static final String[] DAY_TRADE_HEADS = {"名称", "买卖", "开平", "成交量", "成交价", "成交额", "平仓盈亏", "手续费",
            "成交日期", "成交时间", "市场"};

    /** The trades of one day (yyyyMMdd), as the simulated query page (22829) shows them. */
    private Wire.Body dayTrades(Accounts.Account a, String day) {
        Wire.Table t = new Wire.Table("成交", DAY_TRADE_IDS, DAY_TRADE_HEADS);
        synchronized (server.accounts) {
            for (Accounts.Trade d : a.trades) {
                if (!day.equals(Accounts.date(d.time))) {
                    continue;
                }
                Market.Contract c = server.market.get(d.code);
                t.row(new String[]{c.name, d.direction == Accounts.BUY ? "买" : "卖", d.offset == Accounts.OPEN ? "开仓" : "平仓",
                        String.valueOf(d.lots), price(c, d.price), money(d.price * d.lots * c.multiplier), money(d.profit),
                        money(d.fee), Accounts.date(d.time), Accounts.time(d.time), c.market}, null);
            }
        }
        return t.body();
    }

    private Wire.Body trades(Accounts.Account a) {
        Wire.Table t = new Wire.Table("成交", TRADE_IDS, TRADE_HEADS);
        synchronized (server.accounts) {
            for (Accounts.Trade d : a.trades) {
                Market.Contract c = server.market.get(d.code);
                t.row(new String[]{d.code, c.name, String.valueOf(d.no),
                        d.offset == Accounts.OPEN ? "开仓" : "平仓", d.direction == Accounts.BUY ? "买" : "卖",
                        String.valueOf(d.lots), price(c, d.price), Accounts.time(d.time), c.market}, null);
            }
        }
        return t.body();
    }

    static final int[] POSITION_IDS = {2102, 2103, 2109, 2117, 2121, 3834, 3833, 3015, 2273, 2222, 3705,
            2108, 4000, 2147};
    static final String[] POSITION_HEADS = {"合约", "名称", "多空", "总仓", "可用", "昨仓", "今仓", "开仓均价",
            "持仓均价", "交易单位", "报价单位", "市场", "保证金", "浮动盈亏"};

    private Wire.Body positions(Accounts.Account a) {
        Wire.Table t = new Wire.Table("持仓", POSITION_IDS, POSITION_HEADS);
        synchronized (server.accounts) {
            for (Accounts.Position p : a.positions.values()) {
                Market.Contract c = server.market.get(p.code);
                double diff = p.direction == Accounts.BUY ? c.last - p.avgPrice : p.avgPrice - c.last;
                double pnl = diff * p.lots * c.multiplier;
                int closable = server.accounts.closable(a, p.code, p.direction);
                String[] v = {p.code, c.name, p.direction == Accounts.BUY ? "多" : "空", String.valueOf(p.lots),
                        String.valueOf(closable), "0", String.valueOf(p.lots), price(c, p.avgPrice),
                        price(c, p.avgPrice), String.valueOf(c.multiplier), price(c, c.tick), c.market,
                        money(c.last * p.lots * c.multiplier * c.marginRate), money(pnl)};
                int[] col = new int[v.length];
                java.util.Arrays.fill(col, FLAT);
                col[2] = p.direction == Accounts.BUY ? UP : DOWN;
                col[13] = color(pnl);
                t.row(v, col);
            }
        }
        return t.body();
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    /**
     * The settlement of one day (yyyyMMdd), as SettlementLayout reads it: the balance before (2286)
     * and after (2294) it, the close profit (2288 by trade, 2301) and fees (2281) of its trades, its
     * transfers in less out (2292), and the account's floating profit (2287, 2290), margin (2289),
     * available funds (2263) and risk, the margin in percent of the balance (2293), now.
     */
    private Wire.Body settlement(Accounts.Account a, String day) {
        Map<Integer, String> v = new LinkedHashMap<>();
        synchronized (server.accounts) {
            double balance = server.accounts.balance(a), floating = server.accounts.floating(a);
            double close = 0, fee = 0, moved = 0;
            for (Accounts.Trade t : a.trades) {
                if (day.equals(Accounts.date(t.time))) {
                    close += t.profit;
                    fee += t.fee;
                }
            }
            for (double[] d : a.transfers) {
                if (day.equals(Accounts.date((long) d[0]))) {
                    moved += d[1];
                }
            }
            v.put(2286, money(balance - floating - close + fee - moved));
            v.put(2287, money(floating));
            v.put(2288, money(close));
            v.put(2289, money(server.accounts.margin(a)));
            v.put(2281, money(fee));
            v.put(2263, money(server.accounts.available(a)));
            v.put(2290, money(floating));
            v.put(2291, money(close + floating - fee));
            v.put(2292, money(moved));
            v.put(2293, money(balance > 0 ? server.accounts.margin(a) / balance * 100 : 0));
            v.put(2294, money(balance));
            v.put(2301, money(close));
            v.put(2302, money(0));
        }
        return Wire.form(v);
    }

    /**
     * Funds as the order page and MyCapital read them (PriceTradeUtil.parseOrderQuote, the trade
     * service's query_asset keys): 2262 equity, 2263 available, 2264 margin use rate; 2275/2274
     * today's and floating profit in percent; 2281 fees, 2282/2283 transfers in/out, 2284 starting
     * equity and 2285 close profit, from which the order page rebuilds the equity with its positions'
     * floating profit.
     */
    private Wire.Body funds(Accounts.Account a) {
        Map<Integer, String> v = new LinkedHashMap<>();
        synchronized (server.accounts) {
            double balance = server.accounts.balance(a);
            double floating = server.accounts.floating(a);
            double today = floating;
            for (Accounts.Trade t : a.trades) {
                today += t.profit - t.fee;
            }
            double base = Math.max(1, balance - today);
            v.put(2262, money(balance));
            v.put(2275, money(today / base * 100 + 0.0) + "%");
            v.put(2263, money(server.accounts.available(a)));
            v.put(2274, money(floating / base * 100 + 0.0) + "%");
            v.put(2264, money(server.accounts.margin(a) / Math.max(1, balance) * 100) + "%");
            v.put(2265, money(balance));
            v.put(2266, money(server.accounts.margin(a)));
            v.put(2267, money(server.accounts.frozen(a)));
            v.put(2268, money(a.bank));
            v.put(2272, money(Math.max(0, server.accounts.available(a))));
            double[] sums = sums(a);
            v.put(2281, money(sums[1]));
            v.put(2282, money(sums[2]));
            v.put(2283, money(sums[3]));
            v.put(2284, money(a.cash - sums[0] + sums[1] - sums[2] + sums[3]));
            v.put(2285, money(sums[0]));
        }
        return Wire.form(v);
    }

    /**
     * The account's detail (MoniFutureAccountInfo, the bridge's simulateAccountDetail): 2295 account,
     * 2262 equity, 2284 starting equity, 2263 available, 2298 margin, 2299 frozen margin, 2287/2285
     * floating and close profit with their rates 2297 (on the margin) and 2296 (on the equity), 2264
     * margin use, 2281 fees, 2292 transfers in less out, 2300 the trade date (yyyyMMdd).
     */
    private Wire.Body accountInfo(Accounts.Account a) {
        Map<Integer, String> v = new LinkedHashMap<>();
        synchronized (server.accounts) {
            double balance = server.accounts.balance(a), floating = server.accounts.floating(a);
            double[] sums = sums(a);
            double margin = server.accounts.margin(a), close = sums[0], fee = sums[1], moved = sums[2] - sums[3];
            v.put(2295, a.id);
            v.put(2262, money(balance));
            v.put(2284, money(a.cash - close + fee - moved));
            v.put(2263, money(server.accounts.available(a)));
            v.put(2298, money(margin));
            v.put(2299, money(server.accounts.frozen(a)));
            v.put(2287, money(floating));
            v.put(2297, money(margin > 0 ? floating / margin * 100 : 0) + "%");
            v.put(2285, money(close));
            v.put(2296, money(balance > 0 ? close / balance * 100 : 0) + "%");
            v.put(2264, money(balance > 0 ? margin / balance * 100 : 0) + "%");
            v.put(2281, money(fee));
            v.put(2292, money(moved));
            v.put(2300, Accounts.date(server.market.now()));
        }
        return Wire.form(v);
    }

    /** The account's close profit, fees, transfers in and transfers out. */
    private static double[] sums(Accounts.Account a) {
        double[] r = new double[4];
        for (Accounts.Trade t : a.trades) {
            r[0] += t.profit;
            r[1] += t.fee;
        }
        for (double[] t : a.transfers) {
            r[t[1] > 0 ? 2 : 3] += Math.abs(t[1]);
        }
        return r;
    }

    /**
     * Password change: 34571/34572 old/new capital password (22804), 36630/36631 trade password.
     * The reply ids the pages read: capital 3215 done / 3216 refused, trade 3002 done / 3003 refused.
     */
    private Wire.Body password(Accounts.Account a, Map<Integer, String> c, boolean capital) {
        String oldPwd = c.get(capital ? 34571 : 36630);
        String newPwd = c.get(capital ? 34572 : 36631);
        String confirm = c.get(capital ? 34573 : 36632);
        int done = capital ? 3215 : 3002, refused = capital ? 3216 : 3003;
        if (confirm != null && !confirm.equals(newPwd)) {
            return Wire.text(refused, "提示", "两次输入的新密码不一致");
        }
        try {
            server.accounts.changePassword(a, oldPwd, newPwd, capital);
            return Wire.text(done, "提示", "密码修改成功");
        } catch (Accounts.Rejected e) {
            return Wire.text(refused, "提示", e.getMessage());
        }
    }
}

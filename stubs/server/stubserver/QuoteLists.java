/*
 * Stand-in for the quote server's list pages (the market tables of the quote tab, the main
 * contracts, the outer futures and the self-selected list): one row per contract of the Market
 * in the tab's marketkey, or of stocklist when the request names codes, sorted by
 * sortid/sortorder and cut by startrow/rowcount. Page ids are the tables' page field
 * (ColumnTableConfig.requestType). Also the domestic and foreign futures configs (exchanges,
 * industries and main-contract groups) the list pages build their tabs from, the contract search back end (with
 * its hot contracts), and
 * the HTTP lists of the main, continuous, night-trading and inactive contracts and of the
 * products' trading facts.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class QuoteLists {
    /** Page fields of the list tables (StockColumnConfigs). */
    static final int[] LIST_PAGES = {4015, 4074, 1264, 1208, 4021, 4023, 1265, 4083, 4068, 1206};
    /** Page of the float window's contracts (FloatWindowSmallBaseView), pushed again after each tick. */
    static final int FLOAT_WINDOW = 1206;
    /** Columns the lists carry: name, code, last, change %, change, volume, open interest, amplitude,
     * pre-settle, settle, market (the list tables' market column), amount, open, high, low, pre-close. */
    static final int[] IDS = {55, 4, 10, 34818, 34821, 13, 65, 34819, 66, 72, 34338, 19, 7, 8, 9, 6};

    private QuoteLists() {
    }

    /** Page of the domestic futures config (QihuoConfigManager, frame 2296: exchanges, industries, main contracts). */
    static final int DOMESTIC_CONFIG = 4065;
    /** Market of a domestic contract -> exchange group key of the config. */
    static final Map<String, String> EXCHANGE_OF_MARKET = Map.of("65", "shangqisuo", "66", "dashangsuo",
            "67", "zhengshangsuo", "70", "zhongjinsuo", "129", "zhongjinsuo");
    static final String DOMESTIC_JSON = "{\"exchange\":["
            + group("shangqisuo", "上期所", "rb", "螺纹钢", "cu", "沪铜", "au", "黄金") + ","
            + group("dashangsuo", "大商所", "m", "豆粕") + ","
            + group("zhengshangsuo", "郑商所", "SR", "白糖") + ","
            + group("zhongjinsuo", "中金所", "IF", "沪深300") + "],"
            + "\"industry\":[" + group("heise", "黑色", "rb", "螺纹钢") + ","
            + group("nongchanpin", "农产品", "m", "豆粕", "SR", "白糖") + "],"
            + "\"main\":[" + group("main_industry", "主力合约", "shangqisuo", "上期所", "dashangsuo", "大商所",
            "zhengshangsuo", "郑商所", "zhongjinsuo", "中金所") + "]}";

    static void install(Pages pages, Market market) {
        for (int page : LIST_PAGES) {
            pages.route(page, (s, req, f) -> list(market, f));
        }
        pages.route(DOMESTIC_CONFIG, (s, req, f) -> Wire.binary(5, DOMESTIC_JSON.getBytes(java.nio.charset.Charset.forName("GBK"))));
        pages.route(FOREIGN_CONFIG, (s, req, f) -> Wire.binary(5, foreignJson(market).getBytes(java.nio.charset.Charset.forName("GBK"))));
    }

    /** Page of the foreign futures config (QihuoConfigManager, frame 2274: exchanges and industries). */
    static final int FOREIGN_CONFIG = 4022;
    /** Market id of the outer futures -> its industry; the foreign config's groups -> their names. */
    static final Map<String, String> OUTER_INDUSTRY_OF_MARKET = Map.of("85", "nengyuan", "86", "jinshu", "87", "nongye");
    static final Map<String, String> OUTER_GROUP_NAMES = Map.of("nymex", "纽约商业交易所", "comex", "纽约商品交易所",
            "cbot", "芝加哥期货交易所", "nengyuan", "能源", "jinshu", "金属", "nongye", "农产品");

    /**
     * The foreign futures config, in the domestic one's form: the exchanges and industries of the
     * Market's outer contracts, their members those contracts' markets (id and product name), in
     * which MarketTypeUtils.isDelayStock looks a contract's market up.
     */
    static String foreignJson(Market market) {
        Map<String, Map<String, String>> exchanges = new java.util.LinkedHashMap<>(), industries = new java.util.LinkedHashMap<>();
        synchronized (market) {
            for (Market.Contract c : market.all()) {
                String exchange = OUTER_EXCHANGE_OF_MARKET.get(c.market);
                if (exchange != null) {
                    String product = c.name.replaceAll("[0-9]+$", "");
                    exchanges.computeIfAbsent(exchange, k -> new java.util.LinkedHashMap<>()).putIfAbsent(c.market, product);
                    industries.computeIfAbsent(OUTER_INDUSTRY_OF_MARKET.get(c.market), k -> new java.util.LinkedHashMap<>())
                            .putIfAbsent(c.market, product);
                }
            }
        }
        return "{\"exchange\":[" + groups(exchanges) + "],\"industry\":[" + groups(industries) + "]}";
    }

    private static String groups(Map<String, Map<String, String>> groups) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, Map<String, String>> e : groups.entrySet()) {
            List<String> members = new ArrayList<>();
            e.getValue().forEach((market, name) -> {
                members.add(market);
                members.add(name);
            });
            b.append(b.length() == 0 ? "" : ",").append(group(e.getKey(), OUTER_GROUP_NAMES.get(e.getKey()),
                    members.toArray(new String[0])));
        }
        return b.toString();
    }

    private static String group(String key, String name, String... members) {
        StringBuilder b = new StringBuilder("{\"key\":\"" + key + "\",\"name\":\"" + name + "\",\"member\":[");
        for (int i = 0; i < members.length; i += 2) {
            b.append(i == 0 ? "" : ",").append("{\"key\":\"").append(members[i]).append("\",\"name\":\"")
                    .append(members[i + 1]).append("\"}");
        }
        return b.append("]}").toString();
    }

    /** Market id of the outer futures -> its foreign exchange (MarketGroup2.EXCHANGES). */
    static final Map<String, String> OUTER_EXCHANGE_OF_MARKET = Map.of("85", "nymex", "86", "comex", "87", "cbot");

    /**
     * The outer futures list the quote tab's outer page subscribes to (custom_futures_list:
     * {"data":{"abroad":[{market, code, name, order, type}]}}, the Market's foreign contracts in
     * order), and the market groups of the exchanges page (qihuo_market_url: the domestic
     * exchanges, each opening its list page with its config key).
     */
    static void installConfigs(HttpStandIn http, Market market) {
        http.route("custom_futures_list", r -> {
            StringBuilder b = new StringBuilder();
            synchronized (market) {
                for (Market.Contract c : market.all()) {
                    if (OUTER_EXCHANGE_OF_MARKET.containsKey(c.market)) {
                        b.append(b.length() == 0 ? "" : ",").append("{\"market\":").append(HttpStandIn.q(c.market))
                                .append(",\"code\":").append(HttpStandIn.q(c.code)).append(",\"name\":")
                                .append(HttpStandIn.q(c.name)).append(",\"order\":\"").append(b.length())
                                .append("\",\"type\":\"1\"}");
                    }
                }
            }
            return "{\"data\":{\"abroad\":[" + b + "]}}";
        });
        http.route("qihuo_market_url", r -> "[{\"groupId\":\"guonei\",\"group\":\"国内期货\",\"markets\":["
                + exchange("上期所", "shangqisuo") + "," + exchange("大商所", "dashangsuo") + ","
                + exchange("郑商所", "zhengshangsuo") + "," + exchange("中金所", "zhongjinsuo") + "]}]");
        // The domestic products' main contracts (each product's first contract of the Market) as
        // "<product>9999:<contract>" and their continuous contracts as "<product>8888:<contract>"
        // (MainContractManager, ContinuousContractManager); the products that trade at night
        // (NightContractCache: every domestic product, as the stand-in market trades at every hour);
        // the inactive contracts by product (InactiveContractChecker: none, each product's contracts trade).
        http.route("qihuo_main_contract", r -> "{\"errorcode\":\"0\",\"errormsg\":\"\",\"result\":{\"list\":"
                + HttpStandIn.q(mainContracts(market, "9999")) + "}}");
        http.route("qihuo_continuous_contract", r -> "{\"errorcode\":\"0\",\"errormsg\":\"\",\"result\":{\"list\":"
                + HttpStandIn.q(mainContracts(market, "8888")) + "}}");
        http.route("qihuo_has_night_contract", r -> {
            StringBuilder b = new StringBuilder();
            for (Market.Contract c : domesticMains(market).values()) {
                b.append(b.length() == 0 ? "" : ",").append(HttpStandIn.q(product(c))).append(':').append(HttpStandIn.q(c.name));
            }
            return "{\"errorcode\":\"0\",\"errormsg\":\"\",\"result\":{\"list\":{" + b + "}}}";
        });
        http.route("contract_basic", r -> contractBasics(market));
        http.route("inactive_contract", r -> {
            StringBuilder b = new StringBuilder();
            for (String product : domesticMains(market).keySet()) {
                b.append(b.length() == 0 ? "" : ",").append(HttpStandIn.q(product)).append(":[]");
            }
            return "{\"errorcode\":0,\"errormsg\":\"\",\"result\":{" + b + "}}";
        });
    }

    /** Exchange group key of the config -> its name and code (ContractConfigManager's market_code). */
    static final Map<String, String[]> EXCHANGE_NAMES = Map.of("shangqisuo", new String[]{"上期所", "SHFE"},
            "dashangsuo", new String[]{"大商所", "DCE"}, "zhengshangsuo", new String[]{"郑商所", "CZCE"},
            "zhongjinsuo", new String[]{"中金所", "CFFEX"});

    /**
     * The domestic products' trading facts (contract_basic, ContractConfigManager): exchange, market,
     * product name and code, tick, lot size, from each product's main contract.
     */
    static String contractBasics(Market market) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, Market.Contract> e : domesticMains(market).entrySet()) {
            Market.Contract c = e.getValue();
            String[] exchange = EXCHANGE_NAMES.getOrDefault(EXCHANGE_OF_MARKET.get(c.market),
                    new String[]{"", ""});
            b.append(b.length() == 0 ? "" : ",").append("{\"mariket_name\":").append(HttpStandIn.q(exchange[0]))
                    .append(",\"market_id\":").append(HttpStandIn.q(c.market))
                    .append(",\"market_code\":").append(HttpStandIn.q(exchange[1]))
                    .append(",\"name\":").append(HttpStandIn.q(c.name.replaceAll("\\s*[0-9]{3,4}$", "")))
                    .append(",\"code\":").append(HttpStandIn.q(e.getKey()))
                    .append(",\"price_unit\":\"元\",\"min_change\":").append(c.tick)
                    .append(",\"trade_unit\":\"手\",\"trade_amount\":").append(c.multiplier)
                    .append(",\"price_coefficient\":1}");
        }
        return "{\"errorcode\":\"0\",\"errormsg\":\"\",\"result\":{\"list\":[" + b + "]}}";
    }

    /** A contract's product: the letters of its code ("rb2605" -> "rb"). */
    static String product(Market.Contract c) {
        return c.code.replaceAll("[0-9]", "");
    }

    /** Each domestic product's first contract of the Market, by product in the Market's order. */
    private static Map<String, Market.Contract> domesticMains(Market market) {
        Map<String, Market.Contract> mains = new java.util.LinkedHashMap<>();
        synchronized (market) {
            for (Market.Contract c : market.all()) {
                if (EXCHANGE_OF_MARKET.containsKey(c.market)) {
                    mains.putIfAbsent(product(c), c);
                }
            }
        }
        return mains;
    }

    /** "<product><suffix>:<main contract>, ..." for the domestic products. */
    private static String mainContracts(Market market, String suffix) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, Market.Contract> e : domesticMains(market).entrySet()) {
            b.append(b.length() == 0 ? "" : ", ").append(e.getKey()).append(suffix).append(':').append(e.getValue().code);
        }
        return b.toString();
    }

    private static String exchange(String name, String key) {
        return "{\"name\":\"" + name + "\",\"requestId\":\"" + key + "\",\"maidian\":\"hangqing_" + key + "\"}";
    }

    /**
     * Whether a contract belongs to a bottom-bar tab: "all-<group>" or a group key takes the
     * group's exchange ("all-main" each domestic product's main contract, of mains), else the key
     * is a product ("rb").
     */
    static boolean inMarket(Market.Contract c, String key, java.util.Collection<Market.Contract> mains) {
        String outer = OUTER_EXCHANGE_OF_MARKET.get(c.market);
        if (outer != null) {
            // an exchange or industry of the foreign config ("all-nymex"), or one of their markets ("85")
            String group = key == null ? "" : key.startsWith("all-") ? key.substring(4) : key;
            return group.equals(outer) || group.equals(c.market) || group.equals(OUTER_INDUSTRY_OF_MARKET.get(c.market));
        }
        if (key == null || key.isEmpty()) {
            return true;
        }
        if ("all-main".equals(key) || "main_industry".equals(key)) {
            return mains.contains(c);
        }
        String product = c.code.replaceAll("[0-9]", "").toUpperCase(Locale.ROOT);
        String group = key.startsWith("all-") ? key.substring(4) : key;
        if (EXCHANGE_OF_MARKET.containsValue(group)) {
            return group.equals(EXCHANGE_OF_MARKET.get(c.market));
        }
        if ("heise".equals(group)) {
            return product.equals("RB");
        }
        if ("nongchanpin".equals(group)) {
            return product.equals("M") || product.equals("SR");
        }
        return product.equalsIgnoreCase(key);
    }

    /**
     * The contract search back end (stock_search_url?keyword=..): {"data":"code|name|pinyin|market\n.."}
     * with the contracts whose code or name holds the keyword, ignoring case.
     */
    static void installSearch(HttpStandIn http, Market market) {
        // The search page's hot contracts (StockSearch: {code, data: {recommendContractCode: [{contractCode,
        // contractName, market}]}}): the Market's ten most traded contracts of the day, most first.
        http.route("query_hot_stock_recommend", r -> {
            List<Market.Contract> hot;
            synchronized (market) {
                hot = market.all();
                hot.sort(Comparator.comparingLong((Market.Contract c) -> c.volume).reversed());
            }
            StringBuilder b = new StringBuilder();
            for (Market.Contract c : hot.subList(0, Math.min(10, hot.size()))) {
                b.append(b.length() == 0 ? "" : ",").append("{\"contractCode\":").append(HttpStandIn.q(c.code))
                        .append(",\"contractName\":").append(HttpStandIn.q(c.name))
                        .append(",\"market\":").append(HttpStandIn.q(c.market)).append('}');
            }
            return "{\"code\":0,\"data\":{\"recommendContractCode\":[" + b + "]}}";
        });
        http.route("stock_search_url", r -> {
            String key = r.query.getOrDefault("keyword", "").trim().toUpperCase(Locale.ROOT);
            StringBuilder data = new StringBuilder();
            if (!key.isEmpty()) {
                synchronized (market) {
                    for (Market.Contract c : market.all()) {
                        if (c.code.toUpperCase(Locale.ROOT).contains(key) || c.name.toUpperCase(Locale.ROOT).contains(key)) {
                            data.append(data.length() == 0 ? "" : "\n").append(c.code).append('|').append(c.name)
                                    .append('|').append('|').append(c.market);
                        }
                    }
                }
            }
            return "{\"type\":0,\"flag\":0,\"data\":" + HttpStandIn.q(data.toString()) + "}";
        });
    }

    static Wire.Body list(Market market, Map<String, String> f) {
        String[] heads = new String[IDS.length];
        for (int i = 0; i < IDS.length; i++) {
            heads[i] = String.valueOf(IDS[i]);
        }
        Wire.Table t = new Wire.Table("", IDS, heads);
        synchronized (market) {
            List<Market.Contract> rows = new ArrayList<>();
            String codes = f.getOrDefault("stocklist", "");
            if (codes.isEmpty()) {
                java.util.Collection<Market.Contract> mains = domesticMains(market).values();
                for (Market.Contract c : market.all()) {
                    if (inMarket(c, f.get("marketkey"), mains)) {
                        rows.add(c);
                    }
                }
            } else {
                for (String code : codes.split("[,|]")) {
                    Market.Contract c = market.get(code);
                    if (c != null) {
                        rows.add(c);
                    }
                }
            }
            int sortId = Wire.toInt(f.get("sortid"), -1);
            if (sortId != -1) {
                Comparator<Market.Contract> byColumn = Comparator.comparingDouble(c -> number(c, sortId));
                // sortorder 0 is descending, 1 ascending
                rows.sort("1".equals(f.get("sortorder")) ? byColumn : byColumn.reversed());
            }
            int start = Math.max(0, Wire.toInt(f.get("startrow"), 0));
            int count = Wire.toInt(f.get("rowcount"), rows.size());
            for (int r = start; r < rows.size() && r < start + count; r++) {
                Market.Contract c = rows.get(r);
                String[] v = new String[IDS.length];
                int[] col = new int[IDS.length];
                for (int i = 0; i < IDS.length; i++) {
                    v[i] = value(c, IDS[i]);
                    col[i] = IDS[i] == 10 || IDS[i] == 34818 || IDS[i] == 34821 ? Pages.color(c.change()) : Pages.FLAT;
                }
                t.row(v, col);
            }
        }
        return t.body();
    }

    private static double number(Market.Contract c, int id) {
        switch (id) {
            case 10:
                return c.last;
            case 34818:
                return percent(c);
            case 34821:
                return c.change();
            case 13:
                return c.volume;
            case 65:
                return c.openInterest;
            case 34819:
                return amplitude(c);
            case 19:
                return c.amount;
            default:
                return 0;
        }
    }

    private static double percent(Market.Contract c) {
        return c.preSettle == 0 ? 0 : c.change() * 100 / c.preSettle;
    }

    private static double amplitude(Market.Contract c) {
        return c.preSettle == 0 ? 0 : (c.high - c.low) * 100 / c.preSettle;
    }

    private static String value(Market.Contract c, int id) {
        switch (id) {
            case 55:
                return c.name;
            case 4:
                return c.code;
            case 10:
                return Pages.price(c, c.last);
            case 34818:
                return String.format(Locale.ROOT, "%.2f%%", percent(c));
            case 34821:
                return Pages.price(c, c.change());
            case 13:
                return String.valueOf(c.volume);
            case 65:
                return String.valueOf(c.openInterest);
            case 34819:
                return String.format(Locale.ROOT, "%.2f%%", amplitude(c));
            case 66:
                return Pages.price(c, c.preSettle);
            case 72:
                return Pages.price(c, c.roundTick(c.avgPrice()));
            case 34338:
                return String.valueOf(c.market);
            case 19:
                return String.format(Locale.ROOT, "%.0f", c.amount);
            case 7:
                return Pages.price(c, c.open);
            case 8:
                return Pages.price(c, c.high);
            case 9:
                return Pages.price(c, c.low);
            case 6:
                return Pages.price(c, c.preClose);
            default:
                return "--";
        }
    }
}

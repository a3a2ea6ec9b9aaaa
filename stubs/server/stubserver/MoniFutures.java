/*
 * Stand-in for the simulated-futures account back end (moni_future_search_url,
 * moni_future_kaihu_url, moni_future_game_search_url, imitate_trade_url_account_info,
 * moni_guide_query_stock_url, account_analysis_url, bill_check_error_notice, query_recent_trade_day,
 * query_trade_day, url_trade_date, account_analysis_xcs_upload): it keeps the simulated accounts it has opened, one per user id, and the
 * simulated contests users may join; the guide contract is the first contract of the stand-in market;
 * the trading days are the weekdays up to today; the account reports the analysis uploads are kept
 * per fund account.
 */
package stubserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class MoniFutures {

    /** user id -> simulated account number, filled by moni_future_kaihu_url. */
    public final Map<String, String> accounts = new ConcurrentHashMap<>();
    /** contest id -> {title, subtitle, trade number}; listed by moni_future_game_search_url. */
    public final Map<String, String[]> contests = new ConcurrentHashMap<>();
    /** Bill-check failures the account analysis reported: "qsid/zjzh". */
    public final java.util.List<String> billCheckErrors = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** Fund account (zjzh) -> the last account report uploaded for it, as sent (wtdata). */
    public final Map<String, String> reports = new ConcurrentHashMap<>();
    private final AtomicInteger nextAccount = new AtomicInteger(80000001);
    /** The trade back end where an opened simulated account can log in (password 123456), if any. */
    private Accounts trade;

    /** As install(http, market), with the simulated accounts it opens made in the trade back end. */
    public static MoniFutures install(HttpStandIn http, Market market, Accounts trade) {
        MoniFutures m = install(http, market);
        m.trade = trade;
        return m;
    }

    public static MoniFutures install(HttpStandIn http, Market market) {
        MoniFutures m = new MoniFutures();
        http.route("moni_guide_query_stock_url", r -> {
            synchronized (market) {
                for (Market.Contract c : market.all()) {
                    return "{\"code\":0,\"data\":{\"contractCode\":" + HttpStandIn.q(c.code) + ",\"name\":"
                            + HttpStandIn.q(c.name) + ",\"marketId\":" + HttpStandIn.q(c.market) + "}}";
                }
            }
            return "{\"code\":-1,\"data\":null}";
        });
        // The account detail page asks the client for the account's funds (bridge call simulateAccountDetail).
        http.route("imitate_trade_url_account_info", r -> HttpStandIn.page("模拟账户", "<p id=\"d\"></p><script>"
                + "window.WebViewJavascriptBridge={_handleMessageFromObjC:function(m){var r=JSON.parse(m).responseData;"
                + "document.getElementById('d').textContent='当前权益 '+r['2262']+' 可用资金 '+r['2263']+' 保证金 '+r['2298'];}};"
                + "window.android.onActionEvent(JSON.stringify([{handlerName:'simulateAccountDetail',callbackId:'d',data:{}}]));</script>"));
        http.route("bill_check_error_notice", r -> {
            m.billCheckErrors.add(r.query.getOrDefault("qsid", "") + "/" + r.query.getOrDefault("zjzh", ""));
            return "{\"code\":0}";
        });
        http.route("account_analysis_url", r -> "<html><body><h3>账户分析</h3></body></html>");
        http.route("account_analysis_user_guide", r -> "<html><body><h3>账户分析说明</h3></body></html>");
        http.route("query_recent_trade_day", r -> tradeDays(java.time.LocalDate.now(),
                Integer.parseInt(r.query.getOrDefault("count", "3"))));
        // The trading days of a month (TradeDayManager, TradeDateHelper: ?year=&month=, this month
        // when not given), weekdays as query_recent_trade_day counts them.
        http.route("query_trade_day", r -> monthTradeDays(r.query));
        http.route("url_trade_date", r -> monthTradeDays(r.query));
        http.route("account_analysis_xcs_upload", r -> {
            Map<String, String> form = HttpStandIn.query(new String(r.body, java.nio.charset.StandardCharsets.UTF_8));
            String zjzh = form.getOrDefault("zjzh", ""), data = form.getOrDefault("wtdata", "");
            if (zjzh.isEmpty() || data.isEmpty()) {
                return "{\"ret_code\":\"-1\",\"ret_msg\":\"缺少数据\"}";
            }
            m.reports.put(zjzh, data);
            return "{\"ret_code\":\"0\",\"ret_msg\":\"\"}";
        });
        http.route("moni_future_search_url", r -> m.search(r.query.getOrDefault("uid", "")));
        http.route("moni_future_kaihu_url", r -> m.open(r.query.getOrDefault("uid", "")));
        http.route("moni_future_game_search_url", r -> m.games());
        return m;
    }

    /** The weekdays of the last {@code years} years up to today, by month: {"yearAndMonth":"2026-12","day":["1",...]}. */
    static String tradeDays(java.time.LocalDate today, int years) {
        StringBuilder b = new StringBuilder("{\"code\":\"0\",\"data\":{\"tradeDay\":[");
        java.time.LocalDate d = today.minusYears(years).withDayOfMonth(1);
        String month = null;
        String sep = "", daySep = "";
        for (; !d.isAfter(today); d = d.plusDays(1)) {
            if (d.getDayOfWeek().getValue() > 5) {
                continue;
            }
            String ym = String.format("%04d-%02d", d.getYear(), d.getMonthValue());
            if (!ym.equals(month)) {
                b.append(month == null ? "" : "]}").append(sep).append("{\"yearAndMonth\":\"").append(ym).append("\",\"day\":[");
                month = ym;
                sep = ",";
                daySep = "";
            }
            b.append(daySep).append('"').append(d.getDayOfMonth()).append('"');
            daySep = ",";
        }
        return b.append(month == null ? "" : "]}").append("]}}").toString();
    }

    /** {"errorcode":"0","result":["1","2",...]}: the weekdays of the query's year and month. */
    static String monthTradeDays(Map<String, String> query) {
        java.time.LocalDate today = java.time.LocalDate.now();
        java.time.LocalDate d = java.time.LocalDate.of(Integer.parseInt(query.getOrDefault("year", String.valueOf(today.getYear()))),
                Integer.parseInt(query.getOrDefault("month", String.valueOf(today.getMonthValue()))), 1);
        StringBuilder b = new StringBuilder();
        for (int month = d.getMonthValue(); d.getMonthValue() == month; d = d.plusDays(1)) {
            if (d.getDayOfWeek().getValue() <= 5) {
                b.append(b.length() == 0 ? "" : ",").append('"').append(d.getDayOfMonth()).append('"');
            }
        }
        return "{\"errorcode\":\"0\",\"errormsg\":\"\",\"result\":[" + b + "]}";
    }

    String search(String uid) {
        String account = accounts.get(uid);
        if (uid.isEmpty() || account == null) {
            return "{\"errorcode\":\"-1\",\"errormsg\":\"用户不存在\",\"result\":[]}";
        }
        return "{\"errorcode\":\"0\",\"errormsg\":\"\",\"result\":[{\"usrid\":" + HttpStandIn.q(account) + "}]}";
    }

    String open(String uid) {
        if (uid.isEmpty()) {
            return "{\"errorcode\":\"-2\",\"errormsg\":\"缺少用户\",\"result\":[]}";
        }
        String account = accounts.computeIfAbsent(uid, u -> {
            String no = String.valueOf(nextAccount.getAndIncrement());
            if (trade != null) {
                synchronized (trade) {
                    trade.add(new Accounts.Account(no, "模拟账户", "123456", 1_000_000, 0));
                }
            }
            return no;
        });
        return "{\"errorcode\":\"0\",\"errormsg\":\"\",\"result\":[{\"o_ret_msg\":" + HttpStandIn.q(account) + "}]}";
    }

    String games() {
        StringBuilder b = new StringBuilder("{\"errorcode\":\"0\",\"result\":{\"match\":[");
        String sep = "";
        for (Map.Entry<String, String[]> e : contests.entrySet()) {
            String[] c = e.getValue();
            b.append(sep).append("{\"mid\":").append(HttpStandIn.q(e.getKey()))
                    .append(",\"title\":").append(HttpStandIn.q(c[0]))
                    .append(",\"subtitle\":").append(HttpStandIn.q(c[1]))
                    .append(",\"tradeno\":").append(HttpStandIn.q(c[2])).append('}');
            sep = ",";
        }
        return b.append("]}}").toString();
    }
}

/*
 * Stand-in for the condition-sheet service behind the quote server's HTTP gateway (page 1101,
 * "host=futures_condition_sheet\r\nflag=post\r\nurl=<json>"), which keeps conditional orders and
 * stop-profit/stop-loss orders. Actions: new, modify, cancel, delete, pause, activate, query
 * (fields as the app's ConditionForwardClient sends them). Answers are JSON, data type 5:
 * {"code":"0","message":"","result":"<order json>"} or, for query, result {"orders":[...]}.
 * On every market tick a running order whose condition holds is placed in the trade account
 * and moves to triggered (2); one past its expiry day moves to expired (4).
 * Conditions: f108(p) last >= p, f109(p) last <= p, f181(HHMMSS) at or after that time,
 * f1812(HHMMSS,p,s) time and price (s 1 for >=, 0 for <=), "a and b" both.
 * Over HTTP (condition_term_url?days=n&time=epoch seconds) it names the last trading day of a
 * validity term: the weekday n trading days after the current one (from 15:15 on, the night
 * session's, the next weekday). The user state of the service (condition_getinfo, condition_sign,
 * condition_agree, the agreement page condition_agreement) is kept per fund account;
 * condition_order_company names no broker whose condition orders are locked.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ConditionSheets implements Market.Listener {
    static final int RUNNING = 0, PAUSED = 1, TRIGGERED = 2, CANCELLED = 3, EXPIRED = 4, FAILED = 6;

    private final Market market;
    private final Accounts accounts;
    private final List<Map<String, Object>> orders = new ArrayList<>();
    private int lastNo;

    ConditionSheets(Market market, Accounts accounts) {
        this.market = market;
        this.accounts = accounts;
    }

    static void install(Pages pages, Market market, Accounts accounts) {
        ConditionSheets c = new ConditionSheets(market, accounts);
        market.addListener(c);
        pages.gatewayHost("futures_condition_sheet", (s, req, f) -> c.answer(f.getOrDefault("url", f.get("Url"))));
    }

    static void installTerms(HttpStandIn http) {
        http.route("condition_term_url", r -> {
            long time = Long.parseLong(r.query.getOrDefault("time", "0")) * 1000;
            java.time.LocalDateTime now = java.time.LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(time),
                    java.time.ZoneId.systemDefault());
            java.time.LocalDate day = now.toLocalDate();
            int ahead = Integer.parseInt(r.query.getOrDefault("days", "0")) + (now.toLocalTime().isBefore(java.time.LocalTime.of(15, 15)) ? 0 : 1);
            while (day.getDayOfWeek().getValue() > 5 || ahead > 0) {
                ahead -= day.getDayOfWeek().getValue() > 5 ? 0 : 1;
                day = day.plusDays(1);
            }
            return "{\"errorcode\":0,\"result\":\"" + day.format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE) + "\"}";
        });
    }

    /**
     * The condition service's user state over HTTP, per fund account: condition_getinfo answers
     * whether the account signed the condition agreement and which user it is bound to
     * (sign, signCondition, userid, useraccount, bind); condition_sign records the signature (the
     * agreement page condition_agreement sends it through the bridge's conditionBindThs);
     * condition_agree binds the account to the user who asks.
     */
    static void installService(HttpStandIn http) {
        Map<String, Map<String, Object>> states = new java.util.concurrent.ConcurrentHashMap<>();
        http.route("condition_getinfo", r -> {
            Map<String, Object> s = states.getOrDefault(r.query.getOrDefault("account", ""), Map.of());
            boolean signed = Boolean.TRUE.equals(s.get("sign"));
            return "{\"errorcode\":\"0\",\"errormsg\":\"\",\"result\":{\"sign\":" + signed
                    + ",\"signCondition\":" + signed + ",\"bind\":" + s.containsKey("userid")
                    + ",\"userid\":" + HttpStandIn.q((String) s.getOrDefault("userid", ""))
                    + ",\"useraccount\":" + HttpStandIn.q((String) s.getOrDefault("useraccount", "")) + "}}";
        });
        http.route("condition_sign", r -> {
            states.computeIfAbsent(r.query.getOrDefault("account", ""), k -> new java.util.concurrent.ConcurrentHashMap<>())
                    .put("sign", true);
            return "{\"errorcode\":\"0\",\"errormsg\":\"\"}";
        });
        http.route("condition_agree", r -> {
            Map<String, Object> s = states.computeIfAbsent(r.query.getOrDefault("account", ""),
                    k -> new java.util.concurrent.ConcurrentHashMap<>());
            s.put("userid", r.query.getOrDefault("userid", ""));
            s.put("useraccount", r.query.getOrDefault("username", ""));
            return "{\"errorcode\":\"0\",\"errormsg\":\"\"}";
        });
        // The brokers whose condition orders are locked or stop-profit/stop-loss hidden, by app version
        // (ConditionOrderConfig): the service locks and hides them for none.
        http.route("condition_order_company", r -> "{\"errorcode\":\"0\",\"errormsg\":\"\",\"result\":[]}");
        http.route("condition_agreement", r -> HttpStandIn.page("条件单服务协议",
                "<p>条件单由服务器监控，触发后按设定价格委托。</p><button onclick=\"window.android.onActionEvent("
                        + "JSON.stringify([{handlerName:'conditionBindThs',callbackId:'s',data:{answer:'1',intervaltime:'1'}}]))\">同意</button>"));
    }

    synchronized Wire.Body answer(String url) {
        Map<String, Object> in;
        try {
            in = Json.object(url);
        } catch (RuntimeException e) {
            return reply("-1", "请求格式错误", null);
        }
        String action = Json.str(in, "action");
        String investor = Json.str(in, "investor_id");
        if ("query".equals(action)) {
            List<Object> found = new ArrayList<>();
            String status = Json.str(in, "condition_status");
            for (Map<String, Object> o : orders) {
                if (investor.equals(o.get("investor_id")) && in.get("condition_type") != null
                        && Json.str(in, "condition_type").equals(Json.str(o, "condition_type"))
                        && matches(status, (int) num(o, "condition_status", RUNNING))) {
                    found.add(o);
                }
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("orders", found);
            return reply("0", "", result);
        }
        if ("new".equals(action)) {
            if (market.get(Json.str(in, "instrument_id")) == null) {
                return reply("-2", "合约不存在", null);
            }
            if (parse(Json.str(in, "condition")) == null) {
                return reply("-3", "触发条件错误", null);
            }
            Map<String, Object> o = new LinkedHashMap<>(in);
            o.remove("action");
            o.remove("login_data");
            o.put("order_no", String.valueOf(++lastNo));
            o.put("condition_status", (double) RUNNING);
            String now = stamp(market.now());
            o.put("insert_time", now);
            o.put("modify_time", now);
            o.put("expire_date", expire(market.now(), (int) num(in, "valid_period_count", 1)));
            orders.add(o);
            return reply("0", "", o);
        }
        Map<String, Object> o = find(investor, Json.str(in, "order_no"));
        if (o == null) {
            return reply("-4", "条件单不存在", null);
        }
        int st = (int) num(o, "condition_status", RUNNING);
        switch (action) {
            case "modify":
                if (st != RUNNING && st != PAUSED) {
                    return reply("-5", "条件单已结束", null);
                }
                if (parse(Json.str(in, "condition")) == null) {
                    return reply("-3", "触发条件错误", null);
                }
                for (String k : new String[]{"order_price_type", "limit_price", "direction", "comb_offset_flag",
                        "volume_total_original", "condition", "valid_period_count", "init_flag"}) {
                    if (in.containsKey(k)) {
                        o.put(k, in.get(k));
                    }
                }
                o.put("expire_date", expire(market.now(), (int) num(in, "valid_period_count", 1)));
                break;
            case "pause":
                if (st != RUNNING) {
                    return reply("-5", "条件单不在监控中", null);
                }
                o.put("condition_status", (double) PAUSED);
                break;
            case "activate":
                if (st != PAUSED) {
                    return reply("-5", "条件单未暂停", null);
                }
                o.put("condition_status", (double) RUNNING);
                break;
            case "cancel":
                o.put("condition_status", (double) CANCELLED);
                break;
            case "delete":
                orders.remove(o);
                o.put("condition_status", (double) CANCELLED);
                break;
            default:
                return reply("-1", "不支持的操作", null);
        }
        o.put("modify_time", stamp(market.now()));
        return reply("0", "", o);
    }

    @Override
    public synchronized void onTick(Market m) {
        long now = m.now();
        for (Map<String, Object> o : orders) {
            if ((int) num(o, "condition_status", RUNNING) != RUNNING) {
                continue;
            }
            if (Accounts.date(now).compareTo(Json.str(o, "expire_date")) > 0) {
                o.put("condition_status", (double) EXPIRED);
                continue;
            }
            Market.Contract c = m.get(Json.str(o, "instrument_id"));
            List<String[]> parts = parse(Json.str(o, "condition"));
            if (c == null || parts == null || !holds(parts, c.last, Accounts.time(now).replace(":", ""))) {
                continue;
            }
            String stamp = stamp(now);
            o.put("trigger_time", stamp);
            o.put("end_time", stamp);
            try {
                Accounts.Account a = accounts.get(Json.str(o, "investor_id"));
                if (a == null) {
                    throw new Accounts.Rejected("资金账号不存在");
                }
                int direction = (int) num(o, "direction", Accounts.BUY);
                int offset = "0".equals(Json.str(o, "comb_offset_flag")) ? Accounts.OPEN : Accounts.CLOSE;
                double price = (int) num(o, "order_price_type", 1) == 1 ? num(o, "limit_price", c.last)
                        : direction == Accounts.BUY ? c.upLimit() : c.downLimit();
                accounts.place(a, c.code, direction, offset, c.roundTick(price), (int) num(o, "volume_total_original", 1));
                o.put("condition_status", (double) TRIGGERED);
                o.put("message", "");
            } catch (Accounts.Rejected e) {
                o.put("condition_status", (double) FAILED);
                o.put("message", e.getMessage());
            }
        }
    }

    /** The condition's parts, each {function, args...}; null when it is not one this service knows. */
    static List<String[]> parse(String condition) {
        List<String[]> parts = new ArrayList<>();
        for (String p : condition.replace(" ", "").split("and")) {
            int open = p.indexOf('(');
            if (open <= 0 || !p.endsWith(")")) {
                return null;
            }
            String f = p.substring(0, open);
            String[] args = p.substring(open + 1, p.length() - 1).split(",");
            int need = "f1812".equals(f) ? 3 : 1;
            if (!f.matches("f108|f109|f181|f1812") || args.length != need || args[0].isEmpty()) {
                return null;
            }
            try {
                if (!"f181".equals(f)) {
                    Double.parseDouble(args[need == 3 ? 1 : 0]);
                }
            } catch (NumberFormatException e) {
                return null;
            }
            String[] part = new String[need + 1];
            part[0] = f;
            System.arraycopy(args, 0, part, 1, need);
            parts.add(part);
        }
        return parts.isEmpty() ? null : parts;
    }

    /** Whether every part holds at this last price and time (HHMMSS). */
    static boolean holds(List<String[]> parts, double last, String time) {
        for (String[] p : parts) {
            boolean ok;
            switch (p[0]) {
                case "f108":
                    ok = last >= Double.parseDouble(p[1]);
                    break;
                case "f109":
                    ok = last <= Double.parseDouble(p[1]);
                    break;
                case "f181":
                    ok = time.compareTo(p[1]) >= 0;
                    break;
                default:
                    double price = Double.parseDouble(p[2]);
                    ok = time.compareTo(p[1]) >= 0 && ("1".equals(p[3]) ? last >= price : last <= price);
                    break;
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /** Status filter of a query: one status, 10 running or paused, 11 ended, empty all. */
    static boolean matches(String filter, int status) {
        if (filter.isEmpty()) {
            return true;
        }
        if ("10".equals(filter)) {
            return status == RUNNING || status == PAUSED;
        }
        if ("11".equals(filter)) {
            return status != RUNNING && status != PAUSED;
        }
        return filter.equals(String.valueOf(status));
    }

    private Map<String, Object> find(String investor, String no) {
        for (Map<String, Object> o : orders) {
            if (no.equals(o.get("order_no")) && investor.equals(o.get("investor_id"))) {
                return o;
            }
        }
        return null;
    }

    /** yyyy-MM-dd HH:mm:ss, the form the app reads its times in. */
    private static String stamp(long ms) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(ms));
    }

    private static String expire(long now, int days) {
        return Accounts.date(now + Math.max(0, days - 1) * 86_400_000L);
    }

    private static double num(Map<String, Object> m, String key, double otherwise) {
        try {
            String v = Json.str(m, key);
            return v.isEmpty() ? otherwise : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static Wire.Body reply(String code, String message, Object result) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", code);
        out.put("message", message);
        out.put("result", result == null ? "" : Json.write(result));
        return Wire.binary(5, Json.write(out).getBytes(StandardCharsets.UTF_8));
    }
}

/*
 * Stand-in for the stop-profit/stop-loss service behind the quote server's HTTP gateway (page 1101,
 * "Host=quant_instruction\r\nUrl=optype=...&...\r\nflag=post"), in the form the app's
 * ZhiYingZhiSunManager writes and reads: optype query (fundaccount), new and modify (item_id, user_id,
 * fundaccount, code, exchange, direction 1 long / 0 short, quantity, condition and prompt as Base64
 * JSON, end_date yyyyMMdd), cancel and delete (item_id). Answers are GBK JSON, data type 5:
 * {"code":0,"message":"","orders":[...]}. On each market tick a waiting order (status 0) whose
 * condition holds ("f108(p)" last >= p, "f109(p)" last <= p, joined by " or ") closes its lots in
 * the trade account and moves to triggered (1); one past its end date, or cancelled, is finished (2).
 */
package stubserver;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class QuantInstructions implements Market.Listener {
    private final Market market;
    private final Accounts accounts;
    private final List<Map<String, Object>> orders = new ArrayList<>();
    private int lastId;

    QuantInstructions(Market market, Accounts accounts) {
        this.market = market;
        this.accounts = accounts;
    }

    static void install(Pages pages, Market market, Accounts accounts) {
        QuantInstructions q = new QuantInstructions(market, accounts);
        market.addListener(q);
        pages.gatewayHost("quant_instruction", (s, req, f) -> q.answer(CloudStore.params(f)));
    }

    synchronized Wire.Body answer(Map<String, String> p) {
        String op = p.getOrDefault("optype", "");
        String fund = p.getOrDefault("fundaccount", "");
        switch (op) {
            case "query": {
                List<Object> found = new ArrayList<>();
                for (Map<String, Object> o : orders) {
                    if (fund.equals(o.get("fundaccount"))) {
                        found.add(o);
                    }
                }
                return reply(0, "", found);
            }
            case "new":
            case "modify": {
                Map<String, Object> cond = json(p.get("condition"));
                String condition = cond == null ? "" : Json.str(cond, "condition");
                Market.Contract c = market.get(p.getOrDefault("code", ""));
                if (c == null || !valid(condition)) {
                    return reply(-1, c == null ? "合约不存在" : "止盈止损价格错误", null);
                }
                Map<String, Object> o;
                if ("new".equals(op)) {
                    o = new LinkedHashMap<>();
                    o.put("item_id", String.valueOf(++lastId));
                    o.put("create_time", Accounts.date(market.now()) + " " + Accounts.time(market.now()));
                    o.put("status", 0.0);
                    orders.add(o);
                } else {
                    o = find(p.get("item_id"));
                    if (o == null || Json.str(o, "status").equals("1")) {
                        return reply(-2, "止盈止损单不存在或已触发", null);
                    }
                }
                Map<String, Object> prompt = json(p.get("prompt"));
                o.put("user_id", p.getOrDefault("user_id", ""));
                o.put("fundaccount", fund);
                o.put("code", c.code);
                o.put("name", c.name);
                o.put("market", c.market);
                o.put("direction", p.getOrDefault("direction", "1"));
                o.put("quantity", p.getOrDefault("quantity", "0"));
                o.put("condition", condition);
                o.put("end_date", p.getOrDefault("end_date", Accounts.date(market.now())));
                if (prompt != null) {
                    o.put("open_price", Json.str(prompt, "open_price"));
                    o.put("zhiying_price", Json.str(prompt, "zhiying_price"));
                    o.put("zhisun_price", Json.str(prompt, "zhisun_price"));
                    o.put("valid_days", Json.str(prompt, "day_type"));
                    o.put("prompt", Json.str(prompt, "extra"));
                }
                return reply(0, "", List.of(o));
            }
            case "cancel":
            case "delete": {
                Map<String, Object> o = find(p.get("item_id"));
                if (o == null) {
                    return reply(-2, "止盈止损单不存在", null);
                }
                if ("delete".equals(op)) {
                    orders.remove(o);
                } else {
                    o.put("status", 2.0);
                }
                return reply(0, "", List.of(o));
            }
            default:
                return reply(-3, "不支持的操作", null);
        }
    }

    @Override
    public synchronized void onTick(Market m) {
        String today = Accounts.date(m.now());
        for (Map<String, Object> o : orders) {
            if (!"0".equals(Json.str(o, "status"))) {
                continue;
            }
            if (today.compareTo(Json.str(o, "end_date")) > 0) {
                o.put("status", 2.0);
                continue;
            }
            Market.Contract c = m.get(Json.str(o, "code"));
            if (c == null || !holds(Json.str(o, "condition"), c.last)) {
                continue;
            }
            boolean isLong = "1".equals(Json.str(o, "direction"));
            double price = isLong ? c.downLimit() : c.upLimit();
            o.put("status", 1.0);
            o.put("trigger_time", today + " " + Accounts.time(m.now()));
            o.put("entrust_price", String.valueOf(price));
            try {
                Accounts.Account a = accounts.get(Json.str(o, "fundaccount"));
                if (a != null) {
                    accounts.place(a, c.code, isLong ? Accounts.SELL : Accounts.BUY, Accounts.CLOSE, price,
                            Integer.parseInt(Json.str(o, "quantity")));
                }
            } catch (Accounts.Rejected | NumberFormatException e) {
                o.put("prompt", e.getMessage());
            }
        }
    }

    static boolean valid(String condition) {
        if (condition.isEmpty()) {
            return false;
        }
        for (String part : condition.replace(" ", "").split("or")) {
            if (!part.matches("f10[89]\\([0-9.]+\\)")) {
                return false;
            }
        }
        return true;
    }

    static boolean holds(String condition, double last) {
        for (String part : condition.replace(" ", "").split("or")) {
            double p = Double.parseDouble(part.substring(5, part.length() - 1));
            if (part.startsWith("f108") ? last >= p : last <= p) {
                return true;
            }
        }
        return false;
    }

    private Map<String, Object> find(String id) {
        for (Map<String, Object> o : orders) {
            if (Json.str(o, "item_id").equals(id)) {
                return o;
            }
        }
        return null;
    }

    private static Map<String, Object> json(String base64) {
        try {
            return Json.object(new String(Base64.getDecoder().decode(base64), Charset.forName("UTF-8")));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Wire.Body reply(int code, String message, List<?> found) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", (double) code);
        out.put("message", message);
        out.put("orders", found == null ? List.of() : found);
        return Wire.binary(5, Json.write(out).getBytes(Charset.forName("GBK")));
    }
}

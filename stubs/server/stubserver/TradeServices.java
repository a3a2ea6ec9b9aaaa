/*
 * Stand-in for the trade back end the native trade SDK talks to: the JSON services AbsTradeApi
 * sends (login, query_asset, query_position(_detail), query_order, query_trade, insert_order,
 * cancel_order, settlement info, password updates, ...) arrive here through the SDK stand-in
 * (stubs/java .../wtmodule/TradeSdkNative) as packets of type Wire.TYPE_SDK_JSON on the same port,
 * and are answered from the Accounts; order changes are pushed (futures_push_order_insert/cancel).
 *
 * Request text: {"method", "request_id", "data"}; reply: {"method", "request_id", "status_code",
 * "error_msg", "result"}; push: {"push", "data"}.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

final class TradeServices {
    static final int ERR_NOT_LOGGED_IN = -10000004, ERR_REJECTED = 2001, ERR_UNKNOWN = 2002;

    private final QuoteTradeServer server;

    TradeServices(QuoteTradeServer server) {
        this.server = server;
    }

    /** Pushes raised by the call this thread is answering: they go out after its reply. */
    private final ThreadLocal<List<Wire.Packet>> held = new ThreadLocal<>();

    /**
     * Answers one service call through send, then sends the pushes the call raised (the order's
     * push follows the reply that gives its order_no); pushes go out through push while the
     * connection lives.
     */
    void answer(QuoteTradeServer.Session s, Wire.Packet req, Consumer<Wire.Packet> push) {
        held.set(new ArrayList<>());
        try {
            push.accept(reply(s, req, push));
            held.get().forEach(push);
        } finally {
            held.remove();
        }
    }

    private Wire.Packet reply(QuoteTradeServer.Session s, Wire.Packet req, Consumer<Wire.Packet> push) {
        Map<String, Object> call = Json.object(req.text);
        String method = Json.str(call, "method");
        Object d = call.get("data");
        @SuppressWarnings("unchecked")
        Map<String, Object> data = d instanceof Map ? (Map<String, Object>) d : new LinkedHashMap<>();
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("method", method);
        reply.put("request_id", call.get("request_id"));
        try {
            reply.put("result", call(s, method, data, push));
            reply.put("status_code", 0);
            reply.put("error_msg", "");
        } catch (Accounts.Rejected e) {
            reply.put("status_code", s.account == null && !"login".equals(method) ? ERR_NOT_LOGGED_IN : ERR_REJECTED);
            reply.put("error_msg", e.getMessage());
        }
        Wire.Packet p = new Wire.Packet();
        p.type = Wire.TYPE_SDK_JSON;
        p.id = req.id;
        p.frameId = req.frameId;
        p.text = Json.write(reply);
        return p;
    }

    static Wire.Packet push(String method, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("push", method);
        m.put("data", data);
        Wire.Packet p = new Wire.Packet();
        p.type = Wire.TYPE_SDK_JSON;
        p.text = Json.write(m);
        return p;
    }

    private Object call(QuoteTradeServer.Session s, String method, Map<String, Object> d,
                        Consumer<Wire.Packet> push) throws Accounts.Rejected {
        Accounts accounts = server.accounts;
        if ("login".equals(method)) {
            Accounts.Account a = accounts.login(Json.str(d, "investor_id"), Json.str(d, "trade_password"));
            if (s.orderListener == null) {
                s.orderListener = (acc, o) -> {
                    if (acc == s.account) {
                        Wire.Packet p = push(o.status == Accounts.ST_CANCELLED
                                ? "futures_push_order_cancel" : "futures_push_order_insert", order(o));
                        List<Wire.Packet> h = held.get();
                        if (h != null) {
                            h.add(p);
                        } else {
                            push.accept(p);
                        }
                    }
                };
                accounts.addOrderListener(s.orderListener);
            }
            s.account = a;
            server.tradeLogins.add(a.id);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("investor_id", a.id);
            r.put("name", a.name);
            r.put("trade_date", Accounts.date(server.market.now()));
            r.put("change_pwd_code", 0);
            r.put("settlement_confirmed", a.settlementConfirmed);
            return r;
        }
        Accounts.Account a = s.account;
        if (a == null) {
            throw new Accounts.Rejected("未登录");
        }
        switch (method) {
            case "logout":
                s.account = null;
                return new LinkedHashMap<>();
            case "query_asset":
                return asset(a);
            case "query_position":
            case "query_position_detail":
                return positions(a);
            case "query_order":
                return orders(a);
            case "query_trade":
                return trades(a);
            case "insert_order":
                return insert(a, d);
            case "cancel_order": {
                Accounts.Order o = accounts.cancel(a, (int) Wire.toDouble(Json.str(d, "order_no"), -1));
                if (!"true".equals(Json.str(d, "is_change_order"))) {
                    return order(o);
                }
                // A price change (gaijia): the pending lots go in again at the new price.
                int lots = (int) Wire.toDouble(Json.str(d, "volume_total_original"), o.lots - o.filled);
                return order(accounts.place(a, o.code, o.direction, o.offset,
                        Wire.toDouble(Json.str(d, "limit_price"), -1), lots));
            }
            case "query_settlement_info":
                return settlement(a, Json.str(d, "settlement_info_trading_day"));
            case "confirm_settlement_info":
                a.settlementConfirmed = true;
                return new LinkedHashMap<>();
            case "user_password_update":
                accounts.changePassword(a, Json.str(d, "old_password"), Json.str(d, "new_password"), false);
                return new LinkedHashMap<>();
            case "trading_account_password_update":
                accounts.changePassword(a, Json.str(d, "old_password"), Json.str(d, "new_password"), true);
                return new LinkedHashMap<>();
            case "query_investor": {
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("investor_id", a.id);
                r.put("name", a.name);
                return r;
            }
            case "query_commission_rate":
            case "query_margin_rate":
                return rates(Json.str(d, "stock_code"));
            case "query_account_register":
                return List.of(bankAccount(a, true));
            case "query_contract_bank":
                return List.of(bankAccount(a, false));
            case "query_bank_account_money": {
                checkCapitalPassword(a, d);
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("bank_fetch_amount", Math.round(a.bank * 100) / 100.0);
                return r;
            }
            case "from_bank_to_future":
            case "from_future_to_bank": {
                checkCapitalPassword(a, d);
                double amount = Wire.toDouble(Json.str(d, "trade_amount"), Double.NaN);
                accounts.transfer(a, "from_bank_to_future".equals(method) ? amount : -amount,
                        Json.str(d, "bank_password"));
                return new LinkedHashMap<>();
            }
            case "query_transfer_serial":
                return transferSerial(a);
            default:
                throw new Accounts.Rejected("不支持的服务: " + method);
        }
    }

    /** The one bank account each investor has signed with (bank id 1). */
    private static Map<String, Object> bankAccount(Accounts.Account a, boolean withAccount) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("bank_id", "1");
        r.put("bank_name", "银行");
        if (withAccount) {
            r.put("bank_account", "6200" + a.id);
            r.put("currency_id", 1);
        }
        return r;
    }

    /** Transfers and the bank balance need the capital (trading account) password. */
    private static void checkCapitalPassword(Accounts.Account a, Map<String, Object> d) throws Accounts.Rejected {
        String pwd = Json.str(d, "trade_password");
        if (pwd == null || !pwd.equals(a.bankPassword)) {
            throw new Accounts.Rejected("资金密码错误");
        }
    }

    private List<Map<String, Object>> transferSerial(Accounts.Account a) {
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (server.accounts) {
            for (double[] t : a.transfers) {
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("trade_time", Accounts.time((long) t[0]));
                r.put("bank_account", "6200" + a.id);
                r.put("trade_amount", t[1]);
                r.put("currency_id", 1);
                r.put("transfer_status", "成功");
                list.add(r);
            }
        }
        return list;
    }

    private Map<String, Object> asset(Accounts.Account a) {
        Accounts accounts = server.accounts;
        Map<String, Object> r = new LinkedHashMap<>();
        synchronized (accounts) {
            double balance = accounts.balance(a), margin = accounts.margin(a);
            double closeProfit = 0, commission = 0, in = 0, out = 0;
            for (Accounts.Trade t : a.trades) {
                closeProfit += t.profit;
                commission += t.fee;
            }
            for (double[] t : a.transfers) {
                if (t[1] > 0) {
                    in += t[1];
                } else {
                    out -= t[1];
                }
            }
            r.put("balance", Pages.money(balance));
            r.put("capital_available", Pages.money(accounts.available(a)));
            r.put("withdrawalable_funds", Pages.money(Math.max(0, accounts.available(a))));
            r.put("capital_utilization_rate", Pages.money(balance <= 0 ? 0 : margin / balance * 100));
            r.put("commission", Pages.money(commission));
            r.put("capital_in", Pages.money(in));
            r.put("capital_out", Pages.money(out));
            r.put("yesterday_equity", Pages.money(a.cash - closeProfit + commission - in + out));
            r.put("close_profit_loss", Pages.money(closeProfit));
            r.put("position_profit", Pages.money(accounts.floating(a)));
            r.put("curr_margin", Pages.money(margin));
            r.put("frozen_margin", Pages.money(accounts.frozen(a)));
            r.put("trade_date", Accounts.date(server.market.now()));
        }
        return r;
    }

    private List<Object> positions(Accounts.Account a) {
        List<Object> l = new ArrayList<>();
        synchronized (server.accounts) {
            for (Accounts.Position p : a.positions.values()) {
                Market.Contract c = server.market.get(p.code);
                double diff = p.direction == Accounts.BUY ? c.last - p.avgPrice : p.avgPrice - c.last;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("stock_code", p.code);
                m.put("stock_name", c.name);
                m.put("market_id", c.market);
                m.put("direction", p.direction);
                m.put("long_short", p.direction);
                m.put("position_volume", p.lots);
                m.put("volume_available", server.accounts.closable(a, p.code, p.direction));
                m.put("open_average_cost", Pages.price(c, p.avgPrice));
                m.put("position_profit", Pages.money(diff * p.lots * c.multiplier));
                m.put("curr_margin", Pages.money(c.last * p.lots * c.multiplier * c.marginRate));
                m.put("exchange_margin", Pages.money(c.last * p.lots * c.multiplier * c.marginRate));
                m.put("open_date", Accounts.date(server.market.now()));
                l.add(m);
            }
        }
        return l;
    }

    private Map<String, Object> order(Accounts.Order o) {
        Market.Contract c = server.market.get(o.code);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("order_no", o.no);
        m.put("order_sys_id", String.valueOf(o.no));
        m.put("stock_code", o.code);
        m.put("stock_name", c.name);
        m.put("market_id", c.market);
        m.put("direction", o.direction);
        m.put("comb_offset_flag", o.offset);
        m.put("limit_price", Pages.price(c, o.price));
        m.put("volume_total_original", o.lots);
        m.put("volume_traded", o.filled);
        boolean open = o.status == Accounts.ST_WAITING || o.status == Accounts.ST_PART;
        m.put("volume_available_for_cancel", open ? o.lots - o.filled : 0);
        m.put("order_status", o.status);
        m.put("status_msg", o.note);
        m.put("insert_time", Accounts.time(o.time));
        return m;
    }

    private List<Object> orders(Accounts.Account a) {
        List<Object> l = new ArrayList<>();
        synchronized (server.accounts) {
            for (Accounts.Order o : a.orders) {
                l.add(order(o));
            }
        }
        return l;
    }

    private List<Object> trades(Accounts.Account a) {
        List<Object> l = new ArrayList<>();
        synchronized (server.accounts) {
            for (Accounts.Trade t : a.trades) {
                Market.Contract c = server.market.get(t.code);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("trade_id", t.no);
                m.put("order_no", t.orderNo);
                m.put("stock_code", t.code);
                m.put("stock_name", c.name);
                m.put("market_id", c.market);
                m.put("direction", t.direction);
                m.put("comb_offset_flag", t.offset);
                m.put("traded_price", Pages.price(c, t.price));
                m.put("volume", t.lots);
                m.put("trade_time", Accounts.time(t.time));
                m.put("close_profit_loss", Pages.money(t.profit));
                m.put("commission", Pages.money(t.fee));
                l.add(m);
            }
        }
        return l;
    }

    /**
     * insert_order: one leg of the order TradeOrderUtils.buildOrder makes (insertCommonOrder sends
     * its close_today leg and its common_order leg as two calls).
     */
    private Map<String, Object> insert(Accounts.Account a, Map<String, Object> m) throws Accounts.Rejected {
        int offset = (int) Wire.toDouble(Json.str(m, "comb_offset_flag"), 0);
        return order(server.accounts.place(a, Json.str(m, "stock_code"),
                (int) Wire.toDouble(Json.str(m, "direction"), 0),
                offset == 0 ? Accounts.OPEN : Accounts.CLOSE,
                Wire.toDouble(Json.str(m, "limit_price"), -1),
                (int) Wire.toDouble(Json.str(m, "volume_total_original"), 0)));
    }

    /**
     * The settlement sheet of one trading day, or of a month (yyyyMM), today when none is asked:
     * its date, equity and the trades of that day or month.
     */
    Map<String, Object> settlement(Accounts.Account a, String day) {
        if (day == null || day.isEmpty()) {
            day = Accounts.date(server.market.now());
        }
        StringBuilder b = new StringBuilder("结算单 ").append(a.id).append(' ').append(a.name).append('\n');
        b.append("日期 ").append(day).append('\n');
        synchronized (server.accounts) {
            b.append("权益 ").append(Pages.money(server.accounts.balance(a))).append('\n');
            for (Accounts.Trade t : a.trades) {
                if (!Accounts.date(t.time).startsWith(day)) {
                    continue;
                }
                b.append(day).append(' ').append(Accounts.time(t.time)).append(' ').append(t.code).append(' ')
                        .append(t.direction == Accounts.BUY ? "买" : "卖").append(' ').append(t.lots).append(" 手 @ ")
                        .append(t.price).append('\n');
            }
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("settlement_info_content", b.toString());
        r.put("settlement_info_trading_day", day);
        return r;
    }

    private Map<String, Object> rates(String code) throws Accounts.Rejected {
        Market.Contract c = server.market.get(code);
        if (c == null) {
            throw new Accounts.Rejected("合约不存在");
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("stock_code", c.code);
        r.put("sxf_rate", "0");
        r.put("sxf", String.valueOf(c.fee));
        r.put("margin_ratio", String.valueOf(c.marginRate));
        r.put("price_coefficient", c.multiplier);
        r.put("min_price_change", Pages.price(c, c.tick));
        return r;
    }
}

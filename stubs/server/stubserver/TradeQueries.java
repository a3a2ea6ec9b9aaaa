/*
 * Stand-in for the trade server's query and order-change pages that the trade part's pages ask
 * through the quote/trade connection (the middleware path, when the trade SDK is not logged in):
 * history orders (22320) and trades (22321) by date range, the trade date that the bill check
 * and the account analysis take as the latest settled day (22838), the settlement bill of a day or month (22824), the
 * account's confirmation of its settlement bill (22837), the
 * change of a pending order's price (22827, refused before the order is touched when the new
 * price fails the order checks), a position's reverse (22826: closed, then opened the
 * other way), and the bank transfers: the signed bank account
 * (22819), its balance (22825), bank to futures (22814), futures to bank (22816) and the transfer history (22818),
 * answered from the Accounts; over HTTP, the funds page's deferral fee.
 */
package stubserver;

import java.util.Map;

final class TradeQueries {
    static final int P_HISTORY_ORDERS = 22320, P_BANK_BALANCE = 22825, P_BILL_CHECK_DATE = 22838, P_HISTORY_TRADES = 22321, P_BILL = 22824, P_BILL_CONFIRM = 22837, P_MODIFY = 22827, P_REVERSE = 22826, P_BANKS = 22819,
            P_BANK_TO_FUTURES = 22814, P_FUTURES_TO_BANK = 22816, P_TRANSFERS = 22818;
    static final int[] BANK_IDS = {2137, 2138, 2185, 2205, 2172};
    static final String[] BANK_HEADS = {"银行代码", "银行", "银行账号", "期货公司分支", "币种"};
    static final int[] TRANSFER_IDS = {2142, 2185, 2110, 2172, 2946};
    static final String[] TRANSFER_HEADS = {"时间", "银行账号", "金额", "币种", "状态"};
    static final int[] HISTORY_IDS = {2102, 2103, 4056, 2128, 2129, 2130, 2142};
    static final String[] HISTORY_HEADS = {"合约", "名称", "操作", "成交量", "成交价", "成交额", "成交时间"};
    static final int[] HISTORY_ORDER_IDS = {2102, 4056, 2126, 2946, 2127, 2130, 2140};
    static final String[] HISTORY_ORDER_HEADS = {"合约", "操作", "委托量", "状态", "委托价", "成交额", "委托时间"};

    private TradeQueries() {
    }

    /**
     * The funds page's deferral fee of the account it names, RSA-wrapped (MyCapital,
     * mycapital_zuojiediyanfei?param=: result.dyf): the trade accounts hold no deferred-delivery
     * positions, so it is 0.
     */
    static void installFees(HttpStandIn http) {
        http.route("mycapital_zuojiediyanfei", r -> "{\"errorcode\":0,\"errormsg\":\"\",\"result\":{\"dyf\":\"0\"}}");
    }

    static void install(QuoteTradeServer server) {
        Pages pages = server.pages;
        pages.route(P_HISTORY_TRADES, (s, req, f) -> {
            Accounts.Account a = pages.account(s, f);
            if (a == null) {
                return Wire.text(3000, "提示", "请先登录交易账户");
            }
            Map<Integer, String> c = Wire.ctrls(f);
            String from = c.getOrDefault(34574, ""), to = c.getOrDefault(34575, "");
            Wire.Table t = new Wire.Table("历史成交", HISTORY_IDS, HISTORY_HEADS);
            synchronized (server.accounts) {
                for (Accounts.Trade d : a.trades) {
                    String day = Accounts.date(d.time);
                    if (day.compareTo(from) < 0 || day.compareTo(to) > 0) {
                        continue;
                    }
                    Market.Contract k = server.market.get(d.code);
                    boolean open = d.offset == Accounts.OPEN, buy = d.direction == Accounts.BUY;
                    t.row(new String[]{d.code, k.name, (open ? "开" : "平") + (open == buy ? "多" : "空"),
                            String.valueOf(d.lots), Pages.price(k, d.price),
                            Pages.money(d.price * d.lots * k.multiplier), day + " " + Accounts.time(d.time)}, null);
                }
            }
            return t.body();
        });
        pages.route(P_HISTORY_ORDERS, (s, req, f) -> {
            Accounts.Account a = pages.account(s, f);
            if (a == null) {
                return Wire.text(3000, "提示", "请先登录交易账户");
            }
            Map<Integer, String> c = Wire.ctrls(f);
            String from = c.getOrDefault(34574, ""), to = c.getOrDefault(34575, "");
            Wire.Table t = new Wire.Table("历史委托", HISTORY_ORDER_IDS, HISTORY_ORDER_HEADS);
            synchronized (server.accounts) {
                for (Accounts.Order o : a.orders) {
                    // the history orders page asks by month (yyyyMM)
                    String day = Accounts.date(o.time);
                    if (day.compareTo(from) < 0 || day.substring(0, Math.min(day.length(), to.length())).compareTo(to) > 0) {
                        continue;
                    }
                    Market.Contract k = server.market.get(o.code);
                    boolean open = o.offset == Accounts.OPEN, buy = o.direction == Accounts.BUY;
                    t.row(new String[]{o.code, (open ? "开" : "平") + (open == buy ? "多" : "空"),
                            String.valueOf(o.lots), Pages.status(o), Pages.price(k, o.price),
                            Pages.money(o.price * o.filled * k.multiplier), day + " " + Accounts.time(o.time)}, null);
                }
            }
            return t.body();
        });
        pages.route(P_BILL_CHECK_DATE, (s, req, f) -> {
            Accounts.Account a = pages.account(s, f);
            if (a == null) {
                return Wire.text(3000, "提示", "请先登录交易账户");
            }
            Map<Integer, String> v = new java.util.LinkedHashMap<>();
            v.put(2303, Accounts.date(server.market.now()));
            return Wire.form(v);
        });
        // The signed bank account's balance: 34568 bank password, 34592 the trading account's password.
        pages.route(P_BANK_BALANCE, (s, req, f) -> {
            Accounts.Account a = pages.account(s, f);
            if (a == null) {
                return Wire.text(3000, "提示", "请先登录交易账户");
            }
            Map<Integer, String> c = Wire.ctrls(f);
            if (!a.password.equals(c.get(34592))) {
                return Wire.text(3214, "查询失败", "资金密码错误");
            }
            if (!a.bankPassword.equals(c.get(34568))) {
                return Wire.text(3214, "查询失败", "银行密码错误");
            }
            Map<Integer, String> v = new java.util.LinkedHashMap<>();
            synchronized (server.accounts) {
                v.put(2272, Pages.money(a.bank));
            }
            return Wire.form(v);
        });
        pages.route(P_BILL, (s, req, f) -> {
            Accounts.Account a = pages.account(s, f);
            if (a == null) {
                return Wire.text(3000, "提示", "请先登录交易账户");
            }
            Object bill = server.tradeServices.settlement(a, Wire.ctrls(f).get(34594)).get("settlement_info_content");
            return Wire.text(3222, "结算单", String.valueOf(bill).replace("\n", "#"));
        });
        // The settlement confirmation (3239 confirmed), the same record as the trade service's confirm_settlement_info.
        pages.route(P_BILL_CONFIRM, (s, req, f) -> {
            Accounts.Account a = pages.account(s, f);
            if (a == null) {
                return Wire.text(3240, "提示", "请先登录交易账户");
            }
            a.settlementConfirmed = true;
            return Wire.text(3239, "提示", "结算单已确认");
        });
        // A price change cancels the pending order and places its unfilled lots at the new price.
        pages.route(P_MODIFY, (s, req, f) -> {
            Accounts.Account a = pages.account(s, f);
            if (a == null) {
                return Wire.text(3000, "提示", "请先登录交易账户");
            }
            Map<Integer, String> c = Wire.ctrls(f);
            try {
                synchronized (server.accounts) {
                    double price = Wire.toDouble(c.get(34565), -1);
                    for (Accounts.Order o : a.orders) {
                        if (o.no == Wire.toInt(c.get(34567), -1)) {
                            Accounts.checkPrice(server.market.get(o.code), price);
                        }
                    }
                    Accounts.Order o = server.accounts.cancel(a, Wire.toInt(c.get(34567), -1));
                    Accounts.Order n = server.accounts.place(a, o.code, o.direction, o.offset, price,
                            o.lots - o.filled);
                    return Wire.text(3226, "改价成功", "改价成功，新合同号：" + n.no);
                }
            } catch (Accounts.Rejected e) {
                return Wire.text(3209, "改价失败", e.getMessage());
            }
        });
        // A reverse: 34563 code, 34564 the closing type (4043 sell close, 4044 buy close), 34565 its
        // price, 34566 lots; 34599 the opening type (4041 buy open, 4042 sell open), 34600 its lots.
        pages.route(P_REVERSE, (s, req, f) -> {
            Accounts.Account a = pages.account(s, f);
            if (a == null) {
                return Wire.text(3000, "提示", "请先登录交易账户");
            }
            Map<Integer, String> c = Wire.ctrls(f);
            double price = Wire.toDouble(c.get(34565), -1);
            try {
                synchronized (server.accounts) {
                    Accounts.Order close = server.accounts.place(a, c.get(34563),
                            "4044".equals(c.get(34564)) ? Accounts.BUY : Accounts.SELL, Accounts.CLOSE, price,
                            Wire.toInt(c.get(34566), 0));
                    Accounts.Order open = server.accounts.place(a, c.get(34563),
                            "4041".equals(c.get(34599)) ? Accounts.BUY : Accounts.SELL, Accounts.OPEN, price,
                            Wire.toInt(c.get(34600), 0));
                    return Wire.text(3204, "委托成功", "委托已提交，合同号：" + close.no + "、" + open.no);
                }
            } catch (Accounts.Rejected e) {
                return Wire.text(3004, "委托失败", e.getMessage());
            }
        });
        pages.route(P_BANKS, (s, req, f) -> {
            Accounts.Account a = pages.account(s, f);
            if (a == null) {
                return Wire.text(3000, "提示", "请先登录交易账户");
            }
            return new Wire.Table("签约银行", BANK_IDS, BANK_HEADS)
                    .row(new String[]{"1", "银行", "6200" + a.id, "0001", "CNY"}, null).body();
        });
        // A transfer: 34568 bank password, 34569 amount, 34592 the trading account's password.
        for (int page : new int[]{P_BANK_TO_FUTURES, P_FUTURES_TO_BANK}) {
            pages.route(page, (s, req, f) -> {
                Accounts.Account a = pages.account(s, f);
                if (a == null) {
                    return Wire.text(3000, "提示", "请先登录交易账户");
                }
                Map<Integer, String> c = Wire.ctrls(f);
                try {
                    if (!a.password.equals(c.get(34592))) {
                        throw new Accounts.Rejected("资金密码错误");
                    }
                    double amount = Wire.toDouble(c.get(34569), Double.NaN);
                    server.accounts.transfer(a, page == P_BANK_TO_FUTURES ? amount : -amount, c.get(34568));
                    return Wire.text(3213, "转账成功", "转账成功");
                } catch (Accounts.Rejected e) {
                    return Wire.text(3214, "转账失败", e.getMessage());
                }
            });
        }
        pages.route(P_TRANSFERS, (s, req, f) -> {
            Accounts.Account a = pages.account(s, f);
            if (a == null) {
                return Wire.text(3000, "提示", "请先登录交易账户");
            }
            Wire.Table t = new Wire.Table("转账流水", TRANSFER_IDS, TRANSFER_HEADS);
            synchronized (server.accounts) {
                for (double[] d : a.transfers) {
                    t.row(new String[]{Accounts.date((long) d[0]) + " " + Accounts.time((long) d[0]), "6200" + a.id,
                            Pages.money(d[1]), "CNY", d[1] > 0 ? "银行转期货成功" : "期货转银行成功"}, null);
                }
            }
            return t.body();
        });
    }
}

/*
 * Stand-in for the trade server's query and order-change pages that the trade part's pages ask
 * through the quote/trade connection (the middleware path, when the trade SDK is not logged in):
 * history trades by date range (22321), the settlement bill of a day or month (22824) and the
 * change of a pending order's price (22827), answered from the Accounts.
 */
package stubserver;

import java.util.Map;

final class TradeQueries {
    static final int P_HISTORY_TRADES = 22321, P_BILL = 22824, P_MODIFY = 22827;
    static final int[] HISTORY_IDS = {2102, 2103, 4056, 2128, 2129, 2130, 2142};
    static final String[] HISTORY_HEADS = {"合约", "名称", "操作", "成交量", "成交价", "成交额", "成交时间"};

    private TradeQueries() {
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
        pages.route(P_BILL, (s, req, f) -> {
            Accounts.Account a = pages.account(s, f);
            if (a == null) {
                return Wire.text(3000, "提示", "请先登录交易账户");
            }
            Object bill = server.tradeServices.settlement(a, Wire.ctrls(f).get(34594)).get("settlement_info_content");
            return Wire.text(3222, "结算单", String.valueOf(bill).replace("\n", "#"));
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
                        if (o.no == Wire.toInt(c.get(34567), -1) && !server.market.get(o.code).onTick(price)) {
                            throw new Accounts.Rejected("委托价格错误");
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
    }
}

package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** The trade rules the order, position and funds pages rest on. */
public class AccountsTest {

    private final Market market = new Market(7);
    private final Accounts accounts = new Accounts(market);

    @Test
    public void orderThatCrossesFillsAndOpensThenClosesAPosition() throws Exception {
        Accounts.Account a = accounts.login("80001234", "123456");
        Market.Contract c = market.get("rb2605");
        double cash = a.cash;

        Accounts.Order buy = accounts.place(a, "rb2605", Accounts.BUY, Accounts.OPEN, c.upLimit(), 2);
        assertEquals(Accounts.ST_FILLED, buy.status);
        Accounts.Position p = a.position("rb2605", Accounts.BUY);
        assertEquals(2, p.lots);
        assertEquals(cash - 2 * c.fee, a.cash, 1e-6);
        assertTrue(accounts.margin(a) > 0);

        double entry = p.avgPrice;
        Accounts.Order sell = accounts.place(a, "rb2605", Accounts.SELL, Accounts.CLOSE, c.downLimit(), 2);
        assertEquals(Accounts.ST_FILLED, sell.status);
        assertNull(a.position("rb2605", Accounts.BUY));
        double exit = a.trades.get(1).price;
        assertEquals(cash - 4 * c.fee + (exit - entry) * 2 * c.multiplier, a.cash, 1e-6);
        assertEquals(0, accounts.margin(a), 1e-9);
    }

    @Test
    public void waitingOrderFillsWhenTheMarketReachesItsPrice() throws Exception {
        Accounts.Account a = accounts.login("80001234", "123456");
        Market.Contract c = market.get("rb2605");
        Accounts.Order o = accounts.place(a, "rb2605", Accounts.BUY, Accounts.OPEN, c.last - 2 * c.tick, 1);
        assertEquals(Accounts.ST_WAITING, o.status);
        assertTrue(accounts.frozen(a) > 0);
        for (int i = 0; i < 10_000 && o.status == Accounts.ST_WAITING; i++) {
            market.tick();
            assertTrue(c.last <= c.upLimit() && c.last >= c.downLimit());
        }
        assertEquals(Accounts.ST_FILLED, o.status);
        assertEquals(1, a.position("rb2605", Accounts.BUY).lots);
        assertEquals(0, accounts.frozen(a), 1e-9);
    }

    @Test
    public void ordersBreakingTheRulesAreRejected() throws Exception {
        Accounts.Account a = accounts.login("80005678", "654321");
        Market.Contract c = market.get("cu2605");
        rejected(() -> accounts.login("80005678", "wrong"), "密码错误");
        rejected(() -> accounts.place(a, "cu2605", Accounts.BUY, Accounts.OPEN, c.upLimit() + c.tick, 1), "涨跌停");
        rejected(() -> accounts.place(a, "cu2605", Accounts.BUY, Accounts.OPEN, c.last + c.tick / 2, 1), "最小变动");
        rejected(() -> accounts.place(a, "cu2605", Accounts.BUY, Accounts.OPEN, c.last, 0), "数量");
        rejected(() -> accounts.place(a, "cu2605", Accounts.BUY, Accounts.OPEN, c.last, 100), "资金不足");
        rejected(() -> accounts.place(a, "cu2605", Accounts.SELL, Accounts.CLOSE, c.last, 1), "可平仓位不足");
        assertTrue(a.orders.isEmpty());
    }

    private interface Call {
        void run() throws Accounts.Rejected;
    }

    private static void rejected(Call call, String why) {
        try {
            call.run();
            fail("accepted, expected: " + why);
        } catch (Accounts.Rejected e) {
            assertTrue(e.getMessage(), e.getMessage().contains(why));
        }
    }
}

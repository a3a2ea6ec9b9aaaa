/*
 * Stand-in for the trade back end behind the quote/trade server: accounts whose login checks the
 * password, whose orders are accepted or rejected by price, lots, margin and position to close,
 * fill against the Market and change positions, funds, the order and trade lists, the history and
 * the bank balance.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Accounts implements Market.Listener {
    public static final int BUY = 1, SELL = 2;
    public static final int OPEN = 0, CLOSE = 1, CLOSE_TODAY = 3;
    /**
     * Order states as the client names them (TradeOrderUtils): 2 ready, 3 invalid, 4 part traded,
     * 5 all traded, 7 all cancelled.
     */
    public static final int ST_WAITING = 2, ST_REJECTED = 3, ST_PART = 4, ST_FILLED = 5, ST_CANCELLED = 7;
    public static final int MAX_LOTS = 500;

    public static final class Rejected extends Exception {
        public Rejected(String message) {
            super(message);
        }
    }

    public static final class Position {
        public final String code;
        public final int direction;
        public int lots;
        public double avgPrice;

        Position(String code, int direction) {
            this.code = code;
            this.direction = direction;
        }
    }

    public static final class Order {
        public final int no;
        public final String code;
        public final int direction, offset, lots;
        public final double price;
        public final long time;
        public int filled, status = ST_WAITING;
        public String note = "";

        Order(int no, String code, int direction, int offset, double price, int lots, long time) {
            this.no = no;
            this.code = code;
            this.direction = direction;
            this.offset = offset;
            this.price = price;
            this.lots = lots;
            this.time = time;
        }
    }

    public static final class Trade {
        public final int no, orderNo, direction, offset, lots;
        public final String code;
        public final double price, profit, fee;
        public final long time;

        Trade(int no, Order o, double price, int lots, double profit, double fee, long time) {
            this.no = no;
            this.orderNo = o.no;
            this.code = o.code;
            this.direction = o.direction;
            this.offset = o.offset;
            this.price = price;
            this.lots = lots;
            this.profit = profit;
            this.fee = fee;
            this.time = time;
        }
    }

    public static final class Account {
        public final String id, name;
        String password, bankPassword;
        /** Static equity: deposits, realised profit, fees. */
        public double cash;
        public double bank;
        public final Map<String, Position> positions = new LinkedHashMap<>();
        public final List<Order> orders = new ArrayList<>();
        public final List<Trade> trades = new ArrayList<>();
        /** Bank transfers: time, amount (+ in, - out), balance after. */
        public final List<double[]> transfers = new ArrayList<>();
        public boolean settlementConfirmed;

        Account(String id, String name, String password, double cash, double bank) {
            this.id = id;
            this.name = name;
            this.password = password;
            this.bankPassword = password;
            this.cash = cash;
            this.bank = bank;
        }

        public Position position(String code, int direction) {
            return positions.get(code + "/" + direction);
        }
    }

    /** Told when an order is placed, filled or cancelled. */
    public interface OrderListener {
        void onOrder(Account a, Order o);
    }

    private final Market market;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final List<OrderListener> orderListeners = new java.util.concurrent.CopyOnWriteArrayList<>();
    private int orderNo = 1000, tradeNo = 5000;

    public Accounts(Market market) {
        this.market = market;
        market.addListener(this);
        add(new Account("80001234", "模拟账户", "123456", 1_000_000, 200_000));
        add(new Account("80005678", "测试账户", "654321", 300_000, 50_000));
    }

    public void addOrderListener(OrderListener l) {
        orderListeners.add(l);
    }

    public void removeOrderListener(OrderListener l) {
        orderListeners.remove(l);
    }

    private void told(Account a, Order o) {
        for (OrderListener l : orderListeners) {
            l.onOrder(a, o);
        }
    }

    public void add(Account a) {
        accounts.put(a.id, a);
    }

    public synchronized Account login(String id, String password) throws Rejected {
        Account a = id == null ? null : accounts.get(id.trim());
        if (a == null) {
            throw new Rejected("账号不存在");
        }
        if (password == null || !a.password.equals(password)) {
            throw new Rejected("密码错误");
        }
        return a;
    }

    public synchronized Account get(String id) {
        return id == null ? null : accounts.get(id.trim());
    }

    public synchronized Account first() {
        return accounts.values().iterator().next();
    }

    // ---- funds ----

    public synchronized double margin(Account a) {
        double m = 0;
        for (Position p : a.positions.values()) {
            Market.Contract c = market.get(p.code);
            m += c.last * p.lots * c.multiplier * c.marginRate;
        }
        return m;
    }

    public synchronized double floating(Account a) {
        double f = 0;
        for (Position p : a.positions.values()) {
            Market.Contract c = market.get(p.code);
            double diff = p.direction == BUY ? c.last - p.avgPrice : p.avgPrice - c.last;
            f += diff * p.lots * c.multiplier;
        }
        return f;
    }

    /** Margin and fees held for waiting opening orders. */
    public synchronized double frozen(Account a) {
        double f = 0;
        for (Order o : a.orders) {
            if (o.offset == OPEN && (o.status == ST_WAITING || o.status == ST_PART)) {
                Market.Contract c = market.get(o.code);
                f += (o.price * c.multiplier * c.marginRate + c.fee) * (o.lots - o.filled);
            }
        }
        return f;
    }

    public synchronized double balance(Account a) {
        return a.cash + floating(a);
    }

    public synchronized double available(Account a) {
        return balance(a) - margin(a) - frozen(a);
    }

    // ---- orders ----

    /** Lots of a position that waiting closing orders have not yet claimed. */
    public synchronized int closable(Account a, String code, int positionDirection) {
        Position p = a.position(code, positionDirection);
        int n = p == null ? 0 : p.lots;
        for (Order o : a.orders) {
            if (o.offset != OPEN && o.code.equals(code) && o.direction != positionDirection
                    && (o.status == ST_WAITING || o.status == ST_PART)) {
                n -= o.lots - o.filled;
            }
        }
        return n;
    }

    public synchronized Order place(Account a, String code, int direction, int offset, double price, int lots)
            throws Rejected {
        Market.Contract c = market.get(code);
        if (c == null) {
            throw new Rejected("合约不存在");
        }
        if (direction != BUY && direction != SELL) {
            throw new Rejected("买卖方向错误");
        }
        if (lots <= 0 || lots > MAX_LOTS) {
            throw new Rejected("委托数量错误");
        }
        checkPrice(c, price);
        // Any offset other than OPEN closes against the opposite position, and today's and earlier
        // lots are not told apart, unlike futures back ends that handle a close of today's lots
        // separately.
        if (offset == OPEN) {
            double need = (price * c.multiplier * c.marginRate + c.fee) * lots;
            if (need > available(a) + 1e-6) {
                throw new Rejected("可用资金不足");
            }
        } else {
            int held = direction == BUY ? SELL : BUY;
            if (lots > closable(a, code, held)) {
                throw new Rejected("可平仓位不足");
            }
        }
        Order o = new Order(++orderNo, c.code, direction, offset, price, lots, market.now());
        a.orders.add(o);
        told(a, o);
        match(a, o);
        return o;
    }

    /** The price checks of an order: on the contract's tick and within its limits. */
    static void checkPrice(Market.Contract c, double price) throws Rejected {
        if (price <= 0 || !c.onTick(price)) {
            throw new Rejected("委托价格不是最小变动价位的整数倍");
        }
        if (price > c.upLimit() + 1e-9 || price < c.downLimit() - 1e-9) {
            throw new Rejected("委托价格超出涨跌停板");
        }
    }

    public synchronized Order cancel(Account a, int no) throws Rejected {
        for (Order o : a.orders) {
            if (o.no == no) {
                if (o.status != ST_WAITING && o.status != ST_PART) {
                    throw new Rejected("委托已成交或已撤单");
                }
                o.status = ST_CANCELLED;
                told(a, o);
                return o;
            }
        }
        throw new Rejected("委托不存在");
    }

    /** Fills an order at the best opposite price when its limit reaches it. */
    private void match(Account a, Order o) {
        if (o.status != ST_WAITING && o.status != ST_PART) {
            return;
        }
        Market.Contract c = market.get(o.code);
        double at = o.direction == BUY ? c.ask(0) : c.bid(0);
        boolean crosses = o.direction == BUY ? o.price >= at - 1e-9 : o.price <= at + 1e-9;
        if (!crosses) {
            return;
        }
        // Unlike an exchange's matching, the whole remaining quantity fills in one trade at the
        // first opposite price, whatever volume is quoted there, so this class never sets ST_PART.
        int lots = o.lots - o.filled;
        double fee = c.fee * lots;
        double profit = 0;
        if (o.offset == OPEN) {
            String key = o.code + "/" + o.direction;
            Position p = a.positions.get(key);
            if (p == null) {
                p = new Position(o.code, o.direction);
                a.positions.put(key, p);
            }
            p.avgPrice = (p.avgPrice * p.lots + at * lots) / (p.lots + lots);
            p.lots += lots;
        } else {
            int held = o.direction == BUY ? SELL : BUY;
            Position p = a.position(o.code, held);
            double diff = held == BUY ? at - p.avgPrice : p.avgPrice - at;
            profit = diff * lots * c.multiplier;
            p.lots -= lots;
            if (p.lots == 0) {
                a.positions.remove(o.code + "/" + held);
            }
        }
        a.cash += profit - fee;
        o.filled = o.lots;
        o.status = ST_FILLED;
        a.trades.add(new Trade(++tradeNo, o, at, lots, profit, fee, market.now()));
        market.trade(c, at, lots);
        told(a, o);
    }

    @Override
    public synchronized void onTick(Market m) {
        for (Account a : accounts.values()) {
            for (Order o : new ArrayList<>(a.orders)) {
                match(a, o);
            }
        }
    }

    // ---- bank transfers ----

    /** Moves money between the bank and the futures account; positive amounts go in. */
    public synchronized void transfer(Account a, double amount, String bankPassword) throws Rejected {
        if (bankPassword == null || !bankPassword.equals(a.bankPassword)) {
            throw new Rejected("银行密码错误");
        }
        if (amount == 0 || Double.isNaN(amount)) {
            throw new Rejected("转账金额错误");
        }
        if (amount > 0 && amount > a.bank + 1e-6) {
            throw new Rejected("银行余额不足");
        }
        if (amount < 0 && -amount > available(a) + 1e-6) {
            throw new Rejected("可取资金不足");
        }
        a.bank -= amount;
        a.cash += amount;
        a.transfers.add(new double[]{market.now(), amount, a.bank});
    }

    public synchronized void changePassword(Account a, String oldPassword, String newPassword, boolean bank)
            throws Rejected {
        if (!(bank ? a.bankPassword : a.password).equals(oldPassword)) {
            throw new Rejected("原密码错误");
        }
        if (newPassword == null || newPassword.length() < 6) {
            throw new Rejected("新密码至少6位");
        }
        if (bank) {
            a.bankPassword = newPassword;
        } else {
            a.password = newPassword;
        }
    }

    public static String time(long ms) {
        return new SimpleDateFormat("HH:mm:ss").format(new Date(ms));
    }

    public static String date(long ms) {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(ms));
    }
}

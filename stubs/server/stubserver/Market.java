/*
 * Stand-in for the quote server's market: the futures contracts of the contract database and a few
 * foreign ones, those of the coming months on the day it runs (code(product)), whose prices move by a seeded random walk each tick. Quotes,
 * the order book, the tick list, the time-share and the K-line series are all built from the same
 * prices.
 */
package stubserver;

import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Market {

    /** One contract and its day so far. */
    public static final class Contract {
        public final String code, name, market;
        public final double tick, marginRate, limitRate, fee;
        public final int multiplier;
        public final double preClose, preSettle;
        public double last, open, high, low, amount;
        public long volume, openInterest;
        /** Closing prices of earlier days, oldest first. */
        public final List<double[]> days = new ArrayList<>();
        /** Minutes of today: price, average price, volume. */
        public final List<double[]> minutes = new ArrayList<>();
        /** Ticks of today: time (ms), price, lots. */
        public final List<double[]> ticks = new ArrayList<>();

        Contract(String code, String name, String market, double price, double tick, int multiplier,
                 double marginRate, double fee) {
            this.code = code;
            this.name = name;
            this.market = market;
            this.tick = tick;
            this.multiplier = multiplier;
            this.marginRate = marginRate;
            this.limitRate = 0.07;
            this.fee = fee;
            this.preClose = price;
            this.preSettle = price;
            last = open = high = low = price;
        }

        public double upLimit() {
            return roundTick(preSettle * (1 + limitRate));
        }

        public double downLimit() {
            return roundTick(preSettle * (1 - limitRate));
        }

        public double roundTick(double p) {
            return Math.round(p / tick) * tick;
        }

        public boolean onTick(double p) {
            double n = p / tick;
            return Math.abs(n - Math.rint(n)) < 1e-6;
        }

        /** The best buy (bid) prices, best first. */
        public double bid(int level) {
            return last - tick * (level + 1);
        }

        /** The best sell (ask) prices, best first. */
        public double ask(int level) {
            return last + tick * (level + 1);
        }

        public double change() {
            return last - preClose;
        }

        public double avgPrice() {
            return volume == 0 ? last : amount / volume / multiplier;
        }
    }

    /** Told after each tick, e.g. to fill waiting orders. */
    public interface Listener {
        void onTick(Market market);
    }

    /**
     * The contracts listed: product (code letters), name, market, months from now to the contract's
     * month, and its trading facts: the price it starts from, tick, lot size, margin rate and fee a
     * lot. First every contract the contract database lists (tools/hexin_db.sql, in its order and
     * markets but IF, 70 here), then the foreign ones (NYMEX 85, COMEX 86, CBOT 87), then those of
     * the default self-selected list a signed-in user without a saved list gets (SelfStockSyncManager:
     * an index, the dollar index and offshore yuan, the continuous crude contracts), whose codes
     * name no month.
     */
    private static final String[] LISTED = {
            "rb,螺纹钢,65,4,3500,1,10,0.10,3", "cu,沪铜,65,4,75000,10,5,0.10,15", "au,黄金,65,5,600,0.02,1000,0.12,10",
            "m,豆粕,66,8,3000,1,10,0.08,1.5", "SR,白糖,67,8,6000,1,10,0.08,3", "IF,沪深300 ,70,1,3900,0.2,300,0.12,25",
            "rb,螺纹钢,65,5,3500,1,10,0.10,3", "hc,热卷,65,5,3600,1,10,0.10,3", "cu,沪铜,65,2,75000,10,5,0.10,15",
            "al,沪铝,65,2,20000,5,5,0.10,3", "zn,沪锌,65,2,24000,5,5,0.10,3", "au,沪金,65,6,600,0.02,1000,0.12,10",
            "ag,沪银,65,6,7500,1,15,0.12,5", "ru,橡胶,65,5,15000,5,10,0.10,3", "fu,燃油,65,5,3000,1,10,0.10,2",
            "m,豆粕,66,5,3000,1,10,0.08,1.5", "y,豆油,66,5,8000,2,10,0.08,2.5", "p,棕榈油,66,5,8500,2,10,0.08,2.5",
            "i,铁矿石,66,5,800,0.5,100,0.12,20", "c,玉米,66,5,2400,1,10,0.08,1.2", "j,焦炭,66,5,2000,0.5,100,0.12,20",
            "jm,焦煤,66,5,1300,0.5,60,0.12,10", "pp,聚丙烯,66,5,7500,1,5,0.08,1", "SR,白糖,67,5,6000,1,10,0.08,3",
            "CF,棉花,67,5,15000,5,5,0.08,4.3", "TA,PTA,67,5,5500,2,5,0.08,3", "MA,甲醇,67,5,2500,1,10,0.08,2",
            "FG,玻璃,67,5,1300,1,20,0.08,6", "RM,菜粕,67,5,2600,1,10,0.08,1.5", "AP,苹果,67,5,8000,1,10,0.10,5",
            "IF,沪深300指数,129,3,3900,0.2,300,0.12,25", "IH,上证50指数,129,1,2700,0.2,300,0.12,25",
            "IC,中证500指数,129,1,5500,0.2,200,0.12,25", "T,十年国债,129,3,108,0.005,10000,0.02,3",
            "TF,五年国债,129,3,105,0.005,10000,0.01,3",
            "CL,美原油,85,6,80,0.01,1000,0.10,20", "GC,美黄金,86,7,2400,0.1,100,0.10,20", "ZS,美大豆,87,6,1100,0.25,50,0.10,20",
            "850001,示例商品指数,64,,1000,0.01,1,0.10,0", "USDIND,美元指数,97,,104,0.01,1,0.10,0",
            "USDCNH,美元/人民币(离),97,,7.2,0.0001,1,0.10,0", "@CL0Y,轻质原油连续,217,,80,0.01,1000,0.10,20",
            "BRN0Y,布伦特原油连续,219,,84,0.01,1000,0.10,20"};

    private final Map<String, Contract> contracts = new LinkedHashMap<>();
    private final Random random;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private long clock;

    public Market(long seed) {
        random = new Random(seed);
        for (String listed : LISTED) {
            String[] f = listed.split(",");
            String month = month(f);
            contracts.putIfAbsent(f[0] + month, new Contract(f[0] + month, f[1] + month, f[2], Double.parseDouble(f[4]),
                    Double.parseDouble(f[5]), Integer.parseInt(f[6]), Double.parseDouble(f[7]), Double.parseDouble(f[8])));
        }
        clock = System.currentTimeMillis();
        for (Contract c : contracts.values()) {
            history(c);
        }
    }

    /**
     * Today's contract of a product (its code letters, e.g. "rb"): that of its first row of LISTED,
     * the month that many months from now (in UTC, as tools/hexin_db.sql counts them), named as its exchange names
     * it, the letters with the year's last two digits and the month (rb2705), Zhengzhou's with
     * the year's last digit (SR705).
     */
    public static String code(String product) {
        return product + month(listed(product));
    }

    /** The name of today's contract of a product, e.g. 螺纹钢2705. */
    public static String name(String product) {
        String[] f = listed(product);
        return f[1] + month(f);
    }

    /** The first row of LISTED of a product. */
    private static String[] listed(String product) {
        for (String listed : LISTED) {
            if (listed.startsWith(product + ",")) {
                return listed.split(",");
            }
        }
        throw new IllegalArgumentException(product);
    }

    /** The month of a LISTED row's contract: yyMM, Zhengzhou's (market 67) yMM; none without months from now. */
    private static String month(String[] listed) {
        if (listed[3].isEmpty()) {
            return "";
        }
        String yymm = YearMonth.now(ZoneOffset.UTC).plusMonths(Integer.parseInt(listed[3]))
                .format(DateTimeFormatter.ofPattern("yyMM"));
        return "67".equals(listed[2]) ? yymm.substring(1) : yymm;
    }

    /**
     * Sixty earlier days, each open, high, low, close, volume, turnover and open interest, ending at
     * the day's pre-close; today's open interest goes on from the last day's.
     */
    private void history(Contract c) {
        double p = c.preClose;
        Random walk = new Random(c.code.hashCode());
        long interest = 20000 + walk.nextInt(80000);
        c.openInterest = interest;
        List<double[]> back = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            double close = p;
            double open = c.roundTick(close * (1 + (random.nextDouble() - 0.5) * 0.02));
            double high = Math.max(open, close) + c.tick * random.nextInt(20);
            double low = Math.min(open, close) - c.tick * random.nextInt(20);
            double volume = 1000 + random.nextInt(50000);
            back.add(new double[]{open, high, low, close, volume, (open + high + low + close) / 4 * volume * c.multiplier,
                    interest});
            interest = Math.max(1000, interest + walk.nextInt(2001) - 1000);
            p = open;
        }
        Collections.reverse(back);
        c.days.addAll(back);
    }

    /**
     * The minutes of an earlier day (index into days, oldest first) as price, average price, volume
     * and minute: a walk seeded by the contract and the day from the day's open through its high
     * and low to its close, the day's volume spread over its 240 minutes, which begin at that day's
     * time of today's first minute (of the clock before any trade), so each day starts where today did.
     */
    public synchronized List<double[]> dayMinutes(Contract c, int day) {
        double[] d = c.days.get(day);
        Random r = new Random(c.code.hashCode() * 31L + day);
        int n = 240;
        int[] at = {0, 1 + r.nextInt(n - 2), 1 + r.nextInt(n - 2), n - 1};
        double[] price = {d[0], d[1], d[2], d[3]};
        if (at[1] > at[2]) {
            int t = at[1];
            at[1] = at[2];
            at[2] = t;
            price[1] = d[2];
            price[2] = d[1];
        }
        double[] weight = new double[n];
        double sum = 0;
        for (int i = 0; i < n; i++) {
            weight[i] = 1 + r.nextInt(10);
            sum += weight[i];
        }
        long first = (c.minutes.isEmpty() ? clock / 60000 : (long) c.minutes.get(0)[3]) - (c.days.size() - day) * 1440L;
        List<double[]> out = new ArrayList<>();
        double amount = 0, volume = 0;
        for (int i = 0, k = 0; i < n; i++) {
            while (k < 2 && i > at[k + 1]) {
                k++;
            }
            double span = Math.max(1, at[k + 1] - at[k]);
            double p = price[k] + (price[k + 1] - price[k]) * (i - at[k]) / span;
            if (i != at[k] && i != at[k + 1]) {
                p += c.tick * (r.nextInt(5) - 2);
            }
            p = Math.max(d[2], Math.min(d[1], c.roundTick(p)));
            double lots = Math.max(1, Math.round(d[4] * weight[i] / sum));
            amount += p * lots;
            volume += lots;
            out.add(new double[]{p, amount / volume, lots, first + i});
        }
        return out;
    }

    /** The index in days of a yyyyMMdd date, -1 for today or later, -2 for a day not kept. */
    public synchronized int dayOf(Contract c, int date) {
        for (int k = 0; k < c.days.size(); k++) {
            if (Accounts.date(clock - (c.days.size() - k) * 86_400_000L).equals(String.valueOf(date))) {
                return k;
            }
        }
        return date >= Integer.parseInt(Accounts.date(clock)) ? -1 : -2;
    }

    public Contract get(String code) {
        return code == null ? null : contracts.get(code.trim());
    }

    public List<Contract> all() {
        return new ArrayList<>(contracts.values());
    }

    public void addListener(Listener l) {
        listeners.add(l);
    }

    /** One step: each price moves by up to three ticks, inside its limits, and trades some lots. */
    public void tick() {
        synchronized (this) {
            clock += 1000;
            for (Contract c : contracts.values()) {
                int steps = random.nextInt(7) - 3;
                double p = c.roundTick(c.last + steps * c.tick);
                p = Math.max(c.downLimit(), Math.min(c.upLimit(), p));
                long lots = 1 + random.nextInt(40);
                trade(c, p, lots);
            }
        }
        for (Listener l : listeners) {
            l.onTick(this);
        }
    }

    /** Records a trade at a price: last, high, low, volume, ticks and the minute it falls in. */
    public synchronized void trade(Contract c, double price, long lots) {
        c.last = price;
        c.high = Math.max(c.high, price);
        c.low = Math.min(c.low, price);
        c.volume += lots;
        c.amount += price * lots * c.multiplier;
        c.openInterest += random.nextInt(3) - 1 + lots / 2;
        c.ticks.add(new double[]{clock, price, lots});
        long minute = clock / 60000;
        double[] lastMinute = c.minutes.isEmpty() ? null : c.minutes.get(c.minutes.size() - 1);
        if (lastMinute == null || (long) lastMinute[3] != minute) {
            c.minutes.add(new double[]{price, c.avgPrice(), lots, minute});
        } else {
            lastMinute[0] = price;
            lastMinute[1] = c.avgPrice();
            lastMinute[2] += lots;
        }
    }

    public long now() {
        return clock;
    }
}

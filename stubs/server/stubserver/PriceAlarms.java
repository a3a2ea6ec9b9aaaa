/*
 * Stand-in for the price-alert service behind the quote server's HTTP gateway (page 1101,
 * "host=alarm\r\n[flag=post\r\n]url=[index.php?]reqtype=...&..."), answering XML as the app's
 * XmlResponseParser and CheckPreWarningListView read it (data type 4).
 * reqtype addalarm (account, userid, stockcode, stockname, arr0 "a,v|b,v|c,v|d,v|e,5,v|f,5,v|g"):
 * one alert a condition; selectalarm: <items><item><id/><stockinfo/><stockcode/><describe/>
 * <datatime/><templates/><value/><state/><type/></item>...</items>; setalarmvalue (id, value):
 * <setalarmvalue><success>1</success><newid/></setalarmvalue>; deletealarm (id): success 1;
 * orderpush: success 1. On each market tick an alert whose condition holds is marked triggered
 * (state 0) with the time it fired: a last >= v, b last <= v, c change % >= v, d change % <= -v,
 * e and f the same as c and d. Alerts are kept per account in memory.
 */
package stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PriceAlarms implements Market.Listener {
    static final class Alarm {
        final int id;
        final String account, code, name, kind;
        double value;
        int state = 1;
        String time = "";

        Alarm(int id, String account, String code, String name, String kind, double value) {
            this.id = id;
            this.account = account;
            this.code = code;
            this.name = name;
            this.kind = kind;
            this.value = value;
        }
    }

    private final Market market;
    private final List<Alarm> alarms = new ArrayList<>();
    private int lastId;

    PriceAlarms(Market market) {
        this.market = market;
    }

    static void install(Pages pages, Market market) {
        PriceAlarms p = new PriceAlarms(market);
        market.addListener(p);
        pages.gatewayHost("alarm", (s, req, f) -> p.answer(f.getOrDefault("url", f.getOrDefault("Url", ""))));
    }

    synchronized Wire.Body answer(String url) {
        Map<String, String> p = params(url);
        String reqtype = p.getOrDefault("reqtype", "");
        switch (reqtype) {
            case "addalarm":
                return add(p);
            case "selectalarm":
                return list(p.getOrDefault("account", ""));
            case "setalarmvalue": {
                Alarm a = find(p.get("id"));
                double v = number(p.get("value"));
                if (a == null || Double.isNaN(v)) {
                    return xml("<setalarmvalue><success>0</success><msg>预警不存在</msg></setalarmvalue>");
                }
                alarms.remove(a);
                Alarm b = new Alarm(++lastId, a.account, a.code, a.name, a.kind, v);
                alarms.add(b);
                return xml("<setalarmvalue><success>1</success><newid>" + b.id + "</newid></setalarmvalue>");
            }
            case "deletealarm": {
                Alarm a = find(p.get("id"));
                if (a != null) {
                    alarms.remove(a);
                }
                return xml("<deletealarm><success>" + (a == null ? 0 : 1) + "</success></deletealarm>");
            }
            case "orderpush":
                return xml("<retMsg><success>1</success></retMsg>");
            default:
                return xml("<retMsg><success>0</success><content>不支持的请求</content></retMsg>");
        }
    }

    private Wire.Body add(Map<String, String> p) {
        String code = p.getOrDefault("stockcode", "");
        if (market.get(code) == null) {
            return xml("<addalarm><success>-5</success><content>合约不存在</content></addalarm>");
        }
        List<Alarm> added = new ArrayList<>();
        for (String cond : p.getOrDefault("arr0", "").split("\\|")) {
            String[] f = cond.split(",");
            if (f.length < 2 || !f[0].matches("[a-f]")) {
                continue;
            }
            double v = number(f[f.length - 1]);
            if (Double.isNaN(v)) {
                return xml("<addalarm><success>-6</success><content>预警条件错误</content></addalarm>");
            }
            added.add(new Alarm(++lastId, p.getOrDefault("account", ""), code, p.getOrDefault("stockname", code), f[0], v));
        }
        if (added.isEmpty()) {
            return xml("<addalarm><success>-6</success><content>预警条件错误</content></addalarm>");
        }
        alarms.addAll(added);
        return xml("<addalarm><success>1</success><content>预警设置成功</content></addalarm>");
    }

    private Wire.Body list(String account) {
        StringBuilder b = new StringBuilder("<items>");
        for (Alarm a : alarms) {
            if (!a.account.equals(account)) {
                continue;
            }
            b.append("<item><id>").append(a.id).append("</id><stockinfo>").append(esc(a.name))
                    .append("</stockinfo><stockcode>").append(esc(a.code)).append("</stockcode><describe>")
                    .append(esc(describe(a))).append("</describe><datatime>").append(a.time)
                    .append("</datatime><templates>").append(a.kind).append("</templates><value>")
                    .append(a.value).append("</value><state>").append(a.state).append("</state><type>")
                    .append(a.kind.charAt(0) - 'a' + 1).append("</type></item>");
        }
        return xml(b.append("</items>").toString());
    }

    @Override
    public synchronized void onTick(Market m) {
        for (Alarm a : alarms) {
            Market.Contract c = m.get(a.code);
            if (a.state != 1 || c == null) {
                continue;
            }
            double pct = c.preSettle > 0 ? (c.last - c.preSettle) / c.preSettle * 100 : 0;
            boolean hit;
            switch (a.kind) {
                case "a":
                    hit = c.last >= a.value;
                    break;
                case "b":
                    hit = c.last <= a.value;
                    break;
                case "c":
                case "e":
                    hit = pct >= a.value;
                    break;
                default:
                    hit = pct <= -a.value;
                    break;
            }
            if (hit) {
                a.state = 0;
                a.time = Accounts.date(m.now()) + " " + Accounts.time(m.now());
            }
        }
    }

    private static String describe(Alarm a) {
        switch (a.kind) {
            case "a":
                return "价格涨到" + a.value;
            case "b":
                return "价格跌到" + a.value;
            case "c":
                return "日涨幅超过" + a.value + "%";
            case "d":
                return "日跌幅超过" + a.value + "%";
            case "e":
                return "5分钟涨幅超过" + a.value + "%";
            default:
                return "5分钟跌幅超过" + a.value + "%";
        }
    }

    private Alarm find(String id) {
        for (Alarm a : alarms) {
            if (String.valueOf(a.id).equals(id)) {
                return a;
            }
        }
        return null;
    }

    /** The &-separated parameters after an optional "index.php?". */
    static Map<String, String> params(String url) {
        Map<String, String> p = new LinkedHashMap<>();
        String q = url.contains("?") ? url.substring(url.indexOf('?') + 1) : url;
        for (String part : q.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                p.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Wire.Body xml(String body) {
        return Wire.binary(4, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body).getBytes(StandardCharsets.UTF_8));
    }
}

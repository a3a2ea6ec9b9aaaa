/*
 * Stand-in for the account-analysis service behind the quote server's HTTP gateway (page 1101,
 * Host=xcs_analysis): capitalinfo/futures/userInfo answers the day the account's analysis starts (the
 * day of its first trade, empty for an account with none), capitalinfo/futures/function with
 * functionid=011 the account's analysis agreement (0 until it is signed, 1 after), its start day
 * and job id, 012 the signing of the agreement (the guide page's agree), and 014 the state of the
 * analysis of an uploaded report. The analysis itself (the
 * statistics the web page shows) is not rebuilt: a known account's calculation is reported done.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class AccountAnalysis {

    private AccountAnalysis() {
    }

    static void install(Pages pages, Accounts accounts) {
        Set<String> signed = ConcurrentHashMap.newKeySet();
        pages.gatewayHost("xcs_analysis", (s, req, f) -> answer(accounts, signed, f.getOrDefault("Url", "")));
    }

    static Wire.Body answer(Accounts accounts, Set<String> signed, String url) {
        int q = url.indexOf('?');
        String path = q < 0 ? url : url.substring(0, q);
        Map<String, String> p = new LinkedHashMap<>();
        for (String part : (q < 0 ? "" : url.substring(q + 1)).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                p.put(part.substring(0, eq), part.substring(eq + 1));
            }
        }
        Accounts.Account a = accounts.get(p.getOrDefault("zjzh", ""));
        String json;
        if (a == null) {
            json = "{\"error_code\":\"-1\",\"error_msg\":\"账户不存在\"}";
        } else if (path.endsWith("/userInfo")) {
            String start = "";
            synchronized (accounts) {
                if (!a.trades.isEmpty()) {
                    start = Accounts.date(a.trades.get(0).time);
                }
            }
            json = "{\"error_code\":\"0\",\"ex_data\":{\"start_date\":\"" + start + "\"}}";
        } else if (path.endsWith("/function") && "011".equals(p.get("functionid"))) {
            String start;
            synchronized (accounts) {
                start = a.trades.isEmpty() ? "" : Accounts.date(a.trades.get(0).time);
            }
            json = "{\"error_code\":\"0\",\"ex_data\":[{\"agreement\":\"" + (signed.contains(a.id) ? "1" : "0")
                    + "\",\"starttime\":\"" + start + "\",\"jobid\":\"" + a.id + "\"}]}";
        } else if (path.endsWith("/function") && "012".equals(p.get("functionid"))) {
            signed.add(a.id);
            json = "{\"error_code\":\"0\"}";
        } else if (path.endsWith("/function") && "014".equals(p.get("functionid"))) {
            json = "{\"error_code\":\"0\",\"ex_data\":[{\"status\":\"0\"}]}";
        } else {
            json = "{\"error_code\":\"-2\",\"error_msg\":\"未知功能\"}";
        }
        return Wire.binary(5, json.getBytes(StandardCharsets.UTF_8));
    }
}

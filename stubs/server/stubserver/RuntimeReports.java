/*
 * Stand-in for the runtime-info back end: send_runtime_info_url takes the report the
 * settings page's "upload runtime info" row posts (username, userid, time, ostype, cbasinfo,
 * runtimeenv as a form body), keeps it, and answers errorcode 0 when it names a user and an
 * environment, else errorcode 1.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RuntimeReports {

    /** The reports received, each as its fields. */
    public final List<Map<String, String>> received = new CopyOnWriteArrayList<>();

    public static RuntimeReports install(HttpStandIn http) {
        RuntimeReports reports = new RuntimeReports();
        http.route("send_runtime_info_url", r -> {
            Map<String, String> report = new LinkedHashMap<>(); // sent as written, not URL-encoded
            for (String kv : new String(r.body, StandardCharsets.UTF_8).split("&")) {
                int eq = kv.indexOf('=');
                report.put(eq < 0 ? kv : kv.substring(0, eq), eq < 0 ? "" : kv.substring(eq + 1));
            }
            boolean complete = report.containsKey("username") && !report.getOrDefault("runtimeenv", "").isEmpty();
            if (complete) {
                reports.received.add(report);
            }
            return complete ? "{\"errorcode\":0,\"errormsg\":\"\"}" : "{\"errorcode\":1,\"errormsg\":\"incomplete report\"}";
        });
        return reports;
    }
}

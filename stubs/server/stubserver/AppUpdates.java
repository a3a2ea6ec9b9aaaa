/*
 * Stand-in for the app-update back end: it keeps the release the operator has published
 * (none at first) and answers
 *  - oem_check_new_version?for=..&app_version=<prefix><version>&progid=..&protocol=1: the update
 *    file list the client stores as filelist.xml (UpdateManager.parseFileList). When a release is
 *    published and its version is newer than the one the client sends, the list holds one
 *    <file> (type "exe", the one AutoUpdateFileDb installs; updateid, appletversion, option "add", purpose "upgrade" for an optional update
 *    or "upgrade_f" for a forced one, filename, url, tip); otherwise it holds a <msg> that the
 *    client is up to date;
 *  - app_update_file/<filename>: the published package's bytes.
 */
package stubserver;

import java.nio.charset.StandardCharsets;

public final class AppUpdates {

    /** One published release. */
    public static final class Release {
        public final String version, purpose, fileName, tip;
        public final byte[] apk;

        public Release(String version, boolean forced, String fileName, String tip, byte[] apk) {
            this.version = version;
            this.purpose = forced ? "upgrade_f" : "upgrade";
            this.fileName = fileName;
            this.tip = tip;
            this.apk = apk;
        }
    }

    private final HttpStandIn http;
    private volatile Release release;
    private int updateIds;

    private AppUpdates(HttpStandIn http) {
        this.http = http;
    }

    public static AppUpdates install(HttpStandIn http) {
        AppUpdates u = new AppUpdates(http);
        http.route("oem_check_new_version", r -> u.fileList(r.query.getOrDefault("app_version", "")));
        http.imageRoute("app_update_file", r -> {
            Release now = u.release;
            return now != null && r.path.endsWith("/" + now.fileName) ? now.apk : new byte[0];
        });
        return u;
    }

    /** Publishes a release (null withdraws it). */
    public synchronized void publish(Release r) {
        release = r;
        updateIds++;
    }

    synchronized String fileList(String clientVersion) {
        Release now = release;
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><filelist protocol=\"1\">");
        if (now == null || compare(now.version, clientVersion.replaceFirst("^[^0-9]*", "")) <= 0) {
            return b.append("<msg>").append(xml("当前已是最新版本")).append("</msg></filelist>").toString();
        }
        return b.append("<file><type>exe</type><updateid>").append(updateIds)
                .append("</updateid><appletversion>").append(xml(now.version))
                .append("</appletversion><option>add</option><purpose>").append(now.purpose)
                .append("</purpose><filename>").append(xml(now.fileName))
                .append("</filename><url>").append(xml("http://127.0.0.1:" + http.port() + "/app_update_file/" + now.fileName))
                .append("</url><tip>").append(xml(now.tip)).append("</tip></file></filelist>").toString();
    }

    /** Compares dotted versions part by part, numerically where both parts are numbers. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
            int c = p.matches("\\d+") && q.matches("\\d+") ? Long.compare(Long.parseLong(p), Long.parseLong(q)) : p.compareTo(q);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

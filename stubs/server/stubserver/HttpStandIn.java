/*
 * Stand-in for the app's HTTP back ends: every URL string of the app is
 * http://127.0.0.1:18080/<string name>, and this server answers those paths from its own data.
 * It starts with the routes the start reads (version control, the trade switches, the RSA public
 * key, the report interval, the jump-link domains) and the web pages the in-app browser opens (web_page/<name>, the
 * error pages, the pages of the URL strings the code loads in a browser); a back end's stand-in adds its own with route().
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class HttpStandIn implements AutoCloseable {

    /** One request as a route sees it. */
    public static final class Request {
        public final String method, path;
        public final Map<String, String> query;
        public final byte[] body;
        /** Cookies the answer sets (name -> value), sent as Set-Cookie headers. */
        public final Map<String, String> setCookies = new LinkedHashMap<>();

        Request(String method, String path, Map<String, String> query, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    /** A route's answer: status and JSON (or other text) body. */
    public interface Route {
        String answer(Request r) throws IOException;
    }

    private final HttpServer server;
    private final java.util.concurrent.atomic.AtomicInteger uploads = new java.util.concurrent.atomic.AtomicInteger();
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, ImageRoute> imageRoutes = new ConcurrentHashMap<>();

    /** A route whose answer is an image's bytes (PNG). */
    public interface ImageRoute {
        byte[] answer(Request r) throws IOException;
    }

    /** Version-control sections: section -> key -> "open" value (VersionControl.parseConfig). */
    public final Map<String, Map<String, String>> versionControl = new ConcurrentHashMap<>();
    /** The key pair whose public half the client fetches to encrypt with; the private half stays here. */
    public final KeyPair rsa;
    public final String rsaKeyId = "stub-rsa-1";
    /** Seconds between trade reports (ReportRequestConfig). */
    public volatile int reportIntervalSeconds = 60;
    /** The trade server the load balancer hands out (IpPoolManager), set by Main. */
    public volatile int tradePort = Main.TCP_PORT;
    /** The IM's customer-service agent that the dispatch service assigns (ImStandIn answers as any agent). */
    public static final String IM_AGENT = "90001";
    /** Domains the app's web views may open themselves (JumpLinkDomainManager). */
    public final Map<String, String> jumpLinkDomains = new ConcurrentHashMap<>();

    public HttpStandIn(int port) throws IOException {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            rsa = g.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        versionControl.put("switch", new ConcurrentHashMap<>());
        versionControl.put("check", new ConcurrentHashMap<>());
        jumpLinkDomains.put("0", "127.0.0.1");

        route("version_control_config", r -> versionControlJson());
        // The trade switches per broker (YybSwitchConfig: trade.wtDirect.result [{qsid, wtids: [{wtid,
        // switchs}]}]): no broker has one switched on.
        route("qht_appconfig_update", r -> "{\"trade\":{\"wtDirect\":{\"result\":[]}}}");
        // The services of each paid product ("<product id>=<services>#...", ProductServicesCache): none is sold.
        route("get_vip_function_url", r -> "");
        // The IM's file upload (HttpHandler's multipart POST): answers the address the file is given.
        route("mq_uploadurl", r -> "{\"url\":" + q("http://127.0.0.1:" + port() + "/im_file/" + uploads.incrementAndGet()) + "}");
        route("mq_uploadurl_test", r -> "{\"url\":" + q("http://127.0.0.1:" + port() + "/im_file/" + uploads.incrementAndGet()) + "}");
        // The IM's dispatch service (LoinHXIMPresenter): the customer-service agent a user is to chat
        // with, the one the IM stand-in (ImStandIn) plays on the broker, and its greeting.
        route("allocation_user_url", r -> "{\"result\":{\"userid\":" + q(IM_AGENT) + ",\"name\":\"Service\",\"type\":\"0\","
                + "\"showname\":\"Service\",\"workzhiwei\":\"Agent \",\"greeting\":\"Hello, how can I help you?\"}}");
        route("rsa_pub_key", r -> "{\"code\":0,\"data\":{\"keyId\":" + q(rsaKeyId) + ",\"publicKey\":"
                + q(Base64.getEncoder().encodeToString(rsa.getPublic().getEncoded())) + "}}");
        route("trade_report_request_frequency", r -> "{\"code\":0,\"data\":{\"reportRequest\":{\"content\":"
                + q(String.valueOf(reportIntervalSeconds))
                + ",\"version\":[{\"startVersion\":0,\"endVersion\":2147483647}]}}}");
        route("trade_loadbalance_ip", r -> {
            StringBuilder b = new StringBuilder("{\"data\":[");
            String sep = "";
            for (String qsid : r.query.getOrDefault("qsid", "").split(";")) {
                if (!qsid.isEmpty()) {
                    b.append(sep).append("{\"qsId\":").append(q(qsid))
                            .append(",\"mobile\":[{\"ip\":\"127.0.0.1\",\"port\":").append(tradePort).append("}]}");
                    sep = ",";
                }
            }
            return b.append("]}").toString();
        });
        route("jump_link_domain", r -> {
            StringBuilder b = new StringBuilder("{\"errorcode\":0,\"result\":{\"whitelist\":{");
            String sep = "";
            for (Map.Entry<String, String> e : jumpLinkDomains.entrySet()) {
                b.append(sep).append(q(e.getKey())).append(':').append(q(e.getValue()));
                sep = ",";
            }
            return b.append("}}}").toString();
        });

        // Web pages the in-app browser opens: web_page/<name> is a page titled <name> with a link to the
        // next one; the error pages the browser loads when a page's server does not answer.
        route("web_page", r -> {
            String name = r.path.replaceAll("^/+web_page/?", "");
            return page(name.isEmpty() ? "web_page" : name,
                    "<a href=\"http://127.0.0.1:" + port() + "/web_page/" + name + "_next\">next</a>");
        });
        // The addresses of pages that only redirect, which the browser's back skips (WebRedirectManager):
        // none of these pages redirects.
        route("redirect_url", r -> "{\"errorcode\":0,\"result\":[]}");
        // The account opening entry page: its link is the client.html action of the opening flow (webid 2700).
        route("open_account_url", r -> page("开户", "<a href=\"http://127.0.0.1:" + port()
                + "/client.html?action=ymtz^webid=2700\">开户</a>"));
        for (String error : new String[] {"webview_requesterror_url", "webview_tab_requesterror_url",
                "webview_tab_requesterror_url_night"}) {
            route(error, r -> page("Network error", "The page could not be opened."));
        }
        // The URL strings the code loads in a browser (agreements, help, opening and feature pages): each is a
        // plain page titled by its string's name.
        for (String name : new String[] {"about_statement_url", "revoke_privacy_protocol_url", "user_protocol_url",
                "user_direct_promotion_url", "privacy_protocol_url", "directional_recommendation", "login_protocol_CM_url",
                "login_protocol_CT_url", "login_protocol_CU_url", "webview_finger_protocol_url", "condition_agreement_txt",
                "condition_help_jiage", "condition_help_shijian", "profit_loss_protocol", "price_comparsion_protocol",
                "account_analysis_user_url", "advise_and_feedback_url", "help_and_feedback_url", "feedback_record_url",
                "feedback_and_help_page_url", "feedback_and_help_page_url_examine", "feedback_gg_url", "feedback_xw_url",
                "login_problem", "find_pwd_page_url", "register_page_url", "zone_url_bindMobile", "phone_register_bound",
                "zone_url_index_nologin", "five_mimulate_open_account", "goto_future_open_account",
                "open_account_in_trade_time_url", "open_account_out_trade_time_url", "beldavia_url", "futures_notice",
                "trade_business", "trade_setting_bao_zheng_jin", "trade_setting_bao_zheng_jin_mianmi", "mycapital_web_url",
                "mycapital_level_not_enough", "yinqi_qianyue_jiaocheng_url", "yinqi_question_url", "lgt_reply_message_url",
                "liejin_vip_url", "price_buy_smspay_url", "xuangu_tech_url", "hangqing_zonglan", "stock_pool_url",
                "push_msgcenter_url", "webpage_messagecenter_url", "zixun_tag_url_pre", "toujiao_primary_page_url",
                "toujiao_video_url", "url_toujiao_open_screen", "fenshi_total_deal"}) {
            route(name, r -> page(name, name));
        }

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-http");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Adds or replaces the answer for /<name> (the URL string's name). */
    public void imageRoute(String name, ImageRoute r) {
        imageRoutes.put(name, r);
    }

    public void route(String name, Route r) {
        routes.put(name, r);
    }

    private String versionControlJson() {
        StringBuilder b = new StringBuilder("{");
        String sep = "";
        for (Map.Entry<String, Map<String, String>> s : versionControl.entrySet()) {
            b.append(sep).append(q(s.getKey())).append(":{");
            String sep2 = "";
            for (Map.Entry<String, String> e : s.getValue().entrySet()) {
                b.append(sep2).append(q(e.getKey())).append(":{\"open\":").append(q(e.getValue())).append('}');
                sep2 = ",";
            }
            b.append('}');
            sep = ",";
        }
        return b.append('}').toString();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.replaceAll("^/+|/+$", "");
            int slash = name.indexOf('/');
            Route route = routes.get(slash < 0 ? name : name.substring(0, slash));
            ImageRoute image = imageRoutes.get(slash < 0 ? name : name.substring(0, slash));
            if (image != null) {
                byte[] b = image.answer(new Request(ex.getRequestMethod(), path,
                        query(ex.getRequestURI().getRawQuery()), readAll(ex.getRequestBody())));
                ex.getResponseHeaders().set("Content-Type", "image/png");
                ex.sendResponseHeaders(200, b.length);
                try (OutputStream o = ex.getResponseBody()) {
                    o.write(b);
                }
                return;
            }
            if (route == null) {
                System.err.println("stub http: no route " + path);
                send(ex, 404, "{\"code\":-1,\"msg\":\"no route " + name + "\"}");
                return;
            }
            Request r = new Request(ex.getRequestMethod(), path, query(ex.getRequestURI().getRawQuery()),
                    readAll(ex.getRequestBody()));
            String answer = route.answer(r);
            r.setCookies.forEach((k, v) -> ex.getResponseHeaders().add("Set-Cookie", k + "=" + v + "; Path=/"));
            send(ex, 200, answer);
        } catch (RuntimeException e) {
            send(ex, 500, "{\"code\":-1,\"msg\":" + q(String.valueOf(e)) + "}");
        }
    }

    /** A plain HTML page. */
    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>";
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (body.startsWith("<") ? "text/html" : "application/json")
                + "; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq);
            String v = eq < 0 ? "" : kv.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        in.transferTo(bo);
        return bo.toByteArray();
    }

    /** A JSON string literal. */
    public static String q(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20) {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}

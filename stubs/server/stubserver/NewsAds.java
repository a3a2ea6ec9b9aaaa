/*
 * Stand-in for the news, ad and inner-letter back ends: it keeps stored articles, ads
 * and letters and answers
 *  - url_news_* (news lists): a news page, {"result": {"columnName", "total", "pages",
 *    "currentPage", "pageItems": [{seq, title, ctime, source, url, digest, imgurl, ...}]}},
 *    ten items a page, newest first, the page taken from the "page" parameter; with the "api"
 *    parameter (the news tab's channels) the page stands under "data" instead of "result", with
 *    the next page's address in "nextpage" ("nextPage" in the lists under "result");
 *  - news_article/<seq>: the stored article's text, the addresses of its images and its PDF attachment;
 *  - news_pdf/<seq>: the attachment, a plain PDF of two pages;
 *  - ads_url, ad_list_url: the ad list, {"adlist": {<position>: {"ad": {<adid>: {imgurl, jumpurl,
 *    position, ...}}}}} for the home page banner (yunying), the cards (kapian, cpyyw), the service
 *    page (server), the trade login page (tradeloginad), the popup (tanchuang) and the opening ad
 *    (kaiping: starttime/endtime in seconds, showtime, jumptitle);
 *  - ad_operation_url: counts a shown or tapped ad (parameters adid and op);
 *  - zixun_config_url: the news tab's channels, {"result": [{id, title, logid, displayModel "api",
 *    url, stick, defaulted, sort}]}, one a news list above;
 *  - firstpage_config_hotnews_no_trade: the home page's hot news, the newest headlines as
 *    [{position, newstitle, newsurl, seq, img, ctime, tags}];
 *  - firstpage_config_url_fu: the home page's nodes, the same as the app's asset
 *    firstpage/firstpage_nodes.txt ({"time", "downloadurl", "content": [nodes]});
 *  - ad_image/<id>, entry_icon/<n>, news_image/<seq>-<n>: plain one-colour placeholder images (PNG) for the
 *    ads, entries and articles;
 *  - inner_letter_request_url: the letters newer than the "id" parameter, {"item": [{id, title,
 *    stime, url}]}; inner_letter_read marks the letter "id" read;
 *  - messagecenter_interface: the message centre's notices, the letters as {"data": [{msgid, alert,
 *    created (seconds), protocol: {cid 10, webId 2804 (the page that opens it), id, title, url}}]}, those after the "time" parameter (seconds) for
 *    direction "forward", those before it for "backward";
 *  - wxts_base_url, futures_notice_three_days, mycapital_yunying, community_emoji_update: the session's
 *    welcome notice, the broker notices, the funds page's tips and the emoticon updates, none published;
 *  - zixun_shoucang_url: each user's saved articles (op=getLikes, op=uploadLikes).
 * Articles and letters can be added while it runs (addArticle, addLetter).
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class NewsAds {

    static final int PAGE_SIZE = 10;
    static final String BASE = "http://127.0.0.1:18080/";

    public static final class Article {
        public final int seq;
        public final String channel, title, source, time, body;

        Article(int seq, String channel, String title, String source, String time, String body) {
            this.seq = seq;
            this.channel = channel;
            this.title = title;
            this.source = source;
            this.time = time;
            this.body = body;
        }
    }

    public static final class Letter {
        public final int id;
        public final String title, time;
        public final long created = System.currentTimeMillis() / 1000;
        public volatile boolean read;

        Letter(int id, String title, String time) {
            this.id = id;
            this.title = title;
            this.time = time;
        }
    }

    /** Articles newest first. */
    public final List<Article> articles = new ArrayList<>();
    public final List<Letter> letters = new ArrayList<>();
    /** Times each ad was shown or tapped: "adid/op" -> count. */
    public final Map<String, Integer> adOperations = new ConcurrentHashMap<>();
    private int nextSeq = 1000, nextLetter = 1;
    /** User id -> saved articles by id: {actionKey, url, title}. */
    private final Map<String, Map<String, Map<String, Object>>> likes = new ConcurrentHashMap<>();

    static final String[] CHANNELS = {"url_news_headline", "url_news_real_time_news", "url_news_exclusive_comment",
            "url_news_trade_skill", "url_news_touzi_cankao", "url_news_touzi_cankao_no_trade"};

    public static NewsAds install(HttpStandIn http) {
        NewsAds n = new NewsAds();
        String[] subjects = {"copper", "soybean meal", "crude oil", "gold", "rebar", "cotton"};
        for (String channel : CHANNELS) {
            for (int i = 0; i < 24; i++) {
                String subject = subjects[i % subjects.length];
                n.addArticle(channel, "Market note " + (i + 1) + ": " + subject + " futures",
                        "Stand-in desk", subject + " futures: a stored article of the stand-in server.", (23 - i) * 7L);
            }
        }
        n.addLetter("Welcome to the message centre");
        n.addLetter("Your simulated account is open");
        for (String channel : CHANNELS) {
            http.route(channel, r -> n.newsPage(channel, r.query.get("page"), r.query.containsKey("api")));
        }
        http.route("news_article", r -> n.article(r.path));
        http.route("news_pdf", r -> n.pdf(r.path));
        http.route("firstpage_config_hotnews_no_trade", r -> n.hotNews());
        http.route("zixun_config_url", r -> channels());
        http.route("firstpage_config_url_fu", r -> firstpageNodes());
        http.route("ads_url", r -> n.adList());
        http.route("ad_list_url", r -> n.adList());
        http.route("ad_operation_url", r -> {
            n.adOperations.merge(r.query.getOrDefault("adid", "") + "/" + r.query.getOrDefault("op", "click"), 1,
                    Integer::sum);
            return "{\"code\":0}";
        });
        http.imageRoute("ad_image", r -> solidPng(0xff3a7bd5));
        http.imageRoute("entry_icon", r -> solidPng(0xffe8541e));
        http.imageRoute("news_image", r -> solidPng(0xff4caf50));
        http.route("inner_letter_request_url", r -> n.letterList(r.query.get("id")));
        http.route("inner_letter_read", r -> n.markLetterRead(r.query.get("id")));
        http.route("messagecenter_interface", r -> n.notices(r.query.get("direction"), r.query.get("time")));
        // The welcome notice of a session (HangqingAuthManager: {id, content}) and a broker's notices of
        // the last three days (FuturesNoticeDialog: [{id, ...}]): none is published.
        http.route("wxts_base_url", r -> "{\"id\":\"\",\"content\":\"\"}");
        http.route("futures_notice_three_days", r -> "[]");
        // The funds page's operation tips (MyCapital: {riskTip: "{text, jumpurl}"}) and the emoticon
        // updates (EmoticonManager: {errorCode, result: [{value, src}]}): none published.
        http.route("mycapital_yunying", r -> "{}");
        http.route("community_emoji_update", r -> "{\"errorCode\":0,\"errorMsg\":\"\",\"result\":[]}");
        // A user's saved articles (ZxLikeManager): op=getLikes answers them as {actionKey, url, title}
        // texts with '+' for a space (the client decodes only that); op=uploadLikes takes a form field userdata {itemData: [{actionKey,
        // newsTitle, newsUrl}]} and answers the ids saved.
        http.route("zixun_shoucang_url", r -> n.likes(r.query.getOrDefault("userid", ""), r.query.get("op"),
                HttpStandIn.query(new String(r.body, java.nio.charset.StandardCharsets.UTF_8)).get("userdata")));
        return n;
    }

    private static String now(long offsetMinutes) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()
                - offsetMinutes * 60000L));
    }

    /** Adds an article, the newest of its channel, dated minutesAgo minutes back. */
    public synchronized Article addArticle(String channel, String title, String source, String body, long minutesAgo) {
        Article a = new Article(nextSeq++, channel, title, source, now(minutesAgo), body);
        articles.add(0, a);
        return a;
    }

    public synchronized Letter addLetter(String title) {
        Letter l = new Letter(nextLetter++, title, now(0));
        letters.add(0, l);
        return l;
    }

    synchronized String newsPage(String channel, String pageParam, boolean api) {
        List<Article> list = new ArrayList<>();
        for (Article a : articles) {
            if (a.channel.equals(channel)) {
                list.add(a);
            }
        }
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(pageParam));
        } catch (NumberFormatException | NullPointerException e) {
            // first page
        }
        int pages = Math.max(1, (list.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        StringBuilder items = new StringBuilder();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(list.size(), page * PAGE_SIZE); i++) {
            Article a = list.get(i);
            items.append(items.length() == 0 ? "" : ",").append("{\"seq\":").append(HttpStandIn.q(String.valueOf(a.seq)))
                    .append(",\"title\":").append(HttpStandIn.q(a.title))
                    .append(",\"ctime\":").append(HttpStandIn.q(a.time))
                    .append(",\"source\":").append(HttpStandIn.q(a.source))
                    .append(",\"url\":").append(HttpStandIn.q(BASE + "news_article/" + a.seq))
                    .append(",\"digest\":").append(HttpStandIn.q(a.body))
                    .append(",\"imgurl\":\"\",\"commentnum\":\"0\",\"likenum\":\"0\",\"tags\":[]}");
        }
        // A channel of the news tab ("api" display) reads the page under "data", the other lists under "result".
        // Its next page's address is "nextpage" there, "nextPage" in the others.
        String next = page < pages ? BASE + channel + (api ? "?api=1&page=" : "?page=") + (page + 1) : "";
        return "{\"" + (api ? "data" : "result") + "\":{\"" + (api ? "nextpage" : "nextPage") + "\":" + HttpStandIn.q(next) + ",\"columnName\":" + HttpStandIn.q(channel) + ",\"total\":" + list.size()
                + ",\"pages\":" + pages + ",\"currentPage\":" + page + ",\"pageItems\":[" + items + "]}}";
    }

    synchronized String article(String path) {
        String seq = path.substring(path.lastIndexOf('/') + 1);
        for (Article a : articles) {
            if (String.valueOf(a.seq).equals(seq)) {
                return "{\"code\":0,\"data\":{\"seq\":" + HttpStandIn.q(seq) + ",\"title\":" + HttpStandIn.q(a.title)
                        + ",\"ctime\":" + HttpStandIn.q(a.time) + ",\"content\":" + HttpStandIn.q(a.body)
                        + ",\"attachment\":" + HttpStandIn.q(BASE + "news_pdf/" + seq) + ",\"images\":["
                        + HttpStandIn.q(BASE + "news_image/" + seq + "-1") + "," + HttpStandIn.q(BASE + "news_image/" + seq + "-2") + "]}}";
            }
        }
        return "{\"code\":-1,\"msg\":\"no article " + seq + "\"}";
    }

    /** The article's PDF attachment: a plain PDF of two empty pages, the article's title as its title. */
    synchronized String pdf(String path) {
        String seq = path.substring(path.lastIndexOf('/') + 1);
        for (Article a : articles) {
            if (String.valueOf(a.seq).equals(seq)) {
                return "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R 4 0 R]/Count 2>>endobj\n"
                        + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]>>endobj\n"
                        + "4 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]>>endobj\n"
                        + "5 0 obj<</Title(" + a.title.replaceAll("[()\\\\]", "") + ")>>endobj\ntrailer<</Root 1 0 R/Info 5 0 R>>\n%%EOF\n";
            }
        }
        return "{\"code\":-1,\"msg\":\"no article " + seq + "\"}";
    }

    static final String[] CHANNEL_TITLES = {"头条", "实时快讯", "独家评论", "交易技巧", "投资参考",
            "投资参考（未开户）"};

    static String channels() {
        StringBuilder b = new StringBuilder("{\"result\":[");
        for (int i = 0; i < CHANNELS.length; i++) {
            b.append(i == 0 ? "" : ",").append("{\"id\":").append(HttpStandIn.q(String.valueOf(i + 1)))
                    .append(",\"title\":").append(HttpStandIn.q(CHANNEL_TITLES[i]))
                    .append(",\"logid\":").append(HttpStandIn.q(CHANNELS[i]))
                    .append(",\"displayModel\":\"api\",\"updatetime\":\"0\",\"url\":").append(HttpStandIn.q(BASE + CHANNELS[i] + "?api=1"))
                    .append(",\"defaulted\":\"1\",\"stick\":").append(HttpStandIn.q(i < 2 ? "1" : "0"))
                    .append(",\"sort\":").append(i).append('}');
        }
        return b.append("]}").toString();
    }

    synchronized String hotNews() {
        StringBuilder b = new StringBuilder("[");
        int position = 0;
        for (Article a : articles) {
            if (!a.channel.equals("url_news_headline")) {
                continue;
            }
            b.append(position == 0 ? "" : ",").append("{\"position\":").append(position)
                    .append(",\"newstitle\":").append(HttpStandIn.q(a.title))
                    .append(",\"newsurl\":").append(HttpStandIn.q(BASE + "news_article/" + a.seq))
                    .append(",\"seq\":").append(HttpStandIn.q(String.valueOf(a.seq)))
                    .append(",\"img\":\"\",\"ctime\":").append(HttpStandIn.q(a.time)).append(",\"tags\":[]}");
            if (++position == 5) {
                break;
            }
        }
        return b.append(']').toString();
    }

    /**
     * The home page's node list, read from the app's asset so that both stay one, its market
     * table naming today's contract of each product (Market.code).
     */
    static String firstpageNodes() throws java.io.IOException {
        java.nio.file.Path asset = java.nio.file.Paths.get("src/main/assets/firstpage/firstpage_nodes.txt");
        if (java.nio.file.Files.exists(asset)) {
            String nodes = new String(java.nio.file.Files.readAllBytes(asset), java.nio.charset.StandardCharsets.UTF_8);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("(code\\\\\": \\\\\")([A-Za-z]+)\\d+").matcher(nodes);
            StringBuilder b = new StringBuilder();
            while (m.find()) {
                m.appendReplacement(b, java.util.regex.Matcher.quoteReplacement(m.group(1) + Market.code(m.group(2))));
            }
            return m.appendTail(b).toString();
        }
        return "{\"time\":0,\"downloadurl\":\"\",\"content\":[]}";
    }

    private static String ad(String id, int position, String page) {
        return HttpStandIn.q(id) + ":{\"adid\":" + id + ",\"imgurl\":" + HttpStandIn.q(BASE + "ad_image/" + id)
                + ",\"jumpurl\":" + HttpStandIn.q(BASE + page) + ",\"isOpenInnerWebView\":true,\"position\":" + position
                + ",\"starttime\":0,\"endtime\":4102444800000,\"frequency\":1,\"updatetime\":\"1\"}";
    }

    String adList() {
        return "{\"adlist\":{"
                + "\"yunying\":{\"ad\":{" + ad("101", 1, "ad_page/101") + "," + ad("102", 2, "ad_page/102") + "}},"
                + "\"kapian\":{\"ad\":{" + ad("201", 1, "ad_page/201") + "}},"
                + "\"cpyyw\":{\"ad\":{" + ad("301", 1, "ad_page/301") + "}},"
                + "\"server\":{\"ad\":{" + ad("401", 1, "ad_page/401") + "}},"
                + "\"tradeloginad\":{\"ad\":{" + ad("501", 1, "ad_page/501") + "}},"
                + "\"tanchuang\":{\"ad\":{" + ad("601", 1, "ad_page/601") + "}},"
                + "\"kaiping\":{\"ad\":{\"701\":{\"imgurl\":" + HttpStandIn.q(BASE + "ad_image/701")
                + ",\"jumpurl\":" + HttpStandIn.q(BASE + "ad_page/701") + ",\"jumptitle\":\"Opening\",\"showtime\":3"
                + ",\"starttime\":\"0\",\"endtime\":\"4102444800\"}}}}}";
    }

    synchronized String letterList(String idParam) {
        int after = 0;
        try {
            after = Integer.parseInt(idParam);
        } catch (NumberFormatException | NullPointerException e) {
            // all letters
        }
        StringBuilder items = new StringBuilder();
        for (Letter l : letters) {
            if (l.id > after) {
                items.append(items.length() == 0 ? "" : ",").append("{\"id\":").append(HttpStandIn.q(String.valueOf(l.id)))
                        .append(",\"title\":").append(HttpStandIn.q(l.title))
                        .append(",\"stime\":").append(HttpStandIn.q(l.time))
                        .append(",\"url\":").append(HttpStandIn.q(BASE + "inner_letter_read?id=" + l.id)).append('}');
            }
        }
        return "{\"item\":[" + items + "]}";
    }

    synchronized String notices(String direction, String timeParam) {
        long time = 0;
        try {
            time = Long.parseLong(timeParam);
        } catch (NumberFormatException | NullPointerException e) {
            // from the start
        }
        boolean older = "backward".equalsIgnoreCase(direction);
        StringBuilder items = new StringBuilder();
        for (Letter l : letters) {
            if (older ? (time > 0 && l.created < time) : l.created > time) {
                String url = BASE + "inner_letter_read?id=" + l.id;
                items.append(items.length() == 0 ? "" : ",").append("{\"msgid\":").append(HttpStandIn.q(String.valueOf(l.id)))
                        .append(",\"alert\":").append(HttpStandIn.q(l.title)).append(",\"created\":").append(l.created)
                        .append(",\"protocol\":{\"cid\":\"10\",\"webId\":\"2804\",\"id\":").append(HttpStandIn.q(String.valueOf(l.id)))
                        .append(",\"title\":").append(HttpStandIn.q(l.title)).append(",\"url\":").append(HttpStandIn.q(url))
                        .append("}}");
            }
        }
        return "{\"data\":[" + items + "]}";
    }

    synchronized String likes(String userId, String op, String userdata) {
        Map<String, Map<String, Object>> saved = likes.computeIfAbsent(userId, u -> new java.util.LinkedHashMap<>());
        if ("uploadLikes".equals(op)) {
            if (userdata == null) {
                return "{\"code\":-1,\"data\":[]}";
            }
            for (Object o : (List<?>) Json.object(userdata).get("itemData")) {
                @SuppressWarnings("unchecked")
                Map<String, Object> item = (Map<String, Object>) o;
                Map<String, Object> like = new java.util.LinkedHashMap<>();
                like.put("actionKey", Json.str(item, "actionKey"));
                like.put("url", Json.str(item, "newsUrl"));
                like.put("title", Json.str(item, "newsTitle"));
                saved.put(Json.str(item, "actionKey"), like);
            }
            return "{\"code\":0,\"data\":" + Json.write(new ArrayList<>(saved.keySet())) + "}";
        }
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> like : saved.values()) {
            data.add(Json.write(like).replace(' ', '+'));
        }
        return "{\"code\":0,\"data\":" + Json.write(data) + "}";
    }

    synchronized String markLetterRead(String id) {
        for (Letter l : letters) {
            if (String.valueOf(l.id).equals(id)) {
                l.read = true;
                return "{\"code\":0,\"data\":{\"id\":" + HttpStandIn.q(id) + ",\"title\":" + HttpStandIn.q(l.title) + "}}";
            }
        }
        return "{\"code\":-1,\"msg\":\"no letter\"}";
    }

    /** A plain placeholder image: a 48x48 PNG of one colour (ARGB), for the ad and entry images. */
    static byte[] solidPng(int argb) throws java.io.IOException {
        int size = 48;
        byte[] raw = new byte[size * (1 + size * 4)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0;
            for (int x = 0; x < size; x++) {
                raw[i++] = (byte) (argb >> 16);
                raw[i++] = (byte) (argb >> 8);
                raw[i++] = (byte) argb;
                raw[i++] = (byte) (argb >>> 24);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(13).putInt(size).putInt(size);
        header.put((byte) 8).put((byte) 6).put((byte) 0).put((byte) 0).put((byte) 0);
        pngChunk(out, "IHDR", header.array());
        java.io.ByteArrayOutputStream z = new java.io.ByteArrayOutputStream();
        try (java.util.zip.DeflaterOutputStream d = new java.util.zip.DeflaterOutputStream(z)) {
            d.write(raw);
        }
        pngChunk(out, "IDAT", z.toByteArray());
        pngChunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void pngChunk(java.io.ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
        byte[] t = type.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(t);
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}

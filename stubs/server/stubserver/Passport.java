/*
 * Stand-in for the sign-in service (passport) behind the quote server: the app-user login
 * (frame 2054, page 1001, LoginAuthTask: account and password, or mobile and SMS code) and the
 * gateway's host=auth "verify" requests (CheckCodeLoginClient: send an SMS code, check it, bind a
 * mobile to the user; AccountQueryHandler: the user's bound mobile). It keeps a small
 * user table (a test user, and one with no mobile bound), issues the SMS codes it records instead of
 * sending them, checks them once, registers a new user for a mobile number that signs in with a right
 * code, and binds a number to the signed-in user whose code for it is checked. A signed-in
 * client gets the session reply HangqingAuthManager reads (request id 2201, its user's champions and
 * the "uname=..." text), and keeps its user when it reconnects with those champions; the log-out
 * (LoginRequest, page 1024) makes it a new visitor, the temporary user "mt_<userid>". On the HTTP
 * stand-in it answers the user's nickname and its change (install), keeping it in the user table,
 * takes and serves the user's avatar, keeps the user's source channel, serves the personal centre's
 * page, and tells that no user has opened a futures account.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public final class Passport {
    /** The login page of LoginAuthTask, the log-out page of LoginRequest, and the request id that tells the client its login went through. */
    static final int P_USER_LOGIN = 1001, P_LOG_OUT = 1024, LOGIN_OK = 2201;
    /** The test user. */
    public static final String TEST_USER = "stubuser", TEST_PASSWORD = "pass1234", TEST_MOBILE = "13800138000";
    /** A user who registered by account and has no mobile bound (password TEST_PASSWORD). */
    public static final String TEST_USER_NO_MOBILE = "stubuser2";

    /** One app user. */
    public static final class User {
        public final String name, userId;
        /** The bound mobile, or null. */
        public volatile String mobile;
        volatile String password;
        /** The nickname the user shows (at first the account name). */
        public volatile String nickname;
        /** The avatar image last uploaded (the file part's bytes), or null. */
        public volatile byte[] avatar;

        User(String name, String mobile, String userId, String password) {
            this.name = name;
            this.mobile = mobile;
            this.userId = userId;
            this.password = password;
            this.nickname = name;
        }
    }

    private final QuoteTradeServer server;
    private final Map<String, User> users = new ConcurrentHashMap<>();
    /** The SMS codes issued and not yet used: mobile -> code. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Champions tokens of signed-in clients -> their user. */
    final Map<String, User> signedIn = new ConcurrentHashMap<>();
    /** The login cookies issued: the cookie's nickname value -> the user of its user id. */
    private final Map<String, User> cookies = new ConcurrentHashMap<>();
    /** User id -> the source channel it was recorded with (user_source_update_url). */
    final Map<String, String> sources = new ConcurrentHashMap<>();
    private final Random random = new Random();

    Passport(QuoteTradeServer server) {
        this.server = server;
        add(new User(TEST_USER, TEST_MOBILE, "200001", TEST_PASSWORD));
        add(new User(TEST_USER_NO_MOBILE, null, "200002", TEST_PASSWORD));
        server.pages.gatewayHost("auth", (s, req, f) -> verify(s, f.getOrDefault("url", "")));
    }

    private void add(User u) {
        users.put(u.name, u);
        if (u.mobile != null) {
            users.put(u.mobile, u);
        }
    }

    /** The user whose login cookie carries this nickname (as the app sends it, URL-encoded), or null. */
    User cookieUser(String nickname) {
        return nickname == null ? null : cookies.get(java.net.URLDecoder.decode(nickname, StandardCharsets.UTF_8));
    }

    /** The user of an account name or mobile number, or null. */
    public User user(String nameOrMobile) {
        return users.get(nameOrMobile);
    }

    /**
     * The HTTP routes of the user's profile: lgt_request_user_info_url?userid= (its nickname) and
     * lgt_request_update_nickname_url?nickname=&userid=&key= (key: the nickname of the login cookie
     * issued for that user id; a nickname another user has is refused with code -10), and the login cookies of
     * request_cookie_base_url?...&sid= (the signed-in user of that session: userid, nickname).
     */
    public void install(HttpStandIn http) {
        // Whether the user (its id AES-wrapped) has opened a futures account, and at which broker
        // (KaihuFlagManager): the opening flow's broker is outside, so no user of the table has one.
        http.route("check_is_kaihu", r -> "{\"errorcode\":\"-1\",\"errormsg\":\"未开户\",\"result\":[]}");
        // The user's source channel (UserSourceManager): user_source_update_url?userid=&source= records
        // it, user_source_query_url?userid=<AES-wrapped id>&flag= answers it as result.qsid, or -1.
        http.route("user_source_update_url", r -> {
            sources.put(r.query.getOrDefault("userid", ""), r.query.getOrDefault("source", ""));
            return "{\"errorcode\":\"0\",\"errormsg\":\"\"}";
        });
        http.route("user_source_query_url", r -> {
            String source = sources.get(unwrapUserId(r.query.getOrDefault("userid", "")));
            return source == null ? "{\"errorcode\":\"-1\",\"errormsg\":\"无渠道\"}"
                    : "{\"errorcode\":\"0\",\"errormsg\":\"\",\"result\":{\"qsid\":" + HttpStandIn.q(source) + "}}";
        });
        // The personal centre's page for a signed-in user: its avatar and log-out buttons call the bridge,
        // its bind link opens the app's mobile binding page.
        http.route("zone_url_index", r -> HttpStandIn.page("个人中心", "<a href=\"client.html?action=ymtz^webid=2799\">绑定手机</a>"
                + "<button onclick=\"window.android.onActionEvent("
                + "JSON.stringify([{handlerName:'avatarAction',callbackId:'a',data:{webid:'2304'}}]))\">头像</button>"
                + "<button onclick=\"window.android.onActionEvent(JSON.stringify([{handlerName:'notifyQuitAccount',"
                + "callbackId:'q',data:{type:'thsAccount',msg:'退出登录？'}}]))\">退出登录</button>"));
        http.route("request_cookie_base_url", r -> {
            User u = signedIn.entrySet().stream().filter(e -> e.getKey() != null
                    && java.util.Objects.equals(server.sids.get(e.getKey()), r.query.get("sid")))
                    .map(Map.Entry::getValue).findFirst().orElse(null);
            if (u != null) {
                r.setCookies.put("userid", u.userId);
                r.setCookies.put("nickname", java.net.URLEncoder.encode(u.nickname, StandardCharsets.UTF_8));
                cookies.put(r.setCookies.get("nickname"), u);
            }
            return HttpStandIn.page("cookie", "");
        });
        http.route("lgt_request_user_info_url", r -> {
            User u = byId(r.query.get("userid"));
            return u == null ? "{\"code\":-1,\"msg\":\"用户不存在\"}" : "{\"code\":0,\"nickname\":" + HttpStandIn.q(u.nickname) + "}";
        });
        http.route("lgt_request_update_nickname_url", r -> {
            User u = byId(r.query.get("userid"));
            String nick = r.query.getOrDefault("nickname", "");
            if (u == null || u != cookieUser(r.query.get("key"))) {
                return "{\"code\":-1,\"msg\":\"用户验证失败\"}";
            }
            synchronized (users) {
                if (users.values().stream().anyMatch(x -> x != u && nick.equals(x.nickname))) {
                    return "{\"code\":-10,\"msg\":\"昵称已存在\"}";
                }
                u.nickname = nick;
            }
            return "{\"code\":0,\"msg\":\"设置成功\"}";
        });
        // The avatar: request_update_avatar_url?nickname= (its login cookie's nickname) hands out the user's upload address, where the
        // image comes as a multipart file part; down_avatar_url/<last 4>/<userid>.gif serves it back.
        http.route("request_update_avatar_url", r -> {
            User u = cookieUser(r.query.get("nickname"));
            return u == null ? "{\"errorMsg\":\"用户不存在\"}" : "{\"errorMsg\":\"success\",\"result\":{\"url\":"
                    + HttpStandIn.q("http://127.0.0.1:" + http.port() + "/avatar_upload?userid=" + u.userId) + "}}";
        });
        http.route("avatar_upload", r -> {
            User u = byId(r.query.get("userid"));
            String body = new String(r.body, StandardCharsets.ISO_8859_1);
            int start = body.indexOf("\r\n\r\n", body.indexOf("filename=")) + 4, end = body.lastIndexOf("\r\n--");
            if (u == null || start < 4 || end < start) {
                return "{\"errorMsg\":\"上传失败\"}";
            }
            u.avatar = java.util.Arrays.copyOfRange(r.body, start, end);
            return "{\"errorMsg\":\"success\"}";
        });
        http.imageRoute("down_avatar_url", r -> {
            User u = byId(r.path.replaceAll(".*/|\\.gif$", ""));
            if (u == null || u.avatar == null) {
                throw new IllegalStateException("no avatar");
            }
            return u.avatar;
        });
    }

    /**
     * A user id the client wrapped with its AES key (BaseCipher.encryptUrl, flag 2001: AES/GCM, the
     * app's key and IV), or the id itself where the client's cipher gave nothing and it went plain.
     */
    static String unwrapUserId(String id) {
        try {
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
            c.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(
                    "YOUR_AES_KEY_16B".getBytes(StandardCharsets.UTF_8), "AES"),
                    new javax.crypto.spec.GCMParameterSpec(128, "nationalnational".getBytes(StandardCharsets.UTF_8)));
            return new String(c.doFinal(java.util.Base64.getMimeDecoder().decode(id)), StandardCharsets.UTF_8);
        } catch (java.security.GeneralSecurityException | IllegalArgumentException e) {
            return id;
        }
    }

    User byId(String userId) {
        return users.values().stream().filter(x -> x.userId.equals(userId)).findFirst().orElse(null);
    }

    /** The SMS code last issued to a mobile number and not yet used (what the user's phone shows). */
    public String smsCode(String mobile) {
        return codes.get(mobile);
    }

    /**
     * host=auth url=verify?reqtype=...: the XML answer (<ret code msg/>) CheckCodeLoginClient parses.
     * A code goes to the number given (wlh_thsreg_modify, pa_modify_active_info_v2 with a mobile) or
     * to the user's bound one (common_signcode_send, pa_modify_active_info_v2 without); it is checked
     * for the number (wlh_check_signcode_mobile with a mobile, which binds the number to the signed-in
     * user) or for the user's bound one (wlh_check_signcode_mobile with a user id, common_signcode_check).
     */
    private Wire.Body verify(QuoteTradeServer.Session s, String url) {
        Map<String, String> q = HttpStandIn.query(url.contains("?") ? url.substring(url.indexOf('?') + 1) : url);
        String reqtype = q.getOrDefault("reqtype", "");
        if (reqtype.equals("query_account")) {
            return account(q.get("userid"));
        }
        User u = byId(q.get("userid"));
        switch (reqtype) {
            case "common_signcode_send":
                return u == null || u.mobile == null ? ret(-3105, "未绑定手机号") : issue(u.mobile);
            case "pa_modify_active_info_v2":
                if (!q.containsKey("mobile")) {
                    return u == null || u.mobile == null ? ret(-3105, "未绑定手机号") : issue(u.mobile);
                }
                break;
            case "wlh_check_signcode_mobile":
                if (!q.containsKey("mobile")) {
                    return u == null || u.mobile == null ? ret(-3105, "未绑定手机号") : checked(u.mobile, q.get("signcode"));
                }
                String number = decrypt(q.get("mobile"));
                User signed = s.token == null ? null : signedIn.get(s.token);
                synchronized (users) {
                    User other = number == null ? null : users.get(number);
                    if (signed != null && other != null && other != signed) {
                        return ret(-3104, "该手机号已被其他账号绑定");
                    }
                    if (!check(number, q.get("signcode"))) {
                        return ret(-6, "验证码错误");
                    }
                    if (signed != null) {
                        if (signed.mobile != null) {
                            users.remove(signed.mobile);
                        }
                        signed.mobile = number;
                        users.put(number, signed);
                    }
                }
                return ret(0, "验证成功");
            case "common_signcode_check":
                return u == null || u.mobile == null ? ret(-3105, "未绑定手机号") : checked(u.mobile, decrypt(q.get("signcode")));
            case "wlh_thsreg_modify":
                break;
            default:
                System.err.println("stub passport: no verify " + reqtype);
                return ret(-1, "不支持的请求");
        }
        String mobile = decrypt(q.get("mobile"));
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return ret(-5, "手机号格式不正确");
        }
        return issue(mobile);
    }

    /** A new SMS code for the number, recorded as its phone would show it. */
    private Wire.Body issue(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        return ret(0, "验证码已发送");
    }

    /** Whether the code is the one issued to the number, which is then used up. */
    private boolean check(String mobile, String code) {
        if (mobile == null || code == null || !code.equals(codes.get(mobile))) {
            return false;
        }
        codes.remove(mobile);
        return true;
    }

    private Wire.Body checked(String mobile, String code) {
        return check(mobile, code) ? ret(0, "验证成功") : ret(-6, "验证码错误");
    }

    /**
     * The user's account record (query_account): its bound mobile, as the leaf elements
     * AccountQueryHandler reads and as the row attributes of the stored copy AppNetOperationManager reads.
     */
    private Wire.Body account(String userId) {
        User u = byId(userId);
        if (u == null) {
            return ret(-1, "用户不存在");
        }
        String mobile = u.mobile == null ? "" : u.mobile;
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ret code=\"0\" value=\"query_account\"><item ckmobile=\""
                + mobile + "\" ckemail=\"\"/><userid>" + u.userId + "</userid><ckmobile>" + mobile
                + "</ckmobile><ckemail></ckemail></ret>";
        return Wire.binary(4, xml.getBytes(StandardCharsets.UTF_8));
    }

    private static Wire.Body ret(int code, String msg) {
        String xml = "<?xml version=\"1.0\" encoding=\"GBK\"?><root><ret code=\"" + code + "\" msg=\"" + msg + "\"/></root>";
        return Wire.binary(4, xml.getBytes(java.nio.charset.Charset.forName("GBK")));
    }

    /** True for the app-user login request (ctrl 34338 account, 34339 password or code) and the log-out. */
    static boolean isLogin(Pages.Ask a) {
        return a.page == P_USER_LOGIN && "4304".equals(a.fields.get("reqctrl")) || a.page == P_LOG_OUT;
    }

    /** A new visitor's champions ("userid=...", a token), kept with the connection's sid. */
    String guestToken(String sid) {
        String token = "userid=" + (100000 + server.sids.size()) + "\r\ntoken=T" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        server.sids.put(token, sid);
        return token;
    }

    /** The log-out: the connection's user is signed out and it goes on as a new visitor. */
    private Wire.Packet logOut(QuoteTradeServer.Session s, Pages.Ask a) {
        if (s.token != null) {
            signedIn.remove(s.token);
        }
        String token = guestToken(s.sid);
        return signIn(s, a, token, "mt_" + token.substring("userid=".length(), token.indexOf('\r')));
    }

    /**
     * The login: loginType=7 (SMS mode) checks the code issued to the mobile and registers the
     * number when it has no user; otherwise the account's password is checked. A refusal is a text
     * the client shows; a success the session reply with id 2201.
     */
    Wire.Packet login(QuoteTradeServer.Session s, Pages.Ask a) {
        if (a.page == P_LOG_OUT) {
            return logOut(s, a);
        }
        Map<Integer, String> c = Wire.ctrls(a.fields);
        String account = decrypt(c.get(34338));
        String secret = decrypt(c.get(34339));
        User u;
        if ("7".equals(a.fields.get("loginType"))) {
            if (account == null || secret == null || !secret.equals(codes.get(account))) {
                return Pages.reply(a, Wire.text(-1, "提示", "验证码错误"));
            }
            codes.remove(account);
            synchronized (users) {
                u = users.get(account);
                if (u == null) {
                    u = new User("m" + account, account, String.valueOf(300000 + users.size()), null);
                    add(u);
                }
            }
        } else {
            u = account == null ? null : users.get(account);
            if (u == null || u.password == null || !u.password.equals(secret)) {
                return Pages.reply(a, Wire.text(-1, "提示", "账号或密码错误"));
            }
        }
        String token = "userid=" + u.userId + "\r\ntoken=U" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        server.sids.put(token, s.sid);
        signedIn.put(token, u);
        return signIn(s, a, token, u.name);
    }

    /** The reply that makes the connection's client the user uname (a visitor: "mt_<userid>"). */
    private Wire.Packet signIn(QuoteTradeServer.Session s, Pages.Ask a, String token, String uname) {
        s.token = token;
        Wire.Packet p = Pages.reply(a, Wire.binary(0, sessionReply(token, s.sid, uname)));
        p.id = LOGIN_OK;
        return p;
    }

    /**
     * The session reply HangqingAuthManager reads: the champions and, when given, the user's text
     * ("uname=..."; without it the client keeps the user it stored).
     */
    byte[] sessionReply(String token, String sid, String uname) {
        Wire.Out o = new Wire.Out();
        o.raw(new byte[] {(byte) (uname == null ? 0 : 0x80)});
        o.h(1 + random.nextInt(0x7ffe));
        o.h(token.length()).raw(token.getBytes(StandardCharsets.ISO_8859_1));
        if (uname != null) {
            String userId = token.substring("userid=".length(), token.indexOf('\r'));
            byte[] text = ("uname=" + uname + "&userid=" + userId).getBytes(java.nio.charset.Charset.forName("GBK"));
            o.h(text.length).raw(text);
        }
        o.h(0).h(0); // error text, skipped block
        o.raw(new byte[] {0}).h(0); // flag, data
        o.h(sid.length()).raw(sid.getBytes(StandardCharsets.ISO_8859_1));
        o.h(0).h(4).raw("stub".getBytes(StandardCharsets.ISO_8859_1)).h(0); // skipped, CBAS tag, skipped
        return o.bytes();
    }

    /** The client's RSA-wrapped Base64 value (HexinUtils.encryptAndFormatBase64), or null. */
    private String decrypt(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, server.authKey.getPrivate());
            return new String(cipher.doFinal(java.util.Base64.getMimeDecoder().decode(value)), StandardCharsets.UTF_8);
        } catch (java.security.GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}

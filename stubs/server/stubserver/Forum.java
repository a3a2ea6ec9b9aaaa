/*
 * Stand-in for the forum (lgt) back end of page 2993: it keeps the posts and their comments and
 * replies in memory and answers
 *  - lgt_newpost_url?page=&tid=&pid=&userid=: a page of twenty posts of topic tid, newest first:
 *    page 0 the newest, a later page those below post pid; each with its first four comments and its
 *    comment count, and the users they name: {"code":0,"posts":[...],"users":[{uid,nickname}]}; code
 *    -4 when the topic has no post, -8 when no more;
 *  - lgt_send_newpost_url?tid=&content=&nickname=: a new post to topic tid by the user of that login
 *    cookie's nickname: {"code":0,"id":<post id>};
 *  - lgt_reply_comment_url?tid=&pid=&cid=&uid=&touid=&content=&nickname=: a comment on post pid
 *    (cid 0) or a reply to its comment cid: {"code":0,"id":<comment id>}, code -4 for no such post;
 *  - lgt_request_comment_base_url?pid=&cid=&limit=: the post's comments after comment cid, at most
 *    limit, code -8 when none is left.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class Forum {
    private static final int PAGE = 20, SHOWN_COMMENTS = 4;

    private static final class Comment {
        int id, postId, parentId, userId, toUserId;
        String content;
        long time;
    }

    private static final class Post {
        int id, userId;
        String topic, content;
        long time;
        final List<Comment> comments = new ArrayList<>();
    }

    private final Passport passport;
    /** newest first */
    private final List<Post> posts = new ArrayList<>();
    private int lastId;

    private Forum(Passport passport) {
        this.passport = passport;
    }

    public static Forum install(HttpStandIn http, Passport passport) {
        Forum f = new Forum(passport);
        http.route("lgt_newpost_url", f::postPage);
        http.route("lgt_send_newpost_url", f::newPost);
        http.route("lgt_reply_comment_url", f::newComment);
        http.route("lgt_request_comment_base_url", f::comments);
        return f;
    }

    private static int num(HttpStandIn.Request r, String name) {
        try {
            return Integer.parseInt(r.query.getOrDefault(name, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private synchronized String postPage(HttpStandIn.Request r) {
        String topic = r.query.getOrDefault("tid", "");
        if (posts.stream().noneMatch(p -> p.topic.equals(topic))) {
            return "{\"code\":-4,\"msg\":\"\"}";
        }
        int below = num(r, "page") > 0 ? num(r, "pid") : Integer.MAX_VALUE;
        StringBuilder b = new StringBuilder("{\"code\":0,\"posts\":[");
        Set<Integer> users = new LinkedHashSet<>();
        int n = 0;
        for (Post p : posts) {
            if (!p.topic.equals(topic) || p.id >= below || n == PAGE) {
                continue;
            }
            b.append(n++ == 0 ? "" : ",").append("{\"pid\":").append(p.id).append(",\"uid\":").append(p.userId)
                    .append(",\"content\":").append(HttpStandIn.q(p.content)).append(",\"ctime\":").append(p.time)
                    .append(",\"source\":\"android\",\"top\":0,\"commentcount\":").append(p.comments.size())
                    .append(",\"comments\":").append(comments(p.comments.subList(0, Math.min(SHOWN_COMMENTS, p.comments.size())), users))
                    .append('}');
            users.add(p.userId);
        }
        if (n == 0) {
            return "{\"code\":-8,\"msg\":\"\"}";
        }
        return b.append("],\"users\":").append(users(users)).append('}').toString();
    }

    private String comments(List<Comment> list, Set<Integer> users) {
        StringBuilder b = new StringBuilder("[");
        for (Comment c : list) {
            b.append(b.length() > 1 ? "," : "").append("{\"cid\":").append(c.id).append(",\"pid\":").append(c.postId)
                    .append(",\"parentid\":").append(c.parentId).append(",\"uid\":").append(c.userId)
                    .append(",\"touid\":").append(c.toUserId).append(",\"content\":").append(HttpStandIn.q(c.content))
                    .append(",\"ctime\":").append(c.time).append('}');
            users.add(c.userId);
            users.add(c.toUserId);
        }
        return b.append(']').toString();
    }

    private String users(Set<Integer> ids) {
        StringBuilder b = new StringBuilder("[");
        for (int id : ids) {
            Passport.User u = passport.byId(String.valueOf(id));
            if (u != null) {
                b.append(b.length() > 1 ? "," : "").append("{\"uid\":").append(id).append(",\"nickname\":")
                        .append(HttpStandIn.q(u.nickname)).append('}');
            }
        }
        return b.append(']').toString();
    }

    private synchronized String newPost(HttpStandIn.Request r) {
        Passport.User u = passport.cookieUser(r.query.get("nickname"));
        String content = r.query.getOrDefault("content", "");
        if (u == null || content.isEmpty()) {
            return "{\"code\":-1,\"msg\":\"" + (u == null ? "用户验证失败" : "内容为空") + "\"}";
        }
        Post p = new Post();
        p.id = ++lastId;
        p.userId = Integer.parseInt(u.userId);
        p.topic = r.query.getOrDefault("tid", "");
        p.content = content;
        p.time = System.currentTimeMillis() / 1000;
        posts.add(0, p);
        return "{\"code\":0,\"msg\":\"\",\"id\":" + p.id + "}";
    }

    private synchronized String newComment(HttpStandIn.Request r) {
        Passport.User u = passport.cookieUser(r.query.get("nickname"));
        String content = r.query.getOrDefault("content", "");
        if (u == null || content.isEmpty()) {
            return "{\"code\":-1,\"msg\":\"" + (u == null ? "用户验证失败" : "内容为空") + "\"}";
        }
        Post post = find(num(r, "pid"));
        if (post == null) {
            return "{\"code\":-4,\"msg\":\"帖子不存在\"}";
        }
        Comment c = new Comment();
        c.id = ++lastId;
        c.postId = post.id;
        c.parentId = num(r, "cid");
        c.userId = Integer.parseInt(u.userId);
        c.toUserId = num(r, "touid");
        c.content = content;
        c.time = System.currentTimeMillis() / 1000;
        post.comments.add(c);
        return "{\"code\":0,\"msg\":\"\",\"id\":" + c.id + "}";
    }

    private synchronized String comments(HttpStandIn.Request r) {
        Post post = find(num(r, "pid"));
        if (post == null) {
            return "{\"code\":-4,\"msg\":\"帖子不存在\"}";
        }
        int after = num(r, "cid"), limit = num(r, "limit");
        List<Comment> page = new ArrayList<>();
        for (Comment c : post.comments) {
            if (c.id > after && page.size() < limit) {
                page.add(c);
            }
        }
        if (page.isEmpty()) {
            return "{\"code\":-8,\"msg\":\"\"}";
        }
        Set<Integer> users = new LinkedHashSet<>();
        String list = comments(page, users);
        return "{\"code\":0,\"comments\":" + list + ",\"users\":" + users(users) + "}";
    }

    private Post find(int id) {
        for (Post p : posts) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }
}

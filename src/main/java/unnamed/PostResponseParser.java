package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the JSON replies of the forum (lgt) back end: {"code":0,"msg":"...","id":12} for a post,
 * comment or nickname change (code 0 is success, id the new post or comment), and
 * {"code":0,"nickname":"..."} for a user's info; a page of posts or comments is
 * {"code":0,"posts":[{"pid","uid","content","ctime","source","top","commentcount","comments":[...]}],
 * "users":[{"uid","nickname","avatar"}]} and {"code":0,"comments":[{"cid","pid","parentid","uid",
 * "touid","content","ctime","count"}],"users":[...]} (code -4 no posts, -8 no more).
 */
public class PostResponseParser {

    /** code -1 with an empty message when the reply is missing or not JSON */
    public static ParseResult parseResult(String json) {
        return parseResult(json, 0);
    }

    /**
     * @param type 1 a new post, 2 a new comment, 0 any other call; the id is read for 1 and 2
     */
    public static ParseResult parseResult(String json, int type) {
        ParseResult result = new ParseResult();
        result.code = -1;
        try {
            JSONObject object = new JSONObject(json);
            result.code = object.optInt("code", -1);
            result.msg = object.optString("msg");
            result.message = result.msg;
            if (type == 1 || type == 2) {
                result.id = object.optInt("id");
            }
        } catch (Exception e) {
            AppLog.logError("PostResponseParser", "parseResult: " + e);
        }
        return result;
    }

    /** the user's nickname, or null when the reply is not a successful user info */
    public static String parseNickName(String json) {
        try {
            JSONObject object = new JSONObject(json);
            if (object.optInt("code", -1) == 0) {
                return object.optString("nickname", null);
            }
        } catch (Exception e) {
            AppLog.logError("PostResponseParser", "parseNickName: " + e);
        }
        return null;
    }

    /**
     * @param type the kind of list asked for (0 a topic's posts)
     * @return the posts, with code -1 when the reply is missing or not JSON
     */
    public static PostList parsePostList(int type, String json) {
        PostList list = new PostList();
        list.setCode(-1);
        try {
            JSONObject object = new JSONObject(json);
            list.setCode(object.optInt("code", -1));
            parseUsers(list, object.optJSONArray("users"));
            JSONArray posts = object.optJSONArray("posts");
            for (int i = 0; posts != null && i < posts.length(); i++) {
                JSONObject post = posts.getJSONObject(i);
                PostItem item = new PostItem();
                item.setPostId(post.optInt("pid"));
                item.setUserId(post.optInt("uid"));
                item.setContent(post.optString("content"));
                item.setTime(post.optLong("ctime"));
                item.setSource(post.optString("source", null));
                item.setTop(post.optInt("top") == 1);
                item.setCommentCount(post.optInt("commentcount"));
                JSONArray comments = post.optJSONArray("comments");
                for (int j = 0; comments != null && j < comments.length(); j++) {
                    item.addComment(parseComment(list, comments.getJSONObject(j)));
                }
                item.setNeedRequest(item.getCommentCount() > item.getLoadedCommentCount());
                list.getPosts().add(item);
            }
        } catch (Exception e) {
            AppLog.logError("PostResponseParser", "parsePostList: " + e);
        }
        return list;
    }

    /**
     * Adds a page of comments to the post of that id in the list.
     *
     * @return 0 added, -8 no more comments, 2 a failed or unreadable reply
     */
    public static int parseComments(PostList list, int postId, String json) {
        try {
            JSONObject object = new JSONObject(json);
            int code = object.optInt("code", -1);
            if (code == -8) {
                return -8;
            }
            PostItem item = list == null ? null : list.findPostById(postId);
            if (code != 0 || item == null) {
                return 2;
            }
            parseUsers(list, object.optJSONArray("users"));
            JSONArray comments = object.optJSONArray("comments");
            for (int i = 0; comments != null && i < comments.length(); i++) {
                item.addComment(parseComment(list, comments.getJSONObject(i)));
            }
            return 0;
        } catch (Exception e) {
            AppLog.logError("PostResponseParser", "parseComments: " + e);
        }
        return 2;
    }

    private static void parseUsers(PostList list, JSONArray users) throws Exception {
        for (int i = 0; users != null && i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            UserEntry entry = new UserEntry();
            entry.setUserId(user.optInt("uid"));
            entry.setNickName(user.optString("nickname", null));
            entry.setAvatarPath(user.optString("avatar", null));
            list.addUserEntry(entry);
        }
    }

    private static PostItem.CommentItem parseComment(PostList list, JSONObject object) {
        PostItem.CommentItem comment = new PostItem.CommentItem();
        comment.setCommentId(object.optInt("cid"));
        comment.setPostId(object.optInt("pid"));
        comment.setParentId(object.optInt("parentid"));
        comment.setUserId(object.optInt("uid"));
        comment.setToUserId(object.optInt("touid"));
        comment.setContent(object.optString("content"));
        comment.setTime(object.optLong("ctime"));
        comment.setCount(object.optInt("count"));
        comment.setNickName(list.getUserName(comment.getUserId()));
        comment.setToNickName(list.getUserName(object.optInt("touid")));
        return comment;
    }

    /** The outcome of a call: its code, message and the id it created. */
    public static class ParseResult {
        public int code;
        public int id;
        public String message;
        public String msg;
    }

    /** A new post: its text, the sender and the reply text. */
    public static class PostRequest {
        public String content;
        public String userId;
        public String result;
    }

    /** A reply to a post (commentId 0) or to one of its comments, and the reply text. */
    public static class CommentRequest {
        public int postId;
        public int commentId;
        public int replyUserId;
        public int toUserId;
        public String userId;
        public String content;
        public String result;
    }
}

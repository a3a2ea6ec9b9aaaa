package unnamed;

import org.json.JSONObject;

/**
 * Reads the JSON replies of the forum (lgt) back end: {"code":0,"msg":"...","id":12} for a post,
 * comment or nickname change (code 0 is success, id the new post or comment), and
 * {"code":0,"nickname":"..."} for a user's info.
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

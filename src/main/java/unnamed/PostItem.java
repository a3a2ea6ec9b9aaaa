package unnamed;

import android.text.SpannableString;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One post of the forum (lgt) list with the comments loaded for it. The list row shows the first
 * showCount comments; the comment state tells the row which of its close / more buttons to show.
 */
public class PostItem {
    /** comments a row shows before "more" is tapped */
    public static final int DEFAULT_SHOW_COUNT = 4;

    private int postId;
    private int userId;
    private String content;
    /** seconds */
    private long time;
    private String source;
    private boolean top;
    private boolean hidden;
    private boolean expanded;
    private ReplyItem replyInfo;
    private int commentCount;
    private int commentState;
    private boolean needRequest;
    private int showCount = DEFAULT_SHOW_COUNT;
    private List<CommentItem> comments = new ArrayList<CommentItem>();

    public int getPostId() {
        return postId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /** the text as the row shows it */
    public SpannableString getContent() {
        return new SpannableString(content == null ? "" : content);
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setReplyInfo(ReplyItem replyInfo) {
        this.replyInfo = replyInfo;
    }

    /** "MM-dd HH:mm source" */
    public String getTimeAndFrom() {
        String text = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(time * 1000));
        return source == null ? text : text + " " + source;
    }

    /** the comments the server holds for the post */
    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getCommentTotal() {
        return commentCount;
    }

    public int getLoadedCommentCount() {
        return comments.size();
    }

    public int getHiddenCommentCount() {
        return commentCount - getShownCount();
    }

    /** the id of the last comment loaded, from which the next page of comments is asked */
    public int getCommentId() {
        return comments.isEmpty() ? 0 : comments.get(comments.size() - 1).getCommentId();
    }

    /**
     * 4 or 5 loading, 6 load failed; else 1 close and more, 2 close, 3 more, 0 neither, from the
     * comments shown and held.
     */
    public int getCommentState() {
        if (commentState == 4 || commentState == 5 || commentState == 6) {
            return commentState;
        }
        int shown = getShownCount();
        if (commentCount > shown) {
            return shown > DEFAULT_SHOW_COUNT ? 1 : 3;
        }
        return shown > DEFAULT_SHOW_COUNT ? 2 : 0;
    }

    public void setCommentState(int commentState) {
        this.commentState = commentState;
    }

    public boolean isNeedRequest() {
        return needRequest;
    }

    public void setNeedRequest(boolean needRequest) {
        this.needRequest = needRequest;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    private int getShownCount() {
        return Math.min(showCount, comments.size());
    }

    public List<CommentItem> getCachedComments() {
        return comments;
    }

    public void setComments(List<CommentItem> comments) {
        this.comments = comments;
    }

    public void addComment(CommentItem comment) {
        comments.add(comment);
    }

    /** the comments the row shows */
    public List<CommentItem> getShownComments() {
        return comments.subList(0, getShownCount());
    }

    /** the texts of the comments the row shows: "name: text", or "name 回复 name: text" */
    public List<SpannableString> getComments() {
        List<SpannableString> texts = new ArrayList<SpannableString>();
        for (CommentItem comment : getShownComments()) {
            String name = comment.getNickName();
            if (comment.getParentId() > 0) {
                name += " 回复 " + comment.getToNickName();
            }
            texts.add(new SpannableString(name + ": " + comment.getContent()));
        }
        return texts;
    }

    /** A comment on a post (parentId 0) or a reply to one of its comments. */
    public static class CommentItem {
        private int postId;
        private int commentId;
        private int parentId;
        private int userId;
        private int toUserId;
        private long time;
        private String content;
        private String nickName;
        private String toNickName;
        private int count;

        public int getPostId() {
            return postId;
        }

        public void setPostId(int postId) {
            this.postId = postId;
        }

        public int getCommentId() {
            return commentId;
        }

        public void setCommentId(int commentId) {
            this.commentId = commentId;
        }

        public int getParentId() {
            return parentId;
        }

        public void setParentId(int parentId) {
            this.parentId = parentId;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public void setToUserId(int toUserId) {
            this.toUserId = toUserId;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getToNickName() {
            return toNickName;
        }

        public void setToNickName(String toNickName) {
            this.toNickName = toNickName;
        }

        /** the replies the comment has */
        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

    /** The reply summary of a post. */
    public static class ReplyItem {
        private int postId;
        private int replyCount;

        public void setPostId(int postId) {
            this.postId = postId;
        }

        public void setReplyCount(int replyCount) {
            this.replyCount = replyCount;
        }
    }
}

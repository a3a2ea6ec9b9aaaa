package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A page of the forum (lgt) list: the reply code, the posts (newest first) and their users.
 */
public class PostList {
    private int code;
    private List<PostItem> posts = new ArrayList<PostItem>();
    private Map<Integer, UserEntry> users = new HashMap<Integer, UserEntry>();

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<PostItem> getPosts() {
        return posts;
    }

    public PostItem getPost(int position) {
        if (posts == null || position < 0 || position >= posts.size()) {
            return null;
        }
        return posts.get(position);
    }

    public PostItem getPostAt(int position) {
        return getPost(position);
    }

    public PostItem findPostById(int postId) {
        int position = getPostPosition(postId);
        return position < 0 ? null : posts.get(position);
    }

    public int getPostPosition(int postId) {
        for (int i = 0; posts != null && i < posts.size(); i++) {
            if (posts.get(i).getPostId() == postId) {
                return i;
            }
        }
        return -1;
    }

    /** a new post goes to the top, below the pinned ones */
    public void addPost(PostItem post) {
        int position = 0;
        while (position < posts.size() && posts.get(position).isTop()) {
            position++;
        }
        posts.add(position, post);
    }

    public void addComment(PostItem.CommentItem comment) {
        PostItem post = findPostById(comment.getPostId());
        if (post != null) {
            post.addComment(comment);
            post.setCommentCount(post.getCommentCount() + 1);
            post.setShowCount(post.getLoadedCommentCount());
        }
    }

    /** a further page: its posts after these, its users with these */
    public void appendList(PostList list) {
        if (list.getPosts() != null) {
            posts.addAll(list.getPosts());
        }
        users.putAll(list.users);
    }

    public UserEntry getUserEntry(int userId) {
        return users.get(userId);
    }

    public UserEntry getUser(int userId) {
        return users.get(userId);
    }

    public void addUserEntry(UserEntry entry) {
        users.put(entry.getUserId(), entry);
    }

    /** the user's nickname, or null when the list does not know the user */
    public String getNickName(int userId) {
        UserEntry entry = users.get(userId);
        return entry == null ? null : entry.getNickName();
    }

    /** the nickname, else the user id */
    public String getUserName(int userId) {
        String name = getNickName(userId);
        return name == null ? String.valueOf(userId) : name;
    }

    public void release() {
        posts.clear();
        users.clear();
    }
}

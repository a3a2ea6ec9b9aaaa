/*
 * Holds one user of a list, set field by field through its setters: a numeric id, a nickname and
 * an avatar path.
 */
package unnamed;

/**
 * A user of the forum (lgt) list: id, nickname and avatar.
 */
public class UserEntry {
    private int userId;
    private String nickName;
    private String avatarPath;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    /**
     * Returns the stored avatar path unchanged, so it is null until setAvatarPath is called.
     */
    public String getAvatarUrl() {
        return avatarPath;
    }
}

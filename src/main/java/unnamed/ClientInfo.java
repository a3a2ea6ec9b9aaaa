/*
 * Holds one client's push registration data as public string fields with getters and setters, and
 * keeps the tag set as a single comma-separated string that addTag and removeTag edit in place.
 * Every field starts out null. PushManager2 fills an instance from a caller or from its preference
 * cache and passes it along when binding. Nothing here is synchronized, so an instance should be
 * changed from one thread at a time.
 */
package unnamed;

/**
 * 客户端信息
 */
public class ClientInfo {

    /** accesstoken **/
    public String accessToken = null;
    /** 接入点ID **/
    public String appId = null;
    /** 用户ID **/
    public String uid = null;
    /** 客户端包名 **/
    public String packageName = null;
    /** 消息接收Action **/
    public String messageReceiverAction = null;
    /** 集合 逗号","分割 **/
    public String tags = null;

    /** other data **/
    public String extra = null;
    /**消息接收者名字**/
    public String messageReceiverName = null;
    
    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAppId() {
        return appId;
    }

    public String getUid() {
        return uid;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getMessageReceiverAction() {
        return messageReceiverAction;
    }

    public String getTags() {
        return tags;
    }

    public String getExtra() {
        return extra;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * The parameter is named as a permission, but its value is stored as the receiver action.
     */
    public void setMessageReceiverAction(String receiverPermission) {
        this.messageReceiverAction = receiverPermission;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    /**
     * 追加一个集合标签(逗号","分隔，不允许空格)
     * 
     * @param tag
     *            集合标签
     */
    public void addTag(String tag) {
        // A tag is appended only when it is non-null and has no space, and a duplicate is caught
        // by exact match against each comma-split entry. For example, tags "a,b" plus "b" stays
        // "a,b", while plus "c" becomes "a,b,c".
        if (tags != null && tag != null && !tag.contains(" ")) {
            boolean exit = false;
            String[] tagarr = tags.split(",");
            for (String str : tagarr) {
                if (tag.equals(str)) {
                    exit = true;
                }
            }
            if (!exit) {
                StringBuffer buffer = new StringBuffer(tags);
                buffer.append(",");
                buffer.append(tag);
                tags = buffer.toString();
            }
        }
        // This runs only when there were no tags before, because the block above never sets tags
        // to null. The first tag therefore becomes the whole string, with no leading comma.
        if (tags == null && tag != null && !tag.contains(" ")) {
            tags = tag;
        }
    }

    /**
     * 删除一个集合标签(逗号","分隔)
     * 
     * @param tag
     *            集合标签
     */
    public void removeTag(String tag) {
        LogUtil.logDebug("Client", "删除前的tag : " + tags);
        LogUtil.logDebug("Client", "要删除的tag : " + tag);
        // A null tag string or a null argument leaves the field untouched.
        if (tags != null && tag != null) {
            StringBuffer buffer = new StringBuffer();
            String[] tagarr = tags.split(",");
            // With several entries, each entry not equal to the tag is kept with a trailing comma.
            // For example, "a,b,c" minus "b" builds "a,c,", which is then trimmed to "a,c".
            if (tagarr != null && tagarr.length > 1) {
                for (int i = 0, len = tagarr.length; i < len; i++) {
                    if (!tag.equals(tagarr[i])) {
                        buffer.append(tagarr[i]);
                        buffer.append(",");
                    }
                }
                // The trailing comma is cut, and tags reassigned, only when at least one entry was
                // kept.
                if (buffer.length() > 1) {
                    tags = buffer.substring(0, buffer.length() - 1);
                }
            } else if (tagarr != null && tagarr.length == 1) {
                if (tag.equals(tagarr[0])) {
                    tags = null;
                }
            }
        }
        LogUtil.logDebug("Client", "删除后的tag : " + tags);
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
    
    public String getMessageReceiverName() {
        return messageReceiverName;
    }
    public void setMessageReceiverName(String messageReceiverName) {
        this.messageReceiverName = messageReceiverName;
    }
}

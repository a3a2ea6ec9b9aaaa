package unnamed;

/**
 * One message of the message centre as the news content page opens it (action 37): an inner
 * letter (operate type MessageCenterNew.OPERATYPE_ZNX) opens its URL, a push message of push type 1
 * or 2 shows its content in the page's template, any other loads the message page by seq.
 */
public class MessageCenterItem {
    public String shareId;
    public String shareUrl;

    private int operateType;
    private int pushType;
    private String seq;
    private String title;
    private String content;
    private String time;
    private String url;

    public int getOperateType() {
        return operateType;
    }

    public int getPushType() {
        return pushType;
    }

    public String getSeq() {
        return seq;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public String getUrl() {
        return url;
    }
}

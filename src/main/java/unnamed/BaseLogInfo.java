package unnamed;

/**
 * A log record: the ELK records (LogEntry.create) carry app information copied from an
 * AppInfoConfig and are sent as JSON (toJson); the log float window's records carry a tag,
 * content, type ("debug", "info", "warm", "error"), time text and display colour.
 */
public abstract class BaseLogInfo {
    private String tag;
    private String content;
    private String type;
    private String time;
    private int color;

    protected BaseLogInfo() {
    }

    protected BaseLogInfo(String tag, String content, String type, String time) {
        this.tag = tag;
        this.content = content;
        this.type = type;
        this.time = time;
    }

    public String getTag() {
        return tag;
    }

    public String getContent() {
        return content;
    }

    public String getType() {
        return type;
    }

    public String getTime() {
        return time;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public abstract void copyFrom(AppInfoConfig appInfo);

    public abstract String toJson();
}

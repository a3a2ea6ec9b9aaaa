package unnamed;

/**
 * One packet from the push server as PushConnectionManager's decoder unpacks it: the header,
 * the JSON content and the extra part that names the channel.
 */
public abstract class PushResponse {

    public String content;
    public String message;
    private String extra;
    private PacketHeader header;
    private int type;

    public void setHeader(PacketHeader header) {
        this.header = header;
    }

    /** The sequence of the request this packet answers: the header magic it was sent with. */
    public int getSequence() {
        return header == null ? 0 : header.getMagic();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
        this.message = content;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getChannel() {
        return extra;
    }
}

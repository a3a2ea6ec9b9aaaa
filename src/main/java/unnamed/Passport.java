/*
 * Parses GBK text of CRLF-separated key=value lines into a Passport with user id, udid, a validity
 * flag, a copy of the bytes and the text.
 */
package unnamed;

public class Passport {
    private String userId;

    public String getUdid() {
        return udid;
    }

    public byte[] getData() {
        return data;
    }

    private String udid;

    private boolean valid;

    private byte[] data;

    private String content;

    private Passport(String userId, String udid, boolean valid, byte[] data, String content) {
        this.userId = userId;
        this.udid = udid;
        this.valid = valid;
        this.data = data;
        this.content = content;
    }

    /**
     * True only when the text contains all five markers, anywhere and in any order; it does not
     * check that they start a line.
     */
    private static boolean valid(String content) {
        return null != content
                && content.contains("psum=")
                && content.contains("account=")
                && content.contains("authver=")
                && content.contains("userid=")
                && content.contains("udid=");
    }

    public static Passport parse(byte[] data) {
        Passport result = null;
        // The do/while(false) lets the empty-input check break straight to the null return.
        do {
            if (null == data || data.length <= 0) {
                break;
            }
            try {
                String content = new String(data, "GBK");
                String[] items = content.split("\r\n");
                String userId = null;
                String udid = null;
                boolean valid = valid(content);
                // Copies the input so later changes to the caller's array do not alter the
                // Passport's data.
                byte[] temp = new byte[data.length];
                System.arraycopy(data, 0, temp, 0, data.length);
                for (String item : items) {
                    String[] kv = item.split("=");
                    if ("userid".equals(kv[0])) {
                        // String.split drops trailing empty parts, so "userid=" gives one part and
                        // "userid=a=b" gives three. Both are ignored, and only a line like
                        // "userid=a" sets the id.
                        if (kv.length == 2) {
                            userId = kv[1];
                        }
                    } else {
                        if ("udid".equals(kv[0]) && kv.length == 2) {
                            udid = kv[1];
                        }
                    }
                }
                result = new Passport(userId, udid, valid, temp, content);
            } catch (Exception e) {
                AuthLogger.debug("Passport.parse() error !", e);
            }
        } while (false);
        return result;
    }
}

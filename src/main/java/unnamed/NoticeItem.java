/*
 * Simple record for one notice: title, text, a numeric time, the MessageInfo behind it and a read
 * flag that starts false.
 */
package unnamed;

public class NoticeItem {
    public String title;// 标题
    public String text;// 内容
    public long time;
    public MessageInfo info;
    public boolean isRead;// 是否已读（默认未读）

}

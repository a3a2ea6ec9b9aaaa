/*
 * Stand-in for XhsEmoticonsKeyboard (sj.keyboard, not served): small working emoticon keyboard views.
 * Emoticon lists are cut into grid pages, pages are shown in a pager with a tool bar and an
 * indicator, and a tap on an emoticon is handed to the click listener, which inserts it.
 */
package sj.keyboard.data;

public class EmoticonEntity {
    private String iconUri;
    private String content;

    public EmoticonEntity(String iconUri, String content) {
        this.iconUri = iconUri;
        this.content = content;
    }

    public String getIconUri() {
        return iconUri;
    }

    public String getContent() {
        return content;
    }
}

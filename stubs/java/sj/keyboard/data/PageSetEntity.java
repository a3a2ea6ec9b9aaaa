/*
 * Stand-in for XhsEmoticonsKeyboard (sj.keyboard, not served): small working emoticon keyboard views.
 * Emoticon lists are cut into grid pages, pages are shown in a pager with a tool bar and an
 * indicator, and a tap on an emoticon is handed to the click listener, which inserts it.
 */
package sj.keyboard.data;

import java.util.ArrayList;
import java.util.UUID;

/** A set of pages with the icon of its tool bar button. */
public class PageSetEntity<T extends PageEntity> {
    protected final String uuid = UUID.randomUUID().toString();
    protected final ArrayList<T> mPageEntityList;
    protected final String mIconUri;

    public PageSetEntity(ArrayList<T> pages, String iconUri) {
        this.mPageEntityList = pages;
        this.mIconUri = iconUri;
    }

    public String getUuid() {
        return uuid;
    }

    public ArrayList<T> getPageEntityList() {
        return mPageEntityList;
    }

    public int getPageCount() {
        return mPageEntityList.size();
    }

    public String getIconUri() {
        return mIconUri;
    }
}

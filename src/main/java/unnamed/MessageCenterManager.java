package unnamed;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Keeps the message centre's read marks: named lists of message ids (such as the read push
 * messages, "readed_plist") stored in the preferences file "sp_messagecenter", and the unread
 * flags of the news tabs ("tab_unread_<index>" in the same file).
 */
public class MessageCenterManager {

    public static final String SP_FILE = "sp_messagecenter";
    public static final String READED_PLIST = "readed_plist";
    private static final String TAB_UNREAD_PREFIX = "tab_unread_";
    private static final String SEPARATOR = ",";
    /** The newest ids a list keeps. */
    private static final int MAX_IDS = 500;

    private static MessageCenterManager instance;

    private final Map<String, LinkedHashSet<String>> lists = new HashMap<String, LinkedHashSet<String>>();

    public static synchronized MessageCenterManager getInstance() {
        if (instance == null) {
            instance = new MessageCenterManager();
        }
        return instance;
    }

    private LinkedHashSet<String> getList(String listName) {
        LinkedHashSet<String> ids = lists.get(listName);
        if (ids == null) {
            ids = new LinkedHashSet<String>();
            String stored = SharedPrefs.getString(SP_FILE, listName);
            if (!TextUtils.isEmpty(stored)) {
                for (String id : stored.split(SEPARATOR)) {
                    if (!TextUtils.isEmpty(id)) {
                        ids.add(id);
                    }
                }
            }
            lists.put(listName, ids);
        }
        return ids;
    }

    /** Whether the list listName holds id. */
    public synchronized boolean containsId(String id, String listName) {
        return id != null && getList(listName).contains(id);
    }

    /** Marks the push message id as read. */
    public synchronized void markReaded(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        LinkedHashSet<String> ids = getList(READED_PLIST);
        if (ids.add(id)) {
            while (ids.size() > MAX_IDS) {
                ids.remove(ids.iterator().next());
            }
            SharedPrefs.putString(SP_FILE, READED_PLIST, TextUtils.join(SEPARATOR, ids));
        }
    }

    /** Whether the news tab at tabIndex has unread messages. */
    public boolean isTabUnread(int tabIndex) {
        return SharedPrefs.getBoolean(SP_FILE, TAB_UNREAD_PREFIX + tabIndex, false);
    }

    /** Drops the lists held in memory; the next look-up reads them again from storage. */
    public synchronized void resetLists() {
        lists.clear();
    }
}

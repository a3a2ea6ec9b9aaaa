package unnamed;

/**
 * The tab chosen last on the time-share page's tab bar (TabLayout sets it; the news components
 * read it as their channel); cleared when the page stack leaves the time-share page.
 */
public class RuntimeModeUtil {

    private static int tabId = -1;

    public static void setTabId(int id) {
        tabId = id;
    }

    public static int getMode() {
        return tabId;
    }

    public static void clearFenshiTabIndex() {
        tabId = -1;
    }
}

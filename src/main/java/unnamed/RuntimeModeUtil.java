package unnamed;

import java.util.List;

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

    /** Remembers the tab the user selects, by its type. */
    public static void selectTabItem(TabItem item) {
        if (item != null) {
            tabId = item.getTabType();
        }
    }

    /** Index of the remembered tab in tabs, or 0 when it is not among them. */
    public static int getDefaultTabIndex(List<TabItem> tabs) {
        if (tabs != null) {
            for (int i = 0; i < tabs.size(); i++) {
                if (tabs.get(i) != null && tabs.get(i).getTabType() == tabId) {
                    return i;
                }
            }
        }
        return 0;
    }

    /** Index of the tab named segmentTitle; the default tab when no tab has that name. */
    public static int getSegmentTabIndex(List<TabItem> tabs, String segmentTitle) {
        if (tabs != null && segmentTitle != null) {
            for (int i = 0; i < tabs.size(); i++) {
                if (tabs.get(i) != null && segmentTitle.equals(tabs.get(i).getTabName())) {
                    return i;
                }
            }
        }
        return getDefaultTabIndex(tabs);
    }

    /** A tab panel opens in top mode only for a chosen tab. */
    public static boolean isTopModeSupported() {
        return tabId != -1;
    }

    /** While locked, the time-share page's outer scroll view keeps sudden jumps. */
    private static boolean scrollLocked;

    public static boolean isScrollLocked() {
        return scrollLocked;
    }
}

package unnamed;

/**
 * What a tab's page stack asks of the tab manager when the back key leaves its root page: switch
 * to another tab (tab 0 when going back), or drop a detour that started on tab 4.
 */
public interface BackHandler {

    void requestSwitchTab(int tabIndex, boolean isGoBack);

    void resetSwitchState();
}

package unnamed;

/**
 * Callback that a caller hands to the in-app browser page with its BrowserEntity: the page tells
 * it when it goes to the background and when it is removed.
 */
public interface PageExtra {

    void onBackground();

    void onRemove();
}

package unnamed;

/**
 * A page's answer to the page stack: the page to go to next, opened on the stock of the visible
 * page (PageStackController.handlePageResult).
 */
public class PageResult {

    private final int pageId;

    public PageResult(int pageId) {
        this.pageId = pageId;
    }

    public int getPageId() {
        return pageId;
    }
}

package unnamed;

import static org.junit.Assert.assertEquals;

import com.evtanix.android.futures.R;

import org.junit.Test;

/**
 * The page type (navId) -> layout map that BaseTabPage and TabPageFactory inflate pages with, read
 * from the @PageFrame annotations of PageFrameIds.
 */
public class PageFrameMapTest {

    @Test
    public void pageTypesMapToTheirLayouts() {
        // the first page of tab 0 and the trade tab's pages
        assertEquals(R.layout.pagequeue_firstpage_frame, FieldAnnotationMap.getValue(300));
        assertEquals(R.layout.page_unopen_account, FieldAnnotationMap.getValue(355));
        assertEquals(R.layout.page_transaction, FieldAnnotationMap.getValue(325));
        // two frames share navId 1001 and its layout
        assertEquals(R.layout.pagequeue_stock, FieldAnnotationMap.getValue(1001));
    }

    @Test
    public void unknownPageTypeHasNoLayout() {
        // TabPageFactory builds no page for a type that maps to 0
        assertEquals(0, FieldAnnotationMap.getValue(99999));
    }
}

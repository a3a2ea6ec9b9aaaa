package unnamed;

import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.evtanix.middleware.MiddlewareProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A container page (node type 9) and the child pages TabPageFactory hands it, from the shipped menu
 * tree.
 */
@RunWith(RobolectricTestRunner.class)
public class PageContainerTest {

    /** A child slot left null (a child page the factory could not build) is skipped. */
    @Test
    public void aNullChildIsSkippedAndThePageAskedForIsFocused() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MiddlewareProxy.setUIManager(new UiManager(activity, null) {
            @Override
            public void handleAction(StockAction action) {
            }
        });
        try {
            MenuTree tree = MenuTreeTest.shippedTree();
            // the message centre 2822 and its second page 2722, the first slot left null
            PageContainer container = new PageContainer((ActivityContext) tree.findNode(2822));
            container.inflateContentView();
            Page page = new Page((ActivityContext) tree.findNode(2722));
            container.initPages(new BaseTabPage[]{null, page}, 2722);
            assertSame(page, container.getCurrentPage());
        } finally {
            MiddlewareProxy.setUIManager(null);
        }
    }
}

package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Tab resolution by page id (SortedMenuAction.findIndex over the tab group 3998), with the
 * pattern separators of the shipped data bundle.
 */
@RunWith(RobolectricTestRunner.class)
public class TabIndexTest {

    private SortedMenuAction tabs;

    @Before
    public void loadTabGroup() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // category-8 rows match frames by pattern: items split by "102", ranges by "103"
        MenuTreeTest.group(new DataOutputStream(bytes), 3998,
                new int[]{0x70000000 | 2790, 0x70000000 | 2204, 0x70000000 | 12002, 0x70000000 | 2690},
                new String[]{"2790,2279", "2201,2204-2205", "12001-12006", "2690"});
        NodeManager tree = new NodeManager();
        tree.load(MenuTreeTest.stream(bytes));
        BaseScene scene = ManagerRegistry.getScene();
        scene.nodeManager = tree;
        scene.tradeData = new ByteCipher(RuntimeEnvironment.getApplication());
        tabs = new SortedMenuAction();
        tabs.bind(tree.getTabNode());
    }

    @Test
    public void pageResolvesToTheTabWhosePatternHoldsIt() {
        assertEquals(2, tabs.findIndex(12003, 0));
        assertEquals(1, tabs.findIndex(2201, 3));
        // the given tab wins when it holds the page
        assertEquals(3, tabs.findIndex(2690, 3));
    }

    @Test
    public void tabZeroIsOnlyReachedBySpecialIdsOrTheFirstPage() {
        // the search after the given tab starts at tab 1
        assertEquals(-1, tabs.findIndex(9999, 2));
        assertEquals(0, tabs.findIndex(2279, 2));
        // 2790 falls back to tab 0
        assertEquals(0, tabs.findIndex(2790, 2));
    }
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The menu tree the start loads (NodeParser's format): the shipped tree with its tab group, the
 * node kinds and the streams the parser rejects.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTreeTest {

    static final int LEAF = 0x01F00000;
    static final int FOLDER = 0x01880000;

    /** A leaf node: header, the four shorts, extra data, page type, label and its attribute rows. */
    static void leaf(DataOutputStream out, int flags, int id, int pageType, String label, int... childPages)
            throws IOException {
        out.writeInt(flags);
        out.writeShort(id);
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(0);
        out.writeUTF("");
        out.writeShort(pageType);
        out.writeUTF(label);
        out.writeByte(childPages.length);
        if (childPages.length > 0) {
            out.writeByte(1);
            for (int page : childPages) {
                out.writeInt(page);
                out.writeUTF("child");
                out.writeUTF("");
            }
        }
    }

    /** A folder group whose rows each carry a code, the strIds text (key or pattern) and a desc. */
    static void group(DataOutputStream out, int id, int[] codes, String[] strIds) throws IOException {
        out.writeInt(FOLDER);
        out.writeShort(id);
        out.writeUTF("tabs");
        out.writeByte(codes.length);
        out.writeByte(0);
        for (int i = 0; i < codes.length; i++) {
            out.writeShort(codes[i] & 0xFFFF);
            out.writeInt(codes[i]);
            out.writeShort(i);
            out.writeShort(0);
            out.writeShort(i);
            out.writeUTF("tab" + i);
            out.writeUTF(strIds[i]);
            out.writeUTF("");
        }
    }

    static DataInputStream stream(ByteArrayOutputStream bytes) {
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    static MenuTree shippedTree() throws IOException {
        MenuTree tree = new MenuTree();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("menutree.dat")) {
            tree.load(new DataInputStream(in));
        }
        return tree;
    }

    @Test
    public void shippedTreeHoldsTheTabGroupAndTheFirstPage() throws IOException {
        MenuTree tree = shippedTree();
        MenuNode tabs = tree.getTabNode();
        assertTrue(tabs instanceof MenuGroupNode);
        MenuGroupNode group = (MenuGroupNode) tabs;
        assertEquals(10, group.getChildCount());
        // first a pattern row a tab (category 8) with the pages that open on it, in tab order
        assertEquals(8, group.getChildAt(3).getCategory());
        // then each tab row becomes a tab page model (category 7): name, icon, root page
        MenuAttributeEntry home = group.getChildAt(5);
        assertEquals(7, home.getCategory());
        assertEquals("首页", home.getText());
        assertEquals("tab_home", home.getKey());
        assertEquals(2790, home.getSubId());
        // the first page's tab id: at its root the back key asks to exit
        assertEquals(6629, home.getMode());
        assertEquals(12002, group.getChildAt(7).getSubId());
        ActivityContext firstPage = (ActivityContext) tree.findNode(2790);
        assertEquals(300, firstPage.getPageType());
        assertEquals("首页", firstPage.getName());
    }

    @Test
    public void leafLabelSplitsIntoNameAndStatisticsIdAndRowsIntoChildPages() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        leaf(new DataOutputStream(bytes), 0x01A00000 | 0x100 | 5, 2690, 1002, "News;zx_", 2997, 2822);
        MenuNode node = NodeParser.getInstance().readNode(stream(bytes));
        ActivityContext page = (ActivityContext) node;
        assertEquals(4, page.getKind());
        assertEquals("News", page.getName());
        assertEquals("zx_News", page.getCbasId());
        assertEquals(5, page.getPriority());
        assertTrue(page.isCacheable());
        assertEquals(2, page.getChildCount());
        assertEquals(2822, ((SubPageAttribute) page.getChild(1)).getPageId());
    }

    @Test
    public void rejectedNodes() throws IOException {
        NodeParser parser = NodeParser.getInstance();
        // fewer than 8 bytes
        assertNull(parser.readNode(new DataInputStream(new ByteArrayInputStream(new byte[7]))));
        // a negative node id
        ByteArrayOutputStream negative = new ByteArrayOutputStream();
        leaf(new DataOutputStream(negative), LEAF, -2, 300, "x");
        assertNull(parser.readNode(stream(negative)));
        // a plain node (bit 27)
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        leaf(new DataOutputStream(plain), 0x08000000, 10, 300, "x");
        assertNull(parser.readNode(stream(plain)));
        // a group without rows
        ByteArrayOutputStream empty = new ByteArrayOutputStream();
        group(new DataOutputStream(empty), 3998, new int[0], new String[0]);
        assertNull(parser.readNode(stream(empty)));
        // a leaf cut before its row count
        ByteArrayOutputStream cut = new ByteArrayOutputStream();
        leaf(new DataOutputStream(cut), LEAF, 10, 300, "x");
        byte[] whole = cut.toByteArray();
        byte[] part = java.util.Arrays.copyOf(whole, whole.length - 1);
        assertNull(parser.readNode(new DataInputStream(new ByteArrayInputStream(part))));
    }

    @Test
    public void loadingStopsAtTheFirstBadNodeAndKeepsTheOnesBefore() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        leaf(out, LEAF, 2790, 300, "Home");
        group(out, 3998, new int[0], new String[0]);
        leaf(out, LEAF, 2201, 318, "Watchlist");
        NodeManager tree = new NodeManager();
        assertEquals(1, tree.load(stream(bytes)));
        assertTrue(tree.hasNode(2790));
        assertNull(tree.getNode(2201));
        assertNull(tree.getTabNode());
    }
}

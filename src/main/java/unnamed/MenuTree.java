package unnamed;

import android.util.SparseArray;

import java.io.DataInputStream;

/**
 * The menu tree loaded at start: every node NodeParser reads from the tree file, by node id.
 * Node 3998 is the tab group of the main screen.
 */
public class MenuTree {

	public static final int TAB_NODE_ID = 3998;

	protected final SparseArray<MenuNode> nodes = new SparseArray<>();

	/**
	 * Reads nodes until the stream ends or a node does not parse; a later node with the same id
	 * replaces the earlier one.
	 *
	 * @return the number of nodes read
	 */
	public int load(DataInputStream in) {
		int count = 0;
		NodeParser parser = NodeParser.getInstance();
		MenuNode node;
		while ((node = parser.readNode(in)) != null) {
			nodes.put(node.getNodeId(), node);
			count++;
		}
		return count;
	}

	public MenuNode getNode(int id) {
		return nodes.get(id);
	}

	public MenuNode findNode(int id) {
		return nodes.get(id);
	}

	public MenuNode getTabNode() {
		return getNode(TAB_NODE_ID);
	}

	public int size() {
		return nodes.size();
	}
}

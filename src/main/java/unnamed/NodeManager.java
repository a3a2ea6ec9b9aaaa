package unnamed;

/**
 * The menu tree as the network layer asks it: whether a frame is a page of the tree, and whether
 * its request body is encrypted.
 */
public class NodeManager extends MenuTree {

	public boolean hasNode(int id) {
		return getNode(id) != null;
	}

	public boolean containsNode(int id) {
		return hasNode(id);
	}

	public boolean isEncrypted(int frameId) {
		MenuNode node = getNode(frameId);
		return node instanceof ActivityContext && ((ActivityContext) node).isEncrypted();
	}
}

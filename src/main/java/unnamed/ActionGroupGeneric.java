package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The action of a plain group node, and the item list of a page's node (Page.getNodeIterator): one
 * ComponentItem a child row of a group, or an attribute row of a page, in order.
 */
public class ActionGroupGeneric extends ActionBase {

	private final List<ComponentItem> nodeItems = new ArrayList<>();

	public void setNode(MenuNode node) {
		bind(node);
		nodeItems.clear();
		if (node instanceof MenuGroupNode) {
			MenuGroupNode group = (MenuGroupNode) node;
			for (int i = 0; i < group.getChildCount(); i++) {
				MenuAttributeEntry entry = group.getChildAt(i);
				if (entry != null) {
					nodeItems.add(new ComponentItem(entry.getSubId(), entry.getText(), entry.getKey(),
							entry.getMode(), entry.getValue(), entry.getCategory(), entry.getPosition()));
				}
			}
		} else if (node instanceof ActivityContext) {
			ActivityContext page = (ActivityContext) node;
			for (int i = 0; i < page.getCount(); i++) {
				MenuAttribute attribute = page.getAttributeAt(i);
				if (attribute != null) {
					nodeItems.add(new ComponentItem(attribute.getMode(), attribute.getText(),
							attribute.getDescription(), attribute.getTypeCode(), attribute.getValue(), 0, 0));
				}
			}
		}
	}

	public Iterator<NamedAddress> iterator() {
		return new ArrayList<NamedAddress>(nodeItems).iterator();
	}

	public ComponentItem getItem(int index) {
		return index >= 0 && index < nodeItems.size() ? nodeItems.get(index) : null;
	}
}

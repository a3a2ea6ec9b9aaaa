/*
 * A named, addressed group that holds component items in insertion order and can look them up by
 * item id.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public class ComponentGroup extends NamedAddress {
    protected ArrayList<ComponentItem> items = new ArrayList<>();

    public ComponentGroup(String name,String address) {
        super(name,address);
    }

    public void addItem(ComponentItem item) {
        items.add(item);
    }

    public Iterator<ComponentItem> iterateItems() {
        return items.iterator();
    }

    /**
     * A linear scan that returns the first item with a matching id, or null when none matches.
     */
    public ComponentItem findItemById(int id) {
        Iterator<ComponentItem> it = items.iterator();

        while (it.hasNext()) {
            ComponentItem item = it.next();
            if (item.id == id) return item;
        }

        return null;
    }
}

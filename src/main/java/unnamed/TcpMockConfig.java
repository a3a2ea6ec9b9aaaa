/*
 * Holds the mock tool's settings as one value: the template items, whether mocking is switched on,
 * and which of two servers the manager contacts. Setters return this, so a config can be built in
 * one chain, as both the manager and the view model do.
 */
package unnamed;

import java.util.List;

public class TcpMockConfig {

    private List<TcpMockItem> items;

    private boolean mockOpened;

    private boolean intraned;

    public List<TcpMockItem> getItems() {
        return items;
    }

    public TcpMockConfig setItems(List<TcpMockItem> items) {
        this.items = items;
        return this;
    }

    public boolean isMockOpened() {
        return mockOpened;
    }

    public TcpMockConfig setMockOpened(boolean mockOpened) {
        this.mockOpened = mockOpened;
        return this;
    }

    public boolean isIntraned() {
        return intraned;
    }

    public TcpMockConfig setIntraned(boolean intraned) {
        this.intraned = intraned;
        return this;
    }
}

/*
 * Keeps one process-wide registry, reached through getInstance, that maps each requester id to its
 * latest subscription. Both changes lock on the instance, so calls from different threads do not
 * interleave.
 */
package unnamed;

import android.util.SparseArray;

/**
 * The realtime subscriptions: per requester id, the market and the codes and data ids it
 * subscribed (MiddlewareProxy.subscribeRequestToBuff), until it unsubscribes.
 */
public class SubscribeManager {

    private static final SubscribeManager INSTANCE = new SubscribeManager();

    private final SparseArray<Subscription> subscriptions = new SparseArray<>();

    public static SubscribeManager getInstance() {
        return INSTANCE;
    }

    public synchronized void subscribe(int market, String[] codes, int[] dataIds, int requesterId) {
        // A second subscribe from the same requester replaces the first rather than merging codes
        // or data ids.
        subscriptions.put(requesterId, new Subscription(market, codes, dataIds));
    }

    public synchronized void unsubscribe(int requesterId) {
        subscriptions.remove(requesterId);
    }

    static final class Subscription {
        final int market;
        final String[] codes;
        final int[] dataIds;

        Subscription(int market, String[] codes, int[] dataIds) {
            this.market = market;
            this.codes = codes;
            this.dataIds = dataIds;
        }
    }
}

/*
 * Wraps LruCache so that an entry whose size reaches 80% of the capacity is not stored. Subclasses
 * give sizes by overriding sizeOf2; the default of 1 counts entries.
 */
package unnamed;

import android.util.LruCache;

public class SizeBoundedCache<K, V> {
    private LruCache<K, V> cache;
    private int threshold = 0;

    public SizeBoundedCache(int maxSize) {
        // entries at or above 80% of the max size are not cached
        this.threshold = (maxSize << 3) / 10;
        cache = new LruCache<K, V>(maxSize) {
            @Override
            protected int sizeOf(K key, V value) {
                return sizeOf2(key, value);
            }
        };
    }

    protected int sizeOf2(K key, V value) {
        return 1;
    }

    public final V put(K key, V value) {
        // An oversized value also evicts any older value under the same key and returns null
        // instead of that value.
        if (key == null || value == null || sizeOf2(key, value) < this.threshold) {
            return cache.put(key, value);
        } else {
            cache.remove(key);
            return null;
        }
    }

    public final V get(K key) {
        return cache.get(key);
    }

    public final V remove(K key) {
        return cache.remove(key);
    }
}

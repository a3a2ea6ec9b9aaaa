package unnamed;

import androidx.collection.ArrayMap;

/**
 * A map whose entries are also reached by index (keyAt, valueAt), in the order of the keys' hashes.
 */
public class IndexedMap<K, V> extends ArrayMap<K, V> {
}

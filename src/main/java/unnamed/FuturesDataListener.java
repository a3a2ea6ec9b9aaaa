/*
 * Callback receiving a batch of DataSeries keyed by string.
 */
package unnamed;

import java.util.Map;

public interface FuturesDataListener {
    void receiveData(Map<String, DataSeries> datas);
}

/*
 * Stand-in for the Baidu location SDK (com.baidu.location, not served): no location service on this
 * host; a started client reports no location (TypeServerError).
 */
package unnamed;

import com.baidu.location.BDLocation;

/** The Baidu SDK's location listener, renamed into unnamed. */
public interface LocationCallback {
    void onReceiveLocation(BDLocation location);
}

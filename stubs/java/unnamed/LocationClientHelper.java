/*
 * Stand-in for the Baidu location SDK (com.baidu.location, not served): no location service on this
 * host; a started client reports no location (TypeServerError).
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.List;

/** The Baidu SDK's location client, renamed into unnamed. */
public class LocationClientHelper {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<LocationCallback> callbacks = new ArrayList<>();
    private LocationClientOption option;
    private boolean started;

    public LocationClientHelper(Context context) {
    }

    public void registerListener(LocationCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterListener(LocationCallback callback) {
        callbacks.remove(callback);
    }

    public void setOption(LocationClientOption option) {
        this.option = option;
    }

    public LocationClientOption getOption() {
        return option;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Reports one server-error result on the main thread for each call and ignores the stored
     * option, whereas the Baidu client looks up the device's location using the option's settings.
     */
    public void start() {
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation none = new BDLocation(BDLocation.TypeServerError, 0, 0);
                for (LocationCallback callback : new ArrayList<>(callbacks)) {
                    callback.onReceiveLocation(none);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}

/*
 * Turns raw device rotation angles into a coarse screen orientation code and passes both to
 * registered listeners. The single instance enables an OrientationEventListener on the application
 * context as soon as it is created. release disables it, clears the listeners and drops the
 * instance, so the next getInstance starts sensing again.
 */
package unnamed;

import android.content.Context;
import android.view.OrientationEventListener;

import com.evtanix.plat.android.HexinApplication;

import java.util.ArrayList;
import java.util.List;

public class DeviceOrientationManager {

    public interface OrientationListener {
        void onDeviceRotated(int rotateAngle, int screenOrientation);
    }

    public class DeviceOrientationListener extends OrientationEventListener {
        public DeviceOrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            int screenOrientation;
            AppLog.logInfo("DeviceOrientationManager", "onOrientationChanged(), orientation=" + orientation);
            // map the rotation angle to a screen orientation value: 1 upright, 8 and 9 for the sides, 0 otherwise
            if (orientation < 300 && orientation >= 30) {
                // Ranges: 30 to 119 gives 8, 120 to 209 gives 9, and 210 to 299 gives 0. Anything
                // below 30 or from 300 up gives 1, which includes the -1 Android reports when the
                // angle is unknown. For example, 150 gives 9.
                if (orientation < 30 || orientation >= 120) {
                    screenOrientation = (orientation < 120 || orientation >= 210) ? 0 : 9;
                } else {
                    screenOrientation = 8;
                }
            } else {
                screenOrientation = 1;
            }
            DeviceOrientationManager.this.notifyListeners(orientation, screenOrientation);
        }
    }

    private static DeviceOrientationManager instance;

    private List<OrientationListener> listeners;
    private DeviceOrientationListener orientationListener;

    private DeviceOrientationManager() {
        enableListener();
    }

    public synchronized static DeviceOrientationManager getInstance() {
        if (instance == null) {
            instance = new DeviceOrientationManager();
        }
        return instance;
    }

    private void enableListener() {
        if (orientationListener == null) {
            orientationListener = new DeviceOrientationListener(HexinApplication.getHxApplication());
        }
        orientationListener.enable();
    }

    public void release() {
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }
        clearListeners();
        instance = null;
    }

    /**
     * The list is created on the first add, and a listener already present is not added twice.
     */
    public void addListener(OrientationListener listener) {
        if (listener == null) {
            return;
        }
        if (listeners == null) {
            listeners = new ArrayList<OrientationListener>();
        }
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(OrientationListener listener) {
        if (listener == null) {
            return;
        }
        if (listeners != null) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }
    }

    public void clearListeners() {
        if (listeners != null) {
            listeners.clear();
        }
    }

    /**
     * Listeners run while the list lock is held, on the thread that delivers orientation events. A
     * listener must not add or remove listeners from inside onDeviceRotated, since that changes
     * the list during iteration.
     */
    private void notifyListeners(int rotateAngle, int screenOrientation) {
        if (listeners == null) {
            return;
        }
        synchronized (listeners) {
            for (OrientationListener listener : listeners) {
                listener.onDeviceRotated(rotateAngle, screenOrientation);
            }
        }
    }
}

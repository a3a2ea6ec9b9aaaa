/*
 * Sets the shadowed ConnectivityManager's active network and checks which
 * NetworkUtils.NetworkCallback method connect() and checkNetwork() call: Wi-Fi, LTE and no network
 * map to the TYPE_WIFI, TYPE_4G and failure outcomes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The network check the launcher runs before it starts the quote connection. */
@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Outcomes recorded in call order, so the list comparison below also checks that order.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Records each connect() outcome as "connected <type>" or "failed".
     */
    private final NetworkUtils.NetworkCallback launcher = new NetworkUtils.NetworkCallback() {
        @Override
        public void onConnected(int networkType) {
            calls.add("connected " + networkType);
        }

        @Override
        public void onConnectFailed() {
            calls.add("failed");
        }
    };

    /**
     * setActiveNetworkInfo(null) stands for no active network at all.
     */
    private void activeNetwork(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    @Test
    public void connectTellsTheKindOfNetworkOrThatThereIsNone() {
        activeNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        new NetworkUtils(context).connect(launcher);
        // A mobile network of subtype LTE is reported as NetworkUtils.TYPE_4G.
        activeNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        new NetworkUtils(context).connect(launcher);
        activeNetwork(null);
        // Kept in a variable because its error code is read after connect() fails.
        NetworkUtils none = new NetworkUtils(context);
        none.connect(launcher);

        assertEquals(List.of("connected " + NetworkUtils.TYPE_WIFI, "connected " + NetworkUtils.TYPE_4G, "failed"), calls);
        // With no active network the error code is -1.
        assertEquals(-1, none.getNetworkErrorCode());
    }

    @Test
    public void theConnectionManagersCallbackHearsTheSameOutcome() {
        activeNetwork(null);
        List<String> heard = new ArrayList<>();
        // checkNetwork reports through onSuccess and onFailure; with no active network only
        // onFailure is called, once.
        new NetworkUtils(context).checkNetwork(new NetworkUtils.NetworkCallback() {
            @Override
            public void onSuccess(int result) {
                heard.add("success");
            }

            @Override
            public void onFailure() {
                heard.add("failure");
            }
        });

        assertEquals(List.of("failure"), heard);
    }
}

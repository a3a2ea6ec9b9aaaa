/* Stand-in for the LZQH account-opening SDK's network helper (not served): the active network's state. */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;
import java.util.Map;

public class NetworkInfoUtil {
    public static Map<String, String> getNetworkInfo(Context context) {
        Map<String, String> info = new HashMap<String, String>();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        info.put("type", network == null ? "-1" : String.valueOf(network.getType()));
        info.put("typeName", network == null ? "" : network.getTypeName());
        info.put("state", network == null ? "" : String.valueOf(network.getState()));
        info.put("isConnectedOrConnecting", String.valueOf(network != null && network.isConnectedOrConnecting()));
        info.put("isAvailable", String.valueOf(network != null && network.isAvailable()));
        return info;
    }
}

/* Stand-in for the LZQH account-opening SDK's result callback (not served): told the opening's result. */
package unnamed;

import android.app.Activity;

import java.io.Serializable;
import java.util.Map;

public interface OpenAccountCallback extends Serializable {
    void onSuccess(Activity activity, Map<String, Object> params);

    void onFailure(Activity activity, Map<String, Object> params);
}

/*
 * Describes a request to open another Android activity: an index into a static table of activity
 * classes, a clear-top switch and an optional string extra. For type 7502, executeAction stops
 * real-time data and starts the Intent built by createIntent.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.evtanix.android.component.LandscapeEnlargeActivity;
import com.evtanix.android.component.login.LoginAndRegisterActivity;
import com.evtanix.android.component.pdf.HexinStockOpenPDFFileActivity;
import com.evtanix.android.component.pllive.PLFullVideoActivity;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.FileManagerActivity;
import com.evtanix.plat.android.LoginOneKeyActivity;
import com.evtanix.plat.android.ThsVipNewsActivity;

import java.util.HashMap;
import java.util.Map;

public class StartActivityAction extends PageTransitionEvent {
    /**
     * Maps index to activity class and is filled once in the static block. Index 1 and every index
     * above 7 have no entry.
     */
    private static Map<Integer, Class<?>> activityClassMap = new HashMap<Integer, Class<?>>();

    private int activityIndex;
    private boolean clearTop;
    private String extraParam;

    static {
        activityClassMap.put(0, LoginAndRegisterActivity.class);
        activityClassMap.put(2,
                ThsVipNewsActivity.class);
        activityClassMap.put(3, FileManagerActivity.class);
        activityClassMap.put(4,
                LoginOneKeyActivity.class);
        activityClassMap.put(5,
                PLFullVideoActivity.class);
        activityClassMap.put(6,
                HexinStockOpenPDFFileActivity.class);
        activityClassMap.put(7,
                LandscapeEnlargeActivity.class);
    }

    public StartActivityAction(int actionId, int index, boolean clearTop) {
        super(actionId);
        activityIndex = index;
        this.clearTop = clearTop;
    }

    public StartActivityAction(int actionId, int index, boolean clearTop, String extraParam) {
        super(actionId);
        this.activityIndex = index;
        this.clearTop = clearTop;
        this.extraParam = extraParam;
    }

    /**
     * Returns null when the index has no class or no current activity is known. Otherwise it
     * builds an explicit Intent from the current activity; for example, index 3 with clearTop true
     * gives a FileManagerActivity intent with FLAG_ACTIVITY_CLEAR_TOP.
     */
    public Intent createIntent() {
        Class activeCls = activityClassMap.get(activityIndex);
        Intent intent = null;
        if (activeCls != null) {
            Activity curActivity = null;
            if (MiddlewareProxy.getUiManager() != null) {
                curActivity = MiddlewareProxy.getUiManager().getCurrentActivity();
            }
            if (curActivity != null) {
                intent = new Intent(curActivity, activeCls);
                if (clearTop) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                if (extraParam != null) {
                    // The extra goes under the key "param" and is left out when it is null, so the
                    // started activity must cope with it being absent.
                    intent.putExtra("param", extraParam);
                }
            }
        }
        return intent;
    }

    @Override
    public int getActionType() {
        return 7502;
    }
}

/*
 * Lazily created singleton that adds a message only while isShowing() is true, prefixed with its
 * channel label and shown in that channel's color.
 */
package unnamed;

import com.evtanix.android.futures.R;

public class DebugLogChannel extends CbasFloatManager {

    private static volatile DebugLogChannel instance;

    public static DebugLogChannel getInstance() {
        if (instance == null) {
            synchronized (DebugLogChannel.class) {
                if (instance == null) instance = new DebugLogChannel();
            }
        }
        return instance;
    }

    private static final int[] colorIds = {
        R.color.cbasview_userinfo_textcolor_highlight,
        R.color.cbasview_webinfo_textcolor_highlight,
        R.color.cbasview_webinfo_textcolor_highlight
    };

    private static final String[] prefixes = {
        "Client: \n", "JS(web): \n", "JS(native): \n"
    };

    /**
     * channelIndex must be 0 to 2. Indices 1 and 2 share one color and differ only in prefix.
     */
    public void logPrefixed(String msg, int channelIndex) {
        if (!isShowing()) return;
        addText(prefixes[channelIndex] + msg, colorIds[channelIndex]);
    }
}

package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evtanix.android.futures.R;

/**
 * The tracking ("maidian") float window of the debug menu: behaviour records (arg1 0) sent to
 * getHandler() and HTTP statistics (arg1 2) sent to getMessageHandler() are listed in it while it
 * shows; nothing is kept while it is hidden.
 */
public class HandlerProvider extends CbasFloatManager {
    private static volatile HandlerProvider instance;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                addText(String.valueOf(msg.obj), msg.arg1 == 2
                        ? R.color.cbasview_webinfo_textcolor_highlight
                        : R.color.cbasview_userinfo_textcolor_highlight);
            }
        }
    };

    private HandlerProvider() {
    }

    public static HandlerProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (HandlerProvider.class) {
                if (instance == null) {
                    instance = new HandlerProvider();
                }
            }
        }
        return instance;
    }

    /** The handler of the behaviour records; null while the window is hidden. */
    public Handler getHandler() {
        return isShowing() ? handler : null;
    }

    /** The handler of the HTTP statistics; null while the window is hidden. */
    public Handler getMessageHandler() {
        return isShowing() ? handler : null;
    }

    @Override
    public String getDefaultText() {
        return "maidian";
    }
}

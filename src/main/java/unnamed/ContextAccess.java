/*
 * Returns the context AppContextHolder holds, null until setAppContext runs.
 */
package unnamed;

import android.content.Context;

public class ContextAccess {

    public static Context getContext(){
        return AppContextHolder.getAppContext();
    }
}

/*
 * Holds one process-wide Context in a static field. An Activity is replaced by its application
 * context, and null throws IllegalArgumentException. getAppContext returns null until
 * setAppContext has run.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

public class AppContextHolder {

    private static Context appContext;

    /**
     * 保存Context，传入Activity时保存其ApplicationContext
     * @param ctx
     */
    public static void setAppContext (Context ctx) {
        if(ctx == null) throw new IllegalArgumentException("context is null.");
        if(ctx instanceof Activity){
            appContext = ctx.getApplicationContext();
        }else{
            appContext = ctx;
        }
    }

    public static Context getAppContext(){
        return appContext;
    }

}

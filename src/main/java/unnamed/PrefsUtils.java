/*
 * Reads string values from private SharedPreferences files, using either a given context or the
 * one AppContextHolder holds.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {

    public static String getStringPref(final Context ctx, final String prefsName,final  String prefKey) {
        return getStringPrefOrDefault(ctx,prefsName,prefKey,null);
    }

    public static String getStringPrefOrDefault(final Context ctx, final String prefsName,
                                                final String prefKey, final String param)
    {
        // A null context returns the caller's default.
        if ( ctx == null ) {
            return param;
        }
        final SharedPreferences pref;
        // A null prefKey returns null even when a default was passed.
        if ( ((pref = ctx.getSharedPreferences(prefsName, android.content.Context.MODE_PRIVATE)) != null)
                && (prefKey != null) )
        {
            return ( pref.getString(prefKey, param) );
        }
        return null;
    }

    public static String getStringPrefFromApp(final String prefsName,final  String prefKey) {
        // The held context is null until setAppContext runs, so the result is null until then.
        final Context ctx = AppContextHolder.getAppContext();
        return getStringPref(ctx,prefsName,prefKey);
    }

}

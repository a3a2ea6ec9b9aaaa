/* Stand-in for the LZQH account-opening SDK's resource lookup (not served): the app's resources by name. */
package unnamed;

import android.content.Context;

public class ResourceUtil {
    public static int getResourceId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getArrayId(Context context, String name) {
        return context.getResources().getIdentifier(name, "array", context.getPackageName());
    }
}

/*
 * Requests and checks Android permissions; StubPermissionService throws on both calls.
 */
package unnamed;

import android.content.Context;

public interface PermissionService {

    public void requestPermissions(String[] permissions, PermissionResultCallback callback);

    public boolean hasPermission(Context context, String perm);

}

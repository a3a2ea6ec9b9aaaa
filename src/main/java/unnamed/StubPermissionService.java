/*
 * Implements PermissionService by throwing IllegalArgumentException from both methods, so any
 * permission check or request made through it fails with the "should init PermissionService"
 * message.
 */
package unnamed;

import android.content.Context;

public class StubPermissionService implements PermissionService {

    @Override
    public void requestPermissions(String[] permissions, PermissionResultCallback callback) {
        throw new IllegalArgumentException("should init  PermissionService");
    }

    @Override
    public boolean hasPermission(Context context, String perm) {
        throw new IllegalArgumentException("should init  PermissionService");
    }
}

/*
 * Receives the phone-state and storage grant results after a permission request.
 */
package unnamed;

public interface PermissionResultCallback {

    public void onResult(boolean phoneStatePermission, boolean storagePermission);

}

/*
 * Callback invoked by PermissionHelper when permissions remain missing after a request.
 */
package unnamed;

public interface PermissionDeniedListener {

    public void onDenied();

}

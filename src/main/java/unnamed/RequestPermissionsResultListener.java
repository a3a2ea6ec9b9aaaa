package unnamed;

/**
 * Receives the activity's answer to a runtime permission request.
 */
public interface RequestPermissionsResultListener {

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}

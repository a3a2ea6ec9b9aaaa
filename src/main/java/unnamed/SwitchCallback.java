package unnamed;

/**
 * Told by AccountSwitchDialog when the login with a selected, already updated account starts.
 */
public interface SwitchCallback {
    void onSwitchStart();
}

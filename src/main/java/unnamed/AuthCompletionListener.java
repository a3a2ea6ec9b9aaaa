package unnamed;

/**
 * Told when a third-party authorization has ended, so the activity that hosted it can close.
 */
public interface AuthCompletionListener {
    void finishAuthActivity();
}

package unnamed;

/**
 * Callback of a trade account login; the same contract as ResultCallback, under the name its
 * callers use.
 */
public interface LoginCallbackListener extends ResultCallback {
}

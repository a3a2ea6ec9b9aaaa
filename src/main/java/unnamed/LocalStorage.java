package unnamed;

import org.jetbrains.annotations.NotNull;

/**
 * Entry of the passport login: runs an auth request and reports its result to the callback.
 */
public interface LocalStorage {
    void login(@NotNull AuthRequest authRequest, AuthResultCallback resultCallback);
}

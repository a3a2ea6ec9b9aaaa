/*
 * A result callback with success and error methods, plus an optional status notification that does
 * nothing by default.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

public interface ResultCallback2<T> {
    void onSuccess(@NotNull T data);

    void onError(int code, @NotNull String message);

    default void onStatus(int code, @NotNull String message) {
    }
}

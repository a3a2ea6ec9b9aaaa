package unnamed;

/**
 * A callback that RequestCodeRegistry keeps under the request code it issued: an activity result
 * listener or a permission result listener.
 */
public interface ResultCallback4 {
}

package unnamed;

/**
 * A page that takes part in the page life cycle through foreground, background, removal and its
 * runtime parameters only; the other steps do nothing.
 */
public interface PageRuntime extends ComponentLifecycle {
    @Override
    default void onPageFinishInflate() {
    }

    @Override
    default void onActivity() {
    }

    @Override
    default void lock() {
    }

    @Override
    default void unlock() {
    }
}

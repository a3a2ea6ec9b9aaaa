package unnamed;

/**
 * A page that takes part in the page life cycle (foreground, background, removal, runtime
 * parameters).
 */
public interface PageRuntime extends ComponentLifecycle {
}

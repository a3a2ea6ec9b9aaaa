package unnamed;

/**
 * A page that says whether the bottom tab bar shows under it.
 */
public interface BottomVisibilityProvider {
    boolean getBottomVisiable();
}

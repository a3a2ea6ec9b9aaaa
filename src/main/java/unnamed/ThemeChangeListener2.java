package unnamed;

/**
 * What the main activity keeps as the listener of its launch-image close button: the home page
 * registers itself while it is shown and clears it when it goes.
 */
public interface ThemeChangeListener2 {
}

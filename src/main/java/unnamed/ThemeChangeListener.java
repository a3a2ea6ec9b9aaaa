/*
 * Callback that tells a listener the theme has changed.
 */
package unnamed;

/**
 * 主题改变通知
 * 
 *
 */
public interface ThemeChangeListener {
	void notifyThemeChanged();
}

/*
 * Callback receiving the tab index after the selected tab changes.
 */
package unnamed;

public interface OnTabIndexListener {
	public void onTabIndexChanged(int tabIndex);
}

/*
 * Callback for tab clicks and tab changes by position, and display toggles.
 */
package unnamed;

public interface TabActionListener {

	public void onTabClick(int postionIndex);

	public void onTabChange(int postionIndex);

	public void onDisplayChange(boolean show);
}

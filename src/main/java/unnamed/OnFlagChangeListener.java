/*
 * Callback carrying the new showSetExit flag value when it changes.
 */
package unnamed;

public interface OnFlagChangeListener{
	public void onFlagChanged(boolean showSetExit);
}

/*
 * Callback with no arguments, invoked for application exit.
 */
package unnamed;

public interface OnAppExitListener{
	public void onAppExit();
}

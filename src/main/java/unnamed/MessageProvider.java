/*
 * Lets a dialog content view supply plain message text to show in place of itself.
 */
package unnamed;

public interface MessageProvider {
	String getMessage();
}

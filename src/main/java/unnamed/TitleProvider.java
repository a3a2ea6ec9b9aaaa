/*
 * Lets a dialog content view supply its own dialog title.
 */
package unnamed;

public interface TitleProvider {
	String getTitle();
}

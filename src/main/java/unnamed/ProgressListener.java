/*
 * Callback asking an implementer to show or dismiss a progress bar.
 */
package unnamed;

public interface ProgressListener {

    void notifyShowProgressBar();

    void notifyDismissProgressBar();
}

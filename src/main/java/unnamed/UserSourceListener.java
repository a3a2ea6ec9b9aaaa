/*
 * Callback that UserSourceManager calls after storing a source fetched from the server.
 */
package unnamed;

public interface UserSourceListener {
    void userSourceUpdate();
}

/*
 * Callbacks for changes to a user's session id and name, plus two queries.
 */
package unnamed;

public interface UserStateListener {

    void onSidChanged(String oldSid, String newSid);

    void onNameChanged(String oldName, String newName);

    String getUserLicense();

    boolean isMultiable();
}

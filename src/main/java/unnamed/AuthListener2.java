/*
 * Callback contract with one method, onAuthSuccess, taking a boolean.
 */
package unnamed;

public interface AuthListener2 {
    public void onAuthSuccess(boolean success);
}

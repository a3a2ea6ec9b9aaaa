/*
 * A single callback that reports whether an action string, with its string arguments and an extra
 * object, was handled.
 */
package unnamed;

public interface ActionHandler {
    boolean handleAction(String action, String[] vars, Object extra);
}

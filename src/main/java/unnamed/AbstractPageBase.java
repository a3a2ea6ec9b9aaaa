/*
 * Declares an empty abstract class, so it gives subclasses no state or behavior.
 */
package unnamed;

public abstract class AbstractPageBase {
    
}

/*
 * Implementation of ServiceRegistry that declares no members of its own.
 */
package unnamed;

public class DefaultServiceRegistry implements ServiceRegistry {
}

/*
 * Declares a single query reporting whether the implementer can currently move.
 */
package unnamed;

public interface Movable
{

    boolean canMove();
}

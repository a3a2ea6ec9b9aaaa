/*
 * Comparator with helpers for reading a compare result: zero means equal, positive means the first
 * argument is greater.
 */
package unnamed;

import java.util.Comparator;

public interface IntComparator<T> extends Comparator<T> {

    default boolean isZero(int value) {
        return value == 0;
    }
    default boolean isPositive(int value) {
        return value > 0;
    }

}

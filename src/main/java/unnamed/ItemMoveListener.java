/*
 * Receives the adapter positions of a dragged item and the item it passes over.
 */
package unnamed;

public interface ItemMoveListener {
    void onItemMove(int previousPosition, int targetPosition);
}

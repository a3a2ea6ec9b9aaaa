/*
 * Part of the stand-in for the app's fork of DragSortListView (com.mobeta.android.dslv, not served):
 * the fork's listener, renamed into unnamed, that asks the page around the list to scroll while an
 * item is dragged near the list's top or bottom edge.
 */
package unnamed;

public interface PageVerticalScrollListener {
    void scroll(int x, int y);
}

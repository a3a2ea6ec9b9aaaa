/*
 * Callback interface whose one method receives two current and two previous positions.
 */
package unnamed;

public interface OnScrollListener
{
    void onScroll(int l, int t, int oldl, int oldt);
}

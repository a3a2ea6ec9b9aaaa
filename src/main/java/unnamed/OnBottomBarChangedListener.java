/*
 * Callback interface whose one method receives a height and an offset.
 */
package unnamed;

public interface OnBottomBarChangedListener
{
    void onBottomBarChanged(int height, int offset);
}

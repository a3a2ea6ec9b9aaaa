package unnamed;

import android.view.View;

/**
 * Receives tab clicks; onTabChange also carries the previously shown index.
 */
public interface TabListener {
    /**
     * 点击了第index个tab,之前显示的是lastIndex个tab
     * @param lastIndex 之前显示的tab
     * @param index 点击的tab
     */
    public void onTabChange(View parent, int lastIndex, int index);
    
    /**
     * 点击了第index个tab
     */
    public void onTabClick(View parent, int index);
}

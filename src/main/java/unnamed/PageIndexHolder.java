/*
 * Holds one mutable index, starting at 0.
 */
package unnamed;

public class PageIndexHolder {

    // 栏目起始位置
    public int index = 0;

}

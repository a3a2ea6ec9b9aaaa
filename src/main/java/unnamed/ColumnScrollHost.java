/*
 * Contract for a host whose long list scrolls by column. It exposes the scrollable view, the fixed
 * left column count (including the title), one shared column width, the column counts and the
 * scroll margins.
 */
package unnamed;

import android.view.View;

/**
 * 列滚动宿主接口<br/>
 * 长列表是列滚动的，所以这里使用[Column...]来表述<br/>
 * [column,c]表示列、[row,r]表示行
 */
public interface ColumnScrollHost {
    public boolean isCanScrollAble();
    /**
     * 可滚动的视图部分
     */
	public View getScrollableView();
	
	/**
	 * 左边固定部分的列数量(包括标题)
	 */
	public int getFixCount();
    /**
     * 获取列的宽度
     */
    public int getColumnWidth();
    /**
     * 获取总的列数量(从0开始)
     */
    public int getColumnCount();
    /**
     * 获取可滚动列数量
     */
    public int getScrollColumnCount();
    
    /**
     * 总共可以滚动的最小裕量
     */
    public int totalToScroll();
    
    /**
     * 可用可以滚动的裕量
     */
    public int availableToScroll();

}

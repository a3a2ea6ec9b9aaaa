/*
 * Contract for one table row whose cells scroll sideways. Besides fixed and scroll column counts
 * and per-column widths, it reports its current horizontal scroll offset. It also holds the
 * CellAdapter that fills its cells, which TableBaseAdapter.bindRow reads and sets.
 */
package unnamed;

import android.view.View;

public interface RowScrollHost {

	public View getScrollableView();
	
	public int getScrollableViewScrollX();
	
	public int getFixCount();
	
	public int getColumnWidth(int column);
	
	public int getColumnCount();
	
	public int getScrollColumnCount();
	
	public boolean isCanScrollAble();
	
    public void setCellAdapter(CellAdapter adapter);
    
    public CellAdapter getCellAdapter();
    
    /**
     * 总共可以滚动的最小裕量
     */
    public int totalToScroll();
    
    /**
     * 可用可以滚动的裕量
     */
    public int availableToScroll();
}

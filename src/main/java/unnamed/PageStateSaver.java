/*
 * Callback through which a page is told to save its current state.
 */
package unnamed;

public interface PageStateSaver
{
	/**
	 * 保存当前页面的状态
	 */
	public void savePageState();
}

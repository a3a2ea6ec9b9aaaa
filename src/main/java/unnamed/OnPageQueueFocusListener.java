package unnamed;

/**
 * 非当前Queue里面的Page拿到焦点
 */
public interface OnPageQueueFocusListener {

	/**
	 * Component的焦点切换的变化
	 * <p>
	 * @param pageQueueId:PageQueueId
	 * @param oldPageId:原焦点的PageId
	 * @param newPageId:现焦点的PageId 
	 */
	public void pageQueueFocusPageChange(int pageQueueId, int oldPageId, int newPageId);
}

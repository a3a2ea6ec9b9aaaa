package unnamed;

/**
 * <p>选择已经改变，请在此做出相应的处理。
 */
public interface OnSelectedChangeListener {
	/**
	 * <p>选择已经改变
	 * @param tabIndex 变化前选中
	 * @param position 变化后选中的
	 */
	public void onSelectedChange(int tabIndex, int position);
	/**
	 * <p>选择PageID已经改变
	 * @param pageId 变化后选中的
	 */
	public void onSelectedIdChange(int pageId);
}

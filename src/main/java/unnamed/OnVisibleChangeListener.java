package unnamed;

/**
 * <p>用以控制下层组件的显示与否
 */
public interface OnVisibleChangeListener{

	/**
	 * <p>显示变化
	 * @param visible
	 */
	public void onVisibleChange(boolean visible);
}

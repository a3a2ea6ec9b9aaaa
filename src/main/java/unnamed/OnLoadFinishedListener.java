/*
 * Callback handed loaded JSON text together with its JSON key.
 */
package unnamed;

public interface OnLoadFinishedListener{

	/**
	 * <p>数据加载完成，逻辑处理在此处理
	 * @param jsonString
	 */
	public void onLoadFinished(String jsonString, String jsonKey);
}

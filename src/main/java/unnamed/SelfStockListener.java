/*
 * Callbacks fired when self-selected stocks change and when their sync succeeds.
 */
package unnamed;

/** 
 * 自选股发生变化后同步数据的接口
 */
public interface SelfStockListener {
	void selfStockChange(boolean asynchroFlag, String data);
	void syncSelfStockSuccess();
}

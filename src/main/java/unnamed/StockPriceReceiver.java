/*
 * Receives chosen prices and flash-order status, and registers or removes a
 * PriceSelectionCallback.
 */
package unnamed;

public interface StockPriceReceiver {
	public boolean isValid();
	public void removeStockWDMMSelectChangeListner();
	public void addStockWDMMSelectChangeListner(PriceSelectionCallback pc);
	public void notifyGetNewStockPrice(int newprice);
	public void notifyFlashOrderStatus(boolean flashstatus);
}

package unnamed;

/**
 * An order-book view (five-level bid/ask) that the flash order panel listens to for a chosen price.
 */
public interface StockWdmmView {

    void addStockWDMMSelectChangeListner(PriceSelectionCallback callback);

    void removeStockWDMMSelectChangeListner();

    boolean isValid();

    void notifyFlashOrderStatus(boolean canFlashOrder);

    void notifyGetNewStockPrice(int type);
}

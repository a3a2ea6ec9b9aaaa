package unnamed;

/** The search result part of the StockSearch page: it follows the page's events and requests data. */
public interface StockSearchComponent extends PageLifecycle, DataReceiver {
}

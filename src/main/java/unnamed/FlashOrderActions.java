/*
 * Declares the operations a presenter offers to a quick order panel: setup and teardown, price and
 * volume input and stepping, order placement and submission, recalculation of shown values, and
 * showing, hiding or closing the panel.
 */
package unnamed;

import android.content.Context;

import com.evtanix.app.event.struct.EQBasicStockInfo;

public interface FlashOrderActions {

    void refresh();

    void showFlashOrder(Context context);

    void init(Context context, int viewMode, EQBasicStockInfo info, int flashModel);

    void onPriceInput(String price);

    void adjustVolume(String countStr, int adjustType);

    void adjustPrice(String priceValue, int adjustType, EQBasicStockInfo stock);

    void placeOrder(String code, String priceStr, String priceValue, String count, int operationType, String market);

    void setOrderState(int state);

    void close();

    void show(Context context);

    boolean isValidOrder(String price, String count);

    void calcDeposit(String price, String count);

    void release();

    void refreshMaxOpen(String price);

    void hideFlashOrder();
}

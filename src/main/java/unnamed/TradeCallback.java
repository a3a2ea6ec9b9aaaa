/*
 * Declares the callbacks a trade component implements: init with a context, event and check
 * methods, a running flag, an enable switch and status notification. A TradeListener set through
 * setListener receives results and is asked via shouldHandle whether to act; no behaviour is
 * defined here.
 */
package unnamed;

import android.content.Context;

public interface TradeCallback {
    void setListener(TradeListener tListener);

    /**
     * 初始化
     */
    void init(Context context, al menuBuilder);

    /**
     * 处理
     */
    boolean acceptEvent(aw event);

    boolean checkOrder(al order, an pr);

    boolean isRunning();

    void setEnabled(boolean enable);

    boolean checkCancel(al order, an order1);

    void notifyStatus(al list, boolean status);

    interface TradeListener {
        void onResult(al list, boolean status);

        boolean shouldHandle(al list);
    }
}

/*
 * Lifecycle and queueing calls of a trade log store, implemented by TradeLogPresenterImpl.
 */
package unnamed;

import android.content.Context;

public interface LogPresenter {
    void restore();

    void flush();

    void init(Context context);

    void addLog(TradeLogEntry log);

    void shutdown();
}

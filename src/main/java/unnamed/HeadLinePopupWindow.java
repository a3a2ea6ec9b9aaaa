package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.evtanix.android.component.fenshitab.component.PanKouHangQingComponent;
import com.evtanix.android.futures.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;

/**
 * The full quote of a contract (the order-book header table) dropped down under the time-share
 * headline or the K-line title bar. The table asks the quote server for the contract's real-time
 * fields while it shows and stops when the window closes.
 */
public class HeadLinePopupWindow extends PopupWindow {

    private final PanKouHangQingComponent quoteTable;

    public HeadLinePopupWindow(Context context) {
        super(context);
        quoteTable = (PanKouHangQingComponent) LayoutInflater.from(context)
                .inflate(R.layout.view_headline_popup, null);
        setContentView(quoteTable);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    /** Drops the quote of stockInfo down under anchor. */
    public void show(View anchor, EQBasicStockInfo stockInfo) {
        show(anchor, 0, 0, stockInfo);
    }

    /** Drops the quote of stockInfo down under anchor, moved by x and y. */
    public void show(View anchor, int x, int y, EQBasicStockInfo stockInfo) {
        if (anchor == null || stockInfo == null) {
            return;
        }
        quoteTable.setStockInfo(stockInfo);
        quoteTable.onForeground();
        quoteTable.request();
        showAsDropDown(anchor, x, y);
    }

    @Override
    public void dismiss() {
        quoteTable.onRequestRemove();
        quoteTable.onBackground();
        super.dismiss();
    }
}

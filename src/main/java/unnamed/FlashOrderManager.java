package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evtanix.android.component.GGButton;
import com.evtanix.android.component.StockBaseMMPriceView;
import com.evtanix.android.weituo.flashorder.FlashOrderBaseContainer;
import com.evtanix.app.event.struct.EQBasicStockInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The flash order panel's owner: one panel at a time, laid over the bottom of the activity that
 * asked for it. It keeps what the panel's views share: the positions, the funds model, the
 * order-book level the user picked, the last order-book prices and a price to carry into the
 * order view.
 */
public class FlashOrderManager {

    private static FlashOrderManager instance;

    private FlashOrderBaseContainer container;
    private List<ChiCangListModel> chiCangList = new ArrayList<ChiCangListModel>();
    private TransactionZcModel zcModel;
    private String selectedCode;
    private String selectedWuDangPrice;
    private String savedTradePrice;
    private String[] lastPrices;

    public static synchronized FlashOrderManager getInstance() {
        if (instance == null) {
            instance = new FlashOrderManager();
        }
        return instance;
    }

    /**
     * The order button under the quote: opens the panel when a trade account is logged in, else
     * the login guide, which opens the panel after the login.
     */
    public void showFlashOrder(Context context, EQBasicStockInfo stockInfo, GGButton button) {
        if (WeituoAccountManager.getInstance().getCurrentAccount() == null) {
            LoginManagerDialog.getInstance().showGuideLogin(context,
                    WeituoAccountManager.getInstance().getAccounts(), stockInfo, button);
            return;
        }
        showFlashOrder(context, stockInfo, 1, button);
    }

    /**
     * Lays the panel's first page over the bottom of the activity; a panel already open is closed
     * first. contentView is the quote view the panel reads its prices from.
     */
    public void showFlashOrder(Context context, EQBasicStockInfo stockInfo, int displayType, View contentView) {
        ViewGroup root = contentRoot(context);
        if (root == null || stockInfo == null || contentView == null) {
            return;
        }
        dismissFlashOrder();
        container = new FlashOrderBaseContainer(root.getContext());
        container.setOrientation(android.widget.LinearLayout.VERTICAL);
        root.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        container.initData(stockInfo, displayType, contentView);
        container.addFlashOrderFirstView();
    }

    /**
     * A tap on an order-book level: opens the panel when a trade account is logged in. Returns
     * whether it opened.
     */
    public boolean tryShowFlashOrder(Context context, EQBasicStockInfo stockInfo, StockBaseMMPriceView view) {
        if (WeituoAccountManager.getInstance().getCurrentAccount() == null) {
            LoginManagerDialog.getInstance().showGuideLogin(context,
                    WeituoAccountManager.getInstance().getAccounts(), stockInfo, view);
            return false;
        }
        showFlashOrder(context, stockInfo, 1, view);
        return isShowing();
    }

    public boolean isShowing() {
        return container != null && container.getParent() != null;
    }

    public void dismissFlashOrder() {
        FlashOrderBaseContainer current = container;
        container = null;
        selectedWuDangPrice = null;
        lastPrices = null;
        if (current != null) {
            current.onRemove();
            if (current.getParent() instanceof ViewGroup) {
                ((ViewGroup) current.getParent()).removeView(current);
            }
        }
    }

    public void dismiss() {
        dismissFlashOrder();
    }

    public void close() {
        dismissFlashOrder();
    }

    public void closeFlashOrderView() {
        dismissFlashOrder();
    }

    /**
     * Leaves the order or close-position view for the panel's first page.
     */
    public void back() {
        if (container != null) {
            container.backToFirstView();
        }
    }

    public void hideFlashOrderView() {
        back();
    }

    /**
     * The order view asks to be shown while its keyboard opens (true) or after it closes (false):
     * the panel stays on top of the page either way.
     */
    public void showFlashOrderView(Context context, boolean keyboardShown) {
        if (isShowing()) {
            container.setVisibility(View.VISIBLE);
            container.bringToFront();
        }
    }

    /**
     * Back key: an order or close-position view goes back to the first page, the first page closes
     * the panel. False when no panel is open.
     */
    public boolean handleBackKey(int keyCode) {
        if (!isShowing()) {
            return false;
        }
        if (container.isFlashOrderFirstViewShowing()) {
            dismissFlashOrder();
        } else {
            back();
        }
        return true;
    }

    public boolean handleKeyDown(int keyCode) {
        return handleBackKey(keyCode);
    }

    public void showPingCangView(List<ChiCangListModel> list) {
        if (container != null) {
            container.addPingCangView(list);
        }
    }

    /**
     * The order view has been added: the level picked before it opened becomes its price.
     */
    public void onFlashOrderViewShown() {
        if (container != null && container.getFlashOrderView() != null
                && NumberUtils.isDecimal(selectedWuDangPrice)) {
            container.getFlashOrderView().setFlashOrderPrice(selectedWuDangPrice);
        }
    }

    /**
     * The close-position page asks for the latest prices again.
     */
    public void refreshViewData() {
        if (container != null) {
            container.requestZuiXinJia();
        }
    }

    /**
     * The price picked on the order book: shown in the order view when one is open, else kept
     * for the order view that opens next.
     */
    public void setOrderPrice(String price) {
        selectedWuDangPrice = price;
        if (container != null && container.getFlashOrderView() != null) {
            container.getFlashOrderView().setFlashOrderPrice(price);
        } else {
            savedTradePrice = price;
        }
    }

    public String getSelectedWuDangPrice() {
        return selectedWuDangPrice;
    }

    /**
     * A typed price that is not the picked level drops the level's highlight.
     */
    public void onPriceInput(String price) {
        if (!TextUtils.equals(price, selectedWuDangPrice)) {
            clearSelectedWuDangBg();
        }
    }

    public void clearSelectedWuDangBg() {
        selectedWuDangPrice = null;
        StockBaseMMPriceView view = container != null ? container.getStockMMView() : null;
        if (view != null) {
            view.clearSelectedBg();
        }
    }

    /**
     * Opponent price from the order book's prices (sell levels first, then buy levels): a buy
     * (1) or a close of a short (4) takes the best ask, a sell (2) or a close of a long (3) the
     * best bid. The prices are kept for getDuiShouJiaPrice.
     */
    public String getDuiShouJia(int type, String[] prices) {
        if (prices != null) {
            lastPrices = prices;
        }
        return getDuiShouJiaPrice(type);
    }

    public String getDuiShouJiaPrice(int type) {
        String[] prices = lastPrices;
        if (prices == null || prices.length < 2) {
            return null;
        }
        int half = prices.length / 2;
        if (type == 1 || type == 4) {
            return prices[half - 1];
        }
        if (type == 2 || type == 3) {
            return prices[half];
        }
        return null;
    }

    public String getZhangTingPrice() {
        return limitPrice(StockBaseMMPriceView.PRICE_INDEX_UPPERLIM);
    }

    public String getDieTingPrice() {
        return limitPrice(StockBaseMMPriceView.PRICE_INDEX_LOWERLIM);
    }

    public String getLimitUpPrice() {
        return getZhangTingPrice();
    }

    public String getLimitDownPrice() {
        return getDieTingPrice();
    }

    private String limitPrice(int index) {
        StockBaseMMPriceView view = container != null ? container.getStockMMView() : null;
        return view != null ? view.getPriceValues(index) : null;
    }

    public List<ChiCangListModel> getChiCangList() {
        return chiCangList;
    }

    public void setChiCangList(List<ChiCangListModel> list) {
        chiCangList = list != null ? list : new ArrayList<ChiCangListModel>();
    }

    public void setSelectedCode(String code) {
        selectedCode = code;
    }

    public TransactionZcModel getZcModel() {
        return zcModel;
    }

    public TransactionZcModel getTransactionZcModel() {
        return zcModel;
    }

    public void setZcModel(TransactionZcModel model) {
        zcModel = model;
    }

    public String getSavedTradePrice() {
        return savedTradePrice;
    }

    public void setSavedTradePrice(String price) {
        savedTradePrice = price;
    }

    private static ViewGroup contentRoot(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) {
            return null;
        }
        View root = ((Activity) context).findViewById(android.R.id.content);
        return root instanceof ViewGroup ? (ViewGroup) root : null;
    }
}

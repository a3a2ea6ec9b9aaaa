package unnamed;

import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;

import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.LandscapeActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * The landscape activity's pages: one page stack whose root is the landscape frame the activity
 * was started with. The activity shows what the stack hands it (PageNavigator); the manager keeps
 * each frame's runtime parameter for the switch back to portrait.
 */
public class TradeUiManager extends UiManager {

    private final PageStackController stack = new PageStackController(0);
    private final Map<Integer, ActionArgs> switchParams = new HashMap<Integer, ActionArgs>();
    private final String stockCode;

    public TradeUiManager(LandscapeActivity activity, Handler handler, int landscapeFrameId, String stockCode) {
        super(activity, handler);
        this.stockCode = stockCode;
        stack.setRootController(MiddlewareProxy.createController(landscapeFrameId, -1));
    }

    public void setOnPageActionListener(LandscapeActivity navigator) {
        stack.setNavigator(navigator);
    }

    /**
     * The stock the activity was started for goes to the root page, which is then shown.
     */
    public void setInitAction(PendingAction action) {
        BaseTabPage root = stack.getTopController();
        if (root != null && action != null) {
            root.trySetPendingAction(action);
        }
        stack.refreshTop(false, -1);
    }

    @Override
    public void handleAction(StockAction action) {
        if (action != null) {
            stack.handleRequest(action);
        }
    }

    public void handleStockAction(StockAction action) {
        handleAction(action);
    }

    @Override
    public BaseTabPage getCurrentPage() {
        return stack.getTopController();
    }

    public Page getCurrentStockPage() {
        return stack.getCurrentPage();
    }

    @Override
    public Page getCurrentPageController() {
        return stack.getCurrentPage();
    }

    public PageStackController getPageStackController() {
        return stack;
    }

    public void goBack() {
        stack.goBackLandscape();
    }

    /**
     * A dialog on top is closed by the stack itself; otherwise the top page is popped (at the root
     * the stack shows its hint).
     */
    public void onBackKeyDown() {
        int size = stack.getStackSize();
        stack.onBackPressed();
        if (stack.getStackSize() == size) {
            goBack();
        }
    }

    public void onMenuItemSelected(int menuPageId, MenuItem item) {
        handleMenuItem(resolveMenuId(menuPageId), item);
    }

    public void refreshPage(StockInfoHolder holder) {
        stack.onForeground(holder);
    }

    public void pause() {
        stack.onBackground();
    }

    public void destroy() {
        stack.onDestroyAll();
        switchParams.clear();
    }

    /**
     * The curve container reports the parameter (the stock) of the frame it shows.
     */
    public void updateFrame(int frameId, ActionArgs param) {
        switchParams.put(frameId, param);
    }

    /**
     * The parameter the portrait page takes over: the one the frame reported, else the stock of the
     * current page, else the stock the activity was started for; null when there is none.
     */
    public ActionArgs getSwitchParam(int landPageId) {
        ActionArgs param = switchParams.get(landPageId);
        if (param != null) {
            return param;
        }
        Page page = stack.getCurrentPage();
        String code = page != null ? page.getStockCode() : null;
        String name = page != null ? page.getStockName() : null;
        if (TextUtils.isEmpty(code)) {
            code = stockCode;
        }
        return TextUtils.isEmpty(code) ? null : new ActionArgs(1, new EQBasicStockInfo(name, code));
    }
}

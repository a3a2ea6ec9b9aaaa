/*
 * Routes UI events to the current scene. executeAction first closes an open options menu and
 * records navigation through BehaviorTracker. It then switches on getActionType and casts the
 * event to the class whose override returns that number: 7501 StockAction, 7502
 * StartActivityAction, 7504 PageAction, 7509 ResetStateAction, 7531 MarketDataAction. Types
 * missing from the switch are recorded but otherwise ignored. For 7510 it may first resolve the
 * stock's market through resolveStockMarket and adjustActionCode, or return early while the market
 * id is requested.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.evtanix.android.futures.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.Hexin;

public class UiActionHelper {

    /**
     * Closes the options menu only when the current activity is of the imported main activity type
     * and its system menu exists.
     */
    public static void closeHexinOptionsMenu(PageTransitionEvent actionEntry) {
        Activity curActivity = null;
        Hexin hexin;

        if (MiddlewareProxy.getUiManager() != null) {
            curActivity = MiddlewareProxy.getUiManager().getCurrentActivity();
        }
        if (curActivity instanceof Hexin) {
            hexin = (Hexin) curActivity;
            if (hexin.getHexinSystemMenu() != null) {
                hexin.closeOptionsMenu();
            }
        }
    }

    /**
     * Applies only to markets that isStock88 accepts and to index symbols: 2351 becomes 2210, 2352
     * becomes 2225, 2354 becomes 2224 and 2355 becomes 2226. Any other code, or any other stock,
     * passes through unchanged.
     */
    public static int adjustActionCode(int oldCode, String marketId, EQBasicStockInfo eqStockInfo) {
        int ret = oldCode;
        if (MarketTypeUtils.isStock88(marketId) && MarketTypeUtils.isIndexSymbol(eqStockInfo.getCode())) {
            switch (ret) {
                case 2351:
                    ret = 2210;
                    break;
                case 2352:
                    ret = 2225;
                    break;
                case 2354:
                    ret = 2224;
                    break;
                case 2355:
                    ret = 2226;
                    break;
            }
        }
        return ret;
    }

    public static void executeAction(PageTransitionEvent actionEntry) {
        BaseScene currentController;
        int actionType;
        // The menu close and the recording run before dispatch for every event, including types
        // the switch ignores.
        closeHexinOptionsMenu(actionEntry);
        recordAction(actionEntry);
        actionType = actionEntry.getActionType();
        currentController = ManagerRegistry.getScene();
        StartActivityAction startActivityAction;
        Activity activity;
        Intent intent;
        switch (actionType) {
            case 7501:
                StockAction stockNameAction = (StockAction) actionEntry;
                if (stockNameAction.isEnabled()) {
                    currentController.handleMessage(stockNameAction);
                } else {
                    currentController.sendUiMessage(stockNameAction);
                }
                break;
            case 7529:
                DownloadManager.getInstance().setEnabled(true);
                currentController.getController().refreshPage();
                break;
            case 7502:
                startActivityAction = (StartActivityAction) actionEntry;
                activity = null;
                if (MiddlewareProxy.getUiManager() != null) {
                    activity = MiddlewareProxy.getUiManager().getCurrentActivity();
                }
                if (activity != null) {
                    // Real-time data is stopped as soon as an activity exists, even if
                    // createIntent then returns null and nothing starts.
                    MiddlewareProxy.requestStopRealTimeData();
                    intent = startActivityAction.createIntent();
                    if (intent != null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        activity.startActivity(intent);

                        // The slide-in transition is applied right after startActivity, and only
                        // from API level 5 (ECLAIR) on.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                            activity.overridePendingTransition(R.anim.slide_in_up, 0);
                        }
                    }
                }
                break;
            case 7504:
                currentController.goBack();
                break;
            case 7522:
                currentController.getController().reloadPage();
                break;
            case 7526:
                currentController.getController().refreshPage();
                break;
            case 7510:
                GotoUnknownFrameAction gotoUnknownFrameAction = (GotoUnknownFrameAction) actionEntry;
                int frameType = gotoUnknownFrameAction.getFrameType();
                int i = gotoUnknownFrameAction.getCode();
                switch (frameType) {
                    case 1:
                        String marketId = gotoUnknownFrameAction.getMarket();
                        AppLog.logInfo("AM_HQ_TABLE", "executorAction():marketId=" + marketId);
                        // A market that is empty, "--" or "-1" counts as unknown, so the market of
                        // the stock code itself is looked up instead.
                        if (TextUtils.isEmpty(marketId) || "--".equals(marketId) || "-1".equals(marketId)) {
                            ActionArgs requestParams = gotoUnknownFrameAction.getData();
                            int param = requestParams.getActionId();
                            // Only data action ids 1 and 21 have their payload treated as an
                            // EQBasicStockInfo; other ids keep the original code.
                            if (param == 1 || param == 21) {
                                EQBasicStockInfo stockInfo = (EQBasicStockInfo) requestParams.getPayload();
                                if (stockInfo != null && !TextUtils.isEmpty(stockInfo.getCode())) {
                                    String stockMarket = MiddlewareProxy.getStockMarket(stockInfo.getCode());
                                    if (TextUtils.isEmpty(stockMarket) || TextUtils.equals(stockMarket, "--")) {
                                        // The market is still unknown, so the market id is
                                        // requested and the method returns without dispatching
                                        // this event.
                                        gotoUnknownFrameAction.requestStockMarketId(stockInfo);
                                        return;
                                    } else {
                                        stockInfo.setMarket(stockMarket);
                                        gotoUnknownFrameAction.setMarket(stockMarket);
                                        i = resolveStockMarket(gotoUnknownFrameAction, gotoUnknownFrameAction.getMarket());
                                    }
                                }
                            }
                        } else {
                            i = resolveStockMarket(gotoUnknownFrameAction, gotoUnknownFrameAction.getMarket());
                        }
                }
                // Frame types other than 1, and unknown markets that fall through, keep the code
                // read at the start of this case.
                gotoUnknownFrameAction.setCode(i);
                // On the main thread the scene handles the event at once; from any other thread
                // the event goes through sendUiMessage.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    currentController.handleMessage(gotoUnknownFrameAction);
                } else {
                    currentController.sendUiMessage(gotoUnknownFrameAction);
                }
                break;
            case 7509:
                currentController.onPause();
                break;
            case 7531:
                MarketDataAction marketDataAction = (MarketDataAction) actionEntry;
                UiManager uiManager = MiddlewareProxy.getUiManager();
                // loadStockInfo must run before handleAction, because it is what sets the event's
                // data.
                marketDataAction.loadStockInfo();
                uiManager.handleAction(marketDataAction);
                break;
            case 7527:
                // The controller is reset first, and the scene is then paused as for 7509.
                currentController.resetController();
                currentController.onPause();
                break;
        }
    }

    /**
     * Returns the event's current code unless the frame type is 1, the market is non-blank and the
     * data action id is 1 or 21. In that case it stores the market on the payload stock and maps
     * the code through the scene's frame id group manager, then through adjustActionCode. Without
     * a manager the code is returned as it is.
     */
    public static int resolveStockMarket(GotoUnknownFrameAction mGotoUnknownFrameAction, String s) {
        BaseScene currentController = ManagerRegistry.getScene();
        int actionId = mGotoUnknownFrameAction.getCode();
        if (1 == mGotoUnknownFrameAction.getFrameType() && s != null && !"".equals(s.trim())) {
            ActionArgs data = mGotoUnknownFrameAction.getData();
            int dataActionId = data.getActionId();
            if (dataActionId == 1 || dataActionId == 21) {
                EQBasicStockInfo eqBasicStockInfo = (EQBasicStockInfo) data.getPayload();
                eqBasicStockInfo.setMarket(s);
                if (!"".equals(s.trim())) {
                    FrameIdGroupManager frameIdGroupManager = currentController.getFrameIdGroupManager();
                    if (frameIdGroupManager != null) {
                        actionId = adjustActionCode(frameIdGroupManager.resolveFrameId(actionId, s), s, eqBasicStockInfo);
                    }
                }
            }
        }
        return actionId;
    }

    /**
     * Sends 7501, 7502 and 7510 to the page-transition tracker. For 7504 it logs a back navigation
     * when there is no previous record. If the previous record is unmarked (backType 0), it marks
     * it as a back and stores that flag; an already marked record is left alone.
     */
    private static void recordAction(PageTransitionEvent actionEntry) {
        int actionTag = actionEntry.getActionType();
        switch (actionTag) {
            case 7501:
            case 7502:
            case 7510:
                BehaviorTracker.handlePageTransition(actionEntry);
                break;
            case 7504:
                CbasJumpPageModel model = BehaviorTracker.getPreviousRecord();
                if (model == null) {
                    BehaviorTracker.recordBackNavigation(1);
                } else if (model.backType == 0) {
                    model.backType = 1;
                    BehaviorTracker.putRuntimeValue("is_fanhui", String.valueOf(model.backType));
                }
                break;
        }
    }
}

/*
 * Connects a quick order panel to an OrderRequester. init creates the requester and registers this
 * presenter as its callback. Rate, unit and account data then arrive through onDataLoaded, are
 * cached in the string fields and minPriceStep, and are passed on to the view. Price and volume
 * input is checked, stepped and formatted here, placeOrder sends a checked order through one of
 * four requester methods, and setOrderState starts submission. release detaches the requester and
 * nulls the view, so later callbacks do nothing.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evtanix.android.futures.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.plat.android.HexinApplication;

import java.util.HashMap;
import java.util.Map;

public class FlashOrderPresenter implements FlashOrderActions, OrderRequester.OrderCallback {
    private final int mode = 1;
    private FlashOrderView view;
    /**
     * Smallest price increment, read from "minpricechangeunit". While it is -1 (not yet known),
     * adjustPrice steps by 1.0 instead.
     */
    private double minPriceStep = -1;
    /**
     * Raw strings from the latest data map. They stay null until a map carrying their whole key
     * group arrives, and they feed calcDeposit and refreshMaxOpen.
     */
    private String depositRate, feeRate, fee, tradeUnit, priceUnit, equity, availableFund, useRate;


    private Handler handler = new Handler(Looper.getMainLooper());
    private OrderRequester requester;

    /**
     * Sets button status 3, the same status onTradeDialog sets after a trade result.
     */
    private Runnable hideButtonTask = new Runnable() {
        @Override
        public void run() {
            if (view != null) {
                view.setOrderBtnStatus(3);
            }
        }
    };

    public FlashOrderPresenter(FlashOrderView view) {
        this.view = view;
    }

    @Override
    public void placeOrder(String code, String priceStr, String priceValue, String count, int operationType, String market) {
        // Nothing is sent before init has created the requester, or when checkInput rejects the
        // input, which has already shown a toast. Operation types 1 to 4 pick buy, sell, close
        // long and close short, and any other value sends nothing.
        if (requester == null) {
            return;
        }
        if (!checkInput(priceValue, count)) {
            return;
        }
        if (operationType == 1) {
            requester.sendBuy(code, priceStr, priceValue, count, market);

        } else if (operationType == 2) {
            requester.sendSell(code, priceStr, priceValue, count, market);
        } else if (operationType == 3) {
            requester.sendCloseLong(code, priceStr, priceValue, count);
        } else if (operationType == 4) {
            requester.sendCloseShort(code, priceStr, priceValue, count);
        }
    }

    protected boolean checkInput(String priceValue, String count) {
        // Price is checked first, so a bad price shows only its own toast and the volume is not
        // examined.
        return checkPrice(priceValue) && checkVolume(count);
    }

    private boolean checkPrice(String priceValue) {
        Context hxApplication = HexinApplication.getHxApplication();
        Resources resources = hxApplication.getResources();
        // Checks run in this order: empty, not a decimal, zero, not a multiple of minPriceStep.
        // The first failure shows its toast and returns false.
        if (TextUtils.isEmpty(priceValue)) {
            ToastUtils.show(resources.getString(R.string.trade_please_input_price));
            return false;
        }
        if (!NumberUtils.isDecimal(priceValue)) {
            ToastUtils.show(resources.getString(R.string.trade_price_error));
            return false;
        }
        if (Double.valueOf(priceValue) == 0) {
            ToastUtils.show(resources.getString(R.string.trade_price_can_not_zero));
            return false;
        }
        // Uses the current minPriceStep, which is still -1 until rate data has arrived.
        if (!TradeCalcUtil.isMultipleOf(minPriceStep, priceValue)) {
            ToastUtils.show(resources.getString(R.string.trade_price_not_min_unit));
            return false;
        }
        return true;
    }

    /**
     * 校验手数
     */
    private boolean checkVolume(String count) {
        Context hxApplication = HexinApplication.getHxApplication();
        Resources resources = hxApplication.getResources();
        if (TextUtils.isEmpty(count) || TextUtils.isEmpty(count.trim())) {
            ToastUtils.show(resources.getString(R.string.trade_please_input_volume));
            return false;
        }
        // Only whole numbers are accepted, and any all-zero form such as "00" is rejected.
        if (!NumberUtils.isDigits(count)) {
            ToastUtils.show(resources.getString(R.string.trade_please_input_volume));
            return false;
        }
        // Removing every '0' leaves an empty string only for all-zero input: "00" becomes "" and
        // is rejected, while "100" becomes "1" and passes.
        if (TextUtils.isEmpty(count.replace("0", ""))) {
            ToastUtils.show(resources.getString(R.string.trade_count_can_not_zero));
            return false;
        }

        return true;
    }

    /**
     * 设置下单状态
     */

    @Override
    public void setOrderState(int state) {
        // Requires init to have run, because requester is used here without a null check. With no
        // view, nothing starts. Button status 1 is set before the requester begins submitting.
        if (view == null) {
            return;
        }
        // 提交委托中
        view.setOrderBtnStatus(1);
        requester.start();
    }

    @Override
    public void onPriceInput(String price) {
        // Non-decimal text is dropped and the field is left unchanged.
        if (NumberUtils.isDecimal(price)) {
            view.setFlashOrderPrice(price);
        }
    }

    private String formatPrice(double price) {
        return NumberUtils.formatDouble(price, minPriceStep);
    }

    /**
     * 调整报单价格
     */
    @Override
    public void adjustPrice(String priceValue, int adjustType, EQBasicStockInfo stock) {
        // The stock is only checked for presence. adjustType 2 steps down, 1 steps up, and any
        // other value does nothing.
        if (stock == null || stock.getCode() == null) {
            return;
        }
        if (adjustType == 2) {
            // 价格减一丝
            if (NumberUtils.isDecimal(priceValue)) {
                double price = Double.parseDouble(priceValue);
                // Steps down by minPriceStep, or by 1.0 while it is unknown, and never below zero.
                // With a step of 0.2, "3.0" gives 2.8, while "0.1" gives 0.0 instead of -0.1.
                price = (minPriceStep != -1) ? (price - minPriceStep > 0.0d ? price - minPriceStep : 0.0d) : (price - 1.0 > 0.0d ? price - 1.0 : 0.0d);
                String priceStr = formatPrice(price);
                if (view != null) {
                    // A formatted result longer than eight characters is refused with a toast, and
                    // the field is reset to the incoming price.
                    if (priceStr != null && priceStr.length() <= 8) {
                        view.setFlashOrderPrice(priceStr);
                    } else {
                        String exceeedMsg = HexinApplication.getHxApplication().getString(R.string.flashorder_input_exceed_max_length);
                        view.showToast(exceeedMsg);
                        view.setFlashOrderPrice(priceValue);
                    }

                }
            }
        } else if (adjustType == 1) {
            // 价格加一丝
            if (NumberUtils.isDecimal(priceValue)) {
                double price = Double.parseDouble(priceValue);
                price = (minPriceStep != -1) ? (price + minPriceStep) : (price + 1.0);
                String priceStr = formatPrice(price);
                if (view != null) {
                    if (priceStr != null && priceStr.length() <= 8) {
                        view.setFlashOrderPrice(priceStr);
                    } else {
                        String exceeedMsg = HexinApplication.getHxApplication().getString(R.string.flashorder_input_exceed_max_length);
                        view.showToast(exceeedMsg);
                        view.setFlashOrderPrice(priceValue);
                    }
                }
            } else {
                // With no valid price to step from, the field is seeded with one step, or with 1.0
                // while the step is unknown.
                if (minPriceStep != -1) {
                    if (view != null) {
                        view.setFlashOrderPrice(formatPrice(minPriceStep));
                    }
                } else {
                    view.setFlashOrderPrice(formatPrice(1.0d));
                }
            }
        }
    }

    /**
     * 调整下单手数
     */
    @Override
    public void adjustVolume(String countStr, int adjustType) {
        // Non-digit input, including empty text, counts as 0.
        long count = 0;
        if (!NumberUtils.isDigits(countStr)) {
            countStr = "0";
        }
        count = Long.parseLong(countStr);
        // Fraction cases round up, so a positive count stays at least 1. Starting from 7: case 6
        // gives ceil(14/3) = 5, case 4 gives 4, case 5 gives 3 and case 7 gives 2. An unknown
        // adjustType keeps the parsed count.
        switch (adjustType) {
            case 12:
                // 手数加1
                count = count + 1;
                break;
            case 6:
                // 三分之二
                count = (long) Math.ceil(count * 2.0d / 3);
                break;
            case 4:
                // 一半
                count = (long) Math.ceil(count * 1.0d / 2);
                break;
            case 5:
                // 三分之一
                count = (long) Math.ceil(count * 1.0d / 3);
                break;
            case 7:
                // 四分之一
                count = (long) Math.ceil(count * 1.0d / 4);
                break;
            case 13:
                // 手数减1
                count = count - 1;
                // Never goes below 1: a count of 1 drops to 0 and is clamped back to 1.
                count = (count > 0) ? count : 1;
                break;
        }


        // Results over eight digits are refused with a toast; for example, 99999999 plus one gives
        // 100000000. A result of 0, such as any fraction of 0, leaves the field untouched.
        if (("" + count).length() <= 8) {
            if (count > 0) {
                view.setFlashOrderVolume("" + count);
            }
        } else {
            String exceeedMsg = HexinApplication.getHxApplication().getString(R.string.flashorder_input_exceed_max_length);
            view.showToast(exceeedMsg);
        }
    }

    @Override
    public void init(Context context, int viewMode, EQBasicStockInfo info, int flashViewMode) {
        // Must run before refresh, placeOrder and setOrderState, which all go through the
        // requester.
        requester = new OrderRequester(info);
        requester.setListener(this);
    }

    @Override
    public void refresh() {
        if (requester != null) {
            requester.request();
        }
    }

    @Override
    public void showFlashOrder(final Context context) {
        // The no-argument Handler is bound to the calling thread's looper. The panel is shown with
        // true after about 20 ms, while show displays it at once with false.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                FlashOrderManager.getInstance().showFlashOrderView(context, true);
            }
        }, 20L);
    }

    @Override
    public void show(Context context) {
        FlashOrderManager.getInstance().showFlashOrderView(context, false);
    }

    @Override
    public void hideFlashOrder() {
        FlashOrderManager.getInstance().hideFlashOrderView();
    }

    @Override
    public void close() {
        AppLog.logDebug("FlashOrderManager", " closeFlashOrderView");
        FlashOrderManager.getInstance().closeFlashOrderView();
    }

    @Override
    public void release() {
        // The callback is detached before the requester is disposed, and the view is nulled last.
        // Callbacks arriving afterwards therefore find no view.
        if (requester != null) {
            requester.clearListener();
            requester.dispose();
            requester = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        view = null;
    }

    /**
     * 计算保证金
     */
    @Override
    public void calcDeposit(String price, String count) {
        // Pushes its result under "baozhengjin" through the same setViewData path used for loaded
        // data. Its inputs are the cached strings, which are null before the first data arrives.
        HashMap<String, String> resultMap = new HashMap<String, String>();
        String deposit = TradeCalcUtil.calcTradeAmount(depositRate, tradeUnit, priceUnit, price, count);
        resultMap.put("baozhengjin", deposit);

        if (view != null) {
            view.setViewData(resultMap);
        }
    }

    /**
     * 刷新可开仓位
     */
    @Override
    public void refreshMaxOpen(String price) {
        // Passes the cached rates, units, fee and availableFund with the given price, including
        // nulls if no data has loaded yet.
        String maxKaicang = TradeCalcUtil.calcMaxQuantity(depositRate, feeRate, tradeUnit, priceUnit, price, availableFund, fee);
        if (view != null) {
            view.updateMaxKaicang(maxKaicang);
        }
    }

    /**
     * 是否是有效委托
     */
    @Override
    public boolean isValidOrder(String price, String count) {
        // Unlike checkInput, this shows no toast and does no step check. Both values must parse
        // and be strictly positive: "0.5" with "3" passes, "1" with "0" fails.
        if (NumberUtils.isDecimal(price) && NumberUtils.isDigits(count)) {

            float p = Float.valueOf(price);
            long c = Long.valueOf(count);
            if (p > 0 && c > 0) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void onDataLoaded(Map<String, String> ret) {
        // Fields are updated before the view gets the map, so recalculations requested inside
        // updateRates and updateEquity see the new values.
        updateRates(ret);
        updateEquity(ret);
        if (view != null) {
            view.setViewData(ret);
        }
    }


    private void updateRates(Map<String, String> resultMap) {
        if (resultMap == null) {
            return;
        }
        String baozhengjinrate = "baozhengjinrate";
        String shouxufeirate = "shouxufeirate";
        String shouxufie = "shouxufei";
        // Each key group is copied only when all three keys are present; a partial group keeps the
        // previous values. A present key may still map to null, which loadMargin can produce.
        if (resultMap.containsKey(baozhengjinrate) && resultMap.containsKey(shouxufeirate) && resultMap.containsKey(shouxufie)) {
            depositRate = resultMap.get(baozhengjinrate);
            feeRate = resultMap.get(shouxufeirate);
            fee = resultMap.get(shouxufie);
        }
        String tradeu = "tradeunit";
        String priceu = "priceunit";
        String minChanhu = "minpricechangeunit";
        if (resultMap.containsKey(tradeu) && resultMap.containsKey(priceu) && resultMap.containsKey(minChanhu)) {
            tradeUnit = resultMap.get(tradeu);
            priceUnit = resultMap.get(priceu);
            String minChange = resultMap.get(minChanhu);
            if (NumberUtils.isDecimal(minChange)) {
                minPriceStep = Double.valueOf(minChange);
            }

        }

        // The view is asked to recalculate even when neither group matched.
        if (view != null) {
            view.calculateBaoZhengJin();
            view.toCalculateMaxKaiCang();
        }
    }

    private void updateEquity(Map<String, String> resultMap) {
        if (resultMap == null) {
            return;
        }
        String quanyi = "quanyi";
        String keyong = "keyong";
        String usRate = "userate";
        // Only a complete equity group triggers another max-quantity recalculation.
        if (resultMap.containsKey(quanyi) && resultMap.containsKey(keyong) && resultMap.containsKey(usRate)) {
            equity = resultMap.get(quanyi);
            availableFund = resultMap.get(keyong);
            useRate = resultMap.get(usRate);
            if (view != null) {
                view.toCalculateMaxKaiCang();
            }
        }
    }


    @Override
    public void showError(String errorMsg) {
        if (view != null) {
            view.showToast(errorMsg);
        }
    }

    @Override
    public void onConfirmDialog(String title, String message, String buttonLeftText, String buttonRightText) {
        FlashOrderView currentView = view;
        if (currentView == null) {
            return;
        }
        // Title, message and button texts are not passed on; the view shows its own confirm view.
        currentView.showConfirmView();
    }

    @Override
    public void onInfoDialog(String title, String message, String buttonLeftText, String buttonRightText) {
        FlashOrderView currentView = view;
        if (currentView == null) {
            return;
        }
        currentView.showToast(message);
    }

    @Override
    public void onStatusDialog(String title, String message, String buttonLeftText, String buttonRightText) {
        FlashOrderView currentView = view;
        if (currentView == null) {
            return;
        }
        currentView.setOrderBtnStatus(2);
    }

    @Override
    public void onTradeDialog(int confirmType, String title, String mainMsg, String message, String buttonLeftText, String buttonRightText) {
        if (view == null) {
            return;
        }
        // Status 3 is set for every type. Every type shows the message argument, which
        // handleTradeMessage fills with the unmodified server content rather than the substituted
        // text in mainMsg.
        view.setOrderBtnStatus(3);
        if (confirmType == 1) {
            view.showToast(message);


        } else if (confirmType == 2) {
            view.showToast(message);
        } else {
            view.showToast(message);
        }
    }


}

/*
 * Callbacks a presenter uses to drive the panel: price and volume fields, toasts, a confirm view,
 * order button status and key/value maps for display.
 */
package unnamed;

import java.util.Map;

public interface FlashOrderView {
    void setFlashOrderVolume(String volume);
    String getPriceEditTextValue();

    void setFlashOrderPrice(String price);

    void updateMaxKaicang(String maxKaiCang);
    void toCalculateMaxKaiCang();
    void calculateBaoZhengJin();
    void showConfirmView();
    void clearSelectedWuDangBg();

    void showToast(String message);

    void setViewData(Map<String, String> resultMap);

    void setOrderBtnStatus(int statusNotConfirm);


}

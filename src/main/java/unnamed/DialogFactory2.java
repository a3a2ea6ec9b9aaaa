/*
 * Builds the trading dialogs. Each show/create method inflates a layout into a custom view, fills
 * it from its arguments, and passes it to DialogFactory.createThreeButtonViewDialog along with a
 * title, button texts and a final true, then returns the CustomDialog it gets back. The
 * price-change method instead wraps its view, with no data set, in a full-screen PopupWindow.
 * Apart from the one shared instance, nothing is kept between calls.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.evtanix.android.futures.R;
import com.evtanix.android.weituo.component.FanshouConfirmDialogView;
import com.evtanix.android.weituo.component.GaijiaDialogView;
import com.evtanix.android.weituo.component.PingCangSelectorView;
import com.evtanix.android.weituo.component.WeituoConfirmDialogView;

/**
 * 交易弹窗管理类
 */
public class DialogFactory2 {
    /**
     * Set on the first getInstance call; the factory has no other fields, so callers share nothing
     * else through it.
     */
    private static DialogFactory2 instance;

    //禁止外部实例化
    private DialogFactory2() {
    }

    public static DialogFactory2 getInstance() {
        // The first call creates the instance, and every later call returns that same object.
        if (instance == null) {
            instance = new DialogFactory2();
        }
        return instance;
    }


    // ============================确认弹窗===============================
    public CustomDialog showConfirmDialog(Context context, String title, OrderConfirmModel orderConfirmModel, String confirmName, String cancelName) {
        View dialogView = createConfirmView(context, orderConfirmModel);
        // The middle button text is null, so only the caller's confirm and cancel names are
        // passed. All four dialog builders in this class pass true as the last argument.
        return DialogFactory.createThreeButtonViewDialog(context, title, dialogView,
                confirmName, null, cancelName, true);
    }

    private View createConfirmView(Context context, OrderConfirmModel orderConfirmModel) {
        // The cast requires the root of view_weituo_confirm_dialog to be a
        // WeituoConfirmDialogView, or a ClassCastException is thrown. Because the parent is null,
        // the root's XML layout params are not applied during inflation.
        WeituoConfirmDialogView weituoConfirmDialogView = (WeituoConfirmDialogView) LayoutInflater.from(context)
                .inflate(R.layout.view_weituo_confirm_dialog, null);
        weituoConfirmDialogView.setDataView(orderConfirmModel);
        return weituoConfirmDialogView;
    }

    // ============================结束确认弹窗===============================


    // ============================平仓弹窗===============================
    public CustomDialog showPingCangDialog(Context context, ChiCangListModel mDuoCangListModel, ChiCangListModel mkongCangListModel, String duoPrice, String kongPrice, String marketId, PingCangSelectorView.OnPingcangSelectListener onPingcangSelectListener) {
        View dialogView = createPingCangView(context, mDuoCangListModel, mkongCangListModel, duoPrice, kongPrice, marketId, onPingcangSelectListener);
        // The title is empty and all three button texts are null. The user's choice reaches the
        // caller through the onPingcangSelectListener set on the view.
        return DialogFactory.createThreeButtonViewDialog(context, "", dialogView,
                null, null, null, true);
    }


    private View createPingCangView(Context context, ChiCangListModel mDuoCangListModel, ChiCangListModel mkongCangListModel, String duoPrice, String kongPrice, String marketId, PingCangSelectorView.OnPingcangSelectListener onPingcangSelectListener) {
        PingCangSelectorView mPingcangSelectorView = (PingCangSelectorView) LayoutInflater.from(context).
                inflate(R.layout.pingcang_select_dialog_view, null);
        // Both sides get the same marketId. The long side receives mDuoCangListModel with
        // duoPrice, and the short side receives mkongCangListModel with kongPrice.
        mPingcangSelectorView.setmOnPingcangSelectListener(onPingcangSelectListener);
        mPingcangSelectorView.setPingDuoData(mDuoCangListModel, duoPrice, marketId);
        mPingcangSelectorView.setPingKongData(mkongCangListModel, kongPrice, marketId);
        return mPingcangSelectorView;
    }

    // ============================结束平仓弹窗===============================


    public CustomDialog showFanshouDialog(Context context, String title, String confirmName, String cancleName, String backContract, String backVolume) {
        // backContract and backVolume go straight to FanshouConfirmDialogView.setDataView. The
        // confirm name goes in the first button slot and the cancel name in the third.
        View dialogView = createFanshouView(context, backContract, backVolume);
        return DialogFactory.createThreeButtonViewDialog(context, title, dialogView,
                confirmName, null, cancleName, true);
    }

    /**
     * The reverse-position confirmation: the count and price view, confirmText on the ok button
     * (ok_btn) and cancelText on the cancel button (cancel_btn).
     */
    public CustomDialog createFanShouDialog(Context context, String confirmText, String cancelText, String title,
            String count, String price) {
        // showFanshouDialog puts its confirm name first and its cancel name third; this method
        // puts cancelText first and confirmText third. count and price fill createFanshouView's
        // backContract and backVolume parameters, in that order.
        return DialogFactory.createThreeButtonViewDialog(context, title, createFanshouView(context, count, price),
                cancelText, null, confirmText, true);
    }

    private View createFanshouView(Context context, String backContract, String backVolume) {
        // The cast requires the root of view_fanshou_confirm_dialog to be a
        // FanshouConfirmDialogView.
        FanshouConfirmDialogView fanshouConfirmDialogView = (FanshouConfirmDialogView) LayoutInflater.from(context)
                .inflate(R.layout.view_fanshou_confirm_dialog, null);
        fanshouConfirmDialogView.setDataView(backContract, backVolume);
        return fanshouConfirmDialogView;
    }


    /**
     * 创建改价弹框
     * @param context 上下文
     */
    public PopupWindow createGaijiaPopup(Context context) {

        View gaiJiaView = createGaijiaView(context);

        // MATCH_PARENT in both directions makes the popup cover the whole window, and focusable
        // true lets it take input focus. The returned PopupWindow is not shown yet, so the caller
        // has to show it.
        return new PopupWindow(
                gaiJiaView,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                true);
    }

    private View createGaijiaView(Context context) {
        // No data or listeners are set here, so the popup opens with whatever the layout and
        // GaijiaDialogView set up for themselves.
        GaijiaDialogView mGaijiaDialogView = (GaijiaDialogView) LayoutInflater.from
                (context).inflate(R.layout.view_gaijia_dialog, null);
        return mGaijiaDialogView;
    }
}

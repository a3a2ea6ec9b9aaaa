/*
 * Runs a vertical carousel of quote rows, one row per DataItemModel, built from one of two item
 * layouts chosen by sizeMode. initData rebuilds the rows and starts or stops a main-thread handler
 * loop that calls showNext or showPrevious every 3400 ms, depending on direction. updateData
 * refreshes existing rows in place by matching codes. The attached FloatWindowSmallBaseView is
 * told after each data change and after each slide-in animation ends. setSizeMode and
 * setSmallWindow take effect only for rows inflated afterwards, and destroy clears pending scrolls
 * and drops the window reference.
 */
package com.evtanix.android.floatwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.util.HexinUtils;

import java.util.List;

import unnamed.AppLog;
import unnamed.ColorUtils;

public class AutoScrollWithAnimView extends android.widget.ViewAnimator {
    /**
     * With fewer items than this the carousel stays still: a list of 1 stops the loop, a list of 2
     * starts it.
     */
    public static final int SLIDE_MIN_COUNT = 2;

    public static final int DIRECTION_UP = 0;
    public static final int DIRECTION_DOWN = 1;
    private final String logTag = "AutoScrollWithAnimView";

    private int direction = DIRECTION_UP;
    /**
     * Stops startRunning from posting scrollTask a second time; because scrollTask reposts itself,
     * two posts would make two interleaved loops.
     */
    private boolean running = false;
    /**
     * 0 selects the small item layout and any other value the big one; it is read only when rows
     * are inflated, so changing it later does not restyle existing rows.
     */
    private int sizeMode;

    /**
     * Bound to the main looper, so scrollTask and the view calls it makes run on the UI thread
     * whichever thread builds the view.
     */
    private android.os.Handler handler;
    private FloatWindowSmallBaseView smallWindow;

    public AutoScrollWithAnimView(Context context) {
        super(context);
        handler = new android.os.Handler(Looper.getMainLooper());
    }

    public AutoScrollWithAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new android.os.Handler(Looper.getMainLooper());
    }

    public void initData(List<DataItemModel> dataItemModelList) {
        AppLog.logInfo(logTag, "initData(), dataItemModelList=" + dataItemModelList);
        // Old rows are dropped first so repeated calls do not append duplicates; a null list
        // leaves the view empty and stopped.
        removeAllViews();
        addItems(dataItemModelList);
        notifyDataChanged();
        // If the loop is already running, startRunning keeps the existing schedule instead of
        // restarting the 3400 ms delay.
        updateRunning(dataItemModelList);
    }

    public void setSizeMode(int sizeMode) {
        this.sizeMode = sizeMode;
    }

    public void updateData(List<DataItemModel> newDataItemModelList) {
        AppLog.logInfo(logTag, "updateData(), newDataItemModelList=" + newDataItemModelList);
        // Rows are matched to new items by code; new items with no matching row are ignored rather
        // than added, and rows with no match keep their old values.
        int count = getChildCount();
        for(int i = 0; i < count; i++) {
            View curView = getChildAt(i);

            DataItemModel curView_DataItemModel = (DataItemModel) curView.getTag();
            // 如果新数据有更新，则applyData
            for(int j = 0; j < newDataItemModelList.size(); j++) {
                DataItemModel newDataItemModel = newDataItemModelList.get(j);
                if (TextUtils.equals(newDataItemModel.getCode(), curView_DataItemModel.getCode())) {
                    // The new values go into the object already held as the row's tag, so
                    // getCurrentDisplayedData sees them without retagging; timestamp is not
                    // copied.
                    DataItemModel.copyFields(newDataItemModelList.get(j), curView_DataItemModel);
                    setItemViewData(curView);
                }
            }
        }
        notifyDataChanged();
    }

    private void notifyDataChanged() {
        if (smallWindow != null) {
            smallWindow.onDataChanged();
        }
    }

    private void addItems(List<DataItemModel> dataItemModelList) {
        if (dataItemModelList == null) {
            return;
        }

        for (int i = 0; i < dataItemModelList.size(); i++) {
            addItemView(dataItemModelList.get(i));
        }
    }

    @SuppressLint("InflateParams")
    private void addItemView(DataItemModel object) {
        View view;
        // 如果是小尺寸
        if (sizeMode == 0) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.floatwindow_smallview_item, null);
        } else {
            // 如果是大尺寸
            view = LayoutInflater.from(getContext()).inflate(R.layout.floatwindow_bigview_item, null);
        }
        // The model is kept as the tag; setItemViewData, updateData and getCurrentDisplayedData
        // all read it back from there.
        view.setTag(object);
        setItemViewData(view);

        addView(view);
    }

    private void setItemViewData(View targetView) {
        if (targetView == null) {
            return;
        }

        // 如果是数据
        if (targetView.getTag() instanceof DataItemModel) {
            DataItemModel dataItemModel = (DataItemModel) targetView.getTag();
            TextView nameTextView = targetView.findViewById(R.id.stock_name_tv);
            TextView priceTextView = targetView.findViewById(R.id.stock_price_tv);
            nameTextView.setText(dataItemModel.getName());
            priceTextView.setText(formatPrice(dataItemModel.getPrice()));

            // Colours are applied only once smallWindow is set, so rows bound before
            // setSmallWindow keep the layout's default colours until updateData rebinds them.
            applyRiseFallColor(targetView, dataItemModel);
        }
    }

    /**
     * Null, empty and the placeholder all render as the placeholder; any other string is shown as
     * is, with no numeric formatting.
     */
    private String formatPrice(String priceStr) {
        if (TextUtils.isEmpty(priceStr) || "--".equals(priceStr)) {
            return "--";
        } else {
            return priceStr;
        }
    }

    private void updateRunning(List<DataItemModel> modelList) {
        if (modelList == null || modelList.size() < SLIDE_MIN_COUNT) {
            stopRunning();
        } else {
            startRunning();
        }
    }

    /**
     * Returns null when there is no visible row or its tag is not a DataItemModel.
     */
    public DataItemModel getCurrentDisplayedData() {
        View currentView = getCurrentView();
        if (currentView == null) {
            return null;
        }

        // 如果是数据
        if (currentView.getTag() instanceof DataItemModel) {
            return (DataItemModel) currentView.getTag();
        }
        // 其他类型直接返回null
        else  {
            return null;
        }
    }

    public void startRunning() {
        if (!running) {
            // The first slide comes only after a full 3400 ms interval; scrollTask then keeps the
            // same spacing.
            handler.postDelayed(scrollTask, 3400);
            running = true;
        }
    }

    public void stopRunning() {
        // Calling this while already stopped only resets the flag.
        handler.removeCallbacks(scrollTask);
        running = false;
    }

    @Override
    public void showNext() {
        // The animations are reloaded on every call because the two directions use opposite slide
        // pairs, and the freshly loaded in-animation needs the listener attached again.
        setOutAnimation(getContext(), R.anim.floatwindow_slide_out_up);
        setInAnimation(getContext(), R.anim.floatwindow_slide_in_down);
        applyInAnimationListener();

        super.showNext();
    }

    @Override
    public void showPrevious() {
        setOutAnimation(getContext(), R.anim.floatwindow_slide_out_down);
        setInAnimation(getContext(), R.anim.floatwindow_slide_in_up);
        applyInAnimationListener();

        super.showPrevious();
    }

    private void applyInAnimationListener() {
        // With no in-animation set, no current-row notification is sent for that slide.
        if (getInAnimation() != null) {
            getInAnimation().setAnimationListener(animationListener);
        }
    }

    public void setSmallWindow(FloatWindowSmallBaseView smallWindow) {
        this.smallWindow = smallWindow;
    }

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Fires once the incoming row has finished sliding in, so the window is told which row
            // is now fully shown.
            notifyCurrentPlayedChanged();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    private void notifyCurrentPlayedChanged() {
        if (smallWindow != null) {
            smallWindow.onCurrentPlayedDataChanged(getCurrentDisplayedData());
        }
    }

    // 应用涨跌幅颜色色值
    private void applyRiseFallColor(View targetView, DataItemModel dataItemModel) {
        if (targetView == null) {
            return;
        }

        if (smallWindow == null) {
            return;
        }

        if (dataItemModel == null) {
            return;
        }

        // A flag of -1 selects the first price colour, 0 turns both texts grey, and any other
        // value selects the last price colour; the name uses the same colour in the -1 and other
        // cases.
        int zhangdiefuFlag = HexinUtils.getZhangdiefuFlag(dataItemModel.getRiseFail());

        TextView nameTextView = targetView.findViewById(R.id.stock_name_tv);
        TextView priceTextView = targetView.findViewById(R.id.stock_price_tv);

        if (zhangdiefuFlag == -1) {
            priceTextView.setTextColor(ColorUtils.getColor(getContext(), R.color.color_0e8936_009b32_night));
            nameTextView.setTextColor(ColorUtils.getColor(getContext(), R.color.color_222222_ffffff_night));
        } else if (zhangdiefuFlag == 0) {
            priceTextView.setTextColor(ColorUtils.getColor(getContext(), R.color.color_dddddd));
            nameTextView.setTextColor(ColorUtils.getColor(getContext(), R.color.color_dddddd));
        } else {
            priceTextView.setTextColor(ColorUtils.getColor(getContext(), R.color.new_color_ff2433));
            nameTextView.setTextColor(ColorUtils.getColor(getContext(), R.color.color_222222_ffffff_night));
        }
    }

    private Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            // A direction other than the two constants skips the slide but the task still
            // reschedules itself.
            if (direction == DIRECTION_UP) {
                showNext();
            } else if (direction == DIRECTION_DOWN) {
                showPrevious();
            }
            if (handler != null) {
                // Reposting from inside run keeps a fixed 3400 ms gap between slides until
                // stopRunning or destroy removes the pending post.
                handler.postDelayed(this, 3400);
            }
        }
    };

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void destroy() {
        // A null token removes every callback and message on this handler, scrollTask included.
        handler.removeCallbacksAndMessages(null);
        smallWindow = null;
    }
}

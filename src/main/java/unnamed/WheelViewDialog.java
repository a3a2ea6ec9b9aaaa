/*
 * Shows a full-width dialog anchored to the bottom of the screen, holding three WheelView pickers
 * and a message view inflated from one layout by either constructor. setupLayout looks up and
 * styles the wheels and wires the cancel button. Callers then fill the wheels with the set*Items
 * methods or setSelections, attach an OK listener and read the center wheel's position. Binding
 * items to a wheel also makes it visible.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;

import com.common.library.SuperTextView;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.WheelView;

import java.util.List;

/**
 * Bottom dialog with three side-by-side wheel pickers.
 */
public class WheelViewDialog extends CustomDialog {
    protected WheelView leftWheel;
    protected WheelView centerWheel;
    protected WheelView rightWheel;
    protected SuperTextView messageView;

    public WheelViewDialog(Context context, int theme) {
        super(context, theme);
        setupLayout(R.layout.dialog_wheel_view);
    }

    public WheelViewDialog(Context context) {
        super(context);
        setupLayout(R.layout.dialog_wheel_view);
    }

    /**
     * Protected so a subclass can inflate a different layout. That layout must contain WheelViews
     * with the ids left, center and right, since styleWheel calls into each without a null check.
     * The title feature is requested before setContentView, as Android requires, and the window
     * attributes are applied afterwards.
     */
    protected void setupLayout(int layoutId) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(getContext()).inflate(layoutId, null);
        setContentView(view);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER;
        lp.windowAnimations = android.R.style.Animation_Dialog;
        // Clearing the decor padding lets the MATCH_PARENT width reach both screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(lp);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        leftWheel = (WheelView) view.findViewById(com.evtanix.android.futures.R.id.left);
        centerWheel = (WheelView) view.findViewById(com.evtanix.android.futures.R.id.center);
        rightWheel = (WheelView) view.findViewById(com.evtanix.android.futures.R.id.right);
        messageView = (SuperTextView) view.findViewById(R.id.wheel_view_msg);
        styleWheel(leftWheel);
        styleWheel(centerWheel);
        styleWheel(rightWheel);
        // The cancel button is optional; without it the dialog still closes on back or on a touch
        // outside.
        View buttonView = view.findViewById(R.id.wheel_view_cancel);
        if (buttonView != null) {
            buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    public void setLeftItems(List<String> items, int initIndex) {
        bindWheel(leftWheel, items, initIndex);
    }

    public void setCenterItems(List<String> items, int initIndex) {
        bindWheel(centerWheel, items, initIndex);
    }

    public void setRightItems(List<String> items, int initIndex) {
        bindWheel(rightWheel, items, initIndex);
    }

    /**
     * Reads the center wheel only; the left and right positions are not exposed here.
     */
    public int getCenterIndex() {
        return centerWheel.getCurrentItem();
    }

    /**
     * Looks up the OK button on each call, so a later call replaces the earlier listener. A layout
     * without that id is ignored.
     */
    public void setOkListener(View.OnClickListener listener) {
        View buttonView = findViewById(R.id.wheel_view_ok);
        if (buttonView != null) {
            buttonView.setOnClickListener(listener);
        }
    }

    /**
     * initIndex is passed to setInitialItem without any bounds check against the size of the list.
     */
    private void bindWheel(WheelView wheel, List<String> items, int initIndex) {
        wheel.setVisibility(View.VISIBLE);
        wheel.setAdapter(new WheelAdapter(items));
        wheel.setInitialItem(initIndex);
    }

    protected void styleWheel(WheelView wheel) {
        float size = getContext().getResources().getDimension(R.dimen.dimen_20dp);
        wheel.setTextSize(size);
        wheel.setValueTextSize(size);
        wheel.setTextColor(ThemeManager.getColor(R.color.theme_text_bbbbbb_666666));
        wheel.setValueColor(ThemeManager.getColor(R.color.theme_text_222222_dddddd));
        wheel.setInterpolator(new AnticipateOvershootInterpolator());
        wheel.setEnableShadows(false);
    }

    /**
     * Each applyWheelText returns this, so result is this same dialog and the three calls run in
     * order on it. Returning it lets callers chain further calls.
     */
    public WheelViewDialog setSelections(String left, String center, String right) {
        WheelViewDialog result = applyWheelText(leftWheel, left);
        result.applyWheelText(centerWheel, center);
        result.applyWheelText(rightWheel, right);
        return result;
    }

    /**
     * A null wheel is skipped and null text becomes an empty string. The wheel then gets a new
     * WheelAdapter built from its current adapter plus that text.
     */
    private WheelViewDialog applyWheelText(WheelView wheelView, String text) {
        if (wheelView == null) {
            return this;
        }
        String safeText = text == null ? "" : text;
        wheelView.setAdapter(new WheelAdapter(wheelView.getAdapter(), safeText));
        return this;
    }
}

/*
 * Builds and drives a floating overlay panel that lists coloured or styled text lines; the panel
 * is sized from the screen width and added straight to the WindowManager. The constructor inflates
 * the layout, wires the optional auto-show checkbox to a preference, hands the layout params to
 * FloatInfoView and prepares a scroll task. show must add the view before collapse, expand or
 * layout updates can work. FloatInfoView reports user actions back through the controller
 * callbacks: close collapses the panel to a small tab, and exit goes through
 * CbasFloatManager.hide, which calls dismiss. Each added line re-arms a delayed scroll to the
 * bottom.
 */
package unnamed;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evtanix.android.cbas.CBASScrollContainer;
import com.evtanix.android.cbas.CBASTextView;
import com.evtanix.android.cbas.FloatInfoView;
import com.evtanix.android.futures.R;
import com.evtanix.android.futures.sp.SpHideFunction;

public class CbasFloatWindow implements FloatInfoView.FloatViewController {

    private Context context;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    private int screenWidth;
    private FloatInfoView floatView;
    private RelativeLayout contentView;
    private LinearLayout infoList;
    private CBASScrollContainer scrollView;
    private LinearLayout expandView;
    private CbasFloatManager controller;
    /**
     * Bound to the main looper so the delayed scroll runs on the UI thread, whatever thread
     * created this window.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable scrollTask;

    public CbasFloatWindow(Context context, CbasFloatManager controller) {
        this.context = context;
        initWindowParams();
        // Inflated with no parent because the view is attached through WindowManager.addView
        // rather than placed in a layout.
        floatView = (FloatInfoView) LayoutInflater.from(this.context).inflate(R.layout.float_cbas_info_view, null);

        final CheckBox showAuto = (CheckBox) floatView.findViewById(R.id.launch_app_show);

        showAuto.setVisibility(View.GONE);
        final String defaultText = controller.getDefaultText();
        // An empty key hides the checkbox; the base manager returns an empty string, so by default
        // the checkbox stays gone.
        if (!TextUtils.isEmpty(defaultText)) {
            showAuto.setVisibility(View.VISIBLE);
            final PrefKeyedProperty prop = SpHideFunction.INSTANCE.getLaunchShowFloatWindow();
            // Checked means the preference stored under the key holds the key itself, which is
            // what the listener writes when the box is checked; unchecking stores an empty string.
            showAuto.setChecked(prop.getValueByKey(defaultText).equals(defaultText));
            showAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    prop.putValueByKey(defaultText, isChecked ? defaultText : "");
                }
            });
        }

        floatView.setWindowManagerParams(layoutParams);
        floatView.setWindowManager(windowManager);
        // Passes the same 70% width used for the expanded window, e.g. 756 px on a 1080 px wide
        // screen.
        floatView.setMinSizeParams((int) (0.7f * screenWidth));
        floatView.setFloatViewCtrler(this);
        contentView = floatView.findViewById(R.id.cbas_content_view);
        infoList = floatView.findViewById(R.id.cbas_infolist);
        // Relies on the layout nesting cbas_infolist directly inside a CBASScrollContainer; with
        // any other parent this cast fails.
        scrollView = (CBASScrollContainer) infoList.getParent();
        expandView = floatView.findViewById(R.id.expand_view);
        View expandImg = floatView.findViewById(R.id.expand_img);
        expandImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                expand();
            }
        });
        scrollTask = new Runnable() {

            @Override
            public void run() {
                // Scrolls so the bottom of the list meets the bottom of the viewport: a 900 px
                // list in a 400 px viewport scrolls to 500. While the list still fits, the offset
                // is zero or negative and nothing moves.
                int offset = infoList.getMeasuredHeight() - scrollView.getHeight();
                if (offset > 0) {
                    scrollView.smoothScrollTo(0, offset);
                }
            }
        };

        this.controller = controller;
    }

    public void setCustomView(View view) {
        ViewGroup customViewContainer = floatView.findViewById(R.id.custom_view);
        // Only one custom view is kept, because any previous one is removed first.
        customViewContainer.removeAllViews();
        customViewContainer.addView(view);
    }

    private void initWindowParams() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        layoutParams.format = PixelFormat.RGBA_8888;
        // Top-left gravity makes x and y absolute offsets from the screen's top-left corner,
        // starting at 0,0.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Touches outside the panel pass to the windows below, and the panel never takes key
        // focus, so the app underneath keeps its keyboard.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.x = 0;
        layoutParams.y = 0;
        // The expanded size keeps a 4:3 shape derived from the width alone, e.g. a 1080 px wide
        // screen gives 756 x 567 px.
        layoutParams.width = (int) (0.7f * screenWidth);
        layoutParams.height = (int) (0.525f * screenWidth);
        // The window type depends on API level: TYPE_APPLICATION_OVERLAY from 26, TYPE_PHONE on 24
        // and 25, TYPE_TOAST on 19 to 23, and TYPE_PHONE below 19.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
        }
    }

    public void show() {
        windowManager.addView(floatView, layoutParams);
        // The collapsed tab is hidden so the window starts in the expanded size set by
        // initWindowParams.
        expandView.setVisibility(View.GONE);
    }

    public void collapse() {
        contentView.setVisibility(View.GONE);
        expandView.setVisibility(View.VISIBLE);
        // Shrinks the window to a small fixed tab; clicking the expand image calls expand to
        // restore the full size.
        layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.dimen_70dp);
        layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.dimen_55dp);
        windowManager.updateViewLayout(floatView, layoutParams);
    }

    public void expand() {
        contentView.setVisibility(View.VISIBLE);
        expandView.setVisibility(View.GONE);
        // Recomputes the same size as initWindowParams, so collapse and expand can alternate any
        // number of times.
        layoutParams.width = (int) (0.7f * screenWidth);
        layoutParams.height = (int) (0.525f * screenWidth);
        windowManager.updateViewLayout(floatView, layoutParams);
    }

    public void dismiss() {
        // Lines and the custom view are cleared before the window itself is removed.
        onClean();
        ViewGroup customViewContainer = floatView.findViewById(R.id.custom_view);
        customViewContainer.removeAllViews();
        // removeView throws if the view is not attached, for example when show never ran; the
        // exception is logged and dismiss returns normally.
        try {
            windowManager.removeView(floatView);
        } catch(Exception e) {
            CommonKt.logException(e);
        }
    }

    public void addText(String str, final int color) {
        // Cancelling the pending scroll and posting it again 500 ms later means a burst of lines
        // triggers one scroll, after the last line has had time to be measured.
        handler.removeCallbacks(scrollTask);
        CBASTextView textView = new CBASTextView(context);
        textView.setText(str);
        textView.setTextColor(ColorUtils.getColor(context, color));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        infoList.addView(textView, params);
        handler.postDelayed(scrollTask, 500);
    }

    public void addSpannableText(final SpannableStringBuilder builder) {
        handler.removeCallbacks(scrollTask);
        CBASTextView textView = new CBASTextView(context);
        // The builder's spans supply the styling, so no text colour is set here.
        textView.setText(builder);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        infoList.addView(textView, params);
        handler.postDelayed(scrollTask, 500);
    }

    @Override
    public void onExit() {
        // Goes through the manager so its shown flag and window reference are cleared along with
        // the removal.
        controller.hide();
    }

    @Override
    public void onClose() {
        collapse();
    }

    @Override
    public void onClean() {
        infoList.removeAllViews();
    }

    @Override
    public void onLayoutChanged(WindowManager.LayoutParams p) {
        // Pushes the params FloatInfoView supplies to the window manager, which requires the view
        // to have been attached by show.
        windowManager.updateViewLayout(floatView, p);
    }
}

/*
 * Shows a waiting dialog whose window position, dimming and layout depend on the style given, and
 * spins its icon while the dialog is started. Each constructor sets the window attributes and then
 * inflates and installs the content view. onStart begins a rotation task that re-posts itself
 * every 80 ms until onStop or stopRotation cancels it. A back-key press notifies the optional
 * OnCancelListener before the default key handling runs.
 */
package unnamed;

import android.content.Context;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanix.android.futures.R;

/**
 * 等待框, 自定义dialog，布局见view_progress_dialog.xml
 * 
 */
public class ProgressDialog2 extends BaseDialog {
    private View view;

    private ImageView iconView;

    /**
     * The two-argument constructor overwrites this with whatever style is passed, even one the
     * super call replaced.
     */
    private int themeResId = R.style.HXProgressDialogStyle;

    private OnCancelListener listener;

    public ProgressDialog2(Context context) {
        super(context, R.style.HXProgressDialogStyle);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        lp.gravity = Gravity.BOTTOM;
        // Lifts the window 50 dp above the bottom edge; at density 2.0 that is 100 px.
        lp.y = (int) (50.0f * dm.density);
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.5f;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;

        this.getWindow().setAttributes(lp);

        LayoutInflater inflate = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflate.inflate(R.layout.view_progress_dialog, null);
        iconView = (ImageView) view.findViewById(com.evtanix.android.futures.R.id.icon);
        // Touching outside cancels the dialog, but that path does not call the OnCancelListener,
        // which only the back key reaches.
        this.setCanceledOnTouchOutside(true);
        setContentView(view);
    }

    public ProgressDialog2(Context context, int style) {
        // Only the two known styles reach the base dialog; any other id falls back to the progress
        // style for the theme, while themeResId keeps the given value and still selects placement
        // and layout below.
        super(context, (style == R.style.HXProgressDialogStyle)
                || (style == R.style.HXNoMessageDialogStyle) ? style
                : R.style.HXProgressDialogStyle);

        themeResId = style;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (themeResId == R.style.HXNoMessageDialogStyle
                || themeResId == R.style.HXProgressBarDialogStyle) {
            lp.gravity = Gravity.CENTER;
            lp.dimAmount = 0.0f; // 隐藏背景

            // Shifts the window up by half of 33 dp, e.g. -33 px at density 2.0.
            lp.y = -(int) (dm.density * 33.0f / 2.0f); // 调整使窗口看上去居中
        } else {
            lp.gravity = Gravity.BOTTOM;
            lp.y = (int) (50.0f * dm.density);
            lp.dimAmount = 0.5f;
        }

        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        this.getWindow().setAttributes(lp);

        LayoutInflater inflate = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The no-message style reuses the normal layout without its background, and setMessage
        // ignores this style.
        if (themeResId == R.style.HXNoMessageDialogStyle) {
            view = inflate.inflate(R.layout.view_progress_dialog, null);
            view.setBackgroundResource(0);
        } else if (themeResId == R.style.HXProgressBarDialogStyle) {
            view = inflate.inflate(R.layout.view_progressbar_dialog, null);
            view.setBackgroundResource(R.drawable.hexin_middle_tip_dialog_bg);
        } else {
            view = inflate.inflate(R.layout.view_progress_dialog, null);
        }

        iconView = (ImageView) view.findViewById(com.evtanix.android.futures.R.id.icon);
        this.setCanceledOnTouchOutside(true);
        setContentView(view);
    }

    public void setMessage(String message) {
        if (themeResId == R.style.HXNoMessageDialogStyle) {
            return;
        }
        // For the progress-bar style this relies on view_progressbar_dialog also having an
        // R.id.message view.
        TextView textView = (TextView) view.findViewById(com.evtanix.android.futures.R.id.message);
        textView.setText(message);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // iconView is null when the layout has no icon view, and then no rotation runs.
        if (iconView != null) {
            ThreadUtils.postDelayed(rotateTask, 80L);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopRotation();
    }

    public void stopRotation() {
        if (iconView != null) {
            ThreadUtils.removeCallbacks(rotateTask);
        }
    }

    /**
     * Rotates the icon's image matrix a further -20 degrees about its centre each run, so a full
     * turn takes 18 runs, about 1.44 s at 80 ms apart.
     */
    private Runnable rotateTask = new Runnable() {
        public void run() {
            if (iconView == null) {
                return;
            }
            final Matrix matrix = iconView.getImageMatrix();
            final float rotate = -20.0f;
            final float px = iconView.getWidth() * 1.0f / 2;
            final float py = iconView.getHeight() * 1.0f / 2;
            matrix.postRotate(rotate, px, py);
            iconView.invalidate();
            ThreadUtils.postDelayed(this, 80L);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The listener is told first; super then still runs, so the default back handling applies
        // as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (listener != null) {
                listener.onCancel();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 为返回键额外处理而设计
     * 
     * @param listener
     */
    public void setOnCancelListener(OnCancelListener listener) {
        this.listener = listener;
    }

    /**
     * 为返回键额外处理而设计
     * 
     */
    public interface OnCancelListener {
        public void onCancel();
    }
}

/*
 * Builder for a download progress dialog. It puts its own layout (progress bar, percentage title,
 * warning icon, text and buttons) into AlertDialog2's custom content area and updates those views
 * directly. The caller shows it through the inherited show methods and calls setProgress as the
 * download advances. It learns of the negative button through CancelListener, after the dialog has
 * closed.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtanix.android.futures.R;

/**
 * Extends the raw Builder, so inherited setters return the raw Builder type rather than this
 * class.
 */
public class DownloadProgressDialog extends AlertDialog2.Builder implements View.OnClickListener {

    private ProgressBar progressBar;
    private TextView titleText;
    private ImageView warnIcon;
    private TextView contentText;
    private TextView positiveButton;
    private TextView negativeButton;
    private CancelListener cancelListener;

    public DownloadProgressDialog(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.download_progress_dialog, null);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        titleText = (TextView) view.findViewById(R.id.tv_title_progress);
        warnIcon = (ImageView) view.findViewById(R.id.iv_warn);
        contentText = (TextView) view.findViewById(R.id.tv_content);
        positiveButton = (TextView) view.findViewById(R.id.positive_button_tv);
        negativeButton= (TextView) view.findViewById(R.id.negative_button_tv);
        setContentView2(view);
        // Only the negative button is rewired here. The positive button keeps the dismiss-only
        // listener set up by AlertDialog2.
        negativeButton.setOnClickListener(this);
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * For example, setProgress(45, 30) shows 45% in the title, sets the bar to 45 and formats 30
     * into the remaining-time string.
     */
    public void setProgress(int progress, int durationSecond) {
        titleText.setText(progress + "%");
        progressBar.setProgress(progress);
        contentText.setText(getContext().getResources().getString(R.string.account_analysis_down_calculate_time, durationSecond));
    }

    /**
     * A String argument selects this overload, which writes to this layout's text view. The
     * inherited setContent(CharSequence) would set AlertDialog2's message instead.
     */
    public void setContent(String content) {
        contentText.setText(content);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == negativeButton.getId()) {
            // create() returns the builder's one dialog; it is dismissed before onCancel runs.
            create().dismiss();
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
        }
    }

    /**
     * 取消监听
     */
    public interface CancelListener{
        /**
         * 取消监听
         */
        void onCancel();
    }
}

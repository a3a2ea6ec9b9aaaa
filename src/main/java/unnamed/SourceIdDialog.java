/*
 * Dialog that shows and edits two values. The first is an id read from and saved through
 * KaihuFlagManager. The second is a source string read from UserSourceManager but saved into
 * SpFunctionConfig's clip user source. Confirm writes both values and then closes the dialog
 * through create().dismiss().
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.evtanix.android.futures.R;
import com.evtanix.android.futures.sp.SpFunctionConfig;

/**
 * 来源归属值工具dialog
 */
public class SourceIdDialog extends AlertDialog2.Builder<SourceIdDialog> {

    public SourceIdDialog(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_sourceid_comfrom_input_view, null);

        EditText guishuText = view.findViewById(R.id.guishu_id);
        // Each field is prefilled only if the layout has it. The same null checks guard the writes
        // on confirm, so a missing field is skipped.
        if (guishuText != null) {
            guishuText.setText(KaihuFlagManager.getInstance().getSavedQsid());
        }
        EditText comefromText = view.findViewById(R.id.comefrom_id);
        if (comefromText != null) {
            comefromText.setText(UserSourceManager.getInstance().getSourceFromSp());
        }

        setTitle("来源归属值工具")
                .setPositiveButton(R.string.ok, new AlertDialog2.NoAutoDismissListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (guishuText != null) {
                            String guishuStr = guishuText.getText().toString();
                            // Saved as typed, including an empty string.
                            KaihuFlagManager.getInstance().saveQsid(guishuStr);
                        }
                        if (comefromText != null) {
                            String comefromStr = comefromText.getText().toString();
                            // An empty source is stored as the literal "noSource" instead of an
                            // empty string.
                            if (TextUtils.isEmpty(comefromStr)) {
                                SpFunctionConfig.INSTANCE.setClipUserSource("noSource");
                            } else {
                                SpFunctionConfig.INSTANCE.setClipUserSource(comefromStr);
                            }
                        }
                        create().dismiss();
                    }
                }).setNegativeButton(R.string.cancel, null)
                .setContentView2(view);
    }
}

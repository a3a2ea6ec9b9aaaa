/*
 * Builds a debug panel for the hot patch library. On construction it inflates its layout, shows
 * the current patch config and a block of patch details, and loads two checkboxes from
 * SpHideFunction. Its buttons act at once, either cleaning the patch or installing a patch file
 * from the external cache. The checkbox states are written back to SpHideFunction only when the
 * confirm button of the dialog opened by showInDialog is pressed; cancel leaves the stored values
 * unchanged.
 */
package com.evtanix.android.component.hidefunction;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtanix.android.futures.R;
import com.evtanix.android.futures.sp.SpHideFunction;
import com.zenvivo.android.b2c.hxpatch.HexinPatch;
import com.zenvivo.android.b2c.hxpatch.data.AppConfigInfo;

import java.io.File;

import unnamed.AlertDialog2;
import unnamed.HexinPatchManager;
import unnamed.ToastUtils;

public class SwitchPatchConfigView extends LinearLayout implements View.OnClickListener  {
    private final File patchFile ;

    public SwitchPatchConfigView(Context context) {
        this(context, null);
    }

    public SwitchPatchConfigView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchPatchConfigView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.hide_fun_patch_config, this);
        // A locally installed patch is always read from hxpatch/patch.apk under the app's external
        // cache directory.
        patchFile = new File(context.getExternalCacheDir(), "hxpatch/patch.apk");

        Button btnCleanPatch = (Button) findViewById(R.id.btnCleanPatch);
        Button btnInstallLocalPatch = (Button) findViewById(R.id.btnInstallLocalPatch);
        btnCleanPatch.setOnClickListener(this);
        btnInstallLocalPatch.setOnClickListener(this);


        {
            TextView tvPatchMsg = (TextView) findViewById(R.id.tvPatchMessage);
            tvPatchMsg.setText(getCurrentPatchMsg());

            TextView tvPatchVersion = (TextView) findViewById(R.id.tv_patch_info);
            // The info text begins with the isLoggedIn result of the patch manager, then the lines
            // from getPatchInfo.
            String enable = "tinker enable = "+ HexinPatchManager.getInstance().isLoggedIn()+"\n";
            tvPatchVersion.setText(enable);
            tvPatchVersion.append(getPatchInfo());
        }


        CheckBox cbShowLog = (CheckBox) findViewById(R.id.showlog);
        SpHideFunction spHideFunction = SpHideFunction.INSTANCE;
        cbShowLog.setChecked(spHideFunction.getEnableHXPatchLog());

        CheckBox cbTestDns = (CheckBox) findViewById(R.id.btnTest);
        cbTestDns.setChecked(spHideFunction.getEnableHXPatchTestUrl());
    }

    /**
     * Lines are joined with \r\n: patch version, patch id, two fixed build identifiers, then the
     * app config info's toString when that object is not null.
     */
    private String getPatchInfo(){
        StringBuilder sb = new StringBuilder();
        sb.append("tinkerVersion:").append(HexinPatchManager.getInstance().getPatchVersion());
        sb.append("\r\n");
        sb.append("tinkerId:").append(HexinPatch.getInstance().getTinkerId());
        sb.append("\r\n");
        sb.append("当前包 git version:").append("6ae8e4b");
        sb.append("\r\n");
        sb.append("基准包 git version:").append("6ae8e4b");
        sb.append("\r\n");
        AppConfigInfo appConfigInfo = HexinPatch.getInstance().getAppConfigInfo();
        if (appConfigInfo!=null){
            sb.append(appConfigInfo.toString());
        }
        return sb.toString();
    }



    private String getCurrentPatchMsg() {
        return HexinPatch.getInstance().getCurrentPatchConfigStr();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnCleanPatch) {
            HexinPatch.getInstance().cleanPatch();

        } else if (id == R.id.btnInstallLocalPatch) {
            // An existing file is passed to the patch library as an upgrade patch by its absolute
            // path.
            if (patchFile.exists()) {
                HexinPatch.getInstance().onReceiveUpgradePatch(patchFile.getAbsolutePath());

            } else {
                // When the file is missing, the parent directory is created so the hxpatch folder
                // exists for a file to be copied in, and a toast shows the expected path.
                patchFile.getParentFile().mkdirs();
                String text = "补丁包不存在(Android/data/com.evtanix.android.futures/cache/hxpatch/patch.apk)";
                ToastUtils.showWithContextDuration(getContext(), text, Toast.LENGTH_SHORT);
            }

        }

    }

    /**
     * Uses this view as the dialog content. The checkboxes are read by id from this view only when
     * confirm is pressed, so toggling them has no lasting effect until then.
     */
    public void showInDialog() {
        AlertDialog2.newBuilder(getContext())
                .setContentView(this)
                .setTitle(R.string.revise_notice)
                .setPositiveButton(R.string.confirm_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CheckBox cbShowLog = (CheckBox) findViewById(R.id.showlog);
                        SpHideFunction.INSTANCE.setEnableHXPatchLog(cbShowLog.isChecked());

                        CheckBox cbTestDns = (CheckBox) findViewById(R.id.btnTest);
                        SpHideFunction.INSTANCE.setEnableHXPatchTestUrl(cbTestDns.isChecked());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();

    }
}

/*
 * Screen that lists files from one of two roots: the app's private directory under
 * /data/data/<package> (tab 0) or external storage (tab 1). The two buttons switch roots, and
 * updateTabSelection restyles them to match. onResume always goes back to the private-directory
 * tab.
 */
package com.evtanix.plat.android;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import com.common.library.skin.SkinActivity;
import com.evtanix.android.component.FileManagerList;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

import java.io.File;

import unnamed.StorageUtils;
import unnamed.ToastUtils;

public class FileManagerActivity extends SkinActivity implements View.OnClickListener {

    public static final String DATA_DIR = "/data/data/";
    /**
     * Static and set in onCreate, before onResume and the click handler read it; for the package
     * a.b it becomes /data/data/a.b.
     */
    public static String mPackageDir = null;

    private Button cacheButton;
    private Button sdcardButton;
    private FileManagerList fileList;

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.view_filemanager_content);

        mPackageDir = DATA_DIR + getPackageName();

        cacheButton = (Button) findViewById(R.id.btn_file_type_cache);
        cacheButton.setOnClickListener(this);
        sdcardButton = (Button) findViewById(R.id.btn_file_type_sdcard);
        sdcardButton.setOnClickListener(this);
        fileList = (FileManagerList) findViewById(R.id.filemanager_list);

    }

    @Override
    public void onResume() {
        // Each resume rescans the private directory and selects tab 0. If the path is not a
        // readable directory, nothing is rescanned and the list keeps its earlier contents.
        if (fileList != null) {

            File f = new File(mPackageDir);
            if (f.isDirectory()) {

                updateTabSelection(0);
                fileList.setmCurrentFileType(0);
                fileList.scanFile(f);
            }
        }
        super.onResume();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.btn_file_type_cache) {

            if (fileList != null) {

                File f = new File(mPackageDir);
                if (f.isDirectory()) {
                    updateTabSelection(0);
                    fileList.setmCurrentFileType(0);
                    fileList.scanFile(f);
                }
            }

        } else if (id == R.id.btn_file_type_sdcard) {
            // External storage is scanned only when its state is MEDIA_MOUNTED; in any other state
            // a toast appears and the list is left as it was.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File f = StorageUtils.getExternalStorageDir("");
                if (fileList != null) {

                    updateTabSelection(1);
                    fileList.setmCurrentFileType(1);
                    fileList.scanFile(f);
                }
            } else {
                ToastUtils.showWithContextDuration(
                        FileManagerActivity.this,
                        "请确认正确安装sdcard" + Environment.getDataDirectory().toString(), 0);
            }
        }

    }

    /**
     * 更新tab选中
     */
    private void updateTabSelection(int position) {
        // Position 0 highlights the cache button; any other value highlights the sdcard button.
        // Colors and backgrounds come from ThemeManager for the current theme.
        switch (position) {
            case 0:
                cacheButton.setTextColor(ThemeManager.getColor(this, R.color.lingzhanggu_select_textcolor));
                cacheButton.setBackgroundResource(ThemeManager.getDrawableRes(this, R.drawable.btn_select_left_bg));
                sdcardButton.setTextColor(ThemeManager.getColor(this, R.color.lingzhanggu_unselect_textcolor));
                sdcardButton.setBackgroundResource(ThemeManager.getDrawableRes(this, R.drawable.btn_unselect_right_bg));
                break;

            default:
                cacheButton.setTextColor(ThemeManager.getColor(this, R.color.lingzhanggu_unselect_textcolor));
                cacheButton.setBackgroundResource(ThemeManager.getDrawableRes(this, R.drawable.btn_unselect_left_bg));
                sdcardButton.setTextColor(ThemeManager.getColor(this, R.color.lingzhanggu_select_textcolor));
                sdcardButton.setBackgroundResource(ThemeManager.getDrawableRes(this, R.drawable.btn_select_right_bg));
                break;
        }
    }

}

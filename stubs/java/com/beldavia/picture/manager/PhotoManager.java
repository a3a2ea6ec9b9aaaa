/* Stand-in for the account-opening SDK (com.beldavia.picture, not served). */
package com.beldavia.picture.manager;

import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the account-opening SDK's picture manager (camera / QR scanner). The scanner is a
 * device service that is not rebuilt here: qrCode() only says it is not available.
 */
public class PhotoManager {

    private final AppCompatActivity activity;

    private PhotoManager(AppCompatActivity activity) {
        this.activity = activity;
    }

    public static PhotoManager initInstance(AppCompatActivity activity) {
        return new PhotoManager(activity);
    }

    public void qrCode() {
        Toast.makeText(activity, "扫码服务不可用", Toast.LENGTH_SHORT).show();
    }
}

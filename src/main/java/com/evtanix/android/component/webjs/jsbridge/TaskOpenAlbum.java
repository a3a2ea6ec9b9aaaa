/*
 * Lets the web page obtain a picture, either from the gallery or from the camera screen, and sends
 * it back Base64-encoded. run shows a capture/select dialog with one listener per source. Each
 * listener starts an activity for result, using a request code obtained by registering a callback
 * with RequestCodeRegistry. On RESULT_OK with data, the callback turns the returned Uri into a
 * file path and passes it to compress. compress shrinks the image into a fixed cache file, then
 * reads that file back and delivers it under imgData through notifyCancelWatcher.
 */
package com.evtanix.android.component.webjs.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.evtanix.android.component.webjs.task.Task;
import com.evtanix.android.component.webjs.task.TaskEngine;
import com.evtanix.lib.photo.CameraActivity;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONObject;

import unnamed.ActivityResultListener2;
import unnamed.Base643;
import unnamed.CaptureSelectDialog;
import unnamed.ImageCompressor;
import unnamed.RequestCodeRegistry;
import unnamed.StorageUtils;

public class TaskOpenAlbum extends Task implements View.OnClickListener {

    // 身份证反面
    public static final int img_idcard_back = 1;
    // 身份证正面
    public static final int img_idcard_front = 2;
    // 银行卡
    public static final int img_bank = 3;

    public TaskOpenAlbum(TaskEngine taskEngine) {
        super(taskEngine);
    }

    @Override
    public void run(final JSONObject data) {
        CaptureSelectDialog dialog = new CaptureSelectDialog(getContext());
        dialog.setPhotoAlbumListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                ((Activity) getContext()).startActivityForResult(intent,
                        RequestCodeRegistry.INSTANCE.registerResultCallback(new ActivityResultListener2() {
                            @Override
                            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                // A cancelled pick, or a null result Intent, does nothing, so the
                                // page receives no reply.
                                if (resultCode == Activity.RESULT_OK && data != null) {
                                    Uri uri = data.getData();
                                    String realFilePath = HexinUtils.getRealFilePathFromUri(HexinApplication.getHxApplication(), uri);
                                    compress(realFilePath);
                                }
                            }
                        }));
            }
        });
        dialog.setTakePictureListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), CameraActivity.class);
                // imgType picks the camera screen's type extra. 3 gives 4, 1 gives 2, and anything
                // else gives 1, including a missing value, which defaults to 2.
                int imgType = data.optInt("imgType", img_idcard_front);
                if (imgType == img_bank) {
                    intent.putExtra("type", 4);
                } else if (imgType == img_idcard_back) {
                    intent.putExtra("type", 2);
                } else {
                    intent.putExtra("type", 1);
                }
                ((Activity) getContext()).startActivityForResult(intent,
                        RequestCodeRegistry.INSTANCE.registerResultCallback(new ActivityResultListener2() {
                            @Override
                            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                if (resultCode == Activity.RESULT_OK && data != null) {
                                    Uri uri = data.getData();
                                    String realFilePath = HexinUtils.getRealFilePathFromUri(HexinApplication.getHxApplication(), uri);
                                    compress(realFilePath);
                                }
                            }
                        }));
            }
        });
        dialog.show();
    }

    /**
     * The compressor gets max width 400, max height 711 and max size 2 * 1024 = 2048. It always
     * writes temp_img.jpg in the directory from StorageUtils.getExternalCacheDir, so each call
     * overwrites the previous output.
     */
    private void compress(String filePath) {
        ImageCompressor.create(getContext())
                .setMaxWidth(400)
                .setMaxHeight(711)
                .setMaxSize(2 * 1024)
                .setSourcePath(filePath)
                .setOutputPath(StorageUtils.getExternalCacheDir(getContext(), "").getAbsolutePath() + File.separator + "temp_img.jpg")
                .setCallback(new ImageCompressor.CompressCallback() {
                    @Override
                    public void onCompressed(File compressedFile) {
                        try {
                            // The whole compressed file is read into a buffer sized by
                            // available(), and the stream is closed in finally even if the read
                            // throws.
                            FileInputStream fis = new FileInputStream(compressedFile);
                            byte[] bytes;
                            try {
                                bytes = new byte[fis.available()];
                                fis.read(bytes);
                            } finally {
                                fis.close();
                            }
                            String base64Str = Base643.encode(bytes, 2);
                            JSONObject imgJson = new JSONObject();
                            imgJson.put("imgData", base64Str);
                            notifyCancelWatcher(imgJson);
                        } catch (Exception e) {
                            // Read, encode or JSON errors are only printed; no imgData reply is
                            // sent.
                            e.printStackTrace();
                        }
                    }
                }).start();
    }

    @Override
    public void onClick(View v) {

    }
}

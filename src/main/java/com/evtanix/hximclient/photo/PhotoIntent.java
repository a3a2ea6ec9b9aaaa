package com.evtanix.hximclient.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The intents of picking a picture: from the album, from the camera, and cropping one. Each
 * request code has its own file in the photo cache (PhotoCache), where the camera and the crop
 * write their picture.
 */
public class PhotoIntent {

    private static final PhotoIntent INSTANCE = new PhotoIntent();

    private Uri cameraPicUri;

    private PhotoIntent() {
    }

    public static PhotoIntent getInstance() {
        return INSTANCE;
    }

    public Intent getSelectIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        return intent;
    }

    public Intent getTakeIntent(Activity activity, int requestCode) {
        cameraPicUri = getUri(activity, requestCode);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraPicUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /** The file the last camera intent writes to. */
    public Uri getCameraPicUri() {
        return cameraPicUri;
    }

    /** Crops source to width x height into the file of requestCode; 0 keeps the free aspect. */
    public Intent getCropIntent(Activity activity, Uri source, int requestCode, int width, int height) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        if (width > 0 && height > 0) {
            intent.putExtra("aspectX", width);
            intent.putExtra("aspectY", height);
            intent.putExtra("outputX", width);
            intent.putExtra("outputY", height);
        }
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getUri(activity, requestCode));
        intent.putExtra("outputFormat", "JPEG");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    public Uri getUri(Context context, int requestCode) {
        return PhotoCache.getCacheUri(context, fileName(requestCode));
    }

    public String getPath(Context context, int requestCode) {
        return PhotoCache.getCacheDirectory(context) + "/" + fileName(requestCode);
    }

    private static String fileName(int requestCode) {
        return "photo_" + requestCode + ".jpg";
    }
}

/*
 * Opens the system image picker and turns the returned Intent into a local file path for one
 * shared ImagePickListener. The calling activity must pass its result to onActivityResult, which
 * resolves the path with getImagePath and hands it to the listener. notifyFailure reports a failed
 * pick to the listener instead.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 图片选择工具类
 */
public class ImagePicker {

    private ImagePickListener listener;

    private static ImagePicker instance;

    private ImagePicker() {
    }

    public static ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    /**
     * 打开图库选择图片
     */
    public void pickImage(Activity activity) {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType("image/*");
        // Request code 3 is the value the calling activity sees in its own onActivityResult.
        activity.startActivityForResult(photoPickerIntent, 3);
    }

    public void setListener(ImagePickListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing when no listener is set. Otherwise the listener is called even when the path
     * resolved to an empty string.
     */
    public void onActivityResult(Intent intent, Activity activity) {
        if (listener != null) {
            String imagePath = getImagePath(intent, activity);
            listener.onNotifyImageReceivedSuccess(imagePath, intent);
        }
    }

    /**
     * 从返回的Intent中获取图片路径
     */
    public static String getImagePath(Intent data, Activity context) {
        Uri selectedImage;
        Cursor cursor = null;
        String filePath = "";

        if (data == null || context == null) {
            return filePath;
        }
        selectedImage = IntentUtils.getData(data);
        if (selectedImage == null) {
            return filePath;
        }
        try {
            // The path depends on the scheme. Content URIs from the photos provider authority use
            // their last path segment, other content URIs use the MediaStore DATA column of the
            // first row, file URIs use their path, and any other scheme leaves the empty string.
            if ("content".equalsIgnoreCase(selectedImage.getScheme())) {
                if(isGooglePhotosUri(selectedImage)){
                    filePath = selectedImage.getLastPathSegment();
                }else{
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    cursor = context.getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);
                    if (cursor != null) {
                        int column_index = cursor
                                .getColumnIndexOrThrow(filePathColumn[0]);
                        // If the query returns no rows, getString throws, and the catch below
                        // turns that into an empty string.
                        cursor.moveToFirst();
                        filePath = cursor.getString(column_index);
                    }
                }
            } else if ("file".equalsIgnoreCase(selectedImage.getScheme())) {
                filePath = selectedImage.getPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // Closes the cursor on every path, including the return from the catch.
            if (cursor != null) {
                cursor.close();
            }
        }
        return filePath;
    }

    private static boolean isGooglePhotosUri(Uri uri) {
        return uri == null ? false : "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    public void notifyFailure() {
        if (listener != null) {
            listener.onNotifyImageReceivedFail();
        }
    }

    public interface ImagePickListener {
        void onNotifyImageReceivedSuccess(String path, Intent intent);

        void onNotifyImageReceivedFail();
    }
}

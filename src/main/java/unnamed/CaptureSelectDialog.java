/*
 * Bottom sheet offering take picture, choose from album, or cancel. Choosing either option
 * dismisses the sheet and asks PermissionRequester for camera or storage permissions. Only when
 * they are granted does it call the listener the caller registered for that option, passing that
 * option's view. A denial without the never-ask-again flag shows a toast; with the flag, nothing
 * is shown. Layout and window setup happen in initWindow, which runs from the BaseDialog
 * constructor.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evtanix.android.futures.R;

/**
 * 开户-拍照选图片
 *
 */

public class CaptureSelectDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Called only after the camera request is granted; when it is null, a grant does nothing.
     */
    private View.OnClickListener takePictureListener;

    private View.OnClickListener photoAlbumListener;

    /**
     * Field initializers like this one run after the BaseDialog constructor, and so after
     * initWindow; initWindow must not use these callbacks or the listeners.
     */
    private PermissionRequester.PermissionCallback cameraPermissionCallback = new PermissionRequester.PermissionCallback() {
        @Override
        public void onPermissionRequestResult(boolean granted, boolean neverAskAgain) {
            if (granted) {
                if (takePictureListener != null) {
                    takePictureListener.onClick(findViewById(R.id.take_picture));
                }
            } else {
                // Camera and storage are requested together, so the denial message depends on
                // which was refused. If CAMERA is still missing, the photo-denied message is
                // shown; otherwise a storage permission was refused and the settings hint is
                // shown.
                if (!neverAskAgain) {  // 没选中永不提醒
                    if (!PermissionUtils.hasPermission(Manifest.permission.CAMERA)){
                        //未授权
                        ToastUtils.show(R.string.permission_takephoto_denied_notic);
                    }else{
                        ToastUtils.show(R.string.permission_tosettingpage_request_storage);
                    }
                }
            }
        }
    };

    /**
     * Same pattern for the album: a grant runs photoAlbumListener with the album view, and a
     * denial without never-ask-again shows the access-photo message.
     */
    private PermissionRequester.PermissionCallback albumPermissionCallback = new PermissionRequester.PermissionCallback() {
        @Override
        public void onPermissionRequestResult(boolean granted, boolean neverAskAgain) {
            if (granted) {
                if (photoAlbumListener != null) {
                    photoAlbumListener.onClick(findViewById(R.id.photo_album));
                }
            } else {
                if (!neverAskAgain) {  // 没选中永不提醒
                    ToastUtils.show(getContext(),getContext().getString(R.string.permission_accessphoto_denied_notic),2000,1);
                }
            }
        }
    };

    /**
     * The theme is passed to BaseDialog, whose constructor then calls the initWindow override
     * below.
     */
    public CaptureSelectDialog(Context context) {
        super(context, R.style.JiaoYiDialog);
    }

    public void setTakePictureListener(View.OnClickListener listener) {
        takePictureListener = listener;
    }

    public void setPhotoAlbumListener(View.OnClickListener listener) {
        photoAlbumListener = listener;
    }

    @Override
    protected void initWindow(Context context) {
        super.initWindow(context);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.capture_select_dialog, null);
        TextView takePicture = (TextView) view.findViewById(R.id.take_picture);
        TextView photoAlbum = (TextView) view.findViewById(R.id.photo_album);
        // The cancel id comes from a different R class than the other two ids. onClick compares
        // against that same class, so both places must change together.
        TextView cancel = (TextView) view.findViewById(com.beldavia.app.cfmmckh.R.id.cancel);
        takePicture.setOnClickListener(this);
        photoAlbum.setOnClickListener(this);
        cancel.setOnClickListener(this);
        setContentView(view);
        //底部动画显示
        Window window = getWindow();
        // Bottom gravity, zero decor padding and MATCH_PARENT width let the sheet span the full
        // screen width; PopupAnimationSlide supplies the window animation.
        if (window != null) {
            window.setWindowAnimations(R.style.PopupAnimationSlide);
            window.setGravity(Gravity.BOTTOM);
            window.getDecorView().setPadding(0,0,0,0);

            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.beldavia.app.cfmmckh.R.id.cancel) {
            dismiss();
        } else if (id == R.id.photo_album) {
            // Dismissed before the permission request, so the sheet is already closed when the
            // prompt or the option's listener runs.
            dismiss();
            // 获取图片权限
            String[] photoPermissions = {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
            PermissionRequester.getInstance().requestPermissions(photoPermissions, albumPermissionCallback);
        } else if (id == R.id.take_picture) {
            dismiss();
            // 获取相机权限
            String[] cameraPermissions = {
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            PermissionRequester.getInstance().requestPermissions(cameraPermissions, cameraPermissionCallback);
        }
    }

}

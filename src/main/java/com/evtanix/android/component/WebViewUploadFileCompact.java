/*
 * Lets a WebView upload a picture, either taken with the camera or picked from the gallery, and
 * hands the resulting Uri back to the page's ValueCallback. openFileChooser stores the callback
 * and shows a two-item dialog. The camera item checks or requests camera and storage permissions,
 * then starts the capture activity with request code 1002 and a timestamped temp file; the album
 * item checks storage permissions and starts a gallery pick with request code 1003. The host
 * activity must forward its result to afterSelectPictureOnActivityResult, which turns it into a
 * Uri and delivers it once through the instance held by RuntimeDataManager, with isAndroid21
 * choosing between a Uri[] and a single-Uri callback.
 */
package com.evtanix.android.component;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.Hexin;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.File;

import unnamed.DialogFactory;
import unnamed.FileUriHelper;
import unnamed.ImagePicker;
import unnamed.AppLog;
import unnamed.Logger2;
import unnamed.PermissionRequester;
import unnamed.FingerprintSupport;
import unnamed.RuntimeDataManager;
import unnamed.StorageUtils;
import unnamed.ToastUtils;

public class WebViewUploadFileCompact {

	public static final String IMAGE_TYPE = "image/*";  
    public static final String IMAGE_TYPE_SUFFIX_PNG = ".png";
    public static final String IMAGE_TYPE_SUFFIX_PNG2 = ".PNG";
    public static final String IMAGE_TYPE_SUFFIX_JPG = ".jpg";
    public static final String IMAGE_TYPE_SUFFIX_JPG2 = ".PNG";
    /**
     * Holds the WebView callback as Object because its type argument depends on isAndroid21;
     * cleared after one delivery.
     */
    private Object uploadMessage = null;
    /**
     * true means the stored callback takes Uri[]; false means it takes a single Uri.
     * openFileChooser does not set it.
     */
    private boolean isAndroid21 = false;
    
  //连接相机临时目录
	public final static String CAMERATEMP_PATH = "/futures/camera/temp/";
	/**
	 * Path of the last capture file; written by openCarcme and read back by afterOpenCamera on
	 * this same instance.
	 */
	private String mImagePaths = null;
	public Object getUploadMessage() {
		return uploadMessage;
	}
	/**
	 * 根据拍照或者图库选择后回调
	 * @param data
	 * @param requestCode
	 * @param activity 
	 * @param resultCode
	 */
	public void afterSelectPictureOnActivityResult(Intent data,int requestCode,Activity activity,int resultCode) {
		 Uri result = null;
		 
		// 1002 matches the request code used by openCarcme, and 1003 the one used by chosePic.
		if (requestCode == 1002) {
			if (resultCode == Activity.RESULT_OK) {
				// A camera result counts only with RESULT_OK; any other result code leaves result
				// null. The gallery branch does not check resultCode at all.
				result = afterOpenCamera();
			}
		}else if(requestCode == 1003){
			result = afterChosePic(data,activity,resultCode);
		}
		 
		if (result != null) {
			RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
			if (runtimeDataManager != null ) {
				//保证用call request的buffer进行call receive,ValueCallback 只能调用一次，否则第一次后的得到的mRuntimeDataManager.getUploadView() 就会是空.
				WebViewUploadFileCompact mSaveUploadMessage = runtimeDataManager.getUploadView();
				if(mSaveUploadMessage != null  && mSaveUploadMessage.getUploadMessage() != null){
					onReceiveValue(mSaveUploadMessage, result);
					// Both references are cleared, so a later activity result cannot reach the
					// same callback again.
					mSaveUploadMessage.setUploadMessage(null);
					runtimeDataManager.setUploadView(null);
					return;
				}else{
					// A registered instance that holds no callback is discarded without delivering
					// anything.
					runtimeDataManager.setUploadView(null);
				}
			}
		}
		// Reached whenever no delivery happened: a cancelled capture, no image path, no runtime
		// manager, or no stored callback.
		ToastUtils.showWithContextDurationGravity(activity, activity.getResources().getString(R.string.picture_chooser_fail_info), 2000, 4);
	}

	public void setUploadMessage(Object uploadMessage) {
		this.uploadMessage = uploadMessage;
	}
	public boolean isAndroid21() {
		return isAndroid21;
	}
	public void setAndroid21(boolean isAndroid21) {
		this.isAndroid21 = isAndroid21;
	}

	/**
	 * The callback must be stored before selectImage, because the activity result later reads it
	 * through getUploadMessage.
	 */
	public void openFileChooser(Object uploadMsg){
		uploadMessage = uploadMsg;
		
		selectImage();
	}
	
	/**
	 * 接收值回调
	 * @param _this
	 * @param result
	 */
	@SuppressWarnings("unchecked")
	public void onReceiveValue(WebViewUploadFileCompact _this,Uri result){
		// Delivers according to the given instance's flag; for example, one picked photo becomes
		// new Uri[]{result} when the flag is true, and the bare Uri otherwise.
		if (_this == null) {return;}
		if (_this.isAndroid21()) {
			//5.0
			if(result == null){
				( (ValueCallback<Uri[]>) _this.getUploadMessage() ).onReceiveValue(null);
			}else{
				( (ValueCallback<Uri[]>) _this.getUploadMessage() ).onReceiveValue(new Uri[] { result });
			}
		}else{
			if(result == null){
				//保证传递null的时候能弹出选择文件的dialog
				( (ValueCallback<Uri>) _this.getUploadMessage() ).onReceiveValue(result);
				
			}else{
				( (ValueCallback<Uri>) _this.getUploadMessage() ).onReceiveValue(result);
			}
		}
	}
	
	/**
	 * 选择图片
	 */
	private final void selectImage(){
		Activity activity = MiddlewareProxy.getCurrentActivity();
		// The dialog opens only for the host activity type while it is not finishing; otherwise a
		// log toast may appear.
		if(activity instanceof Hexin && !activity.isFinishing()){
			// Storage is checked before any dialog, since both the capture file and the gallery
			// path need it.
			if(!HexinUtils.isCanUseSdcard()){
				ToastUtils.showWithContextDurationGravity(activity, activity.getResources().getString(R.string.needSdcard), 2000, 4);
            	return;
			}
			LayoutInflater inflater = LayoutInflater.from(activity);
			final Dialog dialog = DialogFactory.createViewDialog(activity,
					inflater.inflate(R.layout.dialog_contentview_items, null));
			View.OnClickListener Listener = new View.OnClickListener() {
				public void onClick(View v) {
					// The chooser is dismissed first, so permission prompts and the next activity
					// do not stack on top of it.
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
					if (v.getId() == R.id.camera) {
						opencameraWithRequestPermission();
					} else if (v.getId() == R.id.photoAlbum) {
						final String[] permissions={ Manifest.permission.READ_EXTERNAL_STORAGE,
								Manifest.permission.WRITE_EXTERNAL_STORAGE};
						// The gallery needs both read and write storage; if either is missing, a
						// request is made.
						if(FingerprintSupport.hasPermissions(permissions)){
							chosePic();
						}else{
							PermissionRequester.getInstance().requestPermissions(permissions, new PermissionRequester.PermissionResultListener() {
								@Override
								public void onPermissionRequestResult(boolean permissionGranted, boolean showSystemDialog) {
									AppLog.logInfoWithCaller("PermissionRequestManager", "onPermissionRequestResult(), isGranted=" + permissionGranted + " ,couldShowSystemDialog=" + showSystemDialog);
									if(permissionGranted){
										chosePic();
									}else{
										// The settings dialog is used only when the system will no
										// longer prompt; a denial that can still be prompted does
										// nothing more here.
										if(!showSystemDialog){
											//请求权限失败，并且将来不再使用系统弹框
											FingerprintSupport.showPermissionSettingDialog(HexinApplication.getHxApplication().getString(R.string.notice), HexinApplication.getHxApplication().getString(R.string.permission_tosettingpage_request_storage), permissions, new PermissionRequester.PermissionResultListener() {
												@Override
												public void onPermissionRequestResult(boolean permissionGranted, boolean showSystemDialog) {
													if(permissionGranted){
														chosePic();
													}
												}
											});
										}
									}
								}
							});
						}
					}
				}
			};
			dialog.findViewById(R.id.camera).setOnClickListener(Listener);
			dialog.findViewById(R.id.photoAlbum).setOnClickListener(Listener);
			// 设置cancel的时候清理mRuntimeDataManager里的末尾对象，释放vm的系统级资源
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				// Runs on cancel (such as back), not on the dismiss() in the item listener, so
				// picking an item keeps the registered upload view for the activity result.
				@Override
				public void onCancel(DialogInterface dialog) {
					//和close获取的是相同的对象
					RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
					if (runtimeDataManager != null) {
						runtimeDataManager.setUploadView(null);
					}
				}
			});
			dialog.show();
		}else{
			// The toast shows only when AppLog logging is enabled.
			showLog("selectImage:!(activity instanceof Hexin) ||((Hexin)activity).isOnBackground()", activity);
		}
	}

	/**
	 * 申请相机权限, 申请存储空间权限
	 */
	private void opencameraWithRequestPermission() {
		final String[] photoSDPermissions = new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE};
		// Camera plus both storage permissions; when all three are granted, the camera opens with
		// no request.
		final String[] mustPermissions = new String[]{Manifest.permission.CAMERA, photoSDPermissions[0] ,photoSDPermissions[1]};
		if(FingerprintSupport.hasPermissions(mustPermissions)){
			openCarcme();
			return;
		}

		String toSettingTip = null;
		String[] needRequestPermissions = null;
		//1: 判断需要申请的权限都有没有申请过
		if(FingerprintSupport.hasPermission(Manifest.permission.CAMERA) || FingerprintSupport.hasPermissions(photoSDPermissions)){
			//仅仅申请1个权限的情况
			if(!FingerprintSupport.hasPermission(Manifest.permission.CAMERA)){
				// Reached when storage is fully granted but the camera is not, so only the camera
				// is requested.
				needRequestPermissions = new String[]{Manifest.permission.CAMERA};
				toSettingTip = HexinApplication.getHxApplication().getString(R.string.permission_tosettingpage_request_camera);
			}else if(!FingerprintSupport.hasPermissions(photoSDPermissions)){
				// Reached when the camera is granted but a storage permission is missing, for
				// example read granted and write denied.
				needRequestPermissions = photoSDPermissions;
				toSettingTip = HexinApplication.getHxApplication().getString(R.string.permission_tosettingpage_request_storage);
			}
		}else{
			//2: 权限都没申请过，申请全部的权限
			needRequestPermissions = mustPermissions;
			// Reached when the camera is missing and storage is incomplete; for example, holding
			// only read still asks for all three.
			toSettingTip = HexinApplication.getHxApplication().getString(R.string.permission_tosettingpage_request_camera_storage);
		}

		//3：发起权限申请
		final String mToSettingTip = toSettingTip;
		final String[] finalNeedRequestPermissions = needRequestPermissions;
		PermissionRequester.getInstance().requestPermissions(needRequestPermissions, new PermissionRequester.PermissionResultListener() {
			@Override
			public void onPermissionRequestResult(boolean permissionGranted, boolean showSystemDialog) {
				if(permissionGranted){
					openCarcme();
				}else{
					// Same fallback as the album path: the settings dialog appears only if the
					// system will not prompt again.
					if(!showSystemDialog){
						//请求权限失败，并且将来不再使用系统弹框
						FingerprintSupport.showPermissionSettingDialog(HexinApplication.getHxApplication().getString(R.string.notice),
								mToSettingTip, finalNeedRequestPermissions, new PermissionRequester.PermissionResultListener() {
							@Override
							public void onPermissionRequestResult(boolean permissionGranted, boolean showSystemDialog) {
								if(permissionGranted){
									openCarcme();
								}
							}
						});
					}
				}
			}
		});
	}

	/**
	 * 相机
	 */
	@SuppressLint("StorageSecurity")
  private void openCarcme() {
		Activity activity = MiddlewareProxy.getCurrentActivity();
		// Unlike chosePic, this also gives up while the activity is in the background.
		if(!(activity instanceof Hexin)||((Hexin)activity).isOnBackground()){
			//activity不是Hexin实例或在后台时忽略掉
			return;
		}
		/**
        	 * 创建一个Intent,启动照相机
        	 */
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		/**
		 * 创建照片临时文件,用于存储拍摄的图片
		 */
		mImagePaths = StorageUtils.getExternalStorageDir("").getPath() + CAMERATEMP_PATH + System.currentTimeMillis() + IMAGE_TYPE_SUFFIX_JPG;
		File file = new File(mImagePaths);
		// Creates missing parent directories so the camera can write there; a same-named existing
		// file is deleted first.
		if (!file.exists()) {
			file.getParentFile().mkdirs();
		} else {
			if (file.exists()) {
				file.delete();
			}
		}
		// The Uri is given to the camera as EXTRA_OUTPUT; afterOpenCamera rebuilds a Uri for the
		// same file with a null intent.
		Uri uri = FileUriHelper.getUriForFile(file,intent);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		/**
		 * 启动照相机保存照片
		 */
		activity.startActivityForResult(intent, 1002);
	}
    //拍照后回调
	private Uri afterOpenCamera() {
		// Uses the path chosen at launch and registers it with the media store before returning
		// its Uri.
		File file = new File(mImagePaths);
		// 通知图库更新
		addImageGallery(file);
		return FileUriHelper.getUriForFile(file,null);
	}

	private void addImageGallery(File file) {
		ContentValues values = new ContentValues();
		// The DATA column takes the absolute path, and the MIME type is fixed to image/jpeg to
		// match the .jpg suffix.
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		HexinApplication.getHxApplication().getContentResolver()
				.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/**
	 * 图库选择
	 */
	private void chosePic() {
		Activity activity = MiddlewareProxy.getCurrentActivity();
		if( !(activity instanceof Hexin) ){
			return;
		}
		Intent choseIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		choseIntent.setType(IMAGE_TYPE);
		activity.startActivityForResult(choseIntent, 1003);
	}
    
    /**
     * 选择后的图片回调
     * @param result
     * @param activity
     * @param resultCode
     * @return
     */
    private Uri afterChosePic(Intent result,Activity activity,int resultCode){
		// Null data, as from a cancelled pick, returns null, which leads to the failure toast in
		// the caller.
		if (activity == null || result == null) {
			return null;
		}
		// An empty or null resolved path also returns null.
		String imagePath = ImagePicker.getImagePath(result,activity);
		if (!TextUtils.isEmpty(imagePath)) {
			return FileUriHelper.getUriForFile(new File(imagePath),null);
		}
		return null;
    }
	private void showLog(String message,Context context){
		// Debug messages appear as toasts only when logging is enabled.
		if (AppLog.isLogEnabled()) {
			ToastUtils.showWithContextDurationGravity(context, message, 4000, 4);
		}
	}
}

/*
 * Shows the signed-in user's avatar, display name and nickname, and lets the user replace the
 * avatar by camera or album pick, or open nickname editing. On inflate it takes a snapshot of the
 * last third-party login info, binds views and refreshes all three fields. Each time it returns to
 * the foreground it checks for a pending avatar upload and reloads the nickname. Avatar and
 * nickname results arrive asynchronously through the download and notify callbacks, which post
 * their view work onto mHandler. A captured or picked image is handed off through an action
 * carrying its path, and the upload later starts from a path stored as the runtime host tag.
 */
package com.evtanix.android.modifyuserinfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.ui.RoundImageView;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.cache.BitmapCacheManager;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import org.jetbrains.annotations.Nullable;

import unnamed.ActionArgs;
import unnamed.ActivityResultListener2;
import unnamed.CaptureSelectDialog;
import unnamed.DialogFactory;
import unnamed.FileUploader;
import unnamed.FileUriHelper;
import unnamed.FileUtils3;
import unnamed.CacheStorage;
import unnamed.IntentUtils;
import unnamed.RequestCodeRegistry;
import unnamed.RuntimeDataManager;
import unnamed.SharedPrefs;
import unnamed.StockAction;
import unnamed.ThirdLoginManager;
import unnamed.ThirdUserInfo;
import unnamed.UserInfoManager;
import unnamed.UserInfoManager2;

public class UserInfoPage extends BaseUserInfoPage implements View.OnClickListener,
        UserInfoManager.BitmapDownloadListener, UserInfoManager.NotifyListener {
    private RoundImageView headImage;
    private TextView userNameView;
    private TextView nicknameView;
    /**
     * Counts "loadnick" notifications since the last success; onNotifyUpdate resets it to 0 on
     * success and uses it to cap retries.
     */
    private int loadNickCount = 0;

    /**
     * Kept so that a newly opened chooser can first dismiss the previous one, and so that onRemove
     * can dismiss it.
     */
    private CaptureSelectDialog avatarDialog;
    /**
     * Snapshot of the last third-party login, taken at inflate and cleared in onRemove;
     * isThirdPartyUser and the avatar callback read its userId.
     */
    private ThirdUserInfo userInfo;

    public UserInfoPage(Context context) {
        super(context);
    }

    public UserInfoPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserInfoPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onPageFinishInflate() {
        super.onPageFinishInflate();
        // Must be read before refreshUserInfo, because the avatar download callback consults it to
        // decide whether to fetch the third-party avatar.
        userInfo = ThirdLoginManager.getInstance().getLastThirdUserInfo();
        initViews(this);
        refreshUserInfo();
    }

    @Override
    public void onForeground() {
        super.onForeground();
        // 检查此时是否需要上传头像
        handlePendingUpload();
        // Reloads the nickname on every return to the page, so a nickname cached in the meantime
        // shows up; with an empty cache this starts a fresh request.
        loadNickname();
    }

    private void initViews(View view) {
        headImage = (RoundImageView) view.findViewById(R.id.im_head);
        userNameView = (TextView) view.findViewById(com.beldavia.app.sjkh.R.id.user_name);
        nicknameView = (TextView) view.findViewById(R.id.tv_nickname);
        // Both areas share this page as their click listener, and onClick branches on the view id.
        view.findViewById(R.id.head_area).setOnClickListener(this);
        view.findViewById(R.id.nickname_area).setOnClickListener(this);
    }

    /**
     * Unlike loadNickname, this never issues a request when the cache is empty, so calling it
     * after a successful load cannot start another load cycle.
     */
    private void updateNickname() {
        String nickName = MiddlewareProxy.getUserInfoManager()
                .getCachedNickName();
        if (!TextUtils.isEmpty(nickName)) {
            nicknameView.setText(nickName);
        }
    }

    /**
     * 刷新用户数据
     */
    private void refreshUserInfo() {
        // A pending upload takes precedence over showing the cached or remote picture; name and
        // nickname are filled regardless.
        requestAvatar();
        updateUserNameView();
        loadNickname();
    }

    /**
     * 请求获取头像
     */
    private void requestAvatar() {
        // A pending upload replaces both the cached and the remote lookup; the upload result later
        // reloads the cached avatar in onNotifyUpdate.
        if (handlePendingUpload()) {
            // 上传头像执行后，到这里就不继续执行了
            return;
        }
        // 加载本地头像
        if (!loadCachedAvatar()) {
            // 没有头像的话，获取远程头像更新到本地
            String avatarFilePath = UserInfoManager.getAvatarCachePath(MiddlewareProxy
                    .getUserId());
            // Only reached when no cached bitmap exists; the result comes back through
            // onBitmapDownloadComplete with this page as the listener.
            MiddlewareProxy.getUserInfoManager().requestAvatarDownload(this,
                    avatarFilePath);
        }
    }

    /**
     * 处理待上传的头像
     *
     * @return 有待上传的头像并已开始上传时返回true
     */
    protected boolean handlePendingUpload() {
        RuntimeDataManager reuntimeDM = MiddlewareProxy.getmRuntimeDataManager();
        if (reuntimeDM != null) {
            // The host tag doubles as the path of an image waiting to be uploaded; an empty value
            // means nothing is pending.
            String orgPath = reuntimeDM.getHostTag();
            if (!TextUtils.isEmpty(orgPath)) {
                // 清除数据
                reuntimeDM.setHostTag("");
                // The tag is cleared before the upload starts, so the next check from onForeground
                // or refreshUserInfo does not upload the same path twice.
                MiddlewareProxy.getUserInfoManager().modifyUserHeadPic(orgPath,
                        false, this);
                // Message 0 is sent when the upload starts; onNotifyUpdate sends message 1 once
                // the upload result arrives.
                mHandler.obtainMessage(0).sendToTarget();
                return true;
            }
        }
        return false;
    }

    /**
     * 加载本地缓存的头像
     *
     * @return 本地有头像时返回true
     */
    private boolean loadCachedAvatar() {
        // 尝试从本地获取头像
        Bitmap avatar = MiddlewareProxy.getUserInfoManager().getAvatar();
        // Returns false when the manager has no bitmap, leaving the current image unchanged.
        if (avatar != null) {
            headImage.setImageBitmap(avatar);
            return true;
        }
        return false;
    }

    /**
     * 加载昵称
     */
    private void loadNickname() {
        String nickName = MiddlewareProxy.getUserInfoManager()
                .getCachedNickName();
        if (!TextUtils.isEmpty(nickName)) {
            nicknameView.setText(nickName);
        } else {
            // The outcome of this request comes back as a "loadnick" notification, where failures
            // are retried.
            MiddlewareProxy.getUserInfoManager().loadNickName(this);
        }
    }

    /**
     * 更新用户名显示
     */
    private void updateUserNameView() {
        UserInfoManager2 info = MiddlewareProxy.getUserInfo();
        // With no user info, the name view keeps whatever text it had.
        if (info != null) {
            String uid = info.getDisplayUserName();
            if (!TextUtils.isEmpty(uid)) {
                // Example: "mt_123" shows the my_name string rather than the raw id, the same text
                // that is used when the name is empty.
                if (uid.startsWith("mt_")) {// mt_开头的帐号显示"我的姓名"
                    userNameView.setText(R.string.my_name);
                } else {
                    userNameView.setText(uid);
                }
            } else {
                userNameView.setText(R.string.my_name);
            }
        }
    }

    /**
     * 展示头像选择列表（拍照或相册）。
     */
    private void showAvatarChoices() {
        // Dismissing first keeps only one chooser on screen when the head area is tapped again.
        dismissDialog(avatarDialog);
        avatarDialog = new CaptureSelectDialog(getContext());
        avatarDialog.setTakePictureListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
        avatarDialog.setPhotoAlbumListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                pickPhotoFromAlbum();
            }
        });
        avatarDialog.show();
    }

    /**
     * 跳转到图片裁剪页面
     */
    public void jumpClipPhotoPage(String url, String select) {
        // A null or empty path dispatches nothing.
        if (!TextUtils.isEmpty(url)) {
            ActionArgs actionArgs = new ActionArgs(0, "");
            actionArgs.putExtra("path", url);
            actionArgs.putExtra("select", select);
            // The path and the source ("take" or "album") travel as extras of an action with id
            // 2796, which the middleware executes.
            StockAction action = new StockAction(1, 2796);
            action.setData(actionArgs);
            MiddlewareProxy.executorAction(action);
        }
    }

    @Override
    public void onRemove() {
        super.onRemove();
        // Dismissed here so the chooser does not outlive the page.
        dismissDialog(avatarDialog);
        // After this, isThirdPartyUser returns false, so a late download callback treats the user
        // as not third-party.
        userInfo = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_area: {
                showAvatarChoices();
                break;
            }
            case R.id.nickname_area: {
                String nickName = MiddlewareProxy.getUserInfoManager()
                        .getCachedNickName();
                // Without a cached nickname the tap is ignored, so editing opens only once a
                // nickname has loaded.
                if (TextUtils.isEmpty(nickName)) {
                    return;
                }
                // The nickname is passed both as the action text and as the "nickname" extra of
                // action 2795.
                ActionArgs actionArgs = new ActionArgs(0, nickName);
                actionArgs.putExtra("nickname", nickName);
                StockAction action = new StockAction(1, 2795);
                action.setData(actionArgs);
                MiddlewareProxy.executorAction(action);
                break;
            }
            default:
                break;
        }
    }

    private void takePhoto() {
        // Needs external storage because the camera writes straight into the saved avatar file.
        if (!checkSdcardAvailable()) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the capture to this file, so the result intent is not read; on
        // success the same file's path is passed on.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileUriHelper.getFileUri(UserInfoManager.getSavedAvatarFile(), intent));
        intent.putExtra("orientation", 0);
        // The registry hands out the request code under which this listener is called back;
        // cancelled or failed captures are ignored.
        int requestCode =
                RequestCodeRegistry.INSTANCE.registerResultCallback(
                        new ActivityResultListener2() {

                            @Override
                            public void onActivityResult(int requestCode,
                                    int resultCode, @Nullable Intent arg2) {
                                if (resultCode == Activity.RESULT_OK) {
                                    jumpClipPhotoPage(UserInfoManager.getSavedAvatarFile().getPath(), "take");
                                }
                            }

                        }
                );
        ((Activity) getContext()).startActivityForResult(intent, requestCode);
    }

    private void pickPhotoFromAlbum() {
        // Unlike takePhoto, no storage check is made here; the chosen image's content Uri is
        // resolved to a file path before it is passed on.
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        int requestCode = RequestCodeRegistry.INSTANCE.registerResultCallback(
                new ActivityResultListener2() {

                    @Override
                    public void onActivityResult(int requestCode,
                            int resultCode, @Nullable Intent arg2) {
                        // Both a success code and a result intent are required, since the picked
                        // image is identified only by its data Uri.
                        if (resultCode == Activity.RESULT_OK && arg2 != null) {
                            Uri localUri = IntentUtils.getData(arg2);
                            jumpClipPhotoPage(
                                    HexinUtils.getRealFilePathFromUri(
                                            HexinApplication.getHxApplication(),
                                            localUri), "album");
                        }
                    }

                }
        );
        ((Activity) getContext()).startActivityForResult(intent, requestCode);
    }

    /**
     * 是否是第三方用户
     */
    private boolean isThirdPartyUser() {
        // Requires both a login snapshot and the middleware's third-user flag; if either is
        // missing the result is false.
        return userInfo != null && MiddlewareProxy.isThirdUser();
    }

    private boolean checkSdcardAvailable() {
        // On failure the prompt is shown and the caller aborts.
        if (!HexinUtils.isCanUseSdcard()) {
            showSdcardDialog();
            return false;
        }
        return true;
    }

    /**
     * 提示需要SD卡的弹框
     */
    private void showSdcardDialog() {
        String dialogtitle = getResources().getString(R.string.notice);
        String dialogcontext = getResources().getString(R.string.needSdcard);
        String btnText = getResources().getString(R.string.label_ok_key);
        final Dialog dialog = DialogFactory.createPromptDialog(getContext(),
                dialogtitle, (CharSequence) dialogcontext, btnText);
        // When the factory returns null, no prompt is shown at all.
        if (dialog != null) {
            Button btn = (Button) dialog.findViewById(R.id.ok_btn);
            OnClickListener listener = new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            };
            btn.setOnClickListener(listener);
            dialog.show();
        }
    }

    private void dismissDialog(Dialog dialog) {
        // Accepts null and skips dialogs that are not showing, so it can be called before any
        // chooser exists.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onNotifyUpdate(final String action, final int result,
            final String data) {
        // All handling is posted to mHandler, so view updates and counter changes run in that
        // handler's order whatever thread notifies.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (action) {
                    case "modifyavatar": {
                        // The uploader's listener is cleared first, whatever the result, and
                        // message 1 is then sent to mHandler.
                        FileUploader.getInstance().setListener(null);
                        mHandler.obtainMessage(1)
                                .sendToTarget();
                        // Only result 1 counts as success; any other value, including the -1 sent
                        // by onAction, shows the error toast.
                        if (result == 1) {
                            // Copies the uploaded image from the temporary saved file into the
                            // permanent avatar file, which is created if it is missing.
                            boolean isCopiedSccuess = FileUtils3.copyFile(
                                    UserInfoManager.getSavedAvatarFile(),
                                    UserInfoManager
                                            .getOrCreateFile(UserInfoManager
                                                    .getAvatarFilePath()));

                            // 头像修改后清除缓存中的旧头像
                            String path = UserInfoManager
                                    .getAvatarCachePath(
                                            MiddlewareProxy.getUserId());
                            // Recycles the cached bitmap keyed by the per-user cache path, so the
                            // old picture is not shown again.
                            BitmapCacheManager.getInstance().recycleBitmap(2,
                                    HexinUtils.createBitmapName(path));

                            // The temporary file is deleted even when the copy failed.
                            CacheStorage.deleteFileAtPath(UserInfoManager
                                    .getSavedAvatarFile().getPath());
                            if (isCopiedSccuess) {
                                showResToast(R.string.toast_tip_success, 2);
                                long updateTime = System.currentTimeMillis();
                                // The timestamp is stored under a key suffixed with the user id,
                                // so each user keeps their own last-update time.
                                SharedPrefs.putLong("sp_person_avatar", UserInfoManager.appendUserId("last_update_avatar_time"), updateTime);
                                UserInfoManager.enabled = true;
                            } else {
                                showResToast(R.string.toast_tip_error);
                            }
                        } else {
                            showResToast(R.string.toast_tip_error);
                        }
                        // Runs after every avatar result, so the view shows whatever the manager
                        // now holds.
                        loadCachedAvatar();
                        break;
                    }
                    case "loadnick": {
                        // Trace: a first failure makes the count 1 and retries, a second makes it
                        // 2 and retries, and a third makes it 3 and stops; only a result of 1
                        // resets it. Other results, such as -1 from onAction, just raise the
                        // count.
                        loadNickCount++;
                        if (result == 1) {
                            updateNickname();
                            loadNickCount = 0;
                        } else if (result == 0 && loadNickCount <= 2) {
                            MiddlewareProxy.getUserInfoManager().loadNickName(
                                    UserInfoPage.this);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onAction(String action) {
        // Forwards an action name as a notification with result -1 and no data, which takes the
        // failure paths of onNotifyUpdate.
        onNotifyUpdate(action, -1, null);
    }

    @Override
    public void onBitmapDownloadComplete(Bitmap bitmap, String url,
            boolean isFilePath) {
        // A downloaded bitmap that is not from a file is shown and stored with the third-party
        // flag and id, or with an empty id when there is no snapshot.
        if (bitmap != null && !isFilePath) {
            setHeaderBitmap(bitmap);
            String userId = userInfo != null ? userInfo.userId : "";
            MiddlewareProxy.getUserInfoManager().updateAvatar(bitmap, url, isThirdPartyUser(), userId, true);
        } else {
            // Without a downloaded bitmap, a third-party user gets one more download keyed by
            // their third-party id; if that id was the url just tried, the default avatar is shown
            // instead.
            if (isThirdPartyUser()) {
                if (!TextUtils.equals(url, userInfo.userId)) {
                    // 第三方用户，同步第三方头像
                    MiddlewareProxy.getUserInfoManager().requestAvatarDownload(this,
                            userInfo.userId);
                } else {
                    showDefaultAvatar();
                }
            } else {
                // For other users, a bitmap read from a file path is still shown and stored, with
                // the last argument false, unlike the downloaded case.
                if (bitmap != null) {
                    setHeaderBitmap(bitmap);
                    MiddlewareProxy.getUserInfoManager().updateAvatar(bitmap, url, false, null, false);
                } else {
                    // 没有图片就显示默认头像
                    showDefaultAvatar();
                }
            }
        }
    }

    private void setHeaderBitmap(final Bitmap bitmap) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null or already recycled bitmap falls back to the default head image instead
                // of being drawn.
                if (bitmap == null || bitmap.isRecycled()) {
                    headImage.setImageResource(R.drawable.default_user_head);
                } else {
                    headImage.setImageBitmap(bitmap);
                }
            }
        });
    }

    private void showDefaultAvatar() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The toast and the default image are posted together, so this view change runs on
                // mHandler like the other avatar updates.
                showResToast(R.string.load_avatar_tips);
                headImage.setImageResource(R.drawable.default_user_head);
            }
        });
    }
}

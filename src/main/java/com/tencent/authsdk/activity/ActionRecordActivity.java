/*
 * Runs a face-action liveness check while the camera preview is recorded to a video file. A
 * FaceDetector, wired to the preview SurfaceView and an action-liveness manager, reports face,
 * position, action and failure events through the Listener methods. Most of these move the screen
 * to a numbered UI state applied by updateState. onCreate sets up the preview after
 * setContentView, because setup binds views, creates the video file, shows a loading dialog and
 * hooks the detector to the surface. Leaving the screen finishes the activity, and onDestroy
 * releases the detector and deletes the video unless keepFile is set.
 */
package com.tencent.authsdk.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tencent.authsdk.widget.LoadingTextView;
import com.tencent.authsdk.widget.RecordMaskView;
import com.tencent.authsdk.widget.SongTextView;
import com.ulsee.sdk.actionlive.ULSeeActionLiveManager;

import java.io.File;

import unnamed.ActionCompleteListener;
import unnamed.CancelListener;
import unnamed.ConfigManager;
import unnamed.DensityUtil;
import unnamed.DialogFactory;
import unnamed.ErrorDialogParams;
import unnamed.EventBus;
import unnamed.FaceDetector;
import unnamed.FileUtil2;
import unnamed.ResourceUtil2;
import unnamed.SdkDialogs;
import unnamed.StatusListener;

public class ActionRecordActivity extends BaseActivity implements FaceDetector.Listener {
    private View rootView;
    private SurfaceView previewView;
    private RecordMaskView maskView;
    private SongTextView verityCodeView;
    private ImageView eyeGifView;
    private LoadingTextView trackTipsView;
    private TextView errorTipsView;
    private View activityView;

    private Dialog loadingDialog;

    /**
     * Holds the last state applied by updateState. It starts at -1 so the first update, state 0
     * from onResume, is never skipped.
     */
    private int currentState = -1;
    private int whiteColor;
    private int redColor;
    private int blueTipsColor;
    /**
     * While this is false, onDestroy deletes videoFile.
     */
    private boolean keepFile = false;

    /**
     * onActionPrompt shows the name of the first entry; getActionName maps 1 and 2 to action
     * names.
     */
    private int[] actionSequence;

    private ULSeeActionLiveManager actionLiveManager;

    private FaceDetector detector;
    private File videoFile;

    private SdkDialogs.DialogParams dialogParams;
    private Dialog errorDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil2.getResId(packageName, "layout", "sdk_activity_action_record"));
        setTitleText(ConfigManager.getInstance().getConfig().getCommon().getTitle());
        setImmersive(true);
        getWindow().setBackgroundDrawableResource(
                ResourceUtil2.getResId(packageName, "color", "sdk_white"));

        actionLiveManager = new ULSeeActionLiveManager(this);
        // If this returns false, a network-error toast shows and finish() is called; onCreate
        // still goes on to set up the preview and the event listener.
        if (!actionLiveManager.a("YOUR_ULSEE_KEY_ID", "YOUR_ULSEE_SECRET")) {
            Toast.makeText(this, "网络异常，请重试！", Toast.LENGTH_SHORT).show();
            finish();
        }
        setupPreview();
        registerEventListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen is shown, the UI resets to its initial state.
        updateState(0);
        detector.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        detector.pause();
        // Any pause ends the activity, so a check cannot continue after the user leaves the
        // screen.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dialogs are dismissed here so none stays attached to the closing window.
        hideLoadingDialog();
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
        verityCodeView.stop();
        detector.release();
        // 未保留时删除录制的视频
        if (!keepFile) {
            FileUtil2.deleteFile(videoFile.getAbsolutePath());
        }
    }

    @Override
    public void onActionPrompt() {
        updateState(4);
        // Shows the first action's name and runs the song text with the timing arguments 1000, 200
        // and 2000. An ActionCompleteListener holding this activity receives its completion.
        verityCodeView.setText(getActionName(actionSequence[0]));
        verityCodeView.start(1000, 200, 2000, new ActionCompleteListener(this));
    }

    @Override
    public void onActionStart() {
        updateState(3);
        trackTipsView.start(300L, 1000L);
    }

    /**
     * Both face found and no face map to state 1, which is mask mode 2 with a red tip.
     */
    @Override
    public void onFaceFound() {
        updateState(1);
    }

    @Override
    public void onNoFace() {
        updateState(1);
    }

    @Override
    public void onFacePosition(float[] position) {
        // Repeated position callbacks leave the UI alone, because updateState ignores an unchanged
        // state. The GIF therefore loads once each time state 2 is entered.
        updateState(2);
        try {
            // Centres the eye view on the reported point. At (300, 400) with a 100 by 100 view,
            // the view moves to (250, 350); halving is integer, so odd sizes lose half a pixel.
            float startX = position[0] - (eyeGifView.getWidth() / 2);
            float startY = position[1] - (eyeGifView.getHeight() / 2);
            eyeGifView.setX(startX);
            eyeGifView.setY(startY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String err) {
        Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onPreviewSizeChanged(Camera.Size size) {
        if (size != null) {
            int width = previewView.getWidth();
            int height = previewView.getHeight();
            // The camera size is read with its axes swapped.
            int previewScaleWidth = size.height;
            int previewScaleHeight = size.width;
            // Keeps the view width and sets the height from the swapped aspect. For example, width
            // 720 with a 1280x720 camera size gives 720 * 1280 / 720 = 1280. The division is
            // integer, so the value is already truncated before Math.round.
            height = Math.round(width * previewScaleHeight / previewScaleWidth);
            ViewGroup.LayoutParams layoutParams = previewView.getLayoutParams();
            layoutParams.height = height;
            layoutParams.width = width;
            previewView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onPoseError(int errType) {
        // errType 1 selects the wrong-pose message; any other value selects the no-face message.
        int errStringRes = ResourceUtil2.getResId(this, "string",
                (errType == 1 ? "sdk_error_pose_wrong" : "sdk_error_no_face"));
        showErrorDialog(ResourceUtil2.getResId(this, "string", "sdk_error_title"), errStringRes);
    }

    private void showErrorDialog(int titleRes, int messageRes) {
        // No dialog is shown once the activity is finishing, since its window is going away.
        if (isFinishing()) {
            return;
        }

        // The params are built once and reused; only their texts are refreshed on each call.
        if (dialogParams == null) {
            dialogParams = new ErrorDialogParams(this);
        }
        dialogParams.titleText = getResources().getString(titleRes);
        dialogParams.messageText = getResources().getString(messageRes);
        dialogParams.exitText = getResources().getString(
                ResourceUtil2.getResId(packageName, "string", "sdk_error_exit"));
        dialogParams.retryText = getResources().getString(
                ResourceUtil2.getResId(packageName, "string", "sdk_error_retry"));

        // Any visible error dialog is dismissed first, so only one shows at a time.
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
        errorDialog = DialogFactory.createErrorDialog(this, dialogParams);
        errorDialog.show();
    }

    @Override
    public void onDetectFailed() {
        updateState(5);
    }

    /**
     * Applies one numbered UI state. It sets which of the code, eye GIF and tracking views show,
     * the mask mode, and the tip text and colour. A state equal to the current one returns at
     * once, so repeated events cost nothing.
     */
    private void updateState(int state) {
        if (currentState == state) {
            return;
        }
        currentState = state;
        switch (state) {
            case 0: {
                // 验证码
                verityCodeView.setVisibility(View.GONE);
                // 眼睛动图
                eyeGifView.setVisibility(View.GONE);
                // 跟踪动画
                trackTipsView.setVisibility(View.GONE);
                // 遮罩
                maskView.setMode(0);
                // 提示文字
                errorTipsView.setTextColor(redColor);
                errorTipsView.setText("请避免镜头晃动");
                break;
            }
            case 1: {
                verityCodeView.setVisibility(View.GONE);
                eyeGifView.setVisibility(View.GONE);
                trackTipsView.setVisibility(View.GONE);
                maskView.setMode(2);
                errorTipsView.setTextColor(redColor);
                errorTipsView.setText("请避免镜头晃动");
                break;
            }
            case 2: {
                verityCodeView.setVisibility(View.GONE);
                // On each entry into this state, the eye GIF is reloaded at 50 dp square, skipping
                // both disk and memory caches.
                eyeGifView.setVisibility(View.VISIBLE);
                Glide.with(this)
                        .load(ResourceUtil2.getResId(this, "drawable", "sdk_eye"))
                        .asGif()
                        .override(DensityUtil.dp2px(packageName, 50f), DensityUtil.dp2px(packageName, 50f))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(eyeGifView);

                trackTipsView.setVisibility(View.GONE);
                maskView.setMode(3);
                errorTipsView.setTextColor(blueTipsColor);
                errorTipsView.setText("请保持正脸对准框内");
                break;
            }
            // Keeps the tip text from the previous state and shows activityView at half opacity.
            case 3: {
                verityCodeView.setVisibility(View.GONE);
                eyeGifView.setVisibility(View.GONE);
                trackTipsView.setVisibility(View.VISIBLE);
                maskView.setMode(3);
                errorTipsView.setTextColor(blueTipsColor);
                activityView.setAlpha(0.5f);
                activityView.setVisibility(View.VISIBLE);
                break;
            }
            case 4: {
                verityCodeView.setVisibility(View.VISIBLE);
                eyeGifView.setVisibility(View.GONE);
                trackTipsView.setVisibility(View.GONE);
                maskView.setMode(3);
                errorTipsView.setTextColor(blueTipsColor);
                errorTipsView.setText("请做出以下动作");
                break;
            }
            // Uses mask mode 1 with a red tip, and leaves the tip text as it was.
            case 5: {
                verityCodeView.setVisibility(View.GONE);
                eyeGifView.setVisibility(View.GONE);
                trackTipsView.setVisibility(View.GONE);
                maskView.setMode(1);
                errorTipsView.setTextColor(redColor);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Views are bound first because the detector setup uses previewView. The video file is created
     * before the detector so its path can go to init.
     */
    private void setupPreview() {
        bindViews();
        whiteColor = getResources().getColor(
                ResourceUtil2.getResId(packageName, "color", "sdk_white"));
        redColor = getResources().getColor(
                ResourceUtil2.getResId(packageName, "color", "sdk_red"));
        blueTipsColor = getResources().getColor(
                ResourceUtil2.getResId(packageName, "color", "sdk_blue_tips_color"));

        int rotation = getWindow().getWindowManager().getDefaultDisplay().getRotation();
        videoFile = FileUtil2.createFile(2);
        showLoadingDialog();

        detector = new FaceDetector(actionLiveManager);
        detector.setListener(this);
        detector.init(previewView, rotation, videoFile.getAbsolutePath());
        detector.setDebugMode(false);
        // The detector receives the surface's create, change and destroy calls through this
        // callback.
        previewView.getHolder().addCallback(detector);
        previewView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        previewView.setKeepScreenOn(true);
        previewView.setFocusable(true);
        // Resetting keepFile means a fresh recording is deleted on destroy unless it is later
        // kept.
        keepFile = false;
    }

    private void bindViews() {
        rootView = findViewById(ResourceUtil2.getResId(packageName, "id", "sdk_activity_record_root"));
        previewView = (SurfaceView) findViewById(
                ResourceUtil2.getResId(packageName, "id", "sdk_activity_record_preview"));
        maskView = (RecordMaskView) findViewById(
                ResourceUtil2.getResId(packageName, "id", "sdk_activity_record_mask"));
        verityCodeView = (SongTextView) findViewById(
                ResourceUtil2.getResId(packageName, "id", "sdk_activity_record_verity_code"));
        eyeGifView = (ImageView) findViewById(
                ResourceUtil2.getResId(packageName, "id", "sdk_activity_record_eye_gif"));
        trackTipsView = (LoadingTextView) findViewById(
                ResourceUtil2.getResId(packageName, "id", "sdk_activity_record_track_tips"));
        errorTipsView = (TextView) findViewById(
                ResourceUtil2.getResId(packageName, "id", "sdk_activity_record_error_tips"));
        activityView = findViewById(
                ResourceUtil2.getResId(packageName, "id", "sdk_activity_view"));
    }

    private void registerEventListener() {
        EventBus.getInstance().register(new StatusListener(this));
    }

    private void showLoadingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        loadingDialog = builder.create();
        // show() comes before setContentView because an AlertDialog installs its own layout when
        // first shown, which would replace content set earlier.
        loadingDialog.show();
        loadingDialog.setCanceledOnTouchOutside(false);
        // Touches outside the dialog are ignored; a cancel, such as the back key, goes to
        // CancelListener.
        loadingDialog.setOnCancelListener(new CancelListener(this));
        loadingDialog.setContentView(
                ResourceUtil2.getResId(packageName, "layout", "sdk_view_loading_dialog"));
    }

    private void hideLoadingDialog() {
        // The reference is cleared only when the dialog was showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Passes the recorded file path to LiveDetectActivity as video_path, then closes this screen.
     */
    private void openLiveDetect() {
        Intent intent = new Intent(this, LiveDetectActivity.class);
        intent.putExtra("video_path", videoFile.getPath());
        startActivity(intent);
        finish();
    }

    /**
     * Returns an empty string for any type other than 1 or 2.
     */
    private String getActionName(int actionType) {
        String actionName = "";
        if (actionType == 1) {
            actionName = "张张嘴";
        } else if (actionType == 2) {
            actionName = "眨眨眼";
        }
        return actionName;
    }
}

/*
 * Shows a quick-login page with two cards: one opens the regular login page, and the other signs
 * in again with a third-party account used before. A ThirdUserInfo delivered through
 * parseRuntimeParam fills the third-party card with the user's name, a type badge and a round
 * avatar. The avatar is taken from the memory cache, then the disk cache, or else downloaded in
 * the background while a default image is shown. Every click goes through onClick, which records a
 * behavior string and then switches pages, closes the activity or submits a LoginAuthTask whose
 * callbacks close the activity or show a tip.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.component.login.LoginAndRegisterActivity;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.cache.BitmapCacheManager;
import com.evtanix.util.HexinUtils;

import java.io.File;

import unnamed.AuthListener;
import unnamed.ComponentLifecycle;
import unnamed.DataReceiver;
import unnamed.LoginAuthTask;
import unnamed.ThirdUserInfo;
import unnamed.ResponseData;
import unnamed.ActionArgs;
import unnamed.ThreadPool;
import unnamed.LogUtil;

public class QuickLogin extends RelativeLayout implements ComponentLifecycle,
        View.OnClickListener, DataReceiver {
    /**
     * Owning activity, set in onFinishInflate only when the context is a LoginAndRegisterActivity
     * and null otherwise. It is used for page switches, closing and tip dialogs.
     */
    private LoginAndRegisterActivity loginActivity;
    private View thsLoginLayout;
    private ImageView thsLoginImage;
    private TextView thsLoginName;
    private View thirdLoginLayout;
    private ImageView thirdLoginImage;
    private TextView thirdLoginName;
    private Button otherLoginButton;
    /**
     * Last account accepted by parseRuntimeParam and null until then. While it is null, tapping
     * the third-party card submits nothing.
     */
    private ThirdUserInfo thirdLoginInfo;
    /**
     * Frame drawn behind the avatar; it is themed in applyTheme and not changed afterwards.
     */
    private ImageView thirdLoginImageBg;
    private ImageView thirdLoginSmallImage;
    private ImageView backImage;

    public QuickLogin(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public QuickLogin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickLogin(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The activity is read from the inflating context, so this view only reaches its activity
        // when it is inflated directly inside LoginAndRegisterActivity.
        if (getContext() instanceof LoginAndRegisterActivity) {
            loginActivity = (LoginAndRegisterActivity) getContext();
        }
        thsLoginLayout = findViewById(R.id.ths_quick_login_layout);
        thirdLoginLayout = findViewById(R.id.third_quick_login_layout);
        thsLoginImage = (ImageView) findViewById(R.id.ths_quick_login_imgview);
        thirdLoginImage = (ImageView) findViewById(R.id.third_quick_login_imgview);
        thsLoginName = (TextView) findViewById(R.id.ths_quick_login_name);
        thirdLoginName = (TextView) findViewById(R.id.third_quick_login_name);
        otherLoginButton = (Button) findViewById(R.id.other_login);
        thirdLoginImageBg = (ImageView) findViewById(R.id.third_quick_login_imgview_bg);
        thirdLoginSmallImage = (ImageView) findViewById(R.id.third_quick_login_small_imgview);
        // The back id comes from the photo library's R, not the futures R used for the other
        // views.
        backImage = (ImageView) findViewById(com.evtanix.lib.photo.R.id.back);
        // All four listeners point to onClick, which tells the views apart by identity.
        thsLoginLayout.setOnClickListener(this);
        thirdLoginLayout.setOnClickListener(this);
        otherLoginButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
        // Runs last because it dereferences the views looked up above.
        applyTheme();
    }

    @Override
    public void onPageFinishInflate() {

    }

    private void applyTheme() {
        setBackgroundColor(ThemeManager.getColor(getContext(),
                        R.color.global_bg));
        // Each round image uses the press-state drawable as its image and a themed frame as its
        // background. The avatar code later replaces only the background with the user's picture,
        // so the press overlay stays on top.
        thsLoginImage.setImageResource(R.drawable.third_login_press_background);
        thsLoginImage.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.ths_quick_login_imgeview));
        thirdLoginImageBg.setImageResource(R.drawable.third_login_press_background);
        thirdLoginImageBg.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.ths_quick_login_imgeview));
        thirdLoginSmallImage.setImageResource(ThemeManager.getDrawableRes(getContext(), R.drawable.third_login_qq_small_img));
        thsLoginName.setTextColor(ThemeManager.getColor(getContext(), R.color.text_dark_color));
        thirdLoginName.setTextColor(ThemeManager.getColor(getContext(), R.color.text_dark_color));
        findViewById(R.id.titleview).setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.titlebar_normal_bg_img));
        otherLoginButton.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.login_qt_btn_bg));
        otherLoginButton.setTextColor(ThemeManager.getColor(getContext(), R.color.text_dark_color));
        backImage.setBackgroundResource(ThemeManager
                .getDrawableRes(getContext(), R.drawable.titlebar_back_normal_img));
        ((ImageView) findViewById(R.id.ths_quick_login_small_imgview)).setImageResource(ThemeManager
                .getDrawableRes(getContext(), R.drawable.ths_quick_login_small_img));
        ((TextView) findViewById(R.id.login_tittle)).setTextColor(ThemeManager.
                getColor(getContext(), R.color.titlebar_title_color));
    }

    /**
     * Returns a circle cropped to third_quick_login_imgwidth in both dimensions when a cached copy
     * exists. On a miss it starts loadBitmap and returns the uncropped thirdlogin_imgview
     * resource, which the download replaces later.
     */
    private Bitmap getThirdUserBitmap(final String imageUrl) {
        LogUtil.log("AM_LOGIN", "QuickLogin getThirdUserBitmap url=" + imageUrl);
        // One derived name keys both the memory cache and the file under the thirdLogin cache
        // directory. It is also passed to loadBitmap so the downloaded image is stored under the
        // same key.
        String picFileName = HexinUtils.createBitmapName(imageUrl);
        Bitmap bitmap = BitmapCacheManager.getInstance().getBitmapByName(
                picFileName);
        if (bitmap == null) {
            // Disk fallback: a hit here is returned but is not put back into the memory cache by
            // this method.
            bitmap = HexinUtils.loadImageFromCache(
                    "thirdLogin" + File.separator + picFileName, getContext());
        }
        Bitmap roundBitmap;
        if (bitmap != null) {
            roundBitmap = HexinUtils.createCircleBitmap(bitmap,
                    (int) getResources().getDimension(
                            R.dimen.third_quick_login_imgwidth),
                    (int) getResources().getDimension(
                            R.dimen.third_quick_login_imgwidth));

            return roundBitmap;
        }
        loadBitmap(imageUrl, picFileName);
        Bitmap defaultbitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.thirdlogin_imgview);
        return defaultbitmap;

    }

    private void loadBitmap(final String imageUrl, final String picFileName) {
        LogUtil.log("AM_LOGIN", "QuickLogin loadBitmap url=" + imageUrl);
        // The download runs on the shared executor, so this method returns at once and the caller
        // keeps the default image for now.
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = HexinUtils.downLoadImage(imageUrl,
                        "thirdLogin");
                // A failed download leaves the default image in place; nothing is retried.
                if (bitmap != null) {
                    // 加锁防止多个线程对map同时写数据
                    synchronized (BitmapCacheManager.getInstance().getmImageCache()) {
                        BitmapCacheManager.getInstance().putBitmapToWeakRef(
                                picFileName, bitmap);
                        // The view changes are posted to the UI thread because run() executes on a
                        // pool thread. The post is made inside the lock, but the Runnable itself
                        // runs later, outside it.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // Unlike updateThirdLoginView, this path only crops the bitmap to
                                // a circle and does not pass it through
                                // ThemeManager.getTransformedBitmap.
                                thirdLoginImage
                                        .setImageResource(R.drawable.third_login_press_background);
                                thirdLoginImage
                                        .setBackgroundDrawable(new BitmapDrawable(
                                                getResources(),
                                                HexinUtils
                                                        .createCircleBitmap(
                                                                bitmap,
                                                                (int) getResources()
                                                                        .getDimension(
                                                                                R.dimen.third_quick_login_imgwidth),
                                                                (int) getResources()
                                                                        .getDimension(
                                                                                R.dimen.third_quick_login_imgwidth))));

                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Fills the third-party card for types 1 to 3, which differ only in the badge drawable. Any
     * other type leaves the card unchanged and sends the user to the full login page instead. A
     * null info does nothing.
     */
    private void updateThirdLoginView() {
        if (thirdLoginInfo != null) {
            // 微博
            if (thirdLoginInfo.type == 1) {
                thirdLoginName.setText(thirdLoginInfo.userName);
                thirdLoginSmallImage
                        .setImageResource(ThemeManager
                                .getDrawableRes(getContext(), R.drawable.third_login_sina_small_img));
                // Returns at once. On a cache miss this is the default image, and the download
                // updates the view later.
                Bitmap srcBitmap = getThirdUserBitmap(thirdLoginInfo.profileUrl);
                thirdLoginImage
                        .setImageResource(R.drawable.third_login_press_background);
                thirdLoginImage.setBackgroundDrawable(new BitmapDrawable(
                        getResources(), ThemeManager.getTransformedBitmap(srcBitmap)));
            // QQ
            } else if (thirdLoginInfo.type == 2) {
                thirdLoginName.setText(thirdLoginInfo.userName);
                thirdLoginSmallImage.setImageResource(
                        ThemeManager.getDrawableRes(getContext(), R.drawable.third_login_qq_small_img));
                Bitmap srcBitmap = getThirdUserBitmap(thirdLoginInfo.profileUrl);
                thirdLoginImage
                        .setImageResource(R.drawable.third_login_press_background);
                thirdLoginImage.setBackgroundDrawable(new BitmapDrawable(
                        getResources(), ThemeManager.getTransformedBitmap(srcBitmap)));
            // 微信
            } else if (thirdLoginInfo.type == 3) {
                thirdLoginName.setText(thirdLoginInfo.userName);
                thirdLoginSmallImage
                        .setImageResource(ThemeManager
                                .getDrawableRes(getContext(), R.drawable.third_login_weixin_small_img));
                Bitmap srcBitmap = getThirdUserBitmap(thirdLoginInfo.profileUrl);
                thirdLoginImage
                        .setImageResource(R.drawable.third_login_press_background);
                thirdLoginImage.setBackgroundDrawable(new BitmapDrawable(
                        getResources(), ThemeManager.getTransformedBitmap(srcBitmap)));
            } else {
                showLoginPage();
            }
        }
    }

    /**
     * Switches the hosting activity to the page_login layout with argument 0; both the
     * regular-login card and the other-login button end here.
     */
    private void showLoginPage() {
        loginActivity.gotoPage(R.layout.page_login, 0);
    }

    @Override
    public void onForeground() {

    }

    @Override
    public void onBackground() {

    }

    @Override
    public void onRemove() {

    }

    @Override
    public void parseRuntimeParam(ActionArgs data) {
        if (data != null) {
            // Only type 26 carrying a ThirdUserInfo refreshes the card. Other params are ignored
            // and the previously stored info is kept.
            if (26 == data.getType()) {
                if (data.getValue() instanceof ThirdUserInfo) {
                    thirdLoginInfo = (ThirdUserInfo) data.getValue();
                    updateThirdLoginView();
                }
            }
        }
    }

    public int OnNotifyProcess(String eventID) {
        return 0;
    }

    @Override
    public void lock() {

    }

    @Override
    public void unlock() {

    }

    @Override
    public void onActivity() {

    }

    @Override
    public void request() {

    }

    @Override
    public void receive(ResponseData data) {

    }

    @Override
    public void onClick(View v) {
        // Each branch picks a behavior key, and saveBehaviorStr runs after the branches on every
        // click.
        String behavior = null;
        if (v == thsLoginLayout) {
            behavior = "qlogin.ths";
            showLoginPage();
        } else if (v == thirdLoginLayout) {
            behavior = "qlogin.third";
            // Passes the field as it stands; submitAuthTask ignores null, so this tap does nothing
            // until parseRuntimeParam has delivered an account.
            submitAuthTask(thirdLoginInfo);
        } else if (v == otherLoginButton) {
            behavior = "qlogin.other";
            showLoginPage();
        } else if (v == backImage) {
            behavior = "qlogin.back";
            // Same close(false) call that the auth success callback makes.
            loginActivity.close(false);
        }
        MiddlewareProxy.saveBehaviorStr(behavior);
    }

    /**
     * Hands a LoginAuthTask to MiddlewareProxy. The result can arrive after the page has closed, so
     * both callbacks skip a missing or finishing activity. On success the login activity is
     * finished; on failure the reason is shown as a tip.
     */
    private void submitAuthTask(ThirdUserInfo thirdLoginInfo) {
        // A new listener and task are created on each call, so repeated taps submit separate
        // tasks.
        if (thirdLoginInfo != null) {
            AuthListener callback = new AuthListener() {

                @Override
                public void onAuthSuccess() {
                    if (loginActivity != null && !loginActivity.isFinishing()) {
                        loginActivity.close(false);
                    }
                }

                @Override
                public void onAuthError(int loginType, int actionId, String reason) {
                    if (loginActivity != null && !loginActivity.isFinishing()) {
                        loginActivity.showTipDialog(reason);
                    }
                }
            };
            LoginAuthTask authTask = new LoginAuthTask(thirdLoginInfo, callback);
            MiddlewareProxy.submitAuthNetWorkClientTask(authTask);
        }
    }
}

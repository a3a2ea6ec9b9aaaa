/*
 * Shows a full-screen, swipeable gallery of article images and lets the user save one to external
 * storage. On creation it reads a JSON payload from the runtime data manager and builds an
 * ImageSet of parallel origin and detail URL arrays. An inner ViewPager adapter turns that set
 * into one zoomable Fresco view per page, or into a placeholder view when a cached page is in
 * state 0 and there is no network. Each page change updates the "n/total" label and makes the
 * adapter refresh, which rebuilds every placeholder and every zoomable page whose image state is
 * not 1. A long press opens a bottom popup whose save button checks storage permissions, then
 * copies a local file or downloads a remote one, and asks the media scanner to index the result.
 */
package com.evtanix.android.zx;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.common.library.skin.SkinActivity;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.evtanix.android.futures.R;
import com.evtanix.android.service.update.EQSiteInfoBean;
import com.evtanix.android.zx.zoomable.ZoomableDraweeView;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NetworkUtils;
import unnamed.StorageUtils;
import unnamed.PermissionRequestManager;
import unnamed.FingerprintSupport;
import unnamed.DownloadManager;
import unnamed.DownloadListener2;
import unnamed.ToastUtils;
import unnamed.ClickToExitCallback;
import unnamed.RuntimeDataManager;
import unnamed.AppLog;
import unnamed.CacheStorage;
import unnamed.FileUtils3;
import unnamed.PagerAdapterBase;

/**
 * 详情页查看图片
 * 
 */
public class ShowNewsContentPageImageActivity extends SkinActivity implements
        ViewPager.OnPageChangeListener {

    private ViewPager viewPager;

    private PagerAdapterBase pagerAdapter;

    /**
     * Zero-based index of the visible page: seeded from the payload and updated in onPageSelected.
     * The adapter compares it with a page position so that load-failure toasts appear only for the
     * page on screen.
     */
    private int currentIndex;

    private TextView statusText;

    private ImageSet imageSet;

    /**
     * Holds the most recently shown save popup; each long press replaces it. The popup's button
     * and touch handlers dismiss whatever it currently refers to.
     */
    private PopupWindow savePopup;

    /**
     * Set to this activity in initViews; toasts, the media scanner and the dimming helper all use
     * it as their context.
     */
    private Activity hostActivity;

    /**
     * A single red progress bar drawable, five pixels wide, is built once and passed to the
     * hierarchy of every zoomable page.
     */
    private ProgressBarDrawable progressDrawable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A black window background keeps the area around images scaled with FIT_CENTER dark.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        setContentView(R.layout.zx_display_image);
        RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
        // With no runtime data manager, or no stored image info, there is nothing to show, so the
        // activity closes before building any views.
        if (runtimeDataManager == null || runtimeDataManager.getImageInfo() == null) {
            finish();
        } else {
            loadImageInfo(runtimeDataManager.getImageInfo());
            // initViews runs even when loadImageInfo has called finish(); an empty adapter then
            // results, because getCount returns 0 while imageSet is null.
            initViews();
        }
    }

    /**
     * Expects a JSON object with an int "currentIndex" and two arrays, "originImages" and
     * "detailImages". A missing key or a wrong type throws JSONException. Both that and a rejected
     * ImageSet clear the shared payload, log the parse failure and finish the activity.
     */
    private void loadImageInfo(String info) {
        try {
            JSONObject object = new JSONObject(info);
            currentIndex = object.getInt("currentIndex");
            JSONArray originJson = object.getJSONArray("originImages");
            JSONArray detailJson = object.getJSONArray("detailImages");
            this.imageSet = new ImageSet(originJson, detailJson);
            // populate rejects arrays that are empty or of different lengths. For example, 3
            // origin and 3 detail entries give 3 pages, while 3 and 2 fail.
            if (!this.imageSet.populate()) {
                clearRuntimeData();
                AppLog.logInfo("NEWS_ZX_CONENT_PAGE_IMAGE", "onCreate:info=数据解析失败");
                finish();
            }
        } catch (JSONException e) {
            clearRuntimeData();
            AppLog.logInfo("NEWS_ZX_CONENT_PAGE_IMAGE", "onCreate:info=数据解析失败");
            finish();
        }
    }

    private void initViews() {
        hostActivity = this;
        progressDrawable = new ProgressBarDrawable();
        progressDrawable.setColor(Color.RED);
        progressDrawable.setBarWidth(5);
        viewPager = (ViewPager) findViewById(R.id.zx_viewpager);

        pagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // The payload's index becomes the opening page. The listener is attached after this, so
        // the initial selection does not go through onPageSelected, and the label is set directly
        // below.
        viewPager.setCurrentItem(currentIndex);
        viewPager.setOnPageChangeListener(this);
        statusText = (TextView) findViewById(R.id.zx_image_status);
        // The label is one-based: a currentIndex of 2 in a set of 5 shows "3/5".
        updateStatus(currentIndex + 1);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Updates the label and the stored index first, then refreshes the adapter. The adapter uses
     * currentIndex to decide which page may show a failure toast.
     */
    @Override
    public void onPageSelected(int index) {
        updateStatus(index + 1);
        this.currentIndex = index;
        // notifyDataSetChanged makes the ViewPager ask getItemPosition for each live page, so
        // pages that have not loaded are destroyed and instantiated again on every page change,
        // which retries their loads.
        refreshPager();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the payload keeps a later launch from showing this gallery's stale image info.
        clearRuntimeData();
        viewPager = null;
        statusText = null;
        // Drops the adapter's maps of weak view references. The adapter is not used after this
        // because the field is set to null.
        if (pagerAdapter != null) {
            ((ShowNewsContentPageImageActivity.ImagePagerAdapter) pagerAdapter)
                    .releaseViews();
        }
        pagerAdapter = null;
    }

    /**
     * 清除数据
     * 
     */
    private void clearRuntimeData() {
        RuntimeDataManager runtimeDataManager = MiddlewareProxy
                .getmRuntimeDataManager();
        if (runtimeDataManager == null) {
            return;
        }
        runtimeDataManager.setImageInfo(null);
    }

    /**
     * Takes a one-based page number. A set of zero or one image hides the label instead of showing
     * "1/1". Nothing is done when imageSet was never built.
     */
    private void updateStatus(int page) {
        if (imageSet == null) {
            return;
        }
        if (imageSet.imageCount <= 1) {
            statusText.setVisibility(View.INVISIBLE);
        } else {
            statusText.setText(page + "/" + imageSet.imageCount);
        }
    }

    private void refreshPager() {
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * 保存图片
     */
    public void saveWebImageWithPermissionRequest(final String url) {
        final String[] storgePermission = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        if (FingerprintSupport.hasPermissions(storgePermission)) {
            saveWebImage(url);
        } else {
            PermissionRequestManager.getInstance().requestPermissions(storgePermission, new PermissionRequestManager.PermissionResultListener() {
                @Override
                public void onPermissionRequestResult(boolean isGranted, boolean cantshowsystemdialog) {
                    AppLog.logInfoWithCaller("PermissionRequestManager", "onPermissionRequestResult(), isGranted=" + isGranted
                            + " ,couldShowSystemDialog=" + cantshowsystemdialog);
                    if (isGranted) {
                        saveWebImage(url);
                    } else {
                        if (!cantshowsystemdialog) {
                            FingerprintSupport.showPermissionSettingDialog(
                                    HexinApplication.getHxApplication().getString(R.string.notice),
                                    HexinApplication.getHxApplication().getString(R.string.permission_tosettingpage_request_storage),
                                    storgePermission, new PermissionRequestManager.PermissionResultListener() {
                                        @Override
                                        public void onPermissionRequestResult(boolean isGranted, boolean secondTime) {
                                            if (isGranted) {
                                                saveWebImage(url);
                                            }
                                        }
                                    });
                        }
                    }
                }
            });
        }
    }

    /**
     * A null url does nothing. Without mounted external storage, only a failure toast is shown.
     * Files go into an app-specific external directory that is created if it is absent. Each saved
     * name is the current time in milliseconds followed by the image_type string resource, so
     * repeated saves of the same URL do not collide.
     */
    public void saveWebImage(String url) {
        if (url == null) {
            return;
        }
        String sta = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(sta)) {
            String storedPath = StorageUtils.getExternalStorageDir(
                    CacheStorage.getPackageSimpleName()).getAbsolutePath();
            File saveDir = new File(storedPath);
            if (!saveDir.exists()) {
                saveDir.mkdir();
            }
            if (url.startsWith("file://")) {
                File source = new File(url.substring(6));
                File target = new File(storedPath + File.separator
                        + System.currentTimeMillis() + getString(R.string.image_type));
                if (!source.exists()) {
                    return;
                }
                // The empty target file is created before the copy; an IOException here is only
                // printed, and copyFile's result then decides which toast is shown.
                if (!target.exists()) {
                    try {
                        target.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                boolean isCopySuccess = FileUtils3.copyFile(source, target);
                if (isCopySuccess) {
                    ToastUtils.showWithContextDuration(hostActivity, getString(R.string.save_success)
                            + target.getAbsolutePath(), 2000);
                    // Scanning the new file makes it visible to gallery apps right away.
                    MediaScannerConnection.scanFile(hostActivity, new String[] { target.getAbsolutePath() }, null, null);
                } else {
                    ToastUtils.showWithContextDuration(hostActivity,
                            hostActivity.getString(R.string.save_fail), 2000);
                }
                return;
            }
            // 非本地文件，下载保存
            EQSiteInfoBean eQSiteInfoBean = new EQSiteInfoBean();
            eQSiteInfoBean.setFilePath(storedPath);
            eQSiteInfoBean.setSiteUrl(url);
            eQSiteInfoBean.setFileName(
                    System.currentTimeMillis() + getString(R.string.image_type));
            DownloadManager.getInstance().download(eQSiteInfoBean, new unnamed.DownloadListener2() {

                @Override
                public void onNotifyDownLoadError(int errCode, EQSiteInfoBean info) {
                    ToastUtils.showWithContextDurationGravity(hostActivity, hostActivity.getString(R.string.save_fail),
                            2000, 4);
                }

                @Override
                public void onNotifyfinish(EQSiteInfoBean info) {
                    ToastUtils.showWithContextDurationGravity(hostActivity,
                            hostActivity.getString(R.string.save_success) + info.getFilePath(), 2000,
                            2);
                    // 希望系统立即扫描多媒体,从相册获取到图片
                    MediaScannerConnection.scanFile(hostActivity,
                            new String[] { info.getFilePath() + File.separator + info.getFileName() }, null, null);
                }

                @Override
                public void onNotifyProgress(String siteUrl, boolean flag, long current, long total) {
                }

                @Override
                public void onNotifyStoped(boolean isStoped) {
                }
            });
        } else {
            ToastUtils.showWithContextDurationGravity(hostActivity,
                    HexinApplication.getHxApplication().getString(R.string.save_fail), 2000, 4);
        }
    }

    /**
     * The popup is focusable and outside-touchable, with an empty bitmap drawable as its
     * background. While it is shown the activity window is dimmed to 0.3 alpha; its dismiss
     * listener restores 1.0.
     */
    public void showImageSaveView(final int index, View rootView) {
        View saveView = createSaveView(index);
        // The popup spans the width and sizes to its content, and it is focusable so it takes
        // touches first.
        savePopup = new PopupWindow(saveView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        savePopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        savePopup.setOutsideTouchable(true);
        savePopup.setAnimationStyle(R.style.anim_popupwindow);
        savePopup.setFocusable(true);
        savePopup.setTouchable(true);
        backgroundAlpaha(hostActivity, 0.3f);
        try {
            // showAtLocation throws BadTokenException when the anchor's window is not usable, for
            // example while the activity is going away. The exception is caught and printed, so
            // the listeners below are not attached in that case.
            savePopup.showAtLocation(rootView, Gravity.BOTTOM, 0, saveView.getHeight());
            savePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    backgroundAlpaha(hostActivity, 1f);
                }
            });
            // Any touch on the popup that its buttons do not consume dismisses it, and returning
            // true consumes that touch.
            savePopup.getContentView().setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (savePopup != null) {
                        savePopup.dismiss();
                    }
                    return true;
                }
            });
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }

    }

    /**
     * The position is captured so that the save button saves the detail URL (imageUrls) for the
     * page that was long-pressed, not the origin URL.
     */
    private View createSaveView(final int index) {
        View saveView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.image_save_view, null);
        saveView.findViewById(R.id.save_image).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (savePopup != null) {
                    savePopup.dismiss();
                }
                saveWebImageWithPermissionRequest(imageSet.imageUrls[index]);
            }
        });
        saveView.findViewById(R.id.cancel_save).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (savePopup != null) {
                    savePopup.dismiss();
                }

            }
        });
        return saveView;
    }

    /**
     * Changes the whole activity window's alpha and adds FLAG_DIM_BEHIND. Because the flag is
     * never cleared, only the alpha value changes between the dimmed and normal states.
     */
    public void backgroundAlpaha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }

    /**
     * Creates views for each position and keeps them only through weak references, keyed by
     * position, in two maps: one for zoomable views and one for failure placeholders. An entry can
     * be present whose referent has already been collected.
     */
    class ImagePagerAdapter extends PagerAdapterBase {
        /**
         * One flag covers all pages. A load failure on the visible page turns off long-press
         * saving for every page until any page reports a successful load.
         */
        private boolean canSave = true;

        // 可缩放，可添加点击处理的ImageView（可能加载失败，也可能加载成功）
        private HashMap<Integer, WeakReference<ZoomableDraweeView>> zoomableViews = new HashMap<Integer, WeakReference<ZoomableDraweeView>>();

        // 提供点击处理的ImageView（用于加载失败时显示）
        private HashMap<Integer, WeakReference<NewsSimpleDraweeView>> simpleViews = new HashMap<Integer, WeakReference<NewsSimpleDraweeView>>();

        /**
         * Returns null both when no entry exists for the position and when its view has been
         * garbage-collected.
         */
        private ZoomableDraweeView getZoomableView(int position) {
            WeakReference<ZoomableDraweeView> ref = zoomableViews.get(position);
            if (ref != null) {
                return ref.get();
            }
            return null;
        }

        private NewsSimpleDraweeView getSimpleView(int position) {
            WeakReference<NewsSimpleDraweeView> ref = simpleViews.get(position);
            if (ref != null) {
                return ref.get();
            }
            return null;
        }

        private void removeZoomableRef(int position) {
            WeakReference<ZoomableDraweeView> ref = zoomableViews.get(position);
            if (ref != null) {
                zoomableViews.remove(position);
            }
        }

        private void removeSimpleRef(int position) {
            WeakReference<NewsSimpleDraweeView> ref = simpleViews.get(position);
            if (ref != null) {
                simpleViews.remove(position);
            }
        }

        @Override
        public int getCount() {
            // An unbuilt ImageSet gives an empty pager.
            return imageSet == null ? 0 : imageSet.imageCount;
        }

        /**
         * 未加载完成的图片和加载失败的占位图返回POSITION_NONE(-2)，刷新时重新创建
         */
        @Override
        public int getItemPosition(Object object) {
            // Returning -2, which is PagerAdapter.POSITION_NONE, makes the ViewPager destroy the
            // view and ask for a new one on the next refresh. Zoomable views in any state other
            // than 1, and all placeholders, are rebuilt this way; other views keep their position.
            if (object instanceof ZoomableDraweeView) {
                ZoomableDraweeView zv = (ZoomableDraweeView) object;
                if (zv.getImageState() != 1) {
                    zv.destroyDrawingCache();
                    return -2;
                }
            }
            if (object instanceof NewsSimpleDraweeView) {
                return -2;
            }
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // When no zoomable view is registered for the position, a new one is created. When one
            // is registered and in state 0 with no network, a placeholder is shown instead,
            // reusing a cached one if it is still alive. In every other case the registered view
            // is dropped and a fresh zoomable view is created.
            ZoomableDraweeView zv = getZoomableView(position);
            if (zv == null) {
                zv = createZoomableView(container, position);
            } else {
                if (zv.getImageState() == 0
                        && !NetworkUtils.isNetworkAvailable()) {
                    removeZoomableRef(position);
                    NewsSimpleDraweeView sv = getSimpleView(position);
                    if (sv == null) {
                        sv = createSimpleView(container, position);
                    }
                    ((ViewPager) container).addView(sv);
                    // Only the visible page shows the load-failed toast, so building neighbouring
                    // pages does not produce extra toasts.
                    if (currentIndex == position) {
                        ToastUtils.showWithContextDurationGravity(container.getContext(),
                                container.getContext().getString(R.string.image_load_failed), 1000,
                                4);
                    }
                    return sv;
                }
                removeZoomableRef(position);
                removeSimpleRef(position);
                zv = createZoomableView(container, position);
            }
            ((ViewPager) container).addView(zv);
            return zv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((ImageView) object);
            removeZoomableRef(position);
            removeSimpleRef(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object returned by instantiateItem is the page view itself, so identity
            // comparison is enough.
            return view == object;
        }

        public void releaseViews() {
            if (null != zoomableViews) {
                zoomableViews.clear();
                zoomableViews = null;
            }
            if (null != simpleViews) {
                simpleViews.clear();
                simpleViews = null;
            }
        }

        /**
         * 用于加载失败时添加到ViewPager中
         */
        private NewsSimpleDraweeView createSimpleView(ViewGroup container, int position) {
            NewsSimpleDraweeView newsdv = new NewsSimpleDraweeView(container.getContext());
            simpleViews.put(position, new WeakReference<NewsSimpleDraweeView>(newsdv));
            newsdv.setImageResource(R.drawable.wtyk_data_loading_fail);
            newsdv.setClickToExitCallback(new ClickToExitCallback() {
                @Override
                public void onClickToExit() {
                    onBackPressed();
                }

                @Override
                public void onLoadFailed() {
                }

                @Override
                public void onLoadSuccess() {
                }

                @Override
                public void onLoadStart() {
                }

                @Override
                public void onLongPress() {
                }
            });
            return newsdv;
        }

        /**
         * Registers the new view in the weak map before configuring it. The Fresco controller
         * loads the detail URL and plays animated images automatically. The hierarchy scales with
         * FIT_CENTER, uses the failure drawable and shows the shared progress bar.
         */
        public ZoomableDraweeView createZoomableView(final ViewGroup container,
                final int position) {
            final ZoomableDraweeView zoomableView = new ZoomableDraweeView(
                    container.getContext());
            zoomableViews.put(position, new WeakReference<ZoomableDraweeView>(zoomableView));
            zoomableView.setController(Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(imageSet.imageUrls[position]))
                    .setAutoPlayAnimations(true)
                    .build());
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(container.getResources())
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                    .setFailureImage(getResources().getDrawable(R.drawable.wtyk_data_loading_fail))
                    .setProgressBarImage(progressDrawable)
                    .build();
            zoomableView.setHierarchy(hierarchy);
            zoomableView.setClickToExitCallback(new ClickToExitCallback() {

                @Override
                public void onClickToExit() {
                    onBackPressed();
                }

                // Long press opens the save popup for this page's position, anchored to this view,
                // only while canSave is set.
                @Override
                public void onLongPress() {
                    if (canSave) {
                        showImageSaveView(position, zoomableView);
                    }
                }

                @Override
                public void onLoadStart() {

                }

                @Override
                public void onLoadSuccess() {
                    canSave = true;
                }

                @Override
                public void onLoadFailed() {
                    // The failure toast and the save lock apply only when this page is the visible
                    // one; a failed neighbouring page changes nothing.
                    if (currentIndex == position) {
                        ToastUtils.showWithContextDurationGravity(container.getContext(),
                                container.getContext().getString(R.string.image_load_failed), 1000,
                                4);
                        canSave = false;
                    }
                }
            });
            return zoomableView;
        }
    }

    /**
     * Holds parallel arrays indexed by page position. imageUrls holds the detail URLs, which the
     * pager loads and which are used for saving. The arrays stay null until populate succeeds.
     */
    public class ImageSet {
        // 图片数量
        public int imageCount;

        // 原图地址
        public String[] originUrls;

        // 详情图地址
        public String[] imageUrls;

        public Bitmap[] bitmaps;

        private JSONArray originJson;

        private JSONArray detailJson;

        public ImageSet(JSONArray originurls, JSONArray imageurls) {
            this.originJson = originurls;
            this.detailJson = imageurls;
        }

        /**
         * On success imageCount and all three arrays have the same length. Each detail URL is
         * written to the log as it is read.
         */
        private boolean populate() {
            if (originJson.length() == 0 || detailJson.length() == 0
                    || originJson.length() != detailJson.length()) {
                return false;
            }
            imageCount = originJson.length();
            originUrls = new String[imageCount];
            bitmaps = new Bitmap[imageCount];
            imageUrls = new String[imageCount];
            for (int i = 0; i < imageCount; i++) {
                // optString yields an empty string, not an exception, for an entry that cannot be
                // read as a string.
                originUrls[i] = originJson.optString(i);
                imageUrls[i] = detailJson.optString(i);
                AppLog.logInfo("NEWS_ZX_CONENT_PAGE_IMAGE", "url:" + imageUrls[i]);
            }
            return true;
        }

    }
}

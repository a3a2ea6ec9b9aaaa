/*
 * A first-page node that shows one campaign image taken from the entity's iconUrl. setEntity
 * stores the url and calls updateImage, which runs on the view's message queue and asks
 * FirstpageBitmapManager for the bitmap. If a bitmap comes back, it is scaled to window width and
 * shown; otherwise a placeholder view takes the image's place. The download callback runs
 * updateImage again, and clicking the image logs the click and opens the entity's url.
 */
package com.evtanix.android.component.firstpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.evtanix.android.futures.R;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import unnamed.BehaviorTracker;
import unnamed.ClientHtmlJump;
import unnamed.CbasJumpPageModel;
import unnamed.FirstpageNodeEntity;
import unnamed.NodeDataListener;

/**
 * 首页活动大模块（模式同line）
 */
public class Huodong extends AbsFirstpageNode
        implements View.OnClickListener, FirstpageBitmapManager.BitmapDownloadListener {
    /**
     * 活动图片
     */
    private ImageView imageView;
    /**
     * 活动图片未显示时的占位View
     */
    private View spaceView;

    /**
     * This is set only by setEntity; until then updateImage does nothing.
     */
    private String imageUrl = null;

    public Huodong(Context context) {
        super(context);
    }

    public Huodong(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 加载布局
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = (ImageView) findViewById(R.id.huodong_image);
        spaceView = findViewById(R.id.replace_space);
        imageView.setOnClickListener(this);
        setOffsetTopAndBottom(-1);
        // The placeholder is shown until a bitmap is available.
        setHuodongVisiblity(false);
    }

    /**
     * 设置活动模块控件的可见或者不可见状态 它与setVisibility的区别是如果为false会填充一个显示时的空白位置给未下载的图片
     *
     * @param visiable
     */
    private void setHuodongVisiblity(boolean visiable) {
        if (visiable) {
            imageView.setVisibility(View.VISIBLE);
            spaceView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.GONE);
            spaceView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 图片下载完成的回调，刷新界面
     */
    @Override
    public void onBitmapDownloadComplete() {
        updateImage();
    }

    /**
     * 设置节点信息并更新图片
     */
    @Override
    public void setEntity(FirstpageNodeEntity node) {
        super.setEntity(node);
        if (node == null) {
            return;
        }
        imageUrl = node.iconUrl;
        updateImage();
    }

    /**
     * 获取或下载图片，做等比例缩放处理
     */
    public void updateImage() {
        // Posting runs the update on the UI thread after the current work, including when it is
        // triggered from the download callback.
        post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(imageUrl)) {
                    return;
                }
                FirstpageBitmapManager fbmgr = FirstpageBitmapManager.getInstance();
                Bitmap bmp = fbmgr.get(HexinApplication.getHxApplication(), imageUrl, Huodong.this, true);
                // A recycled bitmap is treated as missing, and the placeholder is shown again.
                if (bmp != null && !bmp.isRecycled()) {
                    setHuodongVisiblity(true);
                    bmp = scaleToWindowWidth(bmp);
                    imageView.setImageBitmap(bmp);

                } else {
                    setHuodongVisiblity(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        String url = entity.url;
        String name = entity.title;
        // An empty url makes the click do nothing.
        if (!TextUtils.isEmpty(url)) {
            recordClick(url);
            ClientHtmlJump.openUrl(url, name, 2804);
        }
    }

    /**
     * 统计，记录页面点击信息
     */
    private void recordClick(String url) {
        String infoId = String.format("shouye_huodong.%s", entity.tjId);
        String webId = ClientHtmlJump.getWebIdOrDefault(url, String.valueOf(2804));
        CbasJumpPageModel cbasJumpPageModel = new CbasJumpPageModel(webId, null, entity.webRsId);
        BehaviorTracker.logRecordWithId(infoId, cbasJumpPageModel, false, "9");
    }

    /**
     * Scales the bitmap evenly so its width equals the window width. Example: a 540×200 bitmap on
     * a 1080-wide window gets scale 2.0 and becomes 1080×400. A bitmap already at window width is
     * returned as is.
     */
    private Bitmap scaleToWindowWidth(Bitmap bmp) {
        int windowWidth = HexinUtils.getWindowWidth();
        if (windowWidth != bmp.getWidth()) {
            float scaleW = windowWidth / (float) bmp.getWidth();
            Matrix matrix = new Matrix();
            matrix.postScale(scaleW, scaleW);
            Bitmap newBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
                    bmp.getHeight(), matrix, true);
            // createBitmap can return the same instance, so the source is recycled only when a new
            // bitmap was created.
            if (newBmp != bmp) {
                bmp.recycle();
            }
            return newBmp;
        }
        return bmp;
    }

    /**
     * The node gets its data only through setEntity, so this and the other two hooks below have no
     * work to do.
     */
    @Override
    protected void loadContent(FirstpageNodeEntity node, NodeDataListener listener) {
    }

    @Override
    protected void onContentUpdate(Object data) {
    }

    @Override
    protected void requestAds(FirstpageNodeEntity node, NodeDataListener listener) {
    }

}

/*
 * A first-page row that shows an icon and a title from the node entity. setEntity shows the row
 * only when the entity has a non-empty title, then loads the icon from FirstpageBitmapManager on
 * the view's message queue. The download callback repeats the load. Clicking the content area logs
 * the click and opens the entity's url when isUrlValid accepts it. The data-loading hooks are
 * empty.
 */
package com.evtanix.android.component.firstpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.plat.android.HexinApplication;

import unnamed.BehaviorTracker;
import unnamed.ClientHtmlJump;
import unnamed.CbasJumpPageModel;
import unnamed.FirstpageNodeEntity;
import unnamed.NodeDataListener;

/**
 * 首页运营tab下面信息流展示
 */
public class Line extends AbsFirstpageNode
        implements View.OnClickListener, FirstpageBitmapManager.BitmapDownloadListener {
    /**
     * 信息流图标
     */
    private ImageView icon;
    /**
     * 信息流标题
     */
    private TextView titleView;
    /**
     * 信息流点击的布局区域
     */
    private RelativeLayout contentLayout;

    private String imageUrl;

    public Line(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Line(Context context) {
        super(context);
    }

    /**
     * 加载信息流
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        icon = (ImageView) findViewById(R.id.iv_icon);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
        contentLayout.setOnClickListener(this);
        contentLayout.setBackgroundResource(R.drawable.selector_firstpage_item_bg);
        setOffsetTopAndBottom(-1);
        // The row stays hidden until setEntity receives a title.
        setVisibility(View.GONE);
    }

    /**
     * 点击请求信息流的url
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        String url = null;
        String name = null;
        int id = view.getId();
        // Only the content layout has this listener, so this id check is the only path that acts.
        if (id == R.id.rl_content) {
            url = entity.url;
            name = entity.title;
            if (isUrlValid(url)) {
                //信息行为记录
                recordClick(url);
                ClientHtmlJump.openUrl(url, name, 2804);
            }
        }

    }

    private void recordClick(String url) {
        //首页每个版块的统计id
        String infoId = String.format("shouye_yunyingtiao.%s", entity.tjId);
        String webId = ClientHtmlJump.getWebIdOrDefault(url, String.valueOf(2804));
        CbasJumpPageModel cbasJumpPageModel = new CbasJumpPageModel(webId, null, entity.webRsId);
        BehaviorTracker.logRecordWithId(infoId, cbasJumpPageModel, false, "5");
    }

    /**
     * 设置点击区域信息
     *
     * @param node
     */
    @Override
    public void setEntity(FirstpageNodeEntity node) {
        super.setEntity(node);
        // A null node or an empty title hides the whole row.
        if (node != null && !TextUtils.isEmpty(node.title)) {
            setVisibility(View.VISIBLE);
            titleView.setText(node.title);
            imageUrl = node.iconUrl;
            loadImage();
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * Trims the url, then rejects null, blank text and the literal text "null"; " null " gives
     * false. HotNews also uses this check for its title url.
     */
    static public boolean isUrlValid(String url) {
        return (url != null && !url.trim().equals("") && !url.trim().equals("null"));
    }

    /**
     * 加载图标图片
     */
    private void loadImage() {
        // With no icon url no task is posted, and the icon keeps its layout default.
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }

        post(new Runnable() {
            @Override
            public void run() {
                FirstpageBitmapManager fbmgr = FirstpageBitmapManager.getInstance();
                Bitmap b = fbmgr.get(HexinApplication.getHxApplication(), imageUrl,
                        Line.this, true);
                // A null bitmap leaves the current icon in place until the download callback runs
                // this again.
                if (b != null) {
                    icon.setImageBitmap(b);
                }
            }
        });
    }

    /**
     * 回调函数，图片加载成功后的信息流界面回调
     */
    @Override
    public void onBitmapDownloadComplete() {
        // This runs loadImage again, so the manager is asked once more after a download finishes.
        loadImage();
    }

    @Override
    protected void loadContent(FirstpageNodeEntity node, NodeDataListener listener) {
    }

    @Override
    protected void requestAds(FirstpageNodeEntity node, NodeDataListener listener) {
    }

    @Override
    protected void onContentUpdate(Object data) {
    }

}

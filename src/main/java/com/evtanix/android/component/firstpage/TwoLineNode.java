/*
 * Shows one tappable row with an icon, a title and a subtitle taken from the node entity, and
 * opens the entity's url when tapped. setEntity fills the texts and stores the icon address, then
 * loadImage posts a main-thread lookup in FirstpageBitmapManager. When a download finishes,
 * onBitmapDownloadComplete runs the same lookup again. onFinishInflate must run first, since it
 * finds the views that setEntity writes to.
 */
package com.evtanix.android.component.firstpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.plat.android.HexinApplication;

import unnamed.BehaviorTracker;
import unnamed.CbasJumpPageModel;
import unnamed.ClientHtmlJump;
import unnamed.FirstpageNodeEntity;
import unnamed.NodeDataListener;

public class TwoLineNode extends AbsFirstpageNode implements View.OnClickListener, FirstpageBitmapManager.BitmapDownloadListener{
    private RelativeLayout contentLayout;
    private ImageView icon;
    private TextView titleView;
    private TextView subtitleView;
    
    /**
     * Kept in a field so the posted lookup and later download callbacks read the address from the
     * latest setEntity.
     */
    private String imageUrl; //缓存 图片地址
    /**
     * Bound to the main looper so icon updates run on the UI thread whichever thread calls
     * loadImage.
     */
    private Handler handler=new Handler(Looper.getMainLooper());
    
    public TwoLineNode(Context context) {
        super(context);
    }

    public TwoLineNode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        icon=(ImageView)findViewById(R.id.iv_icon);
        titleView=(TextView)findViewById(R.id.tv_title);
        subtitleView=(TextView)findViewById(R.id.tv_title2);
        contentLayout=(RelativeLayout)findViewById(R.id.rl_content);

        contentLayout.setOnClickListener(this);
        contentLayout.setBackgroundResource(R.drawable.selector_firstpage_item_bg);
        // Stays hidden until setEntity gets an entity with a non-null title and subtitle;
        // otherwise visibility is left as it was.
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        if(id==R.id.rl_content){
            String url = entity.url;
            String statLabel = entity.title;
            // Nothing is logged or opened unless Line.isUrlValid accepts the url.
            if (Line.isUrlValid(url)) {
                reportEvent(url);
                ClientHtmlJump.openUrl(url, statLabel, 2804);
            }
        }
    }
    
	private void reportEvent(String url) {
		// The event id has the form "fuwu_yunyingwei.<tjId>", and the web id is derived from the
		// clicked url.
		BehaviorTracker.logRecordWithId(String.format("fuwu_yunyingwei.%s", entity.tjId), 
				new CbasJumpPageModel(ClientHtmlJump.getWebIdOrDefault(url, String.valueOf(2804)), 
						null, entity.webRsId), false, "5");
	}

    @Override
    public void setEntity(FirstpageNodeEntity entity) {
        super.setEntity(entity);
        if(entity!=null&&entity.title!=null&&entity.subtitle!=null){
            setVisibility(VISIBLE);
            titleView.setText(entity.title);
            subtitleView.setText(entity.subtitle);
            imageUrl=entity.iconUrl;
            loadImage();
        }
    }
    
    
    private void loadImage() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(TextUtils.isEmpty(imageUrl)){
                    return;
                }
                
                Bitmap bm = FirstpageBitmapManager.getInstance().get(HexinApplication.getHxApplication(), imageUrl, TwoLineNode.this, true);
        
                // On a null result the icon already shown is kept.
                if(bm != null){//图片缓存
                    icon.setImageBitmap(bm);
                }
            }
        });
    }

    @Override
    public void onBitmapDownloadComplete() {
        loadImage();
    }
    
    @Override
    protected void loadContent(FirstpageNodeEntity entity, NodeDataListener listener) {
        //不用
    }

    @Override
    protected void onContentUpdate(Object content) {
        //不用
    }

    @Override
    protected void requestAds(FirstpageNodeEntity entity, NodeDataListener listener) {
        //不用
    }
}

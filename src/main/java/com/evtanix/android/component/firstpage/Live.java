/*
 * Shows the home page live section: a head image, status, name or intro title, a description badge
 * and a paged list of question and answer items. Data comes either from a cached or bundled JSON
 * file (loadContent) or from the entity's URL (requestAds, which also refreshes the cache); both
 * parse it into a LiveModel and pass it to notifyNodeDataArrive. onContentUpdate takes a model,
 * validates it, hides the view if it is invalid and otherwise lays out an online or offline style.
 * While online, switchHandler and the fade-in animation's end callback form a loop that shows the
 * next page of four items every five seconds. pollHandler re-requests data while in the
 * foreground, and onBackground stops both loops.
 */
package com.evtanix.android.component.firstpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.BehaviorTracker;
import unnamed.CbasJumpPageModel;
import unnamed.ClientHtmlJump;
import unnamed.FirstpageNodeEntity;
import unnamed.NodeDataListener;
import unnamed.ThreadPool;

/**
 * 首页直播区域
 */
public class Live extends AbsFirstpageNode implements View.OnClickListener, Animation.AnimationListener,
        AdapterView.OnItemClickListener, FirstpageBitmapManager.BitmapDownloadListener {

    /**
     * Parsed form of the live JSON; a string key missing from the JSON becomes an empty string,
     * while imgUrl and contentList can stay null, and isModelValid checks the fields it needs.
     */
    static class LiveModel {

        private LiveModel() {

        }

        String imgUrl = null;
        boolean online = false;
        String status = null;
        String name = null;
        String description = null;
        String introTitle = null;
        String intro = null;

        ArrayList<ContentModel> contentList = null;

        @Override
        public String toString() {
            return "LiveModel{" +
                    "imgurl='" + imgUrl + '\'' +
                    ", online='" + online + '\'' +
                    ", status='" + status + '\'' +
                    ", name='" + name + '\'' +
                    ", description='" + description + '\'' +
                    ", introtitle='" + introTitle + '\'' +
                    ", introduce='" + intro + '\'' +
                    ", contentModelList=" + contentList +
                    '}';
        }
    }

    /**
     * One list entry: type 1 is drawn as a question with the asker's name, type 2 as an answer
     * without a name, and position sets the display order.
     */
    static class ContentModel {
        int position;
        int type;
        String name;
        String content;

        private ContentModel() {

        }

        @Override
        public String toString() {
            return "ContentModel{" +
                    "position=" + position +
                    ", type=" + type +
                    ", name='" + name + '\'' +
                    ", content='" + content + '\'' +
                    '}';
        }
    }

    /**
     * The only message what switchHandler acts on; removeMessages(0) elsewhere refers to this same
     * value.
     */
    public static final int SWITCH_TO_NEXT_PAGE = 0x0000; // 切换到下页数据
    private LayoutInflater inflater = null;
    private ImageView headImage;
    private TextView titleView;
    private ListView listView = null; // 直播内容项列表
    private View lineView;
    private TextView nameView;
    private TextView descriptionView;
    private TextView introTitleView;
    private TextView introView;
    private TextView statusView;
    private ContentAdapter adapter = null;
    private ArrayList<ContentModel> contentList = null;
    private LiveModel liveModel;
    /**
     * Page length in items; pageCount is the item count divided by this, rounded down.
     */
    private final int pageSize = 4; // 每页数据条目
    /**
     * Used twice: as the first poll delay after onForeground and as the minimum gap between
     * network requests.
     */
    private int refreshIntervalMs = 300000; // 数据刷新时间；
    private int switchIntervalMs = 5000; // 每页数据页面切换时间（默认5000ms切换下页直播项数据）；
    /**
     * How often pollRunnable wakes up to compare the elapsed time with refreshIntervalMs.
     */
    private int pollIntervalMs = 60000; // 轮询请求时间；
    /**
     * Set before the response is checked, so an empty response also postpones the next request by
     * a full refresh interval.
     */
    private long lastRequestTime;
    private int pageIndex = 0; // 显示数据页数；
    private int pageCount = 0; // 数据总页数；
    private Animation fadeInAnimation; // 渐变动画效果；
    /**
     * Set by onBackground so onAnimationEnd does not re-arm the page-switch loop.
     */
    private boolean inBackground = false;


    public Live(Context context) {
        super(context);
    }

    public Live(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Kept for ContentAdapter.getView, which inflates the item rows.
        inflater = LayoutInflater.from(getContext());
        titleView = (TextView) findViewById(R.id.tv_title);
        statusView = (TextView) findViewById(R.id.live_status);
        nameView = (TextView) findViewById(R.id.live_name);
        descriptionView = (TextView) findViewById(R.id.live_description);
        introTitleView = (TextView) findViewById(R.id.intro_title);
        introView = (TextView) findViewById(R.id.introduce_tv);
        lineView = findViewById(R.id.line_view);
        headImage = (ImageView) findViewById(R.id.iv_headImage);
        listView = (ListView) findViewById(R.id.lv_liveContent);
        listView.setOnItemClickListener(this);
        contentList = new ArrayList<>();
        adapter = new ContentAdapter(contentList);
        listView.setAdapter(adapter);
        fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.lgt_fade_in);
        // The listener drives the paging loop: onAnimationStart shows the new page and
        // onAnimationEnd schedules the next switch.
        fadeInAnimation.setAnimationListener(this);
        listView.setAnimation(fadeInAnimation);
        setOffsetTopAndBottom(-1);
        // Stays hidden until onContentUpdate receives a model that passes isModelValid.
        setVisibility(GONE);
    }

    /**
     * 直播内容项列表元素被点击的回调接口；
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The clicked position is not used; every item opens the entity's title URL, the same
        // target as the description badge.
        String url = this.entity.titleUrl;
        String title = this.entity.title;
        if (Line.isUrlValid(url)) {
            ClientHtmlJump.openUrl(url, title, 2804);
            logClick(url);
        }
    }

    private void logClick(String url) {
        // Records the click under the live-section id, with the page id taken from the URL or 2804
        // as fallback.
        BehaviorTracker.logRecordWithId("shouye_zhibo", new CbasJumpPageModel(
                ClientHtmlJump.getWebIdOrDefault(url, String.valueOf(2804)),
                null, entity.webRsId), false, "4");
    }

    @Override
    protected void loadContent(FirstpageNodeEntity entity, NodeDataListener listener) {
        if (entity == null) {
            return;
        }
        // Reads the copy that requestAds last saved; if it is missing or empty, the bundled
        // live.txt asset is used, and if both are empty nothing is delivered.
        File f = HexinUtils.makeCacheDirIfNotExist(getContext());
        String json = HexinUtils.readStringCache(new File(f.getAbsolutePath() + File.separator
                + "firstpage" + File.separator + getCacheFileName("live.txt")));
        if (TextUtils.isEmpty(json)) {
            json = HexinUtils.readStringFromAssets(getContext().getAssets(), "firstpage" + File.separator
                    + "live.txt");
        }
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // A parse failure yields null, which is passed on as it is.
        Object object = parseModel(json);
        notifyNodeDataArrive(object);
    }

    @Override
    protected void requestAds(FirstpageNodeEntity entity, NodeDataListener listener) {
        if (entity == null || entity.url == null) {
            return;
        }
        // The response is returned synchronously, which is why pollRunnable calls this method from
        // a ThreadPool executor.
        String json = HexinUtils.requestJsonString(entity.url);
        lastRequestTime = System.currentTimeMillis();
        if (TextUtils.isEmpty(json)) {
            return;
        }
        File dest = new File(getContext().getCacheDir().getAbsolutePath() + File.separator + "firstpage" + File.separator
                + getCacheFileName("live.txt"));
        // The raw JSON is cached before parsing, so loadContent can read it later.
        HexinUtils.writeStringCache(dest, json);
        Object object = parseModel(json);
        notifyNodeDataArrive(object);
    }

    /**
     * Json 数据解析；
     */
    private LiveModel parseModel(String json) {
        LiveModel model = new LiveModel();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // imgurl defaults to null so loadHeadImage can skip it; the other optString calls give
            // an empty string when a key is missing.
            model.imgUrl = jsonObject.optString("imgurl", null);
            model.online = jsonObject.optBoolean("online");
            model.status = jsonObject.optString("status");
            model.name = jsonObject.optString("name");
            model.description = jsonObject.optString("description");
            model.introTitle = jsonObject.optString("introtitle");
            model.intro = jsonObject.optString("intro");
            JSONArray content = jsonObject.optJSONArray("content");
            // Without a content array the model keeps a null contentList, which isModelValid
            // rejects.
            if (content == null) {
                return model;
            }
            ArrayList<ContentModel> list = new ArrayList<>();
            for (int i = 0; i < content.length(); i++) {
                // getJSONObject throws if an element is not an object, and the catch below then
                // discards the whole model.
                JSONObject object = content.getJSONObject(i);
                ContentModel m = new ContentModel();
                m.position = object.optInt("position");
                m.type = object.optInt("type");
                m.name = object.optString("name");
                m.content = object.optString("content");
                list.add(m);
            }
            model.contentList = list;
        } catch (Exception e) {
            e.printStackTrace();
            model = null;
        }
        return model;
    }

    @Override
    public void notifyNodeDataArrive(Object object) {
        super.notifyNodeDataArrive(object);
    }

    /**
     * 刷新节点数据；
     */
    @Override
    protected void onContentUpdate(Object object) {
        // Also covers a null argument, since instanceof is false for null.
        if (!(object instanceof LiveModel)) {
            this.setVisibility(View.GONE);
            return;
        }
        liveModel = (LiveModel) object;
        if (!isModelValid(liveModel)) {
            this.setVisibility(View.GONE);
            return;
        }
        this.setVisibility(View.VISIBLE);
        loadHeadImage(liveModel.imgUrl);
        ArrayList<ContentModel> list = liveModel.contentList;
        // contentList is the same list the adapter holds, so it is refilled in place rather than
        // replaced.
        contentList.clear();
        contentList.addAll(list);
        // Ascending by position; Collections.sort is stable, so equal positions keep their JSON
        // order.
        Collections.sort(contentList, comparator);
        pageIndex = 0;
        // Integer division: 10 items give pageCount 2, so paging cycles pages 0 and 1 (items 0–7);
        // with fewer than 4 items pageCount is 0 and switchHandler never advances.
        pageCount = contentList.size() / pageSize;
        adapter.notifyDataSetChanged();
        setLiveIntroduce(liveModel);
    }

    private boolean isModelValid(LiveModel model) {
        // Content, status, intro and description must be non-empty; an online model also needs a
        // name, and an offline one an intro title, which takes the name's place in the title area.
        if (model.contentList == null || model.contentList.size() == 0) {
            return false;
        }
        if (TextUtils.isEmpty(model.status) || TextUtils.isEmpty(model.intro) || TextUtils.isEmpty(model.description)) {
            return false;
        }
        if (model.online && TextUtils.isEmpty(model.name)) {
            return false;
        }
        if (!model.online && TextUtils.isEmpty(model.introTitle)) {
            this.setVisibility(View.GONE);
            return false;
        }
        return true;
    }

    /**
     * 设置直播内容信息；
     */
    private void setLiveIntroduce(LiveModel model) {
        if (model == null) {
            return;
        }
        // Online shows the name, the paged list and a small non-clickable badge and starts the
        // page-switch loop; offline hides the list, shows the intro title, enlarges the badge and
        // makes it clickable.
        if (model.online) {
            setTitleArea(View.VISIBLE, model.status, R.dimen.dimen_13dp, model.name, model.introTitle);
            setDescription(model.description, R.dimen.dimen_11dp, R.color.color_b28550, R.dimen.dimen_75dp, R.dimen.dimen_14dp,
                    R.dimen.dimen_5dp, R.drawable.live_description_bg, false);
            setIntroduce(3, model.intro, R.color.color_999999, R.dimen.dimen_5dp, R.dimen.dimen_10dp);
            // Re-attached here because the offline branch detaches it, which stops onAnimationEnd
            // from re-arming the loop.
            fadeInAnimation.setAnimationListener(this);
            startAnimation();
        } else {
            setTitleArea(View.GONE, model.status, R.dimen.dimen_18dp, model.name, model.introTitle);
            setDescription(model.description, R.dimen.dimen_12dp, R.color.color_ffae00, R.dimen.dimen_90dp, R.dimen.dimen_18dp,
                    R.dimen.dimen_10dp, R.drawable.live_outline_description_bg, true);
            setIntroduce(4, model.intro, R.color.color_333333, R.dimen.dimen_8dp, R.dimen.dimen_20dp);
            // With the listener removed and the pending switch message cleared, no further page
            // switch is scheduled.
            fadeInAnimation.setAnimationListener(null);
            switchHandler.removeMessages(0);
        }
    }

    private void setTitleArea(int visible, String status, int statusTextSize, String name, String introTitle) {
        lineView.setVisibility(visible);
        statusView.setText(status);
        // getDimension already returns pixels, hence COMPLEX_UNIT_PX.
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(statusTextSize));
        nameView.setVisibility(visible);
        if (visible == View.VISIBLE) {
            nameView.setText(name);
            introTitleView.setVisibility(View.GONE);
        } else if (visible == View.GONE) {
            // Removes any fade still running on the list before the list is hidden.
            listView.clearAnimation();
            introTitleView.setVisibility(View.VISIBLE);
            introTitleView.setText(introTitle);
        }
        listView.setVisibility(visible);
    }

    private void setDescription(String description, int textSize, int textColor, int width, int height, int leftMargin
            , int bg, boolean clickable) {
        descriptionView.setText(description);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(textSize));
        descriptionView.setGravity(Gravity.CENTER);
        descriptionView.setTextColor(getResources().getColor(textColor));
        // A fresh LinearLayout.LayoutParams replaces the old one, which assumes descriptionView
        // sits in a LinearLayout; width, height and left margin are dimension resources converted
        // to pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(width),
                getResources().getDimensionPixelSize(height));
        params.setMargins(getResources().getDimensionPixelSize(leftMargin), 0, 0, 0);
        descriptionView.setLayoutParams(params);
        descriptionView.setBackgroundResource(bg);
        if (clickable) {
            descriptionView.setOnClickListener(this);
        } else {
            descriptionView.setOnClickListener(null);
            // setOnClickListener(null) leaves the view clickable, so clickability is switched off
            // explicitly.
            descriptionView.setClickable(false);
        }
    }

    private void setIntroduce(int maxLine, String introduce, int textColor, int topMargin, int bottomPadding) {
        introView.setMaxLines(maxLine);
        introView.setText(introduce);
        introView.setTextColor(getResources().getColor(textColor));
        // The cast requires introView's parent to be a RelativeLayout; the existing params are
        // edited so their other rules are kept.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) introView.getLayoutParams();
        layoutParams.setMargins(0, getResources().getDimensionPixelSize(topMargin), 0, 0);
        introView.setLayoutParams(layoutParams);
        introView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(bottomPadding));
    }

    /**
     * 在界面最前展示时进行轮询等操作；
     */
    @Override
    public void onForeground() {
        super.onForeground();
        inBackground = false;
        pollHandler.removeCallbacks(pollRunnable);
        // Removing first means repeated foreground calls never stack runnables; the first check
        // runs after refreshIntervalMs, then every pollIntervalMs.
        pollHandler.postDelayed(pollRunnable, refreshIntervalMs);
        // Paging restarts only for an online model, since the offline style shows no list.
        if (liveModel != null && liveModel.online) {
            startAnimation();
        }
    }

    /**
     * 界面滚动变化切换下一页数据
     */
    public void startAnimation() {
        // Removing first keeps at most one pending switch, so several callers cannot shorten the
        // five-second cadence.
        switchHandler.removeMessages(SWITCH_TO_NEXT_PAGE);
        switchHandler.sendEmptyMessageDelayed(SWITCH_TO_NEXT_PAGE, switchIntervalMs);
    }

    /**
     * 在界面低于不显示（界面失去焦点）时进行资源释放；
     */
    @Override
    public void onBackground() {
        super.onBackground();
        inBackground = true;
        pollHandler.removeCallbacks(pollRunnable);
        // A fade already running will end without re-arming because inBackground is now true.
        switchHandler.removeMessages(SWITCH_TO_NEXT_PAGE);
    }

    /**
     * 设置标题
     */
    @Override
    public void setEntity(FirstpageNodeEntity entity) {
        super.setEntity(entity);
        if (entity == null) {
            return;
        }
        titleView.setText(entity.title);
    }

    @Override
    public void onClick(View v) {
        // Set only on descriptionView, and only in the offline style.
        String url = this.entity.titleUrl;
        String title = this.entity.title;
        if (Line.isUrlValid(url)) {
            ClientHtmlJump.openUrl(url, title, 2804);
            logClick(url);
        }
    }

    private void loadHeadImage(final String imageUrl) {
        // Posted to the view's message queue so setImageBitmap runs on the UI thread whichever
        // thread calls this method.
        post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(imageUrl)) {
                    return;
                }
                Bitmap bitmap = FirstpageBitmapManager.getInstance().get(HexinApplication.getHxApplication(),
                        imageUrl, Live.this, true);
                // A null result leaves the current image; this view is passed as the listener, and
                // onBitmapDownloadComplete retries with the current model's URL.
                if (bitmap != null) {
                    headImage.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * 图片下载完成回调事件；
     */
    @Override
    public void onBitmapDownloadComplete() {
        if (liveModel != null) {
            loadHeadImage(liveModel.imgUrl);
        }
    }

    /**
     * 直播内容项数据适配器
     */
    class ContentAdapter extends BaseAdapter {

        private ArrayList<ContentModel> items = null;

        public ContentAdapter(ArrayList<ContentModel> list) {
            items = list;
        }

        @Override
        public int getCount() {
            if (items == null) {
                return 0;
            }
            // Items on the current page: with 10 items and pageIndex 1 this is min(4, 10 - 4) = 4.
            return Math.min(pageSize, items.size() - pageIndex * pageSize);
        }

        @Override
        public Object getItem(int position) {
            return getContent(position);
        }

        public ContentModel getContent(int offset) {
            // Positions are page-relative, so they are shifted by the page start; at pageIndex 1,
            // position 2 maps to item 6.
            int index = pageIndex * pageSize + offset;
            return items.get(index);
        }

        @Override
        public long getItemId(int position) {
            // Returns the absolute item index, not the page-relative position.
            return pageIndex * pageSize + position;
        }

        /**
         * 展示直播内容项的图标、名称和内容；
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.firstpage_live_item, null);
            }
            convertView.setBackgroundResource(R.drawable.selector_firstpage_item_bg_transparent);
            ImageView iconImage = (ImageView) convertView.findViewById(R.id.iv_icon);
            TextView nameText = (TextView) convertView.findViewById(R.id.tv_name);
            TextView contentText = (TextView) convertView.findViewById(R.id.tv_content);
            View lineView = convertView.findViewById(R.id.line_view);
            // Hides the separator on every fourth row, which is the last row of a full page.
            if ((position + 1) % 4 == 0) {
                lineView.setVisibility(View.GONE);
            } else {
                lineView.setVisibility(View.VISIBLE);
            }
            int type = getContent(position).type;
            // Type 1 shows the question icon with "name:" before the text; type 2 shows the answer
            // icon and hides the name; any other type leaves the icon and name view as they were
            // on the inflated or recycled view.
            if (type == 1) {
                iconImage.setImageResource(R.drawable.firstpage_live_question_icon);
                nameText.setVisibility(View.VISIBLE);
                nameText.setText(getContent(position).name + ":");
            } else if (type == 2) {
                iconImage.setImageResource(R.drawable.firstpage_live_answer_icon);
                nameText.setVisibility(View.GONE);
            }
            contentText.setText(getContent(position).content);
            return convertView;
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The adapter reads the already advanced pageIndex here, so the page changes the moment
        // the fade starts.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Closes the loop: each finished fade schedules the next switch unless the view went to
        // the background.
        if (!inBackground) {
            startAnimation();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * 轮询更新数据间隔检测；
     */
    private Runnable pollRunnable = new Runnable() {

        @Override
        public void run() {
            // Runs on pollHandler's thread; only the network request is moved to the ThreadPool
            // executor.
            long currentTime = System.currentTimeMillis();
            long diff = currentTime - lastRequestTime;
            // Example: after a request at 0 s and onForeground at 0 s, the check at 300 s requests
            // again; later checks every 60 s request only once 300 s have passed since the last
            // request.
            if (diff >= refreshIntervalMs) {
                ThreadPool.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        requestAds(entity, Live.this);
                    }
                });
            }
            // Re-posts itself every time; only onBackground or onForeground removes it.
            pollHandler.postDelayed(this, pollIntervalMs);
        }
    };

    private Handler pollHandler = new Handler();

    /**
     * 更新直播数据界面的定时任务响应；
     */
    private Handler switchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SWITCH_TO_NEXT_PAGE:
                    // With fewer than four items there is only page 0, so nothing advances and no
                    // animation runs, which ends the loop until startAnimation is called again.
                    if (pageCount == 0) {
                        return;
                    }
                    pageIndex++;
                    // Wraps to the first page: with pageCount 2, pageIndex runs 0, 1, 0, and so
                    // on.
                    pageIndex = pageIndex % pageCount;
                    // Starting the animation triggers onAnimationStart, which refreshes the
                    // adapter with the new page.
                    listView.startAnimation(fadeInAnimation);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 根据ContentModel的position属性来比较排序；
     */
    private Comparator<ContentModel> comparator = new Comparator<ContentModel>() {
        @Override
        public int compare(ContentModel lhs, ContentModel rhs) {
            return comparePosition(lhs, rhs);
        }

        // Branch comparison gives -1, 0 or 1 without subtracting, so extreme position values
        // cannot overflow.
        public int comparePosition(ContentModel o1, ContentModel o2) {
            if (o1.position < o2.position) {
                return -1;
            } else if (o1.position == o2.position) {
                return 0;
            } else {
                return 1;
            }
        }
    };
}

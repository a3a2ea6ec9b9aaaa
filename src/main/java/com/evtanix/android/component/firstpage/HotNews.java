/*
 * A first-page node that shows a list of hot news items. loadContent reads cached news JSON,
 * falling back to a bundled asset. requestAds fetches fresh JSON and writes it to a cache file
 * only when it parses. Both hand the parsed list to the listener. onContentUpdate copies the items
 * into the list shared with the adapter, sorts them by position and refreshes. Each row shows a
 * title, a relative time, an image from FirstpageBitmapManager and up to two tags. A finished
 * bitmap download refreshes the whole list on the UI thread.
 */
package com.evtanix.android.component.firstpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.BehaviorTracker;
import unnamed.ClientHtmlJump;
import unnamed.CbasJumpPageModel;
import unnamed.FirstpageNodeEntity;
import unnamed.NodeDataListener;
import unnamed.ResourceUrlManager;
import unnamed.VersionControl;
import unnamed.AppLog;
import unnamed.ThreadUtils;

/**
 * 首页热点新闻的大模块
 */
public class HotNews extends AbsFirstpageNode
        implements View.OnClickListener, FirstpageBitmapManager.BitmapDownloadListener {

    /**
     * 新闻列表控件
     */
    private ListView newsList;
    /**
     * 新闻模块标题TextView
     */
    private TextView titleText;
    /**
     * 新闻模块标题栏布局
     */
    private RelativeLayout titleLayout;
    /**
     * 新闻模块更多按钮
     */
    private TextView moreButton;

    /**
     * 布局填充器
     */
    private LayoutInflater inflater = null;

    /**
     * 新闻列表适配器
     */
    private NewsAdapter adapter = null;

    /**
     * 新闻列表的ModelList集合
     */
    private ArrayList<NewsModel> newsItems = null;

    /**
     * These millisecond spans set the bands getTime uses for its relative-time labels.
     */
    public static final long ONE_MINUTE = 60 * 1000;
    public static final long ONE_HOUR = 60 * ONE_MINUTE;
    public static final long ONE_DAY = 24 * ONE_HOUR;
    public static final long TWO_DAY = 2 * ONE_DAY;
    public static final String MINUTE_BEFORE = "分钟前";
    public static final String HOUR_BEFORE = "小时前";
    public static final String YESTERDAY = "昨天";


    public HotNews(Context context) {
        super(context);
    }

    public HotNews(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 初始化控件
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inflater = LayoutInflater.from(getContext());
        titleText = (TextView) findViewById(R.id.tv_title);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_newsTitle);
        titleLayout.setBackgroundResource(R.drawable.selector_firstpage_item_bg_transparent);
        newsList = (ListView) findViewById(R.id.lv_news);
        // Row clicks are handled by listeners set on each row view in getView, not through the
        // ListView.
        newsList.setEnabled(false);
        newsItems = new ArrayList<>();
        // The adapter keeps this same ArrayList instance, so later updates must change it in
        // place; assigning a new list to the field would leave the adapter on the old one.
        adapter = new NewsAdapter(newsItems);
        newsList.setAdapter(adapter);
        //隐藏
        setOffsetTopAndBottom(-1);
        // The module stays hidden until onContentUpdate receives a non-empty list.
        setVisibility(View.GONE);
        moreButton = (TextView) findViewById(R.id.iv_title_more);
        // A boolean resource decides whether the more button is shown and clickable.
        if (getResources().getBoolean(R.bool.fist_page_hot_news_more)) {
            moreButton.setVisibility(VISIBLE);
            moreButton.setOnClickListener(this);
        } else {
            moreButton.setVisibility(GONE);
        }

    }

    @Override
    public void onForeground() {
        super.onForeground();
    }

    /**
     * 获取新闻资讯模块的数据
     *
     * @param node     新闻资讯节点
     * @param listener 回调
     */
    @Override
    protected void loadContent(FirstpageNodeEntity node, NodeDataListener listener) {
        // With a null node the listener is never called.
        if (node == null) {
            return;
        }
        //获取缓存目录		
        File saveDir = HexinUtils.makeCacheDirIfNotExist(getContext());
        //缓存文件
        File file = new File(saveDir.getAbsolutePath() + File.separator + "firstpage" + File.separator + getCacheFileName("news.txt"));
        //读取缓存，缓存为空时读取assets中默认的新闻数据
        String strings = HexinUtils.readStringCache(file);
        if (TextUtils.isEmpty(strings)) {
            strings = HexinUtils.readStringFromAssets(getContext().getAssets(),
                    "firstpage" + File.separator + "news.txt");
        }
        // When neither the cache nor the asset has text, nothing is passed to the listener.
        if (TextUtils.isEmpty(strings)) {
            return;
        }
        // parseNews returns null for malformed JSON, and that null is still passed to the
        // listener.
        listener.notifyNodeDataArrive(parseNews(strings));
    }

    /**
     * 请求新闻资讯数据并写入缓存
     */
    @Override
    protected void requestAds(FirstpageNodeEntity node, NodeDataListener listener) {
        String firstpage_config;
        // When source ids are not allowed, the node's own url is required; otherwise a url from
        // resources is used and the node is ignored.
        if (!VersionControl.isSourceIdAllowed()) {
            if (node == null || node.url == null) {
                return;
            }
            //使用节点配置的url
            String url = node.url;
            firstpage_config = url;
        } else {
            //使用默认配置的url
            firstpage_config = ResourceUrlManager.getStringByIdStatic(R.string.firstpage_config_hotnews_no_trade);
        }
        //请求资讯数据
        String newsConfigStr = HexinUtils.requestJsonString(firstpage_config);
        // An empty response writes no cache and notifies no one, so whatever is already shown
        // stays.
        if (TextUtils.isEmpty(newsConfigStr)) {
            return;
        }
        Context context = getContext();
        //获取缓存目录
        File saveDir = context.getCacheDir();
        //缓存文件
        File file = new File(saveDir.getAbsolutePath() + File.separator + "firstpage" + File.separator + getCacheFileName("news.txt"));
        // The raw response is stored only when it parses successfully.
        ArrayList<NewsModel> parsedNews = parseNews(newsConfigStr);
        if (parsedNews != null) {
            HexinUtils.writeStringCache(file, newsConfigStr);
        }

        //通知数据到达
        listener.notifyNodeDataArrive(parsedNews);
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into a relative label. A null or empty input is
     * returned unchanged, and unparseable text gives null. Example: 90 s ago gives
     * ceil(90000/60000) = 2, so "2分钟前". Any difference under a minute, including a time in the
     * future, gives "1分钟前".
     */
    public static String getTime(String dataTime) {
        if (!TextUtils.isEmpty(dataTime)) {
            String curTime = null;
            // SimpleDateFormat reads the text in the device's default time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                java.util.Date d = format.parse(dataTime.trim());
                long times = d.getTime();
                long currentMiliSeconds = System.currentTimeMillis();
                long timeDiff = currentMiliSeconds - times;
                if (timeDiff < ONE_MINUTE) {
                    //不足一分钟
                    curTime = "1" + MINUTE_BEFORE;
                } else if (timeDiff >= ONE_MINUTE && timeDiff < ONE_HOUR) {
                    //不超过一小时
                    curTime = (int) Math.ceil((double) timeDiff / ONE_MINUTE) + MINUTE_BEFORE;
                } else if (timeDiff >= ONE_HOUR && timeDiff < ONE_DAY) {
                    //一小时以上，不超过一天
                    curTime = (int) Math.ceil((double) timeDiff / ONE_HOUR) + HOUR_BEFORE;
                } else if (timeDiff >= ONE_DAY && timeDiff < TWO_DAY) {
                    //一天以上两天以内
                    curTime = YESTERDAY;
                } else if (timeDiff >= TWO_DAY) {
                    //两天以上
                    SimpleDateFormat formatDate = new SimpleDateFormat("MM月dd日");
                    // Beyond two days the label is month and day only, with no year.
                    curTime = formatDate.format(times);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return curTime;
        }
        return dataTime;
    }

    /**
     * 解析新闻资讯数据
     *
     * @param string json字符串
     * @return newsItems
     */
    private ArrayList<NewsModel> parseNews(String string) {
        // Each array element becomes a NewsModel. Missing string fields become "" through
        // optString, and a missing position becomes 0. Any exception, such as input that is not a
        // JSON array or an element that is not an object, discards the whole result and returns
        // null instead of a partial list.
        JSONArray newsArray = null;
        ArrayList<NewsModel> newsItems = new ArrayList<>();
        try {
            newsArray = new JSONArray(string);
            for (int i = 0; i < newsArray.length(); i++) {
                JSONObject jo = newsArray.getJSONObject(i);
                if (jo == null) {
                    continue;
                }
                NewsModel item = new NewsModel();
                // The tags list is created for every item, even when the JSON has no "tags" array.
                item.tags = new ArrayList<>();
                item.position = jo.optInt("position");
                item.title = jo.optString("newstitle");
                item.url = jo.optString("newsurl");
                item.seq = jo.optString("seq");
                item.imgUrl = jo.optString("img");
                item.time = jo.optString("ctime");
                JSONArray mJSONArray = jo.optJSONArray("tags");
                if (mJSONArray != null) {

                    for (int j = 0; j < mJSONArray.length(); j++) {
                        JSONObject joTags = mJSONArray.getJSONObject(j);
                        NewsTag newsTagModel = new NewsTag();
                        newsTagModel.name = joTags.optString("name");
                        newsTagModel.seq = joTags.optString("seq");
                        newsTagModel.weight = joTags.optString("weight");
                        item.tags.add(newsTagModel);
                    }
                }
                newsItems.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return newsItems;
    }


    /**
     * 数据到达通知
     *
     * @param data 资讯数据
     */
    @Override
    public void notifyNodeDataArrive(Object data) {
        super.notifyNodeDataArrive(data);
    }

    /**
     * 加载新闻更新页面
     */
    @Override
    protected void onContentUpdate(Object data) {
        // Null or any non-list data hides the module.
        if (!(data instanceof ArrayList)) {
            setVisibility(View.GONE);
            return;
        }
        // This cast is unchecked; the elements are assumed to be the NewsModel objects built by
        // parseNews.
        ArrayList<NewsModel> newsItems = (ArrayList<NewsModel>) data;
        if (newsItems.size() > 0) {
            setVisibility(View.VISIBLE);
            this.newsItems.clear();
            this.newsItems.addAll(newsItems);
            // Collections.sort is stable, so items with equal position keep their order from the
            // JSON.
            Collections.sort(this.newsItems, comparator);
            adapter.notifyDataSetChanged();
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * 解析newsItems时有position属性，根据position大小排序
     **/
    private Comparator<NewsModel> comparator = new Comparator<NewsModel>() {
        @Override
        public int compare(NewsModel lhs, NewsModel rhs) {
            return compareItems(lhs, rhs);

        }

        public int compareItems(NewsModel lhs, NewsModel rhs) {
            // This gives ascending position order, with the same result as Integer.compare on the
            // two positions.
            if (lhs.position < rhs.position) {
                return -1;
            } else if (lhs.position == rhs.position) {
                return 0;
            } else {
                return 1;
            }
        }
    };

    /**
     * 设置Entity信息
     *
     * @param node 节点信息
     */
    @Override
    public void setEntity(FirstpageNodeEntity node) {
        super.setEntity(node);
        if (node == null) {
            return;
        }
        titleText.setText(node.title);
        // The title bar becomes clickable only when titleUrl passes Line.isUrlValid.
        if (Line.isUrlValid(node.titleUrl)) {
            titleLayout.setOnClickListener(this);
        }
    }


    /**
     * 新闻列表中每一条新闻的数据结构
     */
    static class NewsModel {
        private NewsModel() {
        }

        @Override
        public String toString() {
            return "NewsModel{" +
                    "position=" + position +
                    ", newstitle='" + title + '\'' +
                    ", newsurl='" + url + '\'' +
                    ", seq='" + seq + '\'' +
                    ", imgUrl='" + imgUrl + '\'' +
                    ", time='" + time + '\'' +
                    ", newsTagModels=" + tags +
                    '}';
        }

        /**
         * 排序位置
         */
        int position;

        /**
         * 每一个Item中的标题
         */
        String title;

        /**
         * 当用户点击每一个Item之后所请求的url信息
         */
        String url;

        /**
         * 新闻序号，用于统计
         */
        String seq;

        /**
         * 图片的url信息
         */
        String imgUrl;
        /**
         * 新闻时间
         */
        String time;
        /**
         * 新闻标签的信息
         */
        List<NewsTag> tags;
    }

    static class NewsTag {
        private NewsTag() {
        }

        @Override
        public String toString() {
            return "NewsTagModel{" +
                    "seq='" + seq + '\'' +
                    ", name='" + name + '\'' +
                    ", weight='" + weight + '\'' +
                    '}';
        }

        /**
         * 标签名称
         */
        private String name;
        /**
         * 标签序号
         */
        private String seq;
        /**
         * 标签权重
         */
        private String weight;
    }

    class NewsAdapter extends BaseAdapter {

        /**
         * This is the same list instance as HotNews.newsItems, so changes made there show up here
         * after notifyDataSetChanged.
         */
        private ArrayList<NewsModel> newsItems;

        @Override
        public Object getItem(int arg0) {

            return getNewsItem(arg0);
        }

        public NewsAdapter(ArrayList<NewsModel> items) {
            this.newsItems = items;
        }

        @Override
        public int getCount() {
            // A null or empty list gives a count of 0.
            if (newsItems == null || newsItems.size() <= 0) {
                return 0;
            }
            return newsItems.size();
        }

        public NewsModel getNewsItem(int position) {
            // An index at or past the end gives null instead of throwing.
            if (position < newsItems.size())
                return newsItems.get(position);
            else
                return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // Recycled rows reuse the earlier row view, so each shown field is set again
                // below.
                convertView = inflater.inflate(R.layout.firstpage_hot_news_item, null);
            }
            final NewsModel item = getNewsItem(position);

            if (item != null) {
                TextView title = (TextView) convertView.findViewById(R.id.hot_news_title);
                title.setText(item.title);
                TextView time = (TextView) convertView.findViewById(R.id.hot_news_time);
                time.setText(getTime(item.time));
                ImageView image = (ImageView) convertView.findViewById(R.id.hot_news_image);

                if (TextUtils.isEmpty(item.imgUrl)) {
                    //如果url为空，加载默认图片	
                    image.setImageResource(R.drawable.first_news_image);
                } else {
                    //如果url不为空，加载网络图片	
                    FirstpageBitmapManager fbmgr = FirstpageBitmapManager.getInstance();
                    // When the image is not ready, a null result leaves the view unchanged.
                    // HotNews.this is passed so onBitmapDownloadComplete can refresh the list, and
                    // getView then runs again and asks once more.
                    Bitmap b = fbmgr.get(HexinApplication.getHxApplication(), item.imgUrl,
                            HotNews.this, true);
                    if (b != null && !b.isRecycled()) {
                        image.setImageBitmap(b);
                    }
                }

                //设置资讯列表的标签信息
                LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.news_tags);
                final List<NewsTag> tags = item.tags;
                if (tags != null && tags.size() > 0) {
                    // At most two tags are shown: five tags give index 2, one tag gives 1.
                    final int index = tags.size() > 2 ? 2 : tags.size();
                    linearLayout.setVisibility(VISIBLE);
                    // Old tag views are cleared first so a recycled row does not pile up tags.
                    linearLayout.removeAllViews();
                    for (int i = 0; i < index; i++) {
                        //加载新闻模块的TextView的属性信息
                        TextView tagText = new TextView(getContext());
                        final String tag = tags.get(i).name;
                        tagText.setText(tag);
                        tagText.setTextColor(getResources().getColor(R.color.theme_main_color));
                        tagText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dimen_10dp));
                        tagText.setGravity(Gravity.CENTER_VERTICAL);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        params.setMargins(getResources().getDimensionPixelSize(R.dimen.dimen_15dp), 0, 0, 0);
                        tagText.setLayoutParams(params);
                        tagText.setBackgroundResource(R.drawable.shape_news_tag_bg);
                        tagText.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //记录标签点击
                                recordTagClick(position);
                                //获取标签跳转地址
                                ResourceUrlManager tagResource = ResourceUrlManager.getInstance();
                                String urlString = tagResource.getStringById(R.string.zixun_tag_url_pre);
                                // The tag name fills the format placeholder of the url template
                                // from resources.
                                String zixunTagUrl = String.format(urlString, tag);
                                ClientHtmlJump.openUrl(zixunTagUrl, getResources().getString(R.string.hot_news_tag_title), 2804);
                            }
                        });
                        linearLayout.addView(tagText);
                    }
                } else {
                    linearLayout.setVisibility(GONE);
                }

            }
            // A row click first records the click, then opens the item's url.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击资讯时对用户点击行为的记录处理
                    recordNewsClick(position);
                    ClientHtmlJump.openUrl(item.url, getResources().getString(R.string.hot_news_title), 2804, true);

                }
            });
            return convertView;
        }

        private void recordNewsClick(int pos) {
            String wevid = ClientHtmlJump.getWebIdOrDefault(null, String.valueOf(2804));
            CbasJumpPageModel cbasJumpPageModel = new CbasJumpPageModel(wevid, null, "qihuotong_c_" + getNewsItem(pos).seq);
            // The position is 0-based, so the first row is logged with suffix 1.
            String infoid = String.format("shouye_rdzixun.%s", pos + 1);
            BehaviorTracker.logRecordWithId(infoid, cbasJumpPageModel, false, "3");
        }

        private void recordTagClick(int pos) {
            String wevid = ClientHtmlJump.getWebIdOrDefault(null, String.valueOf(2804));
            CbasJumpPageModel cbasJumpPageModel = new CbasJumpPageModel(wevid, null, "qihuotong_c_" + getNewsItem(pos).seq);
            String infoid = String.format("shouye_rdzixun_biaoqian.%s", pos + 1);
            BehaviorTracker.logRecordWithId(infoid, cbasJumpPageModel, false, "3");
        }
    }

    @Override
    public void onClick(View v) {
        // The title bar responds only when setEntity found a valid titleUrl, and it uses the
        // entity stored by setEntity.
        if (v == titleLayout) {
            CbasJumpPageModel cbasJumpPageModel = new CbasJumpPageModel("2690", null, null);
            BehaviorTracker.logRecordWithId("shouye_rdzixun.gengduo", cbasJumpPageModel, false, "3");
            ClientHtmlJump.openUrl(this.entity.titleUrl, this.entity.title, 2997, true);
        } else if (v == moreButton) {
            ClientHtmlJump.openUrl("client.html?action=ymtz^webid=2997", "", 2997);
        }
    }

    @Override
    public void onBitmapDownloadComplete() {
        AppLog.logInfo("AbsFirstpageNode", "onBitmapDownloadComplete-----");

        // notifyDataSetChanged has to run on the UI thread, so the refresh is posted there.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

}

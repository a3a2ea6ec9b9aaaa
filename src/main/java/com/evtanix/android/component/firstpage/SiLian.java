/*
 * Shows a titled grid of up to four entries built from a JSON string carried by the node entity.
 * setEntity parses entity.data into SiLianModel items, copies them into the list the adapter
 * already holds, sizes the grid and refreshes it. SiLianAdapter turns each item into a cell whose
 * icon comes from FirstpageBitmapManager, with a bundled default icon as the fallback. When the
 * manager reports a finished download, onBitmapDownloadComplete reposts a refresh so the cells
 * read the manager again. onFinishInflate must run before setEntity, since it creates the views,
 * the list and the adapter that setEntity uses.
 */
package com.evtanix.android.component.firstpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.plat.android.HexinApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BehaviorTracker;
import unnamed.CbasJumpPageModel;
import unnamed.ClientHtmlJump;
import unnamed.FirstpageNodeEntity;
import unnamed.NodeDataListener;

/**
 * desc  : 首页四联入口节点
 *
 */
public class SiLian extends AbsFirstpageNode implements FirstpageBitmapManager.BitmapDownloadListener {
    private ArrayList<SiLianModel> items;
    private GridView gridView;
    private SiLianAdapter adapter;
    /**
     * Caps parseItems at four kept entries.
     */
    private final int columnCount = 4;
    private LayoutInflater inflater = null;
    private TextView titleView;


    public SiLian(Context context) {
        super(context);
        items = null;
    }

    public SiLian(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        items = null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inflater = LayoutInflater.from(getContext());
        RelativeLayout titleLayout = (RelativeLayout) this.findViewById(R.id.silian_title);
        titleLayout.setBackgroundResource(R.drawable.selector_firstpage_item_bg);
        titleView = (TextView) findViewById(R.id.tv_title);
        gridView = (GridView) this.findViewById(R.id.gridview);
        // Item clicks go through the listener each cell gets in getView, not through the grid.
        gridView.setEnabled(false);
        // The adapter keeps a reference to this same list, so setEntity refills it in place with
        // clear and addAll rather than replacing it.
        items = new ArrayList<>();
        adapter = new SiLianAdapter(items);
        gridView.setAdapter(adapter);
        setOffsetTopAndBottom(-1);
        // Stays hidden until setEntity receives a title and at least one parsed entry.
        setVisibility(GONE);
    }

    @Override
    public void onBitmapDownloadComplete() {
        // Posting puts the refresh on the view's UI queue whatever thread the callback comes from.
        post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void setEntity(FirstpageNodeEntity entity) {
        super.setEntity(entity);
        // A missing entity, title or data hides the whole node and leaves the previous items in
        // the list untouched.
        if (entity == null || TextUtils.isEmpty(entity.title) || TextUtils.isEmpty(entity.data)) {
            setVisibility(GONE);
            return;
        }
        titleView.setText(entity.title);
        ArrayList<SiLianModel> list = parseItems(entity.data);
        // parseItems returns null on malformed JSON and an empty list for a JSON object with no
        // keys; both hide the node.
        if (list == null || list.size() == 0) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);
        items.clear();
        items.addAll(list);
        // With exactly four entries the grid gets the fixed 180dp height; with one to three it
        // wraps its content.
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        //根据item个数设置GridView高度
        if (items.size() == 4) {
            //四个item时使用固定高度
            params.height = (int)getResources().getDimension(R.dimen.dimen_180dp);
            gridView.setLayoutParams(params);
        } else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            gridView.setLayoutParams(params);
        }
        adapter.notifyDataSetChanged();

    }


    /**
     * 解析四联数据，每个key对应一个item的JSON字符串，最多取四个，按key排序
     */
    private ArrayList<SiLianModel> parseItems(String data) {
        // This local list shadows the field, so parsing never touches the adapter's list.
        ArrayList<SiLianModel> items = new ArrayList<>();

        try {
            JSONObject json = new JSONObject(data);
            Iterator<?> iterator = json.keys();
            while (iterator.hasNext()) {

                String key = iterator.next().toString();
                String value = json.optString(key);

                SiLianModel model = new SiLianModel();
                // Each value must itself be a JSON object string; if any one fails to parse, the
                // JSONException abandons the whole result and null is returned.
                JSONObject data2 = new JSONObject(value);
                model.key = key;
                // optString yields an empty string for a missing field, so these model fields are
                // never null.
                model.title = data2.optString("title");
                model.subtitle = data2.optString("subtitle");
                model.tjid = data2.optString("tjid");
                model.webrsid = data2.optString("webrsid");
                model.imgUrl = data2.optString("imgurl");
                model.url = data2.optString("url");
                // Only the first four keys in the iterator's order are kept, and sorting happens
                // after this cut: keys iterated as b, d, a, c, e keep b, d, a, c and come back as
                // a, b, c, d.
                if (items.size() < columnCount) {
                    items.add(model);
                }
            }
            return getSortList(items);
        } catch (JSONException e) {
            // 数据格式错误时返回null
        }

        return null;
    }


    /**
     * Sorts the given list in place by key with String.compareTo, which is lexicographic, so "10"
     * sorts before "2", and returns the same list object.
     */
    public ArrayList<SiLianModel> getSortList(ArrayList<SiLianModel> items) {

        Collections.sort(items, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                SiLianModel e1 = (SiLianModel) o1;
                SiLianModel e2 = (SiLianModel) o2;
                return compareByKey(e1, e2);
            }

            public int compareByKey(SiLianModel e1, SiLianModel e2) {
                return e1.key.compareTo(e2.key);
            }

        });
        return items;
    }


    static class SiLianModel {
        String key;
        String title;
        String subtitle;
        String tjid;
        String webrsid;
        String imgUrl;
        String url;

        private SiLianModel() {
        }

        @Override
        public String toString() {
            return "SiLianModel{" + "key='" + key + '\'' + ", title='" + title + '\'' + ", subtitle='" + subtitle + '\''
                    + ", tjid='" + tjid + '\'' + ", webrsid='" + webrsid + '\'' + ", imgurl='" + imgUrl + '\''
                    + ", url='" + url + '\'' + '}';
        }
    }


    /**
     * Reads the outer class's items list by reference; getCount treats a null list as empty.
     */
    class SiLianAdapter extends BaseAdapter {

        private ArrayList<SiLianModel> items;

        public SiLianAdapter(ArrayList<SiLianModel> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return getEntry(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        public SiLianModel getEntry(int index) {
            return items.get(index);
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            // A recycled cell is reused as is; otherwise the item layout is inflated with a null
            // root, so its root's layout_ attributes are not applied.
            if (convertView != null) {
                view = convertView;
            } else {
                view = inflater.inflate(R.layout.firstpage_node_silian_item, null);
            }

            ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            TextView tv_subTitle = (TextView) view.findViewById(R.id.tv_subTitle);


            // Passing SiLian.this registers the node as the download listener; a null result falls
            // back to the default icon, and the refresh after a finished download calls get again.
            Bitmap bitmap = FirstpageBitmapManager.getInstance().get(HexinApplication.getHxApplication(), getEntry(position).imgUrl, SiLian.this, true);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(HexinApplication.getHxApplication().getResources(), R.drawable.firstpage_entrylist_icon_default);
            }

            iv_icon.setImageBitmap(bitmap);
            tv_title.setText(getEntry(position).title);
            tv_subTitle.setText(getEntry(position).subtitle);

            view.setBackgroundResource(R.drawable.selector_firstpage_item_bg);
            // Each bind sets a fresh listener that captures this position, so a recycled cell
            // opens the entry it currently shows.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = getEntry(position).url;
                    String label = getEntry(position).title;
                    reportClick(position);
                    ClientHtmlJump.openUrl(url, label, 2804);
                }
            });

            return view;
        }

        // 点击上报
        private void reportClick(int position) {
            CbasJumpPageModel model = new CbasJumpPageModel(
                    ClientHtmlJump.getWebIdOrDefault(null, String.valueOf(2804)),
                    null,
                    getEntry(position).webrsid);
            // The event id has the form "shouye_silian.<position>.<tjid>", so position 2 with tjid
            // "x9" gives "shouye_silian.2.x9".
            BehaviorTracker.logRecordWithId(String.format("shouye_silian.%s.%s", position, getEntry(position).tjid), model, false, "7");
        }


    }


    /**
     * This node is filled only through setEntity; the base class's loading hooks do nothing here.
     */
    @Override
    protected void loadContent(FirstpageNodeEntity entity, NodeDataListener listener) {

    }


    @Override
    protected void onContentUpdate(Object content) {
    }


    @Override
    protected void requestAds(FirstpageNodeEntity entity, NodeDataListener listener) {
        //不用

    }


}

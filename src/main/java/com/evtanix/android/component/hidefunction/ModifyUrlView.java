/*
 * Lets a tester view and override resource URLs and switch to a test tab config. The URL items
 * come from ResourceUrlManager. When the manager has none yet, a background thread downloads a
 * test URL config and posts the text to a Handler, which parses it and fills the list. allItems
 * holds every item and filteredItems holds those matching the key typed into the search box. The
 * adapter, row watchers and checkbox listeners all reach items through filteredItems by position
 * and edit the shared item objects. saveModify then writes the checked items back into the
 * manager.
 */
package com.evtanix.android.component.hidefunction;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtanix.android.futures.R;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.ResourceUrlManager;
import unnamed.ToastUtils;

public class ModifyUrlView extends RelativeLayout {

    private EditText keyEditText;
    private ListView listView;
    private Button downloadButton;
    private ResourceUrlManager configManager;
    /**
     * Null until the manager returns items; text filtering and saveModify both stop early while it
     * is null.
     */
    private List<ResourceUrlManager.UrlItem> allItems;
    /**
     * The rows the list shows; it holds every item until a key is typed. Its entries are the same
     * objects as in allItems, so edits made through a row also show up in allItems.
     */
    private List<ResourceUrlManager.UrlItem> filteredItems;

    public ModifyUrlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Handler handler;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        configManager = ResourceUrlManager.getInstance();
        filteredItems = new ArrayList<>();

        // Message codes: 1 and 2 are the URL config download's success and failure, 3 and 4 the
        // tab config's; success messages carry the downloaded text in obj.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1://下载测试urlconfig成功
                        configManager.parseConfig(msg.obj.toString());
                        allItems = configManager.refreshItems();
                        if (allItems != null) {
                            filteredItems.addAll(allItems);
                            ((UrlAdapter) listView.getAdapter()).notifyDataSetChanged();
                        }
                        break;
                    case 2://下载测试urlconfig失败
                        String errMsg = "下载测试urlconfig文件失败";
                        ToastUtils.showWithContextDuration(getContext(), errMsg, Toast.LENGTH_SHORT);
                        break;
                    case 3://下载测试tabconfig成功
                        // The downloaded tab config is cached in a file named test_tabconfig in
                        // the app's internal files directory before the manager is switched over
                        // to it.
                        String file = getContext().getFilesDir() + "/test_tabconfig";
                        HexinUtils.writeStringCache(new File(file), msg.obj.toString());
                        ResourceUrlManager.getInstance().setEnabled(true);
                        downloadButton.setText("已经启用测试tabconfig");
                        break;
                    case 4://下载测试tabconfig失败
                        String err = "下载测试tabconfig文件失败";
                        ToastUtils.showWithContextDuration(getContext(), err, Toast.LENGTH_SHORT);
                        break;
                }
            }
        };
        // Existing items are shown at once; otherwise the list stays empty until message 1
        // arrives. That handler case uses listView, which is assigned below, and it runs only
        // after this method returns because the handler dispatches on the thread running it.
        allItems = configManager.refreshItems();
        if (allItems == null) {
            downloadTestUrlConfig();
        } else {
            filteredItems.addAll(allItems);
        }

        keyEditText = (EditText) findViewById(R.id.et_key);
        keyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Before any items have loaded, typing has no effect.
                if (allItems == null) {
                    return;
                }
                filteredItems.clear();
                String key = s.toString();
                // Matching is a case-sensitive substring test over five fields, so an empty key
                // matches every item and clearing the box restores the full list.
                for (ResourceUrlManager.UrlItem item : allItems) {
                    if (item.cname.contains(key) || item.name.contains(key) || item.localText.contains(key)
                            || item.testUrl.contains(key) || item.displayText.contains(key)) {
                        filteredItems.add(item);
                    }
                }
                ((UrlAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        });

        listView = (ListView) findViewById(R.id.lv);
        listView.setAdapter(new UrlAdapter());

        downloadButton = (Button) findViewById(R.id.b_download_tabconfig);
        downloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles. When the test config is off it starts a download, and only
                // that download's success (message 3) enables the config and changes the label.
                // When it is on, the button disables it at once and restores the label.
                if (!configManager.isEnabled()) {
                    downloadTestTabConfig();
                } else {
                    downloadButton.setText("下载并使用测试tabconfig");
                    configManager.setEnabled(false);
                }
            }
        });
        // The label reflects a test config left enabled from an earlier session.
        if (configManager.isEnabled()) {
            downloadButton.setText("已经启用测试tabconfig");
        }
    }

    /**
     * Rebuilds the manager's string resources from allItems. It first resets valid to false, then
     * clears the stored values and puts each checked item under its name. A checked item with
     * non-empty edited text first has that text copied into testUrl, so the edit persists.
     * Unchecked items are not written at all. valid ends true only if a checked item carried
     * edited text: two checked items with untouched fields are both written, yet valid stays
     * false.
     */
    public void saveModify() {
        ResourceUrlManager.getInstance().setValid(false);
        // With nothing loaded, the manager stays marked invalid and its stored values are left as
        // they were.
        if (allItems == null) {
            return;
        }
        configManager.clearStringValues();
        boolean hasNewUrl = false;
        for (ResourceUrlManager.UrlItem item : allItems) {
            if (item.valid) {
                if (!TextUtils.isEmpty(item.displayText)) {
                    item.testUrl = item.displayText;
                    hasNewUrl = true;
                }
                configManager.putStringResource(item.name, item.testUrl);
            }
        }
        ResourceUrlManager.getInstance().setValid(hasNewUrl);
    }

    /**
     * Runs the request off the main thread; a null result becomes message 2, and any other string
     * is sent as message 1.
     */
    private void downloadTestUrlConfig() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "https://config-test.example/mobile/info/qht/test/fu_urlconfig.txt";
                String json = HexinUtils.requestJsonString(url);
                if (json == null) {
                    handler.sendEmptyMessage(2);
                    return;
                }
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = json;
                handler.sendMessage(msg);
            }
        }, "downloadTestUrlConfig").start();
    }

    /**
     * Same pattern as the URL config download, with 4 for failure and 3 for success.
     */
    private void downloadTestTabConfig() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "https://config-test.example/mobile/info/qht/test/fu_tabconfig.txt";
                String json = HexinUtils.requestJsonString(url);
                if (json == null) {
                    handler.sendEmptyMessage(4);
                    return;
                }
                Message msg = Message.obtain();
                msg.what = 3;
                msg.obj = json;
                handler.sendMessage(msg);
            }
        }, "downloadTestTabConfig").start();
    }

    class UrlAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Counts filteredItems, so the list shows only matching rows.
            return filteredItems == null ? 0 : filteredItems.size();
        }

        @Override
        public Object getItem(int position) {
            return getUrlItem(position);
        }

        public ResourceUrlManager.UrlItem getUrlItem(int position) {
            return filteredItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Rows are recycled. A text watcher and a check listener are made once per row view and
         * kept as tags on their widgets. On reuse they are fetched back and pointed at the new
         * position, so edits go to the item now shown rather than the one the view was first made
         * for.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            ItemTextWatcher textWatcher;
            CheckChangeListener checkListener;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_modify_url, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.releaseUrlView = (TextView) convertView.findViewById(R.id.tv_release_url);
                holder.testUrlEdit = (EditText) convertView.findViewById(R.id.et_test_url);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cbox);

                textWatcher = new ItemTextWatcher();
                holder.testUrlEdit.addTextChangedListener(textWatcher);
                holder.testUrlEdit.setTag(textWatcher);

                checkListener = new CheckChangeListener();
                holder.checkBox.setOnCheckedChangeListener(checkListener);
                holder.checkBox.setTag(checkListener);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

                textWatcher = (ItemTextWatcher) holder.testUrlEdit.getTag();
                checkListener = (CheckChangeListener) holder.checkBox.getTag();
            }

            // Positions are set before the setText and setChecked calls below, because those calls
            // fire the listeners, which then write the item's own values back into the item at the
            // new position.
            textWatcher.setPosition(position);
            checkListener.setPosition(position);

            ResourceUrlManager.UrlItem item = getUrlItem(position);
            holder.nameView.setText(item.cname);
            holder.releaseUrlView.setText(item.localText);
            // Shows the edited text when there is any, else the stored test URL.
            holder.testUrlEdit.setText(TextUtils.isEmpty(item.displayText) ? item.testUrl : item.displayText);
            final ViewHolder finalHolder = holder;
            holder.testUrlEdit.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    finalHolder.testUrlEdit.setCursorVisible(false);
                    finalHolder.testUrlEdit.setCursorVisible(true);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {

                }
            });
            holder.checkBox.setChecked(item.valid);
            return convertView;
        }

        class ViewHolder {
            TextView nameView, releaseUrlView;
            EditText testUrlEdit;
            CheckBox checkBox;
        }
    }

    /**
     * Copies every edit of a row's test URL field into displayText of the filteredItems entry at
     * the row's current position; saveModify later turns it into testUrl.
     */
    class ItemTextWatcher implements TextWatcher {

        int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            ResourceUrlManager.UrlItem item = filteredItems.get(position);
            item.displayText = s.toString();
        }
    }

    /**
     * Copies the row's checkbox state into the item's valid flag, which decides whether saveModify
     * writes the item.
     */
    class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {

        int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ResourceUrlManager.UrlItem item = filteredItems.get(position);
            item.valid = isChecked;
        }
    }
}

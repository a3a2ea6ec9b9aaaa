/*
 * Shows server configurations in a filterable list whose rows let the user edit test addresses and
 * tick entries. configs holds the full list from ServerConfigManager or from a background
 * download, and filteredConfigs holds the subset that ConfigAdapter shows. Both hold the same
 * ServerConfig objects, so edits made in a row change the entries in configs too. Downloads run on
 * a ThreadPool thread and pass their result to handler, which swaps the lists on the view's own
 * thread, and pressing any dialog button writes configs back to the manager.
 */
package com.evtanix.android.component.hidefunction;

import android.content.Context;
import android.content.DialogInterface;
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

import com.evtanix.android.futures.R;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.ResourceUrlManager;
import unnamed.SafeJsonObject;
import unnamed.ServerConfigManager;
import unnamed.ServerConfigManager.ServerConfig;
import unnamed.SimpleTextWatcher;
import unnamed.ThreadPool;
import unnamed.ToastUtils;

public class YybConfigView extends RelativeLayout implements DialogInterface.OnClickListener {
    private List<ServerConfig> configs;
    private List<ServerConfig> filteredConfigs;
    private ServerConfigManager configManager;
    private ListView listView;
    private Button downloadButton;
    /**
     * Created with the default constructor, so it runs on the looper of the thread that builds the
     * view; list changes and adapter refreshes from a download happen there, not on the pool
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                configs = (List<ServerConfig>) msg.obj;
                // filteredConfigs is refilled with the whole new list, so any filter keyword
                // already typed is not applied until the text changes again.
                filteredConfigs.clear();
                filteredConfigs.addAll(configs);
                ((ConfigAdapter) listView.getAdapter()).notifyDataSetChanged();
                downloadButton.setText("点击更新营业部配置信息");
            }

        }
    };

    public YybConfigView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        configManager = ServerConfigManager.getInstance();
        configs = configManager.getServerConfigs();
        // Created before any download starts and before the adapter is set, so getCount and the
        // handler never see it null.
        filteredConfigs = new ArrayList<>();
        if (configs == null || configs.isEmpty()) {
            // The download may start before listView is assigned below; its message is handled on
            // this same thread only after this method returns, by which time the adapter is set.
            loadConfigs();
        } else {
            filteredConfigs.addAll(configs);
        }

        EditText et = (EditText) findViewById(R.id.et_key_yyb);
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (configs == null) {
                    return;
                }
                filteredConfigs.clear();
                // Matching is a case-sensitive substring test on four fields; an empty keyword
                // matches every config, which restores the full list.
                String keyword = s.toString();
                for (ServerConfig config : configs) {
                    if (config.getWtQsid().contains(keyword) || config.getIp().contains(keyword)
                            || config.getPort().contains(keyword)
                            || config.getName().contains(keyword)) {
                        filteredConfigs.add(config);
                    }
                }
                ((ConfigAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        });

        listView = (ListView) findViewById(R.id.lv);
        listView.setAdapter(new ConfigAdapter());

        downloadButton = (Button) findViewById(R.id.b_download_tabconfig);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is set at once here and set again by the handler when a download
                // succeeds.
                loadConfigs();
                downloadButton.setText("点击更新营业部配置信息");
            }
        });
    }

    private void loadConfigs() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String configString =
                        HexinUtils.requestJsonString(ResourceUrlManager.getStringByIdStatic(R.string.qihuodebug_yybinfor));
                SafeJsonObject config = SafeJsonObject.factory.parse(configString);
                // Each top-level key becomes one ServerConfig, with the key passed along to
                // fromJson.
                Iterator<String> it = config.keys();
                List<ServerConfig> result = new ArrayList<>();
                while (it.hasNext()) {
                    String key = it.next();
                    ServerConfig item = ServerConfig.fromJson(config.optJSONObject(key), key);
                    result.add(item);
                }
                // An empty result leaves configs and the list as they were and only shows a
                // failure toast.
                if (result.isEmpty()) {
                    ToastUtils.show("更新营业部配置信息失败");
                    return;
                }

                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Saves the full configs list, not the filtered view, whichever button was pressed.
        configManager.setServerConfigs(configs);
    }


    class ConfigAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return filteredConfigs == null ? 0 : filteredConfigs.size();
        }

        public ServerConfig getConfig(int position) {
            return filteredConfigs.get(position);
        }

        @Override
        public long getItemId(int position) {

            // Every row reports id 0.
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return getConfig(position);
        }

        class ViewHolder {
            TextView nameView;
            TextView releaseIpView;
            TextView releaseRpcIpView;
            EditText testIpEdit;
            EditText testRpcIpEdit;
            CheckBox checkBox;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            if (view == null ) {
                view =
                        LayoutInflater.from(getContext()).inflate(R.layout.list_item_yyb_config,
                                null);
                holder = new ViewHolder();
                holder.nameView = (TextView) view.findViewById(R.id.tv_name);
                holder.releaseIpView = (TextView) view.findViewById(R.id.tv_release_ip);
                holder.releaseRpcIpView = (TextView) view.findViewById(R.id.tv_release_rpc_ip);
                holder.testIpEdit = (EditText) view.findViewById(R.id.et_test_ip);
                holder.testRpcIpEdit = (EditText) view.findViewById(R.id.et_test_rpc_ip);
                holder.checkBox = (CheckBox) view.findViewById(R.id.cbox);
                view.setTag(holder);
            }else{
                holder = (ViewHolder) view.getTag();
            }
            // Old listeners are removed before the text is set, so filling a recycled row does not
            // write the new row's text into the previous row's config.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.testIpEdit.removeTextChangedListener((TextWatcher)holder.testIpEdit.getTag());
            holder.testRpcIpEdit.removeTextChangedListener((TextWatcher)holder.testRpcIpEdit.getTag());
            final ServerConfig config = getConfig(position);
            if (config != null) {
                holder.nameView.setText(config.getName() + "|" + config.getWtQsid());
                holder.releaseIpView.setText(config.getIp() + ":" + config.getPort());
                holder.releaseRpcIpView.setText(config.getRpcIp());
                if (TextUtils.isEmpty(config.getTestIp())) {
                    // With no test address set, the field starts from the release address and
                    // port.
                    holder.testIpEdit
                            .setText(config.getIp() + ":" + config.getPort());
                } else {
                    holder.testIpEdit.setText(config.getTestIp() + ":"
                            + config.getTestPort());

                }
                if (TextUtils.isEmpty(config.getTestRpcIp())) {
                    holder.testRpcIpEdit.setText(config.getRpcIp());
                } else {
                    holder.testRpcIpEdit.setText(config.getTestRpcIp());
                }

                 SimpleTextWatcher testIpWatcher = new SimpleTextWatcher() {
                 @Override
                 public void afterTextChanged(Editable s) {
                 super.afterTextChanged(s);
                 // input is "ip:port"; the port part is optional
                 String[] items = s.toString().split(":");
                 config.setTestIp(items.length == 0 ? "" : items[0]);
                 if (items.length == 2) {
                 config.setTestPort(items[1]);
                 }
                 }
                 };
                 holder.testIpEdit.addTextChangedListener(testIpWatcher);
                 // The watcher is kept in the tag so the next getView call on this recycled view
                 // can remove it.
                 holder.testIpEdit.setTag(testIpWatcher);

                 SimpleTextWatcher watcher = new SimpleTextWatcher() {
                 @Override
                 public void afterTextChanged(Editable s) {
                 super.afterTextChanged(s);
                 config.setTestRpcIp(s.toString());
                 }
                 };
                 holder.testRpcIpEdit.addTextChangedListener(watcher);
                 holder.testRpcIpEdit.setTag(watcher);

                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        config.selected = isChecked;
                    }
                });
                // Called after the new listener is attached, so a change of checked state here
                // runs that listener and copies the value into selected.
                holder.checkBox.setChecked(config.isChecked());
            }

            return view;
        }
    }
}

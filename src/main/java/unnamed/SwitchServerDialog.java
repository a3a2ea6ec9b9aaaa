/*
 * Builds a server-switch dialog around a SwitchServerView. The view shows the current host and
 * retry count, hides the one-hour row, and has a switch for remembering the chosen server. On
 * confirm, a missing entry gives a toast; otherwise applySwitchServer saves or clears the
 * remembered entry and decides whether to connect. The remembered entry is kept in shared
 * preferences as JSON with ip, port and vip fields. The public static saveSwitchServerInfo and
 * loadSwitchServerInfo write and read it.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.evtanix.android.component.hidefunction.SwitchServerView;
import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.CommunicationService;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchServerDialog extends AlertDialog2.Builder<SwitchServerDialog> {

    public SwitchServerDialog(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        if (HexinApplication.getHxApplication() != null) {
            View view = ((LayoutInflater) HexinApplication.getHxApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.wheel_layout, null, false);

            final SwitchServerView serverView = (SwitchServerView) view;
            serverView.currPort(CommunicationService.getInstance().getServerHost(),
                    String.valueOf(CommunicationService.getInstance().getRetryCount()));

            View oneHourView = serverView.findViewById(R.id.ll_one_hour);
            oneHourView.setVisibility(View.GONE);

            final SwitchCompat serverSwitch = (SwitchCompat) serverView.findViewById(R.id.hxsbtn_default_one_hour);
            // The switch starts on when a remembered entry loads.
            serverSwitch.setChecked(loadSwitchServerInfo() != null);

            setTitle(R.string.change_server_title)
                    .setPositiveButton(com.beldavia.app.sjkh.R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A null entry means the view could not build a server from the input,
                            // and nothing is saved or connected.
                            ServerEntry serverEntry = serverView.getSwitchServerInfo();
                            if (serverEntry == null) {
                                ToastUtils.show("请输入正确的ip和端口");
                            } else {
                                applySwitchServer(serverSwitch.isChecked(), serverEntry);
                            }
                        }
                    })
                    .setNegativeButton(R.string.button_cancel, null)
                    .setContentView2(view);
        }
    }

    /**
     * When checked, the entry is written as JSON with ip, port and vip under a fixed file and key;
     * if building the JSON fails, the earlier value stays. When unchecked, null is written to the
     * same key.
     */
    public static void saveSwitchServerInfo(boolean checked, ServerEntry info) {
        if (checked) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("ip", info.getIp());
                obj.put("port", info.getPort());
                obj.put("vip", info.isVip());
                SharedPrefs.put("sp_name_ip_debug", "sp_key_ip_switch_server", obj.toString());
            } catch (JSONException e) {
                // ignore
            }
        } else {
            SharedPrefs.put("sp_name_ip_debug", "sp_key_ip_switch_server", null);
        }
    }

    public static ServerEntry loadSwitchServerInfo() {
        ServerEntry serverInfo = null;
        String data = SharedPrefs.get("sp_name_ip_debug", "sp_key_ip_switch_server");
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObj = new JSONObject(data);
                String ip = jsonObj.optString("ip");
                String port = jsonObj.optString("port");
                boolean isVip = jsonObj.optBoolean("vip");
                // The port is read back as a string and converted to an integer. A missing "ip"
                // becomes "" and a missing "vip" becomes false. The name argument is empty and the
                // last two values are 0.
                serverInfo = new ServerEntry("", ip, Integer.valueOf(port), isVip, 0, 0);
            } catch (JSONException e) {
                // ignore
            }
        }
        return serverInfo;
    }

    private void applySwitchServer(boolean isChecked, ServerEntry serverInfo) {
        if (serverInfo != null) {
            // Saved before the VIP check, so the choice is remembered even when no connection
            // follows.
            saveSwitchServerInfo(isChecked, serverInfo);

            // The result codes are 1 (connect), 2 (do nothing) and 3 (start an activity action). A
            // non-VIP entry keeps 1 and connects. For a VIP entry, no user or a visitor gives 3. A
            // logged-in user whose sid is not VIP gives 2, which neither connects nor starts
            // anything. Anyone else gets 1.
            int result = 1;
            if (serverInfo.isVip()) {
                final UserInfoManager2 userInfoManager = MiddlewareProxy.getUserInfo();
                if (userInfoManager == null || userInfoManager.isVisitor()) {
                    result = 3;
                } else if (!HexinUtils.isUserVIP(MiddlewareProxy.getSidFromLocal())) {
                    result = 2;
                } else {
                    result = 1;
                }
            }
            if (result == 1) {
                MiddlewareProxy.connectSwitchServer(serverInfo);
            } else if (result == 3) {
                MiddlewareProxy.executorAction(new StartActivityAction(1, 0, false));
            }
        }

    }
}

/*
 * Builds a dialog for switching the push server. It shows the current session's host and port as
 * hints, plus a switch that is on when a debug push-server ip is stored. On confirm it stores the
 * typed ip and port if the switch is on, or clears them if it is off, then calls
 * connectPushServer. That method applies the stored values to ServerConfig and restarts pushing.
 * If the application object is null, nothing is set on the builder.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.evtanix.android.futures.R;
import com.evtanix.android.futures.sp.SpHideFunction;
import com.evtanix.android.pushservice.PushService;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;

public class PushServerDialog extends AlertDialog2.Builder<PushServerDialog> {

    public PushServerDialog(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        if (HexinApplication.getHxApplication() != null) {
            View view = ((LayoutInflater) HexinApplication.getHxApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.push_server_layout, null, false);

            final SwitchCompat defaultSwitch = (SwitchCompat) view.findViewById(R.id.hxsbtn_default_one_hour);
            // Only the stored ip decides the starting state; the stored port is not checked.
            defaultSwitch.setChecked(!TextUtils.isEmpty(SpHideFunction.INSTANCE.getDebugSwitchPushServerIp()));

            final TextView ipEdit = (TextView) view.findViewById(R.id.ip_edit);
            final TextView portEdit = (TextView) view.findViewById(R.id.port_edit);

            CommunicationManager instance = CommunicationManager.getInstance();
            // Any link in this chain may be null. Hints are set only when a session exists, so
            // otherwise the fields show no hint.
            if (instance != null) {
                PushConnectionManager connection = instance.getConnection();
                if (connection != null) {
                    PushSession session = connection.getSession();
                    if (session != null) {
                        ipEdit.setHint(session.getHost());
                        portEdit.setHint(String.valueOf(session.getPort()));
                    }

                }
            }

            setTitle("切换Push服务器")
                    .setPositiveButton(com.beldavia.app.sjkh.R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String ip = ipEdit.getText().toString();
                            String port = portEdit.getText().toString();

                            // With the switch on, the typed text is stored as it is, even when
                            // blank. connectPushServer then treats a blank value as nothing to
                            // apply.
                            if (defaultSwitch.isChecked()) {
                                SpHideFunction.INSTANCE.setDebugSwitchPushServerIp(ip);
                                SpHideFunction.INSTANCE.setDebugSwitchPushServerPort(port);
                            } else {
                                SpHideFunction.INSTANCE.setDebugSwitchPushServerIp("");
                                SpHideFunction.INSTANCE.setDebugSwitchPushServerPort("");
                            }

                            connectPushServer();
                        }
                    })
                    .setNegativeButton(R.string.button_cancel, null)
                    .setContentView2(view);
        }
    }

    /**
     * Does nothing unless both the stored ip and the stored port are non-empty. So turning the
     * switch off, or leaving either field blank, leaves the current connection alone.
     */
    private void connectPushServer() {
        String ip = SpHideFunction.INSTANCE.getDebugSwitchPushServerIp();
        String port = SpHideFunction.INSTANCE.getDebugSwitchPushServerPort();
        if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(port)) {
            ServerConfig.setHost(ip);
            try {
                ServerConfig.setPort(Integer.parseInt(port));
            } catch (NumberFormatException e) {
                // A port that is not a number, such as "abc", falls back to 8887.
                ServerConfig.setPort(8887);
            }

            // A running service instance is told to stop pushing; without one, the service is
            // started from the current activity.
            if (PushService.instance != null) {
                PushService.instance.stopPushing();
            } else {
                Intent mIntent = new Intent(MiddlewareProxy.getCurrentActivity(), PushService.class);
                ServiceStarter.startService(MiddlewareProxy.getCurrentActivity(), mIntent);
            }

            // restart push after a short delay
            MiddlewareProxy.getUiManager().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI manager's handler 5000 ms after posting, in both the stop
                    // case and the start case.
                    PushManager3.getInstance().startPush();
                }
            }, 5000);
        }
    }
}

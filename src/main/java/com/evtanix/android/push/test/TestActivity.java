/*
 * Manual test screen for the push client: six buttons drive registration, binding, unbinding and
 * tag changes against one fixed client description built in onCreate. Three public callbacks show
 * a received message's raw JSON in a dialog, toast connection events and bind once connected, and
 * a fourth, for a failed connection, is empty; nothing in this activity calls any of them.
 */
package com.evtanix.android.push.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.evtanix.android.push.R;
import com.evtanix.android.pushservice.message.PushMessage;

import unnamed.LogUtil;
import unnamed.ClientInfo;
import unnamed.PushManager2;

public class TestActivity extends Activity implements View.OnClickListener {

    /**
     * The broadcast action and receiver name handed to the client; the name equals the full class
     * name of TestMessageReceiver in this package.
     */
    public static String ACTION_MSG_RECEIVER = "com.evtanix.android.push.action.test1";
    public static String ACTION_MSG_RECEIVER_NAME = "com.evtanix.android.push.test.TestMessageReceiver";

    public static final String THS_APP_ID = "56";

    private Button startButton = null;
    private Button stopButton = null;
    private Button bindButton = null;
    private Button unbindButton = null;
    private Button addTagButton = null;
    private Button deleteTagButton = null;
    ClientInfo pushClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        startButton = (Button) findViewById(R.id.start);
        stopButton = (Button) findViewById(R.id.stop);
        bindButton = (Button) findViewById(R.id.bind);
        unbindButton = (Button) findViewById(R.id.unbind);
        addTagButton = (Button) findViewById(R.id.addTag);
        deleteTagButton = (Button) findViewById(R.id.deltag);
        startButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        unbindButton.setOnClickListener(this);
        addTagButton.setOnClickListener(this);
        deleteTagButton.setOnClickListener(this);

        // Fixed test values are app id "56", uid "1234" and tag "abc"; every button except stop
        // uses either this object or the same app id.
        pushClient = new ClientInfo();
        pushClient.setAppId(THS_APP_ID);
        // 用来接收推送信息的广播
        pushClient.setMessageReceiverAction(ACTION_MSG_RECEIVER);
        // 接收推送的receiver
        pushClient.setMessageReceiverName(ACTION_MSG_RECEIVER_NAME);
        pushClient.setUid("1234");
        pushClient.setTags("abc");
    }

    @Override
    public void onClick(View view) {
        if (view == startButton) {
            LogUtil.logDebug("TestActivity", "点击了Start");
            PushManager2.registerClient(this, pushClient);
        } else if (view == stopButton) {
            // 停止按钮不做处理
        } else if (view == bindButton) {
            PushManager2.bindPush(this, pushClient);
        } else if (view == unbindButton) {
            PushManager2.unbindPush(this, THS_APP_ID);
        } else if (view == addTagButton) {
            // Tag calls identify the app by id alone; the delete call passes two tags in one
            // comma-separated string.
            PushManager2.addTags(this, THS_APP_ID, "12");
        } else if (view == deleteTagButton) {
            PushManager2.deleteTags(this, THS_APP_ID, "12,34212");
        }

    }

    public void onReceiveMessage(PushMessage msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 设置内容
        builder.setMessage(msg.getRawJson());
        // 设置是否可以按返回取消
        builder.setCancelable(true);
        // 显示
        builder.create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the whole process after destruction, not just this screen.
        System.exit(0);// 关闭程序

    }

    public void onConnectedPushServer() {
        Toast.makeText(this, "onConnectedPushServer", Toast.LENGTH_SHORT).show();
        // Binding follows immediately on connection, the same call the bind button makes.
        PushManager2.bindPush(this, pushClient);
    }

    public void onBindAppSucess() {
        Toast.makeText(this, "onBindAppSucess", Toast.LENGTH_SHORT).show();
    }

    public void onConnectPushServerFaild() {
    }

}

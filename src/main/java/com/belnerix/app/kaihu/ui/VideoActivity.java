/*
 * Full-screen activity that reads user, employee and room ids and a business type from its Intent.
 * It looks up the video server address for that type in the config map and starts a VideoStreamer
 * with them. Each later lifecycle callback goes to the streamer before the superclass runs.
 */
package com.belnerix.app.kaihu.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.util.Map;

import unnamed.ConfigUtil;
import unnamed.VideoStreamer;

public class VideoActivity extends Activity {
	private String busType;
	public Context context;
	public VideoActivity activity;
	public RelativeLayout rootLayout;
	public VideoStreamer stream;

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// This must come before setContentView, because a feature request made after content is
		// set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		rootLayout = new RelativeLayout(this);
		rootLayout.setBackgroundColor(Color.WHITE);
		this.setContentView(rootLayout);
		final VideoActivity mainClass = this;
		this.context = mainClass;
		this.activity = mainClass;
		final Intent intent = getIntent();
		this.busType = intent.getStringExtra("bussType");
		// Ids missing from the Intent read as 0.
		final int userId = intent.getIntExtra("userId", 0);
		final int empId = intent.getIntExtra("empId", 0);
		final int roomId = intent.getIntExtra("roomId", 0);
		final Map<String, String> configMap = ConfigUtil.getConfigMap(busType);
		// Integer.valueOf throws NumberFormatException when the port entry is absent or not
		// numeric.
		final int port = Integer.valueOf(configMap.get("video_server_port"));
		final String ip = configMap.get("video_server_ip");
		// 未指定房间时使用用户 id 作为房间号
		final int _roomId = (roomId == 0) ? userId : roomId;
		// The streamer is created in onCreate, so stream is set before onResume and the later
		// callbacks use it.
		stream = new VideoStreamer(this, activity);
		stream.start(userId, empId, ip, port, _roomId);
		rootLayout.setSystemUiVisibility(0);
	}

	@Override
	public void onDestroy() {
		stream.release();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		stream.pause();
		super.onPause();
	}

	@Override
	public void onRestart() {
		stream.restart();
		super.onRestart();
	}

	@Override
	public void onResume() {
		stream.resume();
		super.onResume();
	}
}

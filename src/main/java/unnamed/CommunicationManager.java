/*
 * Runs the push client's lifecycle as one lazily created instance. It owns a
 * PushConnectionManager, registers itself as that manager's message and session-state listener,
 * and keeps bound apps in a PushClientManager. Intent handlers read fields through
 * PushIntentParser, update the store and forward requests over the connection. Session state 4
 * triggers authentication. A successful auth reply starts the heartbeat, then either rebinds every
 * stored client or starts a restart callback. Replies are matched to sent requests by sequence
 * number and routed by the request's type bits, and the heartbeat is re-armed as a one-shot alarm.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.evtanix.android.pushservice.PushService;
import com.evtanix.android.pushservice.message.PushCallbackReceiveService;

/**
 *
 * 通信管理者，可供外部调用的连接控制保存任务
 *
 */
public class CommunicationManager implements MessageListener, SessionStateListener {
	private PushConnectionManager connection = null;//推送链接管理者
	private PushClientManager bindingStore = null;//推送认证的客户端列表存储管理
	private static CommunicationManager instance;
	/**
	 * True from onServerConnected until a disconnect state; isConnected also requires a live
	 * session, so a released session reads as disconnected even while this flag is true.
	 */
	private boolean connected;
	/**
	 * Static and starts true; a failed auth reply sets it false, which makes the next
	 * onServerConnected look for a different stored token or drop the session without
	 * authenticating.
	 */
	private static boolean authValid = true;
	private PushIntentParser intentParser = null;
	/**
	 * Stays null when no Context existed at construction, and then registerHeartbeat arms nothing
	 * and returns false.
	 */
	private PendingIntent heartbeatIntent = null;
	private AlarmManager alarmManager = null;

	/**
	 * PushConfig must already hold a Context when the instance is first created, because the
	 * heartbeat PendingIntent and AlarmManager are fetched only here.
	 */
	private CommunicationManager() {
		connection = new PushConnectionManager();
		connection.setReceiveListener(this);
		bindingStore = new PushClientManager();
		intentParser = new PushIntentParser();
		connection.setStatusListener(this);
		heartbeatIntent = createHeartbeatIntent();
		if (PushConfig.getInstance().getContext() != null) {
			alarmManager = (AlarmManager)PushConfig.getInstance().getContext()
					.getSystemService(Context.ALARM_SERVICE);
		}
	}

	public PushConnectionManager getConnection() {
		return connection;
	}

	public PushClientManager getBindingStore() {
		return bindingStore;
	}

	/**
	 * Synchronized so concurrent first callers cannot create two instances, each with its own
	 * connection.
	 */
	public static final synchronized CommunicationManager getInstance() {
		if (instance == null)
			instance = new CommunicationManager();
		return instance;
	}

	public void reconnect() {
		connection.connectServer();
	}

	public boolean isConnected() {
		// A session can exist before it reaches state 4, so both checks are needed before sending.
		return connection.hasSession() && connected;
	}


	// 绑定
	public void handleBind(Intent intent) {
		LogUtil.logDebug("CommunicationManager", "绑定操作 ");
		String accessToken = intentParser.getAccessToken(intent);//认证令牌
		LogUtil.logDebug("CommunicationManager", "请求绑定的客户端证书为 ：" + accessToken);
		String appId = intentParser.getAppId(intent);//新的应用的appid
		String uid = intentParser.getUid(intent);
		String tags = intentParser.getTags(intent);//标签
		String extras = intentParser.getExtra(intent);
		String packageName = intentParser.getPackageName(intent);
		//接收推送自定义操作类型名
		String receiverAction = intentParser.getMessageReceiverAction(intent);
		//接收推送自定义组件
		String receiverCanme = intentParser.getMessageReceiverName(intent);

		// An existing record with the same appId is reused and updated in place; tags are added to
		// it with addTag, not replaced.
		ClientInfo info = bindingStore.getClientByAppId(appId);
		if (info == null) {
			info = new ClientInfo();
		}
		info.setAccessToken(accessToken);
		info.setAppId(appId);
		info.setPackageName(packageName);
		info.setExtra(extras);
		info.setMessageReceiverAction(receiverAction);
		info.setMessageReceiverName(receiverCanme);
		info.addTag(tags);
		info.setUid(uid);
		//存储绑定信息
		bindingStore.addClient(info);
		//如果session已连接，发送绑定请求
		if (isConnected()) {
			LogUtil.logDebug("CommunicationManager", "服务器已连接，发送绑定数据");
			connection.sendBind(info);
		}else { //如果session未连接，等待连接之后在发送绑定请求
			LogUtil.logDebug("CommunicationManager", "服务器没有链接");
			// No session means nothing is connecting, so one is started; an existing session is
			// taken to be still connecting and is left alone.
			if (connection.getSession() == null) {
				LogUtil.logDebug("CommunicationManager", "服务器重新连接");
				reconnect();//重连
			} else {
				LogUtil.logDebug("CommunicationManager", "服务器处于正在连接中...");
			}
		}
	}

	// 解绑
	public void handleUnbind(Intent intent) {
		String appId = intentParser.getAppId(intent);//新的应用的appid
		// The store is not changed here; it is updated when the reply comes back through request
		// code 2 into handleUnbindResult.
		connection.sendUnbind(appId);//发送解绑请求
	}

	//标签更新
	public void handleUpdateTags(Intent intent) {
		String appId = intentParser.getAppId(intent);//新的应用的appid
		String tags = intentParser.getTags(intent);//如果是更新标签则为更新值
		ClientInfo info = bindingStore.getClientByAppId(appId);
		if (info == null) {
			return;
		}
		info.addTag(tags);
		// Sends the full merged tag string after adding, whereas delete sends only the removed
		// tags.
		connection.sendAddTag(appId, info.getTags());
	}

	//标签删除
	public void handleDeleteTag(Intent intent) {
		String appId = intentParser.getAppId(intent);//新的应用的appid
		String tags = intentParser.getTags(intent);//如果是删除标签为删除值
		ClientInfo info = bindingStore.getClientByAppId(appId);
		if (info == null) {
			return;
		}
		info.removeTag(tags);
		connection.sendDelTag(appId, tags);
	}

	public void handleCacheReply(Intent intent) {
		String appId = intentParser.getAppId(intent);
		String pushId = intentParser.getPushId(intent);
		String type = intentParser.getType(intent);
		String uid = intentParser.getUid(intent);
		// Only saved to file; sendHeartbeat later reads, clears and sends it when the network is
		// up.
		connection.saveCacheReply(appId, pushId, uid, type);
	}

	private void sendHeartbeat() {
		connection.sendHeartbeat();
	}

    /**
     * 创建底层长连接成功后，发送认证信息。
	 *本函数执行认证的操作
	 */
	private void onServerConnected() {
		LogUtil.logDebug("CommunicationManager", "服务器链接建立");
		// Set before the null check so that the state reflects the session even if no auth
		// follows.
		connected = true;
		String cert = null;
		if (connection == null) {
			return;
		}
		Context context = PushConfig.getInstance().getContext();
		cert = PushConfig.readToken(context);//推送服务认证令牌信息
		//之前认证失败时，查找与当前证书不同的已存储证书作为替代
		if (!authValid && bindingStore != null && bindingStore.getClients() != null) {
			LogUtil.logDebug("CommunicationManager", "之前认证失败查找替代证书");
			for (ClientInfo info : bindingStore.getClients()) {

				LogUtil.logDebug("CommunicationManager", " 证书" + info.getAccessToken());
				if ((cert != null) && (!cert.equals(info.getAccessToken()))) {
					LogUtil.logDebug("CommunicationManager", "找到替代的证书"
							+ info.getAccessToken() + "  替代  " + cert);
					cert = info.getAccessToken();
					authValid = true;
					break;
				}

			}
		}

		// With no substitute found the session is released without auth, so each reconnect repeats
		// this search.
		if (authValid) {
			LogUtil.logDebug("CommunicationManager", "认证");
			connection.sendAuth(PushConfig.getInstance().getAppKey(),
					cert, PushConfig.getInstance().getVersion(), PushConfig.getInstance().getExtraInfo());
		} else {
			connection.releaseSession();
			LogUtil.logDebug("CommunicationManager", "断开session，不认证");
		}
	}

    /**
     * 事件处理: 致服务器连接断开
     *
     */
    private void onServerDisconnected() {
		connected = false;
	}

    /**
     * 事件处理: 认证结果
     *
     */
    private void handleAuthResult(PushResponse stuffBaseStruct) {
		LogUtil.logDebug("CommunicationManager", "返回认证结果:" + (stuffBaseStruct!=null ? stuffBaseStruct.message : "stuffBaseStruct == null"));
		// The store decides whether the auth response counts as success.
		boolean result = bindingStore.handleAuthResult2(stuffBaseStruct);
		LogUtil.logDebug("CommunicationManager", "result=" + result);
		if (result) {
			LogUtil.logDebug("CommunicationManager", "认证成功");
			authValid = true;
			LogUtil.logDebug("CommunicationManager", "设置定时器");
			// 认证成功后设置心跳
			startHeartbeat();
			// Example: 0 stored clients gives an intent with only the action and extra; 1 client
			// targets that client's receiver class; 2 or more skip this and go to sendBindAll, so
			// with one client no bind is sent here.
			if (bindingStore.getClients() == null || (bindingStore.getClients() != null && bindingStore.getClients().size() <= 1)) {
				//如果客户端列表为空或者仅有一个，广播重启消息
				Intent intent = new Intent();
				if (bindingStore.getClients() != null && bindingStore.getClients().size() > 0) {
					ClientInfo pushClient = bindingStore.getClients().get(0);
					if (pushClient != null){
						intent.setClassName(pushClient.getPackageName(), pushClient.getMessageReceiverName());
						intent.setPackage(PushConfig.getInstance().getContext().getPackageName());
					}

				}
				intent.setAction("com.evtanix.android.push.action.CALLBACKALL");
				intent.putExtra("callbackaction", "callbackaction_restart");
				PushCallbackReceiveService.startCallbackService(PushConfig.getInstance().getContext(), intent);

				LogUtil.logDebug("CommunicationManager", "发送启动或重启广播");
			}
			if (bindingStore.getClients() != null &&  bindingStore.getClients().size() > 1) {
				LogUtil.logDebug("CommunicationManager", "使用已有的客户端列表重新绑定");
				connection.sendBindAll(bindingStore);//认证成功后绑定所有存储过的客户端
			}
		} else {
			LogUtil.logDebug("CommunicationManager", "认证失败");
			authValid = false;
		}
	}

    /**
     * A fixed request code with FLAG_UPDATE_CURRENT makes each call return the same PendingIntent,
     * so a new alarm replaces the previous one rather than adding another.
     */
    private PendingIntent createHeartbeatIntent() {
		if (PushConfig.getInstance().getContext() != null) {
			Intent heartBeatIntent = new Intent(PushConfig.getInstance().getContext(), PushService.class);
			heartBeatIntent.putExtra("pushservice_heartbeat", "heartbeat");
			heartBeatIntent.setComponent(new ComponentName(
					PushConfig.getInstance().getContext().getPackageName(), "com.evtanix.android.pushservice.PushService"));
			heartBeatIntent.setAction("com.evtanix.android.push.action.HEARTBEAT");
			PendingIntent	heartbeatIntent = PendingIntent.getService(PushConfig.getInstance().getContext(),
					10002, heartBeatIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			return heartbeatIntent;
		}
		return null;
	}

	/**
	 * 检查心跳发送状态和定时器
	 */
	public void startHeartbeat() {
		LogUtil.logDebug("CommunicationManager", "开始心跳包和定时器");
		// Sends one heartbeat now, then arms the alarm; with no session the send turns into a
		// reconnect.
		sendHeartbeat();
		registerHeartbeat();
	}

	/**
	 * 定时器注册
	 */
	public boolean registerHeartbeat() {
		LogUtil.logDebug("CommunicationManager", "注册心跳");
		if (alarmManager != null && heartbeatIntent != null) {
			// One-shot alarm 600000 ms, which is 10 minutes, past elapsed time, and it wakes the
			// device; it fires the heartbeat intent to PushService and has to be armed again each
			// time.
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 600000L, heartbeatIntent);
			return true;
		}
		return false;
	}

	/**
	 * 处理绑定请求的返回
	 */
	private void handleBindResult(PushResponse stuffBaseStruct) {
		LogUtil.logDebug("CommunicationManager",
				"返回绑定结果 " + stuffBaseStruct.getContent());
		bindingStore.handleBindResult(stuffBaseStruct);
	}

	/**
	 * 处理解绑定的结果
	 */
	private void handleCertBind(PushResponse stuffBaseStruct, String token) {
		// Reached from request code 2 (sendUnbind); token is the appId attached when the request
		// was sent.
		bindingStore.handleUnbindResult(stuffBaseStruct, token);
	}

	/**
	 * 处理添加标签的结果
	 */
	private void handleCertUnbind(PushResponse stuffBaseStruct, String token) {
		// Reached from request code 3 (sendAddTag), with the appId as token.
		bindingStore.handleAddTagResult(stuffBaseStruct, token);
	}

	/**
	 * 处理删除标签返回
	 */
	private void handleCertCallback(PushResponse stuffBaseStruct, String token) {
		// Reached from request code 4 (sendDelTag), with the appId as token.
		bindingStore.handleDelTagResult(stuffBaseStruct, token);
	}
	private void handlePushMessage(PushResponse stuffBaseStruct){
		LogUtil.logDebug("CommunicationManager", "handlePushMessage");
		bindingStore.handlePushMessage(stuffBaseStruct);
	}

	/**
	 * 获取消息后，分类型处理
	 *
	 */
	@Override
	public void onMessage(PushResponse msg) {
		if (msg == null){
			return;
		}
		LogUtil.logDebug("CommunicationManager", "handleReceveData" + msg.getType());
		int sequence = msg.getSequence();
		PushMessage2 sendMessage = connection.findMessage(sequence);
		// Server pushes (type 1) are handled without a matching request; any other reply whose
		// sequence is no longer pending is dropped without clearing.
		if (sendMessage != null || msg.getType() == 1) {
			// 发送的消息在缓存中找到或者是推送消息， 继续解析  处理服务器推送
			if (msg.getType() == 1) {
				handlePushMessage(msg);
			} else {
				// Only requests built with priority 524288 are routed; replies to heartbeats
				// (589824) and cache feedback (393216) are just cleared.
				if (sendMessage.getPriority() == 524288) {
					// Strips the base flag bit to recover the request code. Example: a bind is
					// sent with type baseFlags | 1, so port is 1 and handleBindResult runs.
					int port = sendMessage.getType() & (~connection.getBaseFlags() & 0x7FFFFFFF);
					switch (port) {
						case 0: {
							handleAuthResult(msg);
						}
						break;
						case 1: {
							handleBindResult(msg);
						}
						break;
						case 2: {
							handleCertBind(msg, sendMessage.getToken());
						}
						break;
						case 3: {
							handleCertUnbind(msg, sendMessage.getToken());
						}
						break;
						case 4: {
							handleCertCallback(msg, sendMessage.getToken());
						}
						break;
						default:
							break;
					}
				}
			}
			// Whether anything is removed depends on the pending list size, not on this sequence.
			connection.clearPending(sequence);

		}

	}

	/**
	 *
	 * @param session 产生状态变化的sesson
	 * @param status 状态码
	 */
	@Override
	public void onStateChanged(PushSession session, int status){
		switch (status) {
			case 1:
				LogUtil.logDebug("CommunicationManager", "Session 状态： 正在建立连接");

				break;
			case 4:
				LogUtil.logDebug("CommunicationManager", "Session 状态： 连接成功");
				onServerConnected();
				break;
			//以下错误状态依次向下执行，最终断开链接并设置心跳
			case 8:
				LogUtil.logDebug("CommunicationManager", "Session 状态： 连接失败");
			case 12:
                LogUtil.logDebug("CommunicationManager", "Session 状态：域名解析失败");
			case 10:
                LogUtil.logDebug("CommunicationManager", "Session 状态：连接超时");
			case 13:
				LogUtil.logDebug("CommunicationManager", "Session 状态：域名解析超时");
				onServerDisconnected();
                LogUtil.logDebug("CommunicationManager", "异常,程序断开链接  ");
				connection.releaseSession();//连接断开后，重置链接
                LogUtil.logDebug("CommunicationManager", "网络异常状态码  " + status);
				if(CommunicationManager.getInstance() != null){
                    LogUtil.logDebug("CommunicationManager", "网络链接异常，设置心跳");
					// Arms the heartbeat alarm so a later retry can happen after the session is
					// released.
					CommunicationManager.getInstance().registerHeartbeat();//断开后，加入心跳包
				}
				break;
			// Only clears the connected flag; the session object stays, so handleBind sees a
			// session and does not reconnect.
			case 7:
                LogUtil.logDebug("CommunicationManager", "Session 状态： 连接断开");
				onServerDisconnected();
				break;
			default:
				break;
		}

	}

}

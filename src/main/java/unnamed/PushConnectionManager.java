/*
 * Owns the single socket session and frames every outgoing request. Each send builds a
 * PushMessage2 whose type is baseFlags ORed with a request code, assigns the next sequence number,
 * and writes a header, the text body and any payload. It records the message in a bounded pending
 * list, then writes to the session. Bytes from the session's data listener are decoded by
 * PacketDecoder into a PushResponse and handed to the receive listener, which matches replies
 * through findMessage. Session state changes go from the session straight to the status listener.
 * Sending with no session starts a reconnect and drops that message.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 *
 *连接管理者
 *
 */
public class PushConnectionManager {

	/**
	 * Incremented before each send, so the first message gets 1; it is never reset, even across
	 * sessions.
	 */
	protected int sequenceId; //数据包序号
	private PushSession session = null;
	/**
	 * This bit is ORed into every request type and masked off again when routing replies; decode
	 * uses the same bit to pick UTF-8.
	 */
	private int baseFlags = 268435456;
	/**
	 * Holds at most 20 entries; a reply is only routed while its request is still in here.
	 */
	private Vector<PushMessage2> pendingMessages = new Vector<PushMessage2>();//已发送、等待回复的消息
	private PacketDecoder parser = new PacketDecoder();//解析服务器返回的消息

    /**
     * 接收到消息后注入的监听者
     */
    private MessageListener receiveListener = null;//onMessage监听
    /**
	 * 长连接状态注入监听者
	 * onStateChanged监听
	 */
	private SessionStateListener statusListener = null;

	public PushSession getSession() {
		return session;
	}

 	public void setReceiveListener(MessageListener listener) {
		receiveListener = listener;
	}

	public void setStatusListener(SessionStateListener listener) { //设置状态监听者
        statusListener = listener;
    }


 	private void addPending(PushMessage2 message) {
	 	if (pendingMessages != null) {
			// Drops the oldest at 20 entries, so a reply to a request sent more than 20 sends ago
			// is not matched.
			if (pendingMessages.size() >= 20) {
				pendingMessages.remove(0);
			}
			pendingMessages.add(message);
		}
	}

 	private boolean hasMessage(int seq) {
	 	if (pendingMessages != null) {
			PushMessage2 message;
			// Searches newest first, so if a sequence number repeats after wrapping, the latest
			// message wins.
			for (int i = pendingMessages.size() - 1; i >= 0; --i) {
				message = pendingMessages.get(i);
				if ((message != null) && (message.getSequence() == seq)) {
					return true;
				}
			}
		}

	 	return false;
	}

 	public PushMessage2 findMessage(int seq) {
 		if (pendingMessages != null) {
			PushMessage2 message;
			for (int i = pendingMessages.size() - 1; i >= 0; --i) {
				message = pendingMessages.get(i);
				if ((message != null) && (message.getSequence() == seq)) {
					return message;
				}
			}
		}
		return null;
	}

	public void clearPending(int seq) {
	 	// The sequence is not consulted: the whole list is emptied once it holds 10 or more, and
	 	// below that every entry stays matchable.
	 	if(pendingMessages != null && pendingMessages.size() >= 10){
			pendingMessages.clear();
		}
	}

	public void connectServer() {
        LogUtil.logDebug("ConnectionManager", "连接服务器");
		// The old session is released first so its listeners are detached before a new one is
		// created.
		releaseSession();
		if (isNetworkAvailable()) {
			createSession();
		} else {
            LogUtil.logDebug("ConnectionManager", "没有网络");
			if(CommunicationManager.getInstance()!=null){
                LogUtil.logDebug("ConnectionManager", "没有网络，设置心跳");
				CommunicationManager.getInstance().registerHeartbeat();
			}
		}
	}

	/**
	 * Any exception, such as a missing Context, is treated as no network.
	 */
	private boolean isNetworkAvailable() {
		try {
			ConnectivityManager  cm = (ConnectivityManager)PushConfig.getInstance()
	        		.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo ni = cm.getActiveNetworkInfo();
	        return ((ni != null) && (ni.isConnected()));
		} catch (Exception e) {
			return false;
		}
	}

	public int getBaseFlags() {
		return this.baseFlags;
	}

	private void createSession() {
		// Both listeners are attached before the connection is opened.
		session = new SocketSession();
		session.setDataListener(socketListener);
		session.setStateListener(statusListener);
        session.setHost(ServerConfig.getHost());
        session.setPort(ServerConfig.getPort());
        session.setHeartbeatInterval(ServerConfig.getInitialMode());
        session.onConnectionChanged(true);
        LogUtil.logDebug("ConnectionManager", "链接服务器信息 ： " + ServerConfig.getHost() +" ; " + ServerConfig.getPort());

	}

	/**
	 * Listeners are cleared before the close call, errors are swallowed, and the field is nulled
	 * in finally even if a call throws.
	 */
	public void releaseSession() {

		try{
			if (session != null) {
				session.setDataListener(null);

			}
			if (session != null) {
				session.setStateListener(null);

			}
			if (session != null) {
				session.onConnectionChanged(false);

			}
		}catch (Exception e){

		}
		finally{
			if (session != null) {
				session = null;
                LogUtil.logDebug("ConnectionManager", "释放session");
			}
		}

	}

	/**
	 * 发送认证请求
	 */

	public void sendAuth(String appKey, String token, String version, String extraInfo) {
		String buffer = JsonBuilder.buildDeviceInfo(appKey, token, version,
				extraInfo);
		if (buffer == null) {
			return;
		}
        LogUtil.logDebug("ConnectionManager", "发送认证信息：" + buffer);
		// Request code 0 comes back as port 0 in onMessage and is handled as the auth result.
		PushMessage2 message = newMessage(524288,
				65280, 0, buffer);
		sendMessage(message);
	}

	/**
	 * 发送绑定请求
	 */
	public void sendBind(ClientInfo info) {
		String buffer = JsonBuilder.buildPushItem(info);
		if (buffer == null) {
			return;
		}
        LogUtil.logDebug("ConnectionManager", "发送绑定请求，请求数据为： " + buffer);
		PushMessage2 message = newMessage(524288,
				65280, 1,
				buffer);
		// The appId travels with the message as its token and is passed to the store's result
		// handler.
		message.setToken(info.getAppId());
		sendMessage(message);
	}

	public void sendBindAll(PushClientManager store) {
		if (store == null
				|| store.getClients() == null
				|| (store.getClients() != null && store.getClients().size() <= 0)) {
			return;
		}
		String buffer = JsonBuilder.buildPushItemList(store);
		if (buffer == null) {
			return;
		}
        LogUtil.logDebug("ConnectionManager", "发送绑定all请求，请求数据为： " + buffer);
		// Uses the same code as a single bind but sets no token.
		PushMessage2 message = newMessage(524288,
				65280, 1,
				buffer);
		sendMessage(message);
	}

	/**
	 * 发送解绑请求
	 */
	public void sendUnbind(String cert) {
		String buffer = JsonBuilder.buildAppIdJson(cert);
		if (buffer == null) {
			return;
		}
        LogUtil.logDebug("ConnectionManager", " ####sendUnBindAppRequest=" + buffer);
		PushMessage2 message = newMessage(524288,
				65280, 2,
				buffer);
		message.setToken(cert);
		sendMessage(message);
	}

	/**
	 * 发送添加标签请求
	 */
	public void sendAddTag(String cert, String tags) {
		String buffer = JsonBuilder.buildAppTagsJson(cert, tags);
		if (buffer == null) {
			return;
		}
        LogUtil.logDebug("ConnectionManager", "发送添加标签数据 ：" + buffer);
		PushMessage2 message = newMessage(524288,
				65280, 3,
				buffer);
		message.setToken(cert);
		sendMessage(message);
	}

	/**
	 * 发送删除标签请求
	 */
	public void sendDelTag(String cert, String tags) {
		String buffer = JsonBuilder.buildTagsRequest(cert, tags);
        LogUtil.logDebug("ConnectionManager", " ####sendDelTagRequest=" + buffer);
		if (buffer == null) {
			return;
		}
		PushMessage2 message = newMessage(524288,
				65280,
				4, buffer);
		message.setToken(cert);
		sendMessage(message);
	}

	/**
	 * 发送心跳包， 判断是否有缓存
	 */
	public void sendHeartbeat() {
        LogUtil.logDebug("ConnectionManager", "发送一个心跳包");
		PushMessage2 message;
		// Heartbeats carry no body; their replies are cleared but not routed.
		message = newMessage(589824,
				65280, 0, null);
		sendMessage(message);
		if (isNetworkAvailable()) {
			// Reading clears the stored feedback, which is then sent as a separate message.
			String head = PushFileManager.readAndClearPushCount(PushConfig
					.getInstance().getContext());
			if (head != null) {
				message = newMessage(393216,
						65280, 0, head);
				sendMessage(message);
                LogUtil.logDebug("ConnectionManager", "发送缓存回馈");
			}
		}
	}

	/**
	 * 缓存消息回馈
	 */
	public void saveCacheReply(String appId, String pushId, String msgId, String type) {

		// The msgId parameter receives the uid from handleCacheReply.
		String message = JsonBuilder.buildPushIdJson(appId, pushId, msgId, type);
		if (message == null) {
			return;
		}
		PushFileManager.appendPushCount(PushConfig.getInstance().getContext(), message);
        LogUtil.logDebug("ConnectionManager", "缓存回馈");
	}

	private PushMessage2 newMessage(int priority, int offset, int type, String data) {
		PushMessage2 message = new PushMessage2();
		message.setPriority(priority);
		message.setOffset(offset);
		message.setType(baseFlags | type);
		if (data != null) {
			// The text goes into the pushId field, not the payload; its byte length later fills
			// the header's checksum field.
			message.setPushId(data);
		}
		return message;
	}

	public boolean hasSession() {
		return (session != null);
	}

	/**
	 * 生成下一个数据包序号
	 * @param m 消息
	 * @return 序号
	 */
	private int nextSequence(PushMessage2 m) {
		++sequenceId;
		return sequenceId;
	}
	private void sendMessage(PushMessage2 msg) { //此部分为数据发送
		if (msg == null) {
			return;
		}
		// The message is neither sent nor queued here.
		if (session == null) {
			releaseSession();
			connectServer();
			return;
		}
		byte[] data = msg.getPayload();

		PacketHeader header = new PacketHeader();
		String pushId = msg.getPushId();
		int magic = nextSequence(msg);
		int sizeId = 0;
		int dataLen = 0;
		if (pushId != null) {
			sizeId = pushId.getBytes().length;
		}
		if (data != null) {
			dataLen = data.length;
		}
		// Example for auth: type is baseFlags | 0, count 65280, flags 65280 | 524288 = 589568,
		// checksum the body's byte length, and indexOffset 0 since there is no payload.
		header.setDataSize(msg.getType());
		header.setCount(msg.getOffset());
		header.setChecksum(sizeId);
		header.setIndexOffset(dataLen);
		header.setMagic(magic);
		header.setFlags(header.getCount() | msg.getPriority());

		byte[] buffer = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataWriter2 dw = new DataWriter2(baos);
		header.writeTo(dw, magic);
		try {
			if ((pushId != null) && (pushId.length() > 0)) {
				dw.write(pushId.getBytes());
			}
			if ((data != null) && (data.length > 0)) {
				dw.write(data);
			}
			buffer = baos.toByteArray();
		} catch (IOException e) {
		} finally {
			try {
				dw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Set after framing and before addPending so that findMessage can match the reply's magic
		// to this message.
		msg.setSequence(magic);
		addPending(msg);

		writeToSession(buffer, msg.isAckEnabled(), msg.getType(), msg.getSequence());
	}

	public void writeToSession(byte[] buffer, boolean ack, int flags, int magic) {
		PushSession current = session;
		if (current != null) {
			try {
			// Writes on one session are serialized; the local copy keeps a concurrent
			// releaseSession, which nulls the field, from changing the target mid-call.
			synchronized (current) {
				current.sendData(buffer, ack, flags, magic);
			}} catch (NullPointerException ne) {
			}
		}
	}

	/**
	 *接收到的消息经过包装之后，
	 * 从这里出去
	 */
	private SessionDataListener socketListener = new SessionDataListener() {
		@Override
		public void onStatus(int status) {
			switch (status) {
				// Send failure falls through to the receive-failure case; both release the session
				// but arm no alarm.
				case 9:
					LogUtil.logDebug("ConnectionManager", "数据发送失败");
				case 10:
					LogUtil.logDebug("ConnectionManager", "接收数据失败");
					LogUtil.logDebug("ConnectionManager", "断开session");
					releaseSession();
					break;
				default:
					break;
			}
		}

		/**
		 * 收到socket数据，解析成response后传递
 		 */
		@Override
		public void onData(byte[] data, int start, int length, int actlength) {
			LogUtil.logDebug("ConnectionManager","收到socket数据包");
			// decode returns null on any invalid packet, and onMessage ignores null.
			PushResponse message = parser.decode(data, start, length, actlength);
			if (receiveListener != null) {
				LogUtil.logDebug("ConnectionManager","传递数据包");
				receiveListener.onMessage(message);
			}
		}
	};
	class PacketDecoder {
		public PushResponse decode(byte[] data, int start, int count,
								   int bytesReceived) {
			if (data == null) {
				LogUtil.logDebug("数据解析：", "数据为null");
				return null;
			} else if (((start | count) < 0) || (count > data.length - start)) {
				LogUtil.logDebug("数据解析：", "数据长度不合法");
				return null;
			}
			PacketHeader header = PacketHeader.parse(data, start, count);
			if (header == null) {
				LogUtil.logDebug("数据解析：", "数据包头为空");
				return null;
			} else if ((header.getHeaderSize() < 24)
					|| (header.getHeaderSize() + header.getIndexOffset()
					+ header.getChecksum() > count)) {
				LogUtil.logDebug("数据解析：", "数据包头长度不合法");
				return null;
			} else if (!isAcceptable(header.getMagic(), header.getCount())) {
				// 消息非法时，丢弃
				return null;
			}
			int index = start + 24;
			PushResponse message = new PushResponse() {
			};
			message.setHeader(header);
			String charset = null;
			// The masked value is either 0 or that bit, so exactly one charset is chosen: with the
			// base flag set the text is UTF-8, otherwise GB2312.
			int charsetFlag = header.getDataSize() & 0x10000000;
			if (charsetFlag == 268435456) {
				charset = Constants.Charsets2.UTF8_NAME;
			} else if (charsetFlag == 0) {
				charset = Constants.Charsets2.GB2312_NAME;
			}
			String content = null;
			try {
				// The content length comes from the checksum field and starts right after the
				// 24-byte header.
				content = new String(data, index, header.getChecksum(), charset);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			message.setContent(content);

			index += 24 + header.getChecksum();
			String extra = null;
           	try {
				extra = new String(data, index, header.getIndexOffset(), Constants.Charsets2.UTF8_NAME);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			message.setExtra(extra);

			// The type is the header count: 1 marks a server push, as isAcceptable reads it.
			message.setType(header.getCount());
			return message;
		}

		final boolean isAcceptable(int magic, int count) {
			return (count == 1)
					|| hasMessage(magic);
		}
	}
}

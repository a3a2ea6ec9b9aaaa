/*
 * Turns raw packets from the connection into ResponseData and drives the connection's on-screen
 * feedback. onDataReceived checks the byte range and parses a MiniDataHead. Control packet types
 * update other managers and return early. Otherwise the body may be Base64-decoded and
 * Snappy-decompressed into a rebuilt array, and the ResponseData built from it goes through
 * handleMiniHead and handleResponse. Status events from ConnectionCallback and StatusListener3
 * become integer messages posted to MessageHandler, so dialog and toast changes run on the
 * handler's thread, with repeats filtered through the shared lastStatus. A TimeoutTask armed by
 * onStatusChanged shows a retry or settings dialog unless a reply whose id matches the session
 * sequence cancels it first.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;

import java.io.IOException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.xerial.snappy.Snappy;

public class AMConnectionManager implements ConnectionCallback, StatusListener3 {
    private static final String TAG = "AMConnectionManager";
    /**
     * Set by each constructor call and cleared by release, so getInstance returns null before
     * construction and after release.
     */
    private static AMConnectionManager instance;

    private ConnectionManager connection;
    private Activity activity;

    protected int startFlag;
    /**
     * Only value 1 makes onDataReceived parse anything; with any other value it returns null for
     * every packet.
     */
    protected int dataMode;
    /**
     * Last status seen by handleStatusChange or sendStatusMessageForCode, used to drop repeats; -1
     * means none, so the next status always passes.
     */
    private int lastStatus;
    /**
     * Milliseconds before TimeoutTask fires; stays 0 until onStatusChanged sets it to 20000.
     */
    private int timeoutDelay;

    /**
     * Wait dialog shown by message 6 and dismissed by message 5.
     */
    private ProgressDialog2 noMessageDialog;
    /**
     * Status-text dialog shown by message 4 and dismissed by message 1.
     */
    private ProgressDialog2 messageDialog;

    private Handler handler;
    /**
     * Background thread that runs TimeoutTask; null after release, which turns scheduleTimeout and
     * cancelTimeout into no-ops.
     */
    private Timer timer;

    private TimeoutTask timeoutTask;
    /**
     * Retry or settings dialog built by message 7; each such dialog's dismiss listener sets this
     * back to null.
     */
    private Dialog confirmDialog;

    public AMConnectionManager(Context context, ConnectionManager cm) {
        // Handler's no-argument constructor binds to the current thread's Looper, so this
        // constructor must run on a thread that has one, and all messages are handled there.
        handler = new MessageHandler();
        instance = this;
        startFlag = 0;
        lastStatus = -1;
        dataMode = 1;
        connection = cm;

        // The timer starts its own thread here, and it keeps running until release cancels it.
        timer = new Timer("timer_AMConnectionManager");
    }

    /**
     * Adds this object to the connection's status listeners; unregister removes it again.
     */
    public void registerCallback() {
        connection.addStatusListener(this);
    }

    /**
     * Also drops the activity so no toast or dialog targets it, cancels the status dialog, and
     * resets lastStatus so the first status after re-registration is not taken as a repeat.
     */
    public void unregister() {
        connection.removeStatusListener(this);
        activity = null;
        dismissMessageDialog();
        lastStatus = -1;
    }

    public void registerListener() {
        connection.setSendListener(this);
    }

    /**
     * Stops listening for sends and cancels any pending timeout at once on the caller's thread,
     * then posts 5 and 8 so the wait dialog and any confirm dialog close on the handler thread.
     */
    public void reset() {
        connection.clearSendListener();
        cancelTimeout();
        Message msg = handler.obtainMessage(5);
        msg.sendToTarget();
        handler.obtainMessage(8).sendToTarget();
    }

    /**
     * Returns null whenever the packet is consumed here, rejected or incomplete; a non-null result
     * has already gone through handleMiniHead and handleResponse.
     */
    public ResponseData onDataReceived(byte[] data, int offset, int length,
                                       int cachePolicy, int requestId, PackageDeliverer packageDeliverer) {
        if (data == null) {
            return null;
        }

        int dataLength = data.length - offset;
        // ORing offset and length gives a negative value if either is negative; an offset past the
        // end makes dataLength negative, so any length fails the second test. Example: a 50-byte
        // array, offset 40 and length 20 give dataLength 10, and the packet is rejected.
        if ((offset | length) < 0 || length > dataLength) {
            return null;
        }

        if (dataMode == 1) {
            MiniDataHead head = PacketFactory.parseLegacy(data, offset, length);
            // An unparseable head switches ProtocolSwitch off before the packet is dropped.
            if (head == null) {
                if (ProtocolSwitch.isEnabled()) {
                    ProtocolSwitch.setEnabled(false);
                }
                return null;
            }

            AppLog.logInfo("AM_REALDATA", "AMConnectionManager_dataReceived():MiniDataHead head=" + head);
            if (AppLog.isRemoteOrLogEnabled()) {
                AppLog.logRemote("info", -1, -1, -1,
                        "\u51c6\u5907\u89e3\u6790\u7684packageid =" + head.getId());
            }

            // Under cache policy 1, type 6 is consumed here: a non-zero page id notifies connect
            // listeners with 1, a zero page id reports an auth change, and nothing is returned.
            if (cachePolicy == 1 && head.getType() == 6) {
                if (head.getPageId() != 0) {
                    if (connection != null) {
                        connection.notifyConnectListener(1);
                    }
                } else if (connection != null) {
                    connection.onCbasAuthChanged(true);
                }
                return null;
            }

            if (head.getType() == 150994944) {
                UserBehaviorAnalysis uba = MiddlewareProxy.getUserBehaviorInstance();
                if (uba != null) {
                    // A non-negative frame id becomes the period; a negative one resets the
                    // tracker.
                    if (head.getFrameId() >= 0) {
                        uba.setPeriod(head.getFrameId());
                    } else {
                        uba.reset(true);
                    }
                }
            }

            // Matches any type whose bits 4-7 equal 9, such as 0x95 or 0x195; the id is marked
            // received, message 9 is posted, and parsing continues.
            if ((head.getType() & 0xF0) == 0x90) {
                PackageStateManager.getInstance().markReceived(head.getId());
                handler.obtainMessage(9).sendToTarget();
            }

            AppLog.logInfo("headType", String.valueOf(head.getType()));
            // Returns null if the head reports the packet incomplete for this length; the updates
            // above have still taken effect.
            if (!head.isComplete(length)) {
                return null;
            }

            AppLog.logRemote(FrameIdResolver.getInstance().resolve(head.getId()), head.getPageId(),
                    head.getPageIdField(), 8, "FRAME_MINIHEAD_PARSE_FINISH");
            // Once the head is complete, the frame-id mapping for this id is cleared and the id is
            // marked parsed.
            FrameIdResolver.getInstance().clear(head.getId());
            PackageStateManager.getInstance().markParsed(head.getId());

            int type;
            // Page id field 8888 ORs 0xA into the type. For example, 0x1000 becomes 0x100A, which
            // keeps the compression bits tested below.
            if (head.getPageIdField() == 8888) {
                head.setType(head.getType() | 0xA);
            }

            type = head.getType();
            // Types whose bits 24-27 equal 0xC switch ProtocolSwitch off and are dropped.
            if ((0xF000000 & type) == 0xC000000) {
                ProtocolSwitch.setEnabled(false);
                return null;
            }

            // A type-0 reply under cache policy 1 cancels the trade-log request mapped from this
            // packet id.
            if (head.getType() == 0 && cachePolicy == 1) {
                int reqId = RequestManager3.getInstance().getRequestId(head.getId(), cachePolicy, true);
                TradeLogManager.getInstance().cancelRequest(reqId);
            }

            // Type 0xB000000 is always dropped. With id -3 and frame id -1, it also disables trade
            // logging and calls cancelAll.
            if (head.getType() == 0xB000000) {
                if (head.getId() == -3 && head.getFrameId() == -1) {
                    TradeLogManager.getInstance().setEnabled(false);
                    TradeLogManager.getInstance().cancelAll();
                }
                return null;
            }

            byte[] newData;
            int newLength;

            // A DataHeader body is copied out and Base64-decoded through SecurityModuleManager
            // when isValid is true. It is then joined to the original head bytes in a new array
            // that starts at index 0, with the data length updated to the decoded size.
            if (head instanceof DataHeader) {
                // The body runs from just after the head to offset + length, so any bytes beyond
                // length are left out.
                byte[] payload = Arrays.copyOfRange(data, offset + head.getHeadLength(), offset + length);

                if (((DataHeader) head).isValid()) {
                    payload = SecurityModuleManager.getInstance().decodeBase64(payload);
                    // A failed decode switches ProtocolSwitch off and drops the packet.
                    if (payload == null) {
                        ProtocolSwitch.setEnabled(false);
                        return null;
                    }
                }

                head.setDataLength(payload.length);
                newLength = payload.length + head.getHeadLength();
                newData = new byte[newLength];
                System.arraycopy(data, offset, newData, 0, head.getHeadLength());
                System.arraycopy(payload, 0, newData, head.getHeadLength(), payload.length);
            } else {
                // Other head types keep the caller's array and bounds, and switch ProtocolSwitch
                // off if it was on.
                if (ProtocolSwitch.isEnabled()) {
                    ProtocolSwitch.setEnabled(false);
                }

                newData = data;
                newLength = length;
            }

            // The body start depends on which array is in use: the caller's array keeps its
            // offset, while a rebuilt one starts at 0. Example: offset 10, head length 16 and
            // length 100 on the caller's array give newOffset 26 and remainingLen 84.
            int newOffset = (newData == data ? offset : 0) + head.getHeadLength();
            int remainingLen = newLength - head.getHeadLength();

            // Snappy decompression
            if ((head.getType() & 0xF000) == 0x1000 && remainingLen > 0) {
                // Types whose bits 12-15 equal 1 carry a Snappy body. The head, the whole body and
                // the body's first textLength bytes are copied apart before decompression.
                AppLog.logInfo("AMConnectionManager", "解压前数据长度：" + remainingLen);
                int textLength = head.getTextLength();
                // Rejects a text length outside the body, and any newOffset that would place the
                // head before index 0 or the body past the array end.
                if (textLength < 0 || textLength > remainingLen
                        || newOffset < head.getHeadLength() || newOffset > newData.length - remainingLen) {
                    AppLog.logError("AMConnectionManager", "invalid compressed data length");
                    return null;
                }
                byte[] header = new byte[head.getHeadLength()];
                byte[] txtData = new byte[head.getTextLength()];
                byte[] compressedPart = new byte[remainingLen];

                System.arraycopy(newData, newOffset - head.getHeadLength(), header, 0, head.getHeadLength());
                System.arraycopy(newData, newOffset, compressedPart, 0, remainingLen);
                System.arraycopy(newData, newOffset, txtData, 0, head.getTextLength());

                byte[] decompressed = null;
                try {
                    // The buffer check and the length read guard the uncompress call. An invalid
                    // buffer, a negative length or an IOException leaves decompressed null, and
                    // the packet is dropped below.
                    if (Snappy.isValidCompressedBuffer(compressedPart, 0, compressedPart.length)) {
                        int uncompressedLen = Snappy.uncompressedLength(compressedPart, 0, compressedPart.length);
                        if (uncompressedLen >= 0) {
                            decompressed = new byte[uncompressedLen];
                            Snappy.uncompress(compressedPart, 0, compressedPart.length, decompressed, 0);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    decompressed = null;
                }

                if (decompressed == null) {
                    AppLog.logError("AMConnectionManager", "dataByteUnpressed == null");
                    return null;
                }
                // The rebuilt array holds the original head bytes followed by the decompressed
                // body, starting at index 0.
                byte[] resultData = new byte[head.getHeadLength() + decompressed.length];
                System.arraycopy(header, 0, resultData, 0, head.getHeadLength());
                System.arraycopy(decompressed, 0, resultData, head.getHeadLength(), decompressed.length);
                // The text length is replaced by the uncompressed length read from the text bytes;
                // if that read throws, the old value stays.
                if (txtData.length > 0) {
                    AppLog.logInfo("AMConnectionManager", "文本数据长度：" + txtData.length);
                    try {
                        head.setTextLength(Snappy.uncompressedLength(txtData, 0, txtData.length));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                head.setDataLength(decompressed.length);
                newData = resultData;
                // remainingLen now counts decompressed bytes; for example, a 40-byte body that
                // expands to 120 bytes makes it 120.
                remainingLen = newData.length - head.getHeadLength();
                AppLog.logInfo("AMConnectionManager", "解压hou数据长度：" + remainingLen);
            }

            // A type-1 packet with no body produces no response.
            if (head.getType() == 1 && remainingLen == 0) {
                return null;
            }

            // Built from the final array and bounds. handleMiniHead then closes dialogs if this id
            // is the current session sequence, and handleResponse acts on binary messages.
            ResponseData responseData = CacheItemFactory.create(newData, newOffset, remainingLen, head, packageDeliverer);

            handleMiniHead(head);
            handleResponse(responseData, head);
            return responseData;
        }

        return null;
    }

    /**
     * 处理服务器响应
     */
    private void handleResponse(ResponseData responseData, MiniDataHead head) {
        // Only BinaryMessage responses with a non-null buffer are acted on. Flag 1 clears the
        // connection's cipher. Flag 5 passes the buffer, decoded with the default charset, to
        // ServerTimeManager when the request id is -3 or the head type is 11, and both can apply.
        if (responseData instanceof BinaryMessage) {
            BinaryMessage binaryMessage = (BinaryMessage) responseData;
            byte[] buf = binaryMessage.getBuffer();
            if (buf == null) {
                return;
            }
            AppLog.logInfo(TAG, "buf: " + new String(buf));
            int msgFlag = binaryMessage.getFlag();
            if (msgFlag == 1) {
                connection.clearCipher();
            } else if (msgFlag == 5) {
                if (responseData.getRequestId() == -3) {
                    ServerTimeManager.INSTANCE.parseServerResponse(new String(buf));
                }
                if (head != null && 11 == head.getType()) {
                    ServerTimeManager.INSTANCE.parseEvents(new String(buf));
                }
            }

        }
    }

    /**
     * Closes the wait and confirm dialogs only when the packet id equals the connection's session
     * sequence, so replies to other ids leave the timeout running.
     */
    private void resetIfCurrent(int id) {
        boolean isCurrent = (connection.getSessionSeq() == id);
        if (isCurrent) {
            resetDialogs();
        }
    }

    /**
     * A cancelled Timer rejects new tasks, so nulling it makes scheduleTimeout and cancelTimeout
     * skip instead of using a dead timer.
     */
    public void release() {
        connection.closeManager();
        instance = null;
        timer.cancel();
        timer = null;
    }

    @Override
    public void onStatusChanged(int sessionSeq, int socketStatus) {
        // Only a positive socket status starts a wait: the sequence is stored for resetIfCurrent,
        // the timeout is set to 20 seconds, and message 6 shows the wait dialog and arms
        // TimeoutTask.
        if (socketStatus > 0) {
            connection.setSessionSeq(sessionSeq);
            timeoutDelay = 20000;
            Message msg = handler.obtainMessage(6);
            msg.sendToTarget();
        }
    }

    /**
     * Ids Integer.MAX_VALUE and -1 never reset dialogs; synchronized so that concurrent callers
     * compare against the session sequence one at a time.
     */
    public synchronized void handleMiniHead(MiniDataHead head) {
        if (head.getId() != Integer.MAX_VALUE && head.getId() != -1) {
            resetIfCurrent(head.getId());
        }
    }

    /**
     * Posts instead of acting directly, so dialogs are touched only on the handler's thread.
     */
    private void resetDialogs() {
        handler.obtainMessage(5).sendToTarget();
        handler.obtainMessage(8).sendToTarget();
    }

    /**
     * Dismisses each dialog only while the old activity is still alive, ignoring errors, and
     * always drops both references so the next dialogs are built on the new activity.
     */
    public void setActivity(Activity activity) {
        if (noMessageDialog != null) {
            try {
                if (noMessageDialog.isShowing() && this.activity != null && !this.activity.isFinishing()) {
                    noMessageDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            noMessageDialog = null;
        }

        if (messageDialog != null) {
            try {
                if (messageDialog.isShowing() && this.activity != null && !this.activity.isFinishing()) {
                    messageDialog.dismiss();
                }
            } catch (Exception e) {
            }
            messageDialog = null;
        }
        this.activity = activity;
    }

    @Override
    public void onConnectionEvent(int subId, int arg) {
        // The error code is -1 for events arriving through this callback.
        dispatchStatus(subId, arg, -1);
    }

    /**
     * subId 0 handles a status with its error code; subId 1 only records counters and updates the
     * shared lastStatus; other subIds are ignored.
     */
    public void dispatchStatus(int subId, int arg1, int arg2) {
        if (subId == 0) {
            handleStatusChange(arg1, arg2);
        } else if (subId == 1) {
            sendStatusMessageForCode(arg1);
        }
    }

    public void handleStatusChange(int status, int errorCode) {
        // Statuses 13 and 14 are ignored entirely and do not update lastStatus.
        if (status == 13) return;
        if (status == 14) return;
        // A repeat of the last status is dropped, except 9, 1 and 10, which act every time.
        // Example: 4 then 4 shows one toast, while 9 then 9 shows two.
        if (status == lastStatus && (status != 9 && status != 1 && status != 10)) return;
        lastStatus = status;
        // Any queued status text is dropped, and message 1 closes the visible one. Message 1 is
        // posted before any new message 4 from the switch, so the new text replaces the old.
        handler.removeMessages(4);
        handler.obtainMessage(1).sendToTarget();

        switch (status) {
            case 3:
                if (AppLog.isRemoteOrLogEnabled()) {
                    AppLog.logRemote("no_answer", -1, -1, -1,
                            "AMConnectionManager_handleHangqingStatusChange:status=" + status + ":info=所有服务器都链接不上");
                }
                // Records the exception and posts message 3, which shows a toast unless the
                // activity is null.
                MiddlewareProxy.recordNetException(3, -1);
                handler.obtainMessage(3).sendToTarget();
                break;

            case 9:
                if (AppLog.isRemoteOrLogEnabled()) {
                    AppLog.logRemote("no_answer", -1, -1, -1,
                            "AMConnectionManager_handleHangqingStatusChange:status=" + status + ":info=连接失败，请检查你的网络！");
                }
                // Toasts need both a host context from PushManager3 and an activity, because
                // showToast uses the activity as its context.
                if (PushManager3.getInstance().getHostContext() != null) {
                    if (activity != null) {
                        showToast(HexinApplication.getHxApplication().getResources().
                                        getString(R.string.network_not_avaliable),
                                2000, 3);
                    }
                }
                break;

            case 6:
                // Also closes the wait dialog and cancels the timeout before reporting the error
                // code.
                handler.obtainMessage(5).sendToTarget();
                if (PushManager3.getInstance().getHostContext() != null) {
                    if (activity != null) {
                        showToast("与服务器的连接断开,errorCode=" + errorCode,
                                2000, 3);
                    }
                }
                break;

            case 7:
                // Status texts go through message 4 into a dialog on the UI manager's current
                // activity.
                sendStatusMessage("正在连接服务器...");
                break;

            case 10:
                if (AppLog.isRemoteOrLogEnabled()) {
                    AppLog.logRemote("no_answer", -1, -1, -1,
                            "AMConnectionManager_handleHangqingStatusChange:status=" + status + ":info=正在切换服务器！");
                }
                if (PushManager3.getInstance().getHostContext() != null) {
                    if (activity != null) {
                        sendStatusMessage("正在切换服务器...");
                    }
                }
                break;

            case 1:
                MiddlewareProxy.recordNetException(2, -1);
                if (AppLog.isRemoteOrLogEnabled()) {
                    AppLog.logRemote("no_answer", -1, -1, -1,
                            "AMConnectionManager_handleHangqingStatusChange:status=" + status + ":info=手机网络不可用");
                }
                if (PushManager3.getInstance().getHostContext() != null) {
                    if (activity != null) {
                        showToast(HexinApplication.getHxApplication().getString(R.string.network_not_avaliable),
                                2000, 3);
                    }
                }
                break;

            case 5:
                // Closes the wait dialog and cancels the timeout.
                handler.obtainMessage(5).sendToTarget();
                break;

            case 11:
                if (PushManager3.getInstance().getHostContext() != null) {
                    if (activity != null) {
                        showToast("您已连接到VIP专线服务器!", 2000, 5);
                    }
                }
                break;

            case 4:
                if (PushManager3.getInstance().getHostContext() != null) {
                    if (activity != null) {
                        showToast("连接成功", 2000, 2);
                    }
                }
                break;

            case 12:
                sendStatusMessage("正在准备网络连接......");
                break;

            default:
                break;
        }
    }

    /**
     * Shares lastStatus with handleStatusChange, so a status seen on one path suppresses the same
     * status on the other; 9 and 1 are never suppressed. It only records exception counters, for
     * statuses 5 and 6.
     */
    public void sendStatusMessageForCode(int status) {
        if (status == lastStatus && (status != 9 && status != 1)) return;
        lastStatus = status;
        if (status == 5) {
            MiddlewareProxy.recordNetException(4, -1);
        } else if (status == 6) {
            MiddlewareProxy.recordNetException(5, -1);
        }
    }

    private void sendStatusMessage(String statusMsg) {
        handler.obtainMessage(4, statusMsg).sendToTarget();
    }

    private void showToast(String message, int delay, int gravity) {
        ToastUtils.showWithContextDurationGravity(activity, message, delay, gravity);
    }

    private void dismissMessageDialog() {
        if (messageDialog != null) {
            messageDialog.cancel();
        }
    }

    /**
     * A fresh TimeoutTask is needed each time because a TimerTask cannot be scheduled twice; the
     * delay is timeoutDelay, which is 0 if onStatusChanged has not set it.
     */
    private void scheduleTimeout() {
        if (timer != null) {
            timeoutTask = new TimeoutTask();
            timer.schedule(timeoutTask, (long)timeoutDelay);
        }
    }

    /**
     * Cancelling only stops a task that has not yet run; a task already running still posts 5 and
     * 7.
     */
    private void cancelTimeout() {
        if (timer != null && timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
    }

    public static AMConnectionManager getInstance() {
        return instance;
    }

    /**
     * True when the runtime data manager exists and reports multi-select; message 6 then skips the
     * wait dialog but still arms the timeout.
     */
    private boolean checkRuntimeFlag() {
        RuntimeDataManager rdm = MiddlewareProxy.getmRuntimeDataManager();
        if (rdm != null) {
            return rdm.isMultiSelect();
        }
        return false;
    }

    /**
     * Replaces any confirm dialog that is showing. Cancel just closes it; OK sets lastStatus to 0
     * so the next status is not treated as a repeat, then reconnects all servers with 7.
     */
    private void showRetryDialog() {
        String title = activity.getResources().getString(R.string.revise_notice);
        String message = activity.getResources().getString(R.string.network_request_timeout_message);
        String cancelBtn = activity.getResources().getString(R.string.button_cancel);
        String okBtn = activity.getResources().getString(R.string.reconnect_network);

        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }

        confirmDialog = DialogFactory.createWeituoConfirmDialog(activity, title, message, cancelBtn, okBtn);
        if (confirmDialog == null) return;

        // Touches outside the dialog do not close it; only the buttons do.
        confirmDialog.setCanceledOnTouchOutside(false);

        confirmDialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
            }
        });

        confirmDialog.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lastStatus = 0;
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
                connection.reConnectAllServer(7);
            }
        });

        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Clearing the field lets message 8 and the next timeout see that no dialog is
                // open.
                confirmDialog = null;
            }
        });

        confirmDialog.show();
    }

    /**
     * Both buttons reconnect. Cancel adds one to the stored request count and OK sets it to 4, so
     * message 7 shows the retry dialog from then on. With no stored count, repeated Cancel writes
     * 1, 2, 3, then 4, so this dialog appears at most four times.
     */
    private void showWhiteListDialog() {
        String title = activity.getResources().getString(R.string.add_to_white_list);
        String message = activity.getResources().getString(R.string.SY_request_content,
                HexinApplication.APP_NAME);
        String cancelBtn = activity.getResources().getString(R.string.button_cancel);
        String okBtn = activity.getResources().getString(R.string.to_setting);

        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }

        confirmDialog = DialogFactory.createWeituoConfirmDialog(activity, title, message, cancelBtn, okBtn);
        if (confirmDialog == null) return;

        confirmDialog.setCanceledOnTouchOutside(false);

        confirmDialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
                connection.reConnectAllServer(7);
                int count = SharedPrefs.getInt("sp_sy_request_count", "sp_key_sy_request_count", 0);
                SharedPrefs.putInt("sp_sy_request_count", "sp_key_sy_request_count", count + 1);
            }
        });

        confirmDialog.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
                connection.reConnectAllServer(7);
                SharedPrefs.putInt("sp_sy_request_count", "sp_key_sy_request_count", 4);
                if (activity != null) {
                    // The settings screen opens only if an activity is still attached.
                    MiuiHiddenAppsSettings.openHiddenAppsConfig(activity);
                }
            }
        });

        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                confirmDialog = null;
            }
        });

        confirmDialog.show();
    }

    private void markWhiteListShown() {
        BehaviorTracker.logPageToggle("wlchaoshi", true);
    }

    /**
     * Runs on the timer thread, so it only posts messages: 5 closes the wait dialog, then 7 builds
     * the timeout dialog on the handler thread.
     */
    class TimeoutTask extends TimerTask {
        @Override
        public void run() {
            handler.obtainMessage(5).sendToTarget();
            handler.obtainMessage(7).sendToTarget();
        }
    }

    /**
     * Message codes: 1 closes the status dialog, 3 shows the no-network toast, 4 shows status
     * text, 5 cancels the timeout and wait dialog, 6 shows the wait dialog and arms the timeout, 7
     * shows the timeout dialog, 8 closes the confirm dialog, and 9 reads a push setting.
     */
    public class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 关闭状态消息对话框
                case 1:
                    try {
                        dismissMessageDialog();
                    } catch (Exception e) {
                    }
                    break;

                // 取消发送超时对话框
                case 5:
                    cancelTimeout();
                    try {
                        if (noMessageDialog != null && noMessageDialog.isShowing()) {
                            noMessageDialog.dismiss();
                            noMessageDialog = null;
                        }
                    } catch (Exception e) {
                    }
                    break;

                // 显示等待对话框并启动超时计时
                case 6:
                    cancelTimeout();

                    // No dialog and no timeout when the activity is missing, finishing or
                    // destroyed; isDestroyed exists only from API 17, hence the version check.
                    if (activity == null || activity.isFinishing()
                            || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                            && activity.isDestroyed())) {
                        break;
                    }

                    // An existing wait dialog is reused and is only shown again if it is hidden.
                    if (!checkRuntimeFlag()) {
                        if (noMessageDialog == null) {
                            noMessageDialog = new ProgressDialog2(activity, R.style.HXNoMessageDialogStyle);
                            noMessageDialog.show();
                        } else if (!noMessageDialog.isShowing()) {
                            noMessageDialog.show();
                        }
                    }
                    // Because cancelTimeout ran first, only the newly scheduled task stays
                    // tracked.
                    scheduleTimeout();
                    break;

                // 创建发送超时对话框
                case 7:
                    try {
                        if (AppLog.isRemoteOrLogEnabled()) {
                            AppLog.logRemote("timeout", -1, -1, -1,
                                    "AMConnectionManager_WHAT_SHOW_SEND_TIMEOUT_DIALOG::info=showTimeoutDialog");
                        }
                        if (noMessageDialog != null) {
                            noMessageDialog.cancel();
                        }
                        if (confirmDialog != null) {
                            try {
                                confirmDialog.cancel();
                            } catch (Exception ex) {
                            }
                            confirmDialog = null;
                        }

                        // When the device check passes and the stored count (default 1) is below
                        // four, the white-list dialog is shown; otherwise the retry dialog is
                        // shown.
                        if (MiuiHiddenAppsSettings.isMiuiAtLeastV4()) {
                            int count = SharedPrefs.getInt("sp_sy_request_count",
                                    "sp_key_sy_request_count", 1);
                            if (count < 4) {
                                showWhiteListDialog();
                            } else {
                                showRetryDialog();
                            }
                        } else {
                            showRetryDialog();
                        }
                        // Logged after either dialog; any exception raised while building dialogs
                        // is swallowed by the surrounding try.
                        markWhiteListShown();
                    } catch (Exception e) {
                    }
                    break;

                // 关闭确认对话框
                case 8:
                    try {
                        if (confirmDialog != null) {
                            try {
                                confirmDialog.cancel();
                            } catch (Exception ex) {
                            }
                            confirmDialog = null;
                        }
                    } catch (Exception e) {
                    }
                    break;

                // 显示发送消息对话框
                case 4:
                    try {
                        // Uses the UI manager's current activity rather than the activity field,
                        // and does nothing if there is none.
                        String sendMsg = (String) msg.obj;
                        Activity curActivity = null;
                        if (MiddlewareProxy.getUiManager() != null) {
                            curActivity = MiddlewareProxy.getUiManager().getActivity();
                        }
                        dismissMessageDialog();
                        if (curActivity == null) break;

                        // Cancelling the status dialog disconnects the session; the listener is
                        // attached only when the dialog is first created.
                        ProgressDialog2.OnCancelListener cancelListener = new ProgressDialog2.OnCancelListener() {
                            @Override
                            public void onCancel() {
                                connection.disconnectSession();
                            }
                        };
                        if (messageDialog == null) {
                            messageDialog = new ProgressDialog2(curActivity);
                            messageDialog.setOnCancelListener(cancelListener);
                        } else if (messageDialog.isShowing()) {
                            messageDialog.cancel();
                        }
                        messageDialog.setMessage(sendMsg);
                        messageDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // 显示无网络Toast
                case 3:
                    if (activity == null) break;
                    ToastUtils.showWithContextDurationGravity(activity,
                            HexinApplication.getHxApplication().getString(R.string.network_not_avaliable),
                            2000, 3);
                    break;

                case 9:
                    // Runs only for a non-temporary user with an activity attached. The key is the
                    // user name, or is_new_push when no user info exists, and the case then falls
                    // through to default.
                    if (!MiddlewareProxy.isUserInfoTemp() && activity != null) {
                        UserInfoManager2 userInfo = MiddlewareProxy.getUserInfo();
                        if (userInfo != null) {
                            SharedPrefs.getBoolean("push_setting.dat", userInfo.getUserName(), true);
                        } else {
                            SharedPrefs.getBoolean("push_setting.dat", "is_new_push", true);
                        }
                    }
                default:
                    break;
            }
        }
    }
}

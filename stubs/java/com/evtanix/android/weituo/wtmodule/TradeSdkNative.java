/*
 * Stand-in for the native part of the futures trade SDK (the library behind AbsTradeApi, which
 * cannot be had). It carries the SDK's JSON service calls to the stand-in server of stubs/server
 * (stubserver.TradeServices) over TCP at the login's ip_port ("tcp://host:port"), in packets of
 * type Wire.TYPE_SDK_JSON, and hands the replies and pushes back through Callbacks, as the native
 * library calls back into its Java side.
 */
package com.evtanix.android.weituo.wtmodule;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.Json;
import stubserver.Wire;

public final class TradeSdkNative {

    /** What the native library calls back on its Java side. */
    public interface Callbacks {
        void onReceiveSuc(String methodName, String jsonData, int requestId);

        void onReceiveError(String methodName, int errorCode, String errorMsg, int requestId);

        void onPush(String methodName, String jsonData);
    }

    /** The result of a call that could not be sent (no connection). */
    public static final int ERR_NOT_CONNECTED = -1;
    /** The error code of a reply that did not come within the call's timeout. */
    public static final int ERR_TIMEOUT = 7;

    private final Callbacks callbacks;
    private final Map<Integer, TimerTask> pending = new ConcurrentHashMap<>();
    private final Map<Integer, String> methods = new ConcurrentHashMap<>();
    private final Timer timer = new Timer("trade-sdk-timeouts", true);
    private volatile Socket socket;
    private volatile String ipPort = "";
    private volatile String appInfo = "", productInfo = "";
    private volatile boolean foreground;

    public TradeSdkNative(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    /** Loading the stand-in always succeeds: it is plain Java. */
    public static boolean load() {
        return true;
    }

    public void initAppInfo(String json) {
        appInfo = json;
    }

    public void initProductInfo(String json) {
        productInfo = json;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    /**
     * Sends one service call. A login opens the connection to its ip_port first. Returns the
     * request id, or a negative code when nothing could be sent.
     */
    public int sendMsg(String method, String json, boolean isList, int requestId, int timeoutMillis) {
        Map<String, Object> data = Json.object(json);
        if ("login".equals(method) || socket == null) {
            String address = Json.str(data, "ip_port");
            if (!address.isEmpty() && !connect(address)) {
                return ERR_NOT_CONNECTED;
            }
        }
        Socket s = socket;
        if (s == null) {
            return ERR_NOT_CONNECTED;
        }
        Map<String, Object> call = new LinkedHashMap<>();
        call.put("method", method);
        call.put("request_id", requestId);
        call.put("is_list", isList);
        call.put("data", data);
        Wire.Packet p = new Wire.Packet();
        p.type = Wire.TYPE_SDK_JSON;
        p.id = requestId;
        p.frameId = requestId;
        p.text = Json.write(call);
        methods.put(requestId, method);
        TimerTask timeout = new TimerTask() {
            @Override
            public void run() {
                if (pending.remove(requestId) != null) {
                    methods.remove(requestId);
                    callbacks.onReceiveError(method, ERR_TIMEOUT, "timeout", requestId);
                }
            }
        };
        pending.put(requestId, timeout);
        timer.schedule(timeout, Math.max(1, timeoutMillis));
        try {
            OutputStream out = s.getOutputStream();
            synchronized (this) {
                Wire.write(out, p);
            }
        } catch (IOException e) {
            pending.remove(requestId).cancel();
            methods.remove(requestId);
            return ERR_NOT_CONNECTED;
        }
        return requestId;
    }

    /** Forgets a call: its reply, if one comes, is dropped. */
    public void cancelMsg(int requestId) {
        TimerTask t = pending.remove(requestId);
        if (t != null) {
            t.cancel();
        }
        methods.remove(requestId);
    }

    /** Closes the connection to the given address (all when empty). */
    public void release(String ip) {
        if (ip == null || ip.isEmpty() || ip.equals(ipPort)) {
            close();
        }
    }

    /** The stand-in keeps no trade log of its own. */
    public void sendLogMsg(String logId, String qsidWtid, String msg) {
    }

    private synchronized boolean connect(String address) {
        if (socket != null && address.equals(ipPort) && !socket.isClosed()) {
            return true;
        }
        close();
        String hostPort = address.replaceFirst("^[a-z]+://", "");
        int colon = hostPort.lastIndexOf(':');
        if (colon < 0) {
            return false;
        }
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(hostPort.substring(0, colon),
                    Integer.parseInt(hostPort.substring(colon + 1))), 5000);
        } catch (IOException | NumberFormatException e) {
            return false;
        }
        socket = s;
        ipPort = address;
        Thread reader = new Thread(() -> read(s, address), "trade-sdk-reader");
        reader.setDaemon(true);
        reader.start();
        return true;
    }

    private void read(Socket s, String address) {
        try {
            InputStream in = s.getInputStream();
            Wire.Packet p;
            while ((p = Wire.read(in)) != null) {
                deliver(Json.object(p.text));
            }
        } catch (IOException | RuntimeException e) {
            // the connection ended
        }
        if (socket == s) {
            socket = null;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ip_port", address);
            m.put("first_time_connect_fail", false);
            callbacks.onPush("futures_push_front_disconnected", Json.write(m));
        }
    }

    private void deliver(Map<String, Object> m) {
        if (m.containsKey("push")) {
            callbacks.onPush(Json.str(m, "push"), Json.write(m.get("data")));
            return;
        }
        int id = (int) Wire.toDouble(Json.str(m, "request_id"), -1);
        TimerTask t = pending.remove(id);
        if (t == null) {
            return;
        }
        t.cancel();
        String method = methods.remove(id);
        int status = (int) Wire.toDouble(Json.str(m, "status_code"), -1);
        if (status == 0) {
            callbacks.onReceiveSuc(method, Json.write(m.get("result")), id);
        } else {
            callbacks.onReceiveError(method, status, Json.str(m, "error_msg"), id);
        }
    }

    private synchronized void close() {
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}

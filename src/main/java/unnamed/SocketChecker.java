/*
 * Opens and closes a plain socket to the communication service's host on a pool thread, then
 * reports the outcome to the callback.
 */
package unnamed;

import com.evtanix.plat.android.CommunicationService;

import java.io.IOException;
import java.net.Socket;

//检测当前服务器地址能否建立Socket连接，结果17表示可连接，-1表示不可连接
public class SocketChecker {

    private ProbeCallback listener;

    public SocketChecker(ProbeCallback listener) {
        this.listener = listener;
    }

    public void runCheck() {
        //异步执行
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Socket socket = null;
                // Stays -1 unless the Socket constructor returns, meaning the connection was made.
                int status = -1;
                String ip = null;
                // Without a CommunicationService the host stays null and the port 0, and the
                // callback then receives "null:0".
                if (CommunicationService.getInstance() != null) {
                    ip = CommunicationService.getInstance().getServerHost();
                }
                int portNumber = 0;
                if (CommunicationService.getInstance() != null) {
                    portNumber = CommunicationService.getInstance().getRetryCount();
                }
                try {
                    socket = new Socket(ip, portNumber);
                    status = 17;
                } catch (Exception e) {
                    AppLog.logError("SocketNetworkCheck", "IOException:" + e.getMessage());
                    e.printStackTrace();
                } finally {
                    if (socket != null)
                        try {
                            socket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    // Runs from finally, so the callback fires once whether the connection
                    // succeeded or threw, on the pool thread rather than the caller's.
                    if (listener != null)
                        listener.onResult(status, ip + ":" + portNumber);
                }
            }
        });
    }
}

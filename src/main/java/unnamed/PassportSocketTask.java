/*
 * Receives the start of each login and logs its type. The passport service and socket proxy are
 * fixed at construction.
 */
package unnamed;

/**
 * 通行证与socket处理: logs the start of each login.
 */
public class PassportSocketTask implements AuthStartListener {

    private final DeviceService passportService;
    private final SocketProxyWrapper socketProxy;

    public PassportSocketTask(DeviceService passportService, SocketProxyWrapper socketProxy) {
        this.passportService = passportService;
        this.socketProxy = socketProxy;
    }

    @Override
    public void onAuthStart(int loginType) {
        // The type is logged as given, with no check.
        AuthLogger.info("PassportSocketTask.onAuthStart() loginType={}", loginType);
    }
}

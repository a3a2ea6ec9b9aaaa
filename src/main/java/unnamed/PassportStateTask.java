/*
 * Receives the start of each login and logs its type. The passport service and server parameter
 * source are fixed at construction.
 */
package unnamed;

/**
 * 通行证状态服务: logs the start of each login.
 */
public class PassportStateTask implements AuthStartListener {

    private final DeviceService passportService;
    private final AuthParamsSource serverParams;

    public PassportStateTask(DeviceService passportService, AuthParamsSource serverParams) {
        this.passportService = passportService;
        this.serverParams = serverParams;
    }

    @Override
    public void onAuthStart(int loginType) {
        // The type is logged as given, with no check.
        AuthLogger.info("PassportStateTask.onAuthStart() loginType={}", loginType);
    }
}

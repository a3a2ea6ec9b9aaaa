package unnamed;

/**
 * Handler object of the auth SDK: ties the passport service to the login service.
 */
public class PassportSessionHolder {

    private final DeviceService passportService;
    private final LocalStorage loginService;

    public PassportSessionHolder(DeviceService passportService, LocalStorage loginService) {
        this.passportService = passportService;
        this.loginService = loginService;
    }
}

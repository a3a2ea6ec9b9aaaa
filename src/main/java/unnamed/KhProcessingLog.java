/*
 * Holds one open-account processing log as values fixed by the constructor and read through the
 * KhLogInfo getters.
 */
package unnamed;

/**
 * One open-account processing log: phone, identity number, the first web page and the device.
 */
public class KhProcessingLog implements KhLogInfo {

    private final String phone;
    private final String identity;
    private final String firstUrl;
    private final KhProcessingInfo device;

    public KhProcessingLog(String phone, String identity, String firstUrl, KhProcessingInfo device) {
        this.phone = phone;
        this.identity = identity;
        this.firstUrl = firstUrl;
        this.device = device;
    }

    @Override
    public String getPhone() {
        return phone;
    }

    @Override
    public String getIdentity() {
        return identity;
    }

    @Override
    public String getFirstUrl() {
        return firstUrl;
    }

    /**
     * Narrows the interface's Object return to KhProcessingInfo, so callers holding this class get
     * the device details typed.
     */
    @Override
    public KhProcessingInfo getDevice() {
        return device;
    }
}

package unnamed;

/**
 * What an open-account (kh) processing log tells: the user's phone and identity number, the first
 * page opened and the device it ran on.
 */
public interface KhLogInfo {

    String getPhone();

    String getIdentity();

    String getFirstUrl();

    Object getDevice();
}

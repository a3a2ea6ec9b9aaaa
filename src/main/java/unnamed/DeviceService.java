/*
 * Service type returning device details as a Passport.
 */
package unnamed;

public interface DeviceService extends CardInfoBase {

    public Passport getDeviceInfo();
}

package unnamed;

import android.content.Context;

/**
 * 通行证服务：the passport of this device, read from the passport file that PassportCacheManager
 * keeps.
 */
public class PassportDataLoader implements DeviceService {

    private final Context context;

    public PassportDataLoader(Context context) {
        this.context = context;
    }

    /**
     * Null when no passport file is stored.
     */
    @Override
    public Passport getDeviceInfo() {
        return Passport.parse(new PassportCacheManager(context).readPassportFile("passport.dat"));
    }
}

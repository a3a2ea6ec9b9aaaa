/*
 * Supplies RuntimeDataManager's two default hooks from the installed package's info, looked up
 * through the application's PackageManager. defaultMarketType returns the version code and
 * defaultDataKey returns the version name.
 */
package unnamed;

import android.content.pm.PackageManager;

import com.evtanix.plat.android.HexinApplication;

/**
 *
 * 功能:版本管理信息类
 */
public class VersionInfo extends RuntimeDataManager {

    @Override
    protected int defaultMarketType() {
        PackageManager packageManager = HexinApplication.getHxApplication().getPackageManager();
        int vcode = 0;//返回版本号
        try {
            vcode = packageManager.getPackageInfo(HexinApplication.getHxApplication().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Stays 0 when the package lookup throws NameNotFoundException.
        return vcode;
    }

    @Override
    protected String defaultDataKey() {
        PackageManager packageManager = HexinApplication.getHxApplication().getPackageManager();

        String vname = "";//返回版本名称
        try {
            vname = packageManager.getPackageInfo(HexinApplication.getHxApplication().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Keeps its initial value when the lookup throws NameNotFoundException.
        return vname;
    }
}

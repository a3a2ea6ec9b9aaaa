/*
 * Process-wide singleton holding an Android Context, with helpers that derive an app key from the
 * device ID and read an access token from the application's manifest meta-data. setContext must be
 * called before getAppKey, since that method reads the stored context. readToken is static and
 * uses the context passed to it.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class PushConfig {

    private static PushConfig instance;
    private Context context = null;

    /** 私有构造方法 **/
    private PushConfig() {

    }

    /**
     * 单例模式
     * 
     * @return PushConfig实例
     */
    public synchronized static PushConfig getInstance() {
        // Lazy creation sits inside the synchronized method, so concurrent first calls share one
        // instance.
        if (instance == null) {
            instance = new PushConfig();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }


    /*
     * 依据设备ID获取AppKey
     */
	public String getAppKey() {
		return PushUtils.getDeviceId(context);
	}

    public String getExtraInfo() {
        return null;

    }

	/**
	 * push SDK版本信息
	 */
	public String getVersion() {
		return "v1";
	}

	/**
	 * 从配置文件中获取tocken
	 */
	public static String readToken(Context context) {
		if(context == null){
			return null;
		}
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if(appInfo.metaData == null){
				return null;
			}
			// ServerConfig.useTestServer selects which meta-data key is read. Bundle.getString
			// returns null when that key is absent.
			if(!ServerConfig.useTestServer){
			return appInfo.metaData.getString("TOCKEN");
			}else{
			return appInfo.metaData.getString("CUSTOM_TOCKEN");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}


    
}

/*
 * Gathers device identifiers and build configuration and formats them as a key=value report. The
 * MAC, IMEI, IMSI and unique id are cached in fields and persisted through SharedPrefs under one
 * file. They are reloaded on construction and read from the telephony service only when the stored
 * set is incomplete and the phone-state permission is granted. When a real IMEI, IMSI or MAC is
 * unavailable, replacement values are derived by hashing the unique id, which falls back to a
 * persisted random string when the platform's Android ID is rejected. Properties files are loaded
 * lazily, and buildDeviceInfo combines them with screen metrics and the derived identifiers.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;
import java.util.Properties;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xerial.snappy.Snappy;

/**
 * 描述：用于加载配置信息，整个工程共用，只加载一次，若要获取其他信息继承本类覆盖实现
 */

public class HardwareConfigManager {

    /**
     * Evaluated when the class loads, so the application object and its resources must already be
     * available before anything touches this class.
     */
    public static final String appletVersion = "TFUG"
            + HexinApplication.getHxApplication().getResources().getString(R.string.applet_version);

    public static final String appletVersionSuffix = HexinApplication.getHxApplication().getResources()
            .getString(R.string.applet_version_suffix);
    public static final String fullAppletVersion = appletVersion + appletVersionSuffix;

    /**
     * Each Properties field stays null until its file is first loaded successfully.
     */
    private Properties configProperties;
    private Properties svnverProperties;
    private Properties testverProperties;
    private Properties branchProperties;


    /**
     * Cached identifiers, each mirrored in SharedPrefs; the setters update both together.
     */
    private String macAddress;
    private String imei;
    private String imsi;
    private String uniqueId;

    private Context context;

    public HardwareConfigManager(Context context) {
        macAddress = null;
        imei = null;
        imsi = null;
        uniqueId = null;

        loadHardwareIds();
        // Stored ids are loaded first; context is assigned before readSystemIds because that
        // method passes it to the permission check and the system service lookup.
        this.context = context;
        // Hardware ids stored by an earlier run skip the telephony query entirely.
        if (!isHardwareInfoComplete()) {
            readSystemIds();
        }
    }

    private void loadHardwareIds() {
        macAddress = SharedPrefs.getString(
                "hardwareinfo.dat",
                "sp_key_hardware_mac");

        imei = SharedPrefs.getString(
                "hardwareinfo.dat",
                "sp_key_hardware_imei");

        imsi = SharedPrefs.getString(
                "hardwareinfo.dat",
                "sp_key_hardware_imsi");

        uniqueId = SharedPrefs.getString(
                "hardwareinfo.dat",
                "sp_key_hardware_unique");
    }

    public void readSystemIds() {
        // Without the permission nothing is read, including the MAC address below.
        if (!FingerprintSupport.checkPermission(
                context, Manifest.permission.READ_PHONE_STATE)) {
            AppLog.logError("HangqingConfigManager", "readIIMUFromSystem(), 没有Manifest.permission.READ_PHONE_STATE权限");
            return;
        }

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String imsiString = tm.getSubscriberId();

                String imeiString = tm.getDeviceId();

                // The setters validate before storing, so a null or rejected value leaves the
                // previous field and the stored preference unchanged.
                setImei(imeiString);
                setImsi(imsiString);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached even when the telephony calls threw, so the MAC is still attempted; a null or
        // empty result becomes an empty string before validation.
        String macAddr = MacAddressUtils.getMacAddress(context);
        macAddr = TextUtils.isEmpty(macAddr) ? "" : macAddr;
        setMacAddress(macAddr);

    }


    /**
     * uniqueId is not checked here because getUniqueId creates it on demand.
     */
    public boolean isHardwareInfoComplete() {
        return !TextUtils.isEmpty(macAddress)
                && !TextUtils.isEmpty(imei)
                && !TextUtils.isEmpty(imsi);
    }

    public static String getChannelId() {
        // Reads from the shared manager returned by MiddlewareProxy, not from this instance.
        return MiddlewareProxy.getHangqingConfigManager().getConfigProperty("channelid");
    }

    /**
     * 通过谷歌提供的标识码生成一个手机标识码，并且15位均为数字
     */
    public String getImeiFromUniqueId() {
        // The three derived ids pass 1, 2 and 3 as the second argument to the same digest of the
        // unique id; substring needs the digest to have at least 15 characters.
        String str = Md5Utils.digest(getUniqueId(), 1);
        String imeiStr = str.substring(0, 15);
        return HexinUtils.replaceLetterToNumber(imeiStr);
    }

    /**
     * 通过谷歌提供的标识码生成一个标识码，并且15位均为数字
     */
    public String getImsiFromUniqueId() {
        String str = Md5Utils.digest(getUniqueId(), 2);
        String imsiStr = str.substring(0, 15);
        return HexinUtils.replaceLetterToNumber(imsiStr);
    }

    /**
     * 通过谷歌提供的标识码生成一个MAC地址格式的标识码（取12位，每2位以冒号分隔）
     */

    public String getMacFromUniqueId() {
        String str = Md5Utils.digest(getUniqueId(), 3);
        str = str.substring(0, 12);
        int x = 0;

        StringBuffer sb = new StringBuffer();
        // Takes the 12 characters two at a time, e.g. 0123456789ab becomes 01:23:45:67:89:ab.
        for (int i = 0; i < 6; i++) {
            if (sb.length() > 0)
                sb.append(":");
            sb.append(str.substring(x, x + 2));
            x = x + 2;
        }

        return sb.toString();
    }

    public String getImei(boolean fromUniqueId) {
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }

        // The system read is retried on every call while the cached value is empty, and any newly
        // valid values are persisted by the setters.
        readSystemIds();
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }

        // With fromUniqueId false the caller gets an empty string rather than a derived value.
        if (fromUniqueId) {
            return getImeiFromUniqueId();
        }

        return "";
    }

    public String getImsi(boolean fromUniqueId) {
        if (!TextUtils.isEmpty(imsi)) {
            return imsi;
        }

        readSystemIds();
        if (!TextUtils.isEmpty(imsi)) {
            return imsi;
        }

        if (fromUniqueId) {
            return getImsiFromUniqueId();
        }

        return "";
    }

    public String getMacAddress(boolean fromUniqueId) {
        if (!TextUtils.isEmpty(macAddress)) {
            return macAddress;
        }

        // Unlike getImei and getImsi, no system read is retried before falling back.
        if (fromUniqueId) {
            return getMacFromUniqueId();
        }
        return "";
    }

    public void setMacAddress(String mac) {
        // Invalid MACs are ignored, leaving the field and the stored preference as they were.
        if (HexinUtils.checkMACString(mac)) {
            this.macAddress = mac;
            SharedPrefs.saveString(
                    "hardwareinfo.dat",
                    "sp_key_hardware_mac",
                    macAddress);
        }
    }

    public void setImei(String imeiStr) {
        if (isValidImei(imeiStr)) {
            imei = imeiStr;
            SharedPrefs.saveString(
                    "hardwareinfo.dat",
                    "sp_key_hardware_imei",
                    imei);
        }
    }


    public void setImsi(String imsiStr) {
        if (isValidImsi(imsiStr)) {
            imsi = imsiStr;
            SharedPrefs.saveString(
                    "hardwareinfo.dat",
                    "sp_key_hardware_imsi",
                    imsi);
        }
    }

    /**
     * Rejects empty values, values starting with 000, and the literal text null.
     */
    private boolean isValidImsi(String imsiString) {
        boolean isRight = true;

        if (TextUtils.isEmpty(imsiString)) {
            isRight = false;
        } else if (imsiString.startsWith("000")) {
            isRight = false;
        } else if (TextUtils.equals("null", imsiString)) {
            isRight = false;
        }
        return isRight;
    }

    /**
     * Same checks as isValidImsi, but the zero prefix that is rejected is six digits long.
     */
    private boolean isValidImei(String imeiString) {
        boolean isRight = true;
        if (TextUtils.isEmpty(imeiString)) {
            isRight = false;
        } else if (imeiString.startsWith("000000")) {
            isRight = false;
        } else if (TextUtils.equals("null", imeiString)) {
            isRight = false;
        }
        return isRight;
    }

    /**
     * Besides empty values and the text null, rejects one fixed value and anything shorter than 15
     * characters.
     */
    private boolean isValidAndroidId(String androidId) {
        boolean isRight = true;

        if (TextUtils.isEmpty(androidId)) {
            isRight = false;
        } else if (TextUtils.equals("9774d56d682e549c", androidId)) {
            isRight = false;
        } else if (TextUtils.equals("null", androidId)) {
            isRight = false;
        } else if (androidId.length() < 15) {
            isRight = false;
        }
        return isRight;
    }


    public String getUniqueId() {

        // Returns null whenever context is null, even if a value was loaded from SharedPrefs.
        if (context == null) {
            return null;
        }

        if (!TextUtils.isEmpty(uniqueId)) {
            return uniqueId;
        }

        uniqueId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        if (!isValidAndroidId(uniqueId)) {
            // A rejected platform id is replaced by a random string with a fixed prefix; saving it
            // below lets the constructor reload the same value on later runs, so it stays stable.
            uniqueId = "feef" + HexinUtils.getRandom_16(60);
        }
        SharedPrefs.saveString(
                "hardwareinfo.dat",
                "sp_key_hardware_unique",
                uniqueId);

        return uniqueId;
    }


    public String getConfigProperty(String propertyName) {
        if (configProperties == null) {
            try {
                // A missing file leaves configProperties null, so the next call tries to load it
                // again.
                configProperties = loadProperties("config.properties");
                if (configProperties == null) {
                    return null;
                }
                // These two keys are forced to fixed values after loading, overriding whatever the
                // file contains.
                configProperties.put("for", "ths_am_gphone_tfu");
                configProperties.put("progid", "7030");
            } catch (IOException e) {
                return null;
            }
        }
        return configProperties.getProperty(propertyName);
    }

    public String getSvnverProperty(String propertyName) {
        if (svnverProperties == null) {
            try {
                svnverProperties = loadProperties("svnver.properties");
            } catch (IOException e) {
                return null;

            }
        }
        // The null check covers a missing file, which loadProperties reports by returning null
        // rather than throwing.
        return svnverProperties == null ? null : svnverProperties.getProperty(propertyName);
    }


    public String getTestverProperty(String propertyName) {
        if (testverProperties == null) {
            try {
                testverProperties = loadProperties("testver.properties");
            } catch (IOException e) {
                return null;
            }
        }
        return testverProperties == null ? null : testverProperties.getProperty(propertyName);
    }


    /**
     * 获取分支名称
     */
    public String getBranchProperty(String propertyName) {
        if (branchProperties == null) {
            try {
                branchProperties = loadProperties("branchname.properties");
            } catch (IOException e) {
                return null;
            }
        }
        return branchProperties == null ? null : branchProperties.getProperty(propertyName);
    }

    private Properties loadProperties(String fileName) throws IOException {
        Properties props = null;
        // Returns null when storage has no such file; the content is decoded as UTF-8.
        InputStream inputStream = CacheStorage.openFileStream(fileName);
        if (inputStream != null) {
            props = new Properties();
            InputStreamReader in = new InputStreamReader(inputStream, "UTF-8");
            props.load(in);
            inputStream.close();
        }
        return props;

    }

    /**
     * Every property is read before building, so the first call loads all four properties files.
     */
    public String buildDeviceInfo() {
        String app = getConfigProperty("app");
        String forValue = getConfigProperty("for");
        String progid = getConfigProperty("progid");
        String net = getConfigProperty("net");
        String qsid = getConfigProperty("qsid");
        String sourceid = getConfigProperty("sourceid");
        String spcode = getConfigProperty("spcode");
        String channelid = getConfigProperty("channelid");
        String type = getConfigProperty("type");

        String svnver = getSvnverProperty("svnver");
        String testver = getTestverProperty("testver");
        String branchname = getBranchProperty("branchname");
        String dev = getConfigProperty("dev");

        // The device model is used only when the type property is missing or empty.
        if (type == null || "".equals(type)) {
            type = android.os.Build.MODEL;
        }

        // Each entry is key=value ended by CRLF; values missing from the properties appear as the
        // text null, since StringBuffer appends a null String that way.
        StringBuffer sb = new StringBuffer();

        sb.append("AppletVersion=" + appletVersion + appletVersionSuffix + "\r\n");

        //测试包版本加入svn版本控制
        if (svnver != null && !"".equals(svnver)) {
            sb.append("SvnVersion=" + svnver + "\r\n");
        }
        sb.append("sourceid=");
        sb.append(sourceid);
        sb.append("\r\n");

        // This bare line feed leaves an empty line between sourceid and ScreenWidth.
        sb.append("\n");

        sb.append("ScreenWidth=");
        sb.append(HexinUtils.getWindowWidth());
        sb.append("\r\n");

        sb.append("ScreenHeight=");
        sb.append(HexinUtils.getWindowHeight());
        sb.append("\r\n");

        sb.append("smallestWidth=");
        sb.append(HexinUtils.getSmallestWidth());
        sb.append("dp\r\n");

        sb.append("density=");
        sb.append(HexinUtils.getDensity());
        sb.append("\r\n");

        sb.append("densityDpi=");
        sb.append(HexinUtils.getDensityDpi());
        sb.append("dpi\r\n");

        sb.append("optimal dpi folder=");
        sb.append(HexinUtils.getOptimalDensityDpiFolderName());
        sb.append("\r\n");

        sb.append("valueshome=" + HexinApplication.getHxApplication().getString(R.string.values_home) + "\r\n");

        sb.append("realdata=true\r\n");

        sb.append("time2012=1\r\n");

        //测试包，则加入测试版本信息
        if (testver != null && !"".equals(testver)) {
            sb.append("TestVersion=" + testver + "\r\n");
        }

        if (branchname != null && !"".equals(branchname)) {
            sb.append("BranchName=" + branchname + "\r\n");
        }

        String abVersion = Snappy.getFunClientSupport();
        sb.append("FunClientSupport=");
        sb.append(abVersion);
        sb.append("\r\n");

        sb.append("app=");
        sb.append(app);
        sb.append("\r\n");

        sb.append("for=");
        sb.append(forValue);
        sb.append("\r\n");

        sb.append("progid=");
        sb.append(progid);
        sb.append("\r\n");

        sb.append("net=");
        sb.append(net);
        sb.append("\r\n");

        sb.append("qsid=");
        sb.append(qsid);
        sb.append("\r\n");

        sb.append("spcode=");
        sb.append(spcode);
        sb.append("\r\n");

        sb.append("channelid=");
        sb.append(channelid);
        sb.append("\r\n");

        sb.append("type=");
        sb.append(type);
        sb.append("\r\n");

        sb.append("udid=");
        sb.append(getUniqueId());
        sb.append("\r\n");

        // imei, imsi and macA use the values derived from the unique id, not the cached hardware
        // ones, and sim repeats the udid value.
        sb.append("imei=");
        sb.append(getImeiFromUniqueId());
        sb.append("\r\n");

        sb.append("sim=");
        sb.append(getUniqueId());
        sb.append("\r\n");

        sb.append("imsi=");
        sb.append(getImsiFromUniqueId());
        sb.append("\r\n");

        sb.append("macA=");
        sb.append(getMacFromUniqueId());
        sb.append("\r\n");

        sb.append("sdk=");
        sb.append(android.os.Build.VERSION.SDK_INT);
        sb.append("\r\n");

        sb.append("sdkn=");
        sb.append(android.os.Build.VERSION.RELEASE);
        sb.append("\r\n");

        sb.append("CA=");
        sb.append("4\r\n");

        //仅在配置了dev时加入
        if (dev != null && !"".equals(dev.trim())) {
            sb.append("dev=" + dev + "\r\n");
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return "HangqingConfigManager{" +
                "macAddress='" + macAddress + '\'' +
                ", imeiString='" + imei + '\'' +
                ", imsiString='" + imsi + '\'' +
                ", uniqueString='" + uniqueId + '\'' +
                '}';
    }
}

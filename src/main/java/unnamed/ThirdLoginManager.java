/*
 * Stores one third-party login record as JSON bytes named "third_userinfo.dat", both in internal
 * storage through CacheStorage and in the external passport folder through PassportCacheManager.
 * getLastThirdUserInfo reads the internal copy first, falls back to the external one, then parses
 * the JSON. saveThirdUserInfo builds the JSON and writes both copies. getInstance lazily creates a
 * shared instance bound to the application context.
 */
package unnamed;

import android.content.Context;

import com.evtanix.plat.android.HexinApplication;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdLoginManager {
    /**
     * Created on the first getInstance call; the public constructor can still make further
     * instances.
     */
    private static ThirdLoginManager instance;
    private Context context;
    private PassportCacheManager fileManager;

    public ThirdLoginManager(){
        context = HexinApplication.getHxApplication();
        fileManager=new PassportCacheManager(context);
    }

    /**
     * 第三账户登录-获取缓存第三方账户信息
     */
    public ThirdUserInfo getLastThirdUserInfo() {
        AppLog.logInfo("AM_LOGIN", "ThirdLoginOperationManager getLastThirdUserInfo");
        ThirdUserInfo info = null;
        byte[] fileBytes = loadThirdUserBytes();
        if (fileBytes != null) {
            info = parseThirdUserInfo(fileBytes);
        }

        return info;
    }

    /**
     * 第三账户登录-加载第三方账户缓存
     */
    private byte[] loadThirdUserBytes() {
        AppLog.logInfo("AM_LOGIN", "ThirdLoginOperationManager loadLastThirdUserInfo");
        // 读取第三方登录缓存数据文件
        byte[] fileBytes = CacheStorage.readFileBytes("third_userinfo.dat");
        // Falls back only on null, so an empty internal file is parsed as-is and yields null info.
        if(fileBytes == null) {
            fileBytes = fileManager.readPassportFile("third_userinfo.dat");
        }
        return fileBytes;
    }

    /**
     * 第三账户登录-解析第三方账户缓存
     */
    private ThirdUserInfo parseThirdUserInfo(byte[] fileBytes) {
        AppLog.logInfo("AM_LOGIN", "ThirdLoginOperationManager parseCacheThirdUserInfo");
        if ( fileBytes != null ) {
            try {
                ThirdUserInfo info = new ThirdUserInfo();

                JSONObject json = new JSONObject( new String(fileBytes, "utf-8") );
                // token, expiresIn and type are read with get* methods and are required: if one is
                // absent, a JSONException is thrown and caught, so the method returns null.
                info.token = json.getString( "token" );
                info.expiresIn = json.getLong( "expiresIn" );
                // username, thirdopenid and profileUrl default to null when absent, while gender,
                // location, thsusername and weixinunionid default to an empty string.
                info.username = json.optString( "username", null );
                info.thirdOpenId = json.optString( "thirdopenid", null );
                info.profileUrl = json.optString( "profileUrl", null );
                info.gender = json.optString( "gender" );
                info.location = json.optString( "location" );
                info.type = json.getInt( "type" );
                info.thsUsername = json.optString( "thsusername" );
                info.weixinUnionId = json.optString("weixinunionid");

                return info;
            } catch ( UnsupportedEncodingException e ) {
                e.printStackTrace();
            } catch ( JSONException e ) {
                e.printStackTrace();
            }  catch ( Exception e ) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * 第三账户登录-保存第三方账户缓存
     */
    public void saveThirdUserInfo(ThirdUserInfo info){
        AppLog.logInfo("AM_LOGIN", "ThirdLoginOperationManager saveThirdUserInfo");
        if (info != null) {
            byte[] fileBytes = buildThirdUserBytes(info);
            if(fileBytes != null) {
                // The internal file gets the plain JSON bytes; writePassportFile stores a
                // transformed copy externally, which readPassportFile passes through transform
                // with the false flag when loading.
                CacheStorage.writeFilesBytes(fileBytes, "third_userinfo.dat");
                fileManager.writePassportFile(fileBytes, "third_userinfo.dat");
            }
        }
    }

    /**
     * 第三账户登录-构建将要保存的有效数据缓存。
     */
    private byte[] buildThirdUserBytes(ThirdUserInfo info) {
        if ( info != null ) {
            try {
                JSONObject json = new JSONObject();
                json.put( "token", info.token );
                json.put( "expiresIn", info.expiresIn );
                // org.json removes a key when put receives null, so a null field is simply absent:
                // username, open id and profile URL then read back as null, and the other text
                // fields as empty strings.
                json.put( "username", info.username );
                json.put( "thirdopenid", info.thirdOpenId );
                json.put( "profileUrl", info.profileUrl );
                json.put( "gender", info.gender );
                json.put( "location", info.location );
                json.put( "type", info.type );
                json.put( "thsusername", info.thsUsername );
                json.put("weixinunionid", info.weixinUnionId);
                AppLog.logInfo("AM_LOGIN", "ThirdLoginOperationManager buildThirdUserBytes");
                return json.toString().getBytes();
            } catch ( JSONException e ) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Creates the shared instance on the first call; later calls return the same object.
     */
    public static ThirdLoginManager getInstance() {
        if ( instance == null ) {
            instance = new ThirdLoginManager();
        }
        return instance;
    }

}

package com.evtanix.android.component.webjs;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClientOption;
import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;
import com.evtanix.plat.android.HexinApplication;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LogUtil;
import unnamed.LocationCallback;
import unnamed.LocationClientHelper;

/**
 * Answers each web event with one JSON result through onActionCallBack. The result holds
 * status_code, error_message and location_info with longitude and latitude as strings.
 */
public class GetLocation extends BaseJavaScriptInterface implements LocationCallback {

    private static final String TAG = "GetLocation";

    private static final int HANDLER_START_CLIENT = 0;
    private static final int HANDLER_TIME_OUT = 1;
    /**
     * If no location arrives within 5000 ms after mClient.start(), the handler reports
     * TIME_OUT_CODE and stops the client.
     */
    private static final int TIME_OUT_MS = 5000;
    /**
     * Negative codes are produced here and 0 means success. Any other status_code is the SDK
     * result type passed through, with a message set by applyErrorCode.
     */
    private static final int LOCATION_NULL_CODE = -1;
    private static final int CLIENT_NULL_CODE = -2;
    private static final int TIME_OUT_CODE = -3;
    private static final int LOCATION_SUCCESS_CODE = 0;
    private static final String PROD_NAME = "HX_ANDROID";    //用于baidu地图参数中产品名称prod标识符
    private LocationClientHelper mClient;
    private static final String MESSAGE_LOCATION_ERROR = "定位失败";
    private static final String MESSAGE_OFFLINE_ERROR = "离线定位失败";
    private static final String MESSAGE_SERVER_ERROR = "服务端定位失败，请检查应用获取位置权限";
    private static final String MESSAGE_CRITERIA_ERROR = "无法获取有效定位依据，请检查运营商网络或者wifi网络状态";
    private static final String MESSAGE_NETWORK_ERROR = "网络异常，定位服务请求未发送";
    private static final String MESSAGE_LOCATION_NULL_ERROR = "位置信息为空";
    private static final String MESSAGE_CLIENT_NULL_ERROR = "定位client为空";
    private static final String MESSAGE_TIME_OUT_ERROR = "定位超时";

    private LocationHandler mLocationHanler;

    @Override
    public void onEventAction(WebView webView, String event, String param) {
        super.onEventAction(webView, event, param);
        if (null == mLocationHanler) {
            // Created lazily on the main looper, so starting and the timeout always run on the UI
            // thread. releaseData drops it, and the next event builds a new one.
            mLocationHanler = new LocationHandler(Looper.getMainLooper());
        }
        // The start is posted rather than called, so the client starts on the main thread.
        mLocationHanler.sendEmptyMessage(HANDLER_START_CLIENT);
    }

    @Override
    public void onInterfaceRemoved() {
        super.onInterfaceRemoved();
        // Clears pending start and timeout messages, so no callback fires after the interface is
        // removed.
        releaseData();
    }

    private void startLocation() {
        //初始化client
        initLocationClient();
        if (null != mClient) {
            // The timeout is armed only after the client starts. Whichever comes first, the result
            // or the timeout, answers the page and stops the client.
            mClient.start();
            //开启超时计时
            mLocationHanler.sendEmptyMessageDelayed(HANDLER_TIME_OUT, TIME_OUT_MS);
        } else {
            // With no application instance there is no client. CLIENT_NULL_CODE is reported at
            // once and no timeout is armed.
            onActionCallBack(new LocationResult(CLIENT_NULL_CODE, MESSAGE_CLIENT_NULL_ERROR).toJson());
        }
    }

    private void initLocationClient() {
        // An existing client is reused. Only stopClient clears it, so a new client with fresh
        // options is built after each stop.
        if (null == mClient) {
            HexinApplication uiManager = HexinApplication.getHxApplication();
            if (null != uiManager) {
                mClient = new LocationClientHelper(uiManager);
                //注册监听函数
                mClient.registerListener(this);
                //初始化配置
                initOption(mClient);
            }
        }
    }

    private void initOption(LocationClientHelper helper) {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd0911");
        option.setProdName(PROD_NAME);
        helper.setOption(option);

    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (null != mLocationHanler) {
            // Removes every pending timeout, so the page does not also get a timeout result.
            mLocationHanler.removeMessages(HANDLER_TIME_OUT);
        }
        LocationResult locationResult = new LocationResult();
        if (null != location) {
            locationResult.statusCode = location.getLocType();
            LogUtil.e(TAG, "Received location type:" + locationResult.statusCode);
            locationResult.longitude = String.valueOf(location.getLongitude());
            LogUtil.e(TAG, "Received location longtitude:" + locationResult.longitude);
            locationResult.latitude = String.valueOf(location.getLatitude());
            LogUtil.e(TAG, "Received location latitude:" + locationResult.latitude);
            // The coordinates are copied even for failure types. applyErrorCode only rewrites
            // statusCode to 0 for success types.
            locationResult.applyErrorCode(locationResult.statusCode);
        } else {
            // statusCode keeps its default of -1, which equals LOCATION_NULL_CODE.
            locationResult.errorMessage = MESSAGE_LOCATION_NULL_ERROR;
        }
        onActionCallBack(locationResult.toJson());
        stopClient();
    }

    private void stopClient() {
        // Only a started client is stopped and dropped. A client that was built but never reported
        // as started is kept for the next request.
        if (null != mClient && mClient.isStarted()) {
            mClient.stop();
            mClient.unregisterListener(this);
            mClient = null;
        }
    }

    private void releaseData() {
        stopClient();
        if (null != mLocationHanler) {
            // A null token removes both start and timeout messages.
            mLocationHanler.removeCallbacksAndMessages(null);
            mLocationHanler = null;
        }
    }

    class LocationResult {

        public int statusCode = -1;
        public String errorMessage = "";
        public String longitude = "";
        public String latitude = "";

        public LocationResult() {
        }

        public LocationResult(int errorCode, String errorMessage) {
            this.statusCode = errorCode;
            this.errorMessage = errorMessage;
        }

        /**
         * Success types collapse to 0 with an empty errorMessage. Failure types keep the SDK type
         * as statusCode.
         */
        public void applyErrorCode(int errorCode) {
            switch (errorCode) {
                case BDLocation.TypeGpsLocation:    //GPS定位结果
                case BDLocation.TypeNetWorkLocation:    //网络定位结果
                case BDLocation.TypeOffLineLocation:    //离线定位结果
                case BDLocation.TypeCacheLocation:    //缓存定位结果
                case BDLocation.TypeOffLineLocationNetworkFail:    //网络连接失败时，查找本地离线定位时对应的返回结果
                    statusCode = LOCATION_SUCCESS_CODE;
                    break;
                case BDLocation.TypeServerError:    //服务器错误
                    errorMessage = MESSAGE_SERVER_ERROR;
                    break;
                case BDLocation.TypeCriteriaException:    //网络定位失败
                    errorMessage = MESSAGE_CRITERIA_ERROR;
                    break;
                case BDLocation.TypeNetWorkException:    //网络异常
                    errorMessage = MESSAGE_NETWORK_ERROR;
                    break;
                case BDLocation.TypeOffLineLocationFail:    //离线定位失败
                    errorMessage = MESSAGE_OFFLINE_ERROR;
                    break;
                default:
                    errorMessage = MESSAGE_LOCATION_ERROR;
                    break;
            }
        }

        /**
         * A JSONException is swallowed, so the caller always gets a non-null, possibly partly
         * filled, object.
         */
        public JSONObject toJson() {
            JSONObject resultObject = new JSONObject();
            JSONObject locationObject = new JSONObject();
            try {
                resultObject.put("status_code", statusCode);
                resultObject.put("error_message", errorMessage);
                locationObject.put("longitude", longitude);
                locationObject.put("latitude", latitude);
                resultObject.put("location_info", locationObject);
            } catch (JSONException e) {

            }
            return resultObject;
        }
    }

    class LocationHandler extends Handler {

        public LocationHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_START_CLIENT:
                    startLocation();
                    break;
                // Any unknown message is handled as a timeout.
                case HANDLER_TIME_OUT:
                default:
                    LocationResult result = new LocationResult(TIME_OUT_CODE, MESSAGE_TIME_OUT_ERROR);
                    onActionCallBack(result.toJson());
                    stopClient();
                    break;

            }
        }
    }
}

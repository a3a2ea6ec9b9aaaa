/*
 * Models one log record that serialises to a flat JSON object with short keys and can be rebuilt
 * from one. Callers build an entry with create, fill the shared fields from a LogCommonInfo via
 * copyFrom, then call toJson; fromJson reads the same keys back. The timestamp defaults to
 * ClockManager time at construction and is written and read as text through TimeParser.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class LogEntry extends BaseLogInfo {
    private String traceId;//trace_id
    private String osVersion;//ov
    private String platform;//pf
    private String appVersion;//av
    private String userId;//uid
    private String clientIp;//cip
    private String serverIp;//sip
    private String sessionId;//sid//登录的标识 会话
    private String operation;//操作
    private String network;//网络
    private String bizType;//业务类型
    private String logType;//日志类型

    private String packageName;
    private String deviceId;//android唯一
    private String ext;//其他
    private Object extObj;

    /**
     * Taken when the object is built, so an entry created early and sent later keeps its creation
     * time; fromJson overwrites it.
     */
    private long logTime = ClockManager.getInstance().getTimeMillis();//logtime

    public LogEntry() {
    }

    /** An entry of the log float window (AppLog.postLogMessage). */
    public LogEntry(String tag, String content, String type, String time) {
        super(tag, content, type, time);
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setExtObj(Object extObj) {
        this.extObj = extObj;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    /**
     * module is stored as the log type ("lt") and method as the business type ("bt"). A literal
     * null as the last argument selects this overload, because String is more specific than
     * Object.
     */
    public static LogEntry create(String module, String method, String traceId, String ext) {
        LogEntry entry = new LogEntry();
        entry.setLogType(module);
        entry.setBizType(method);
        entry.setTraceId(traceId);
        entry.setExt(ext);
        return entry;
    }

    /**
     * Same as the String overload, except the payload goes to extObj. toJson writes extObj under
     * "extObj" only when it is non-null, while ext stays null and is written as "".
     */
    public static LogEntry create(String module, String method, String traceId, Object extObj) {
        LogEntry entry = new LogEntry();
        entry.setLogType(module);
        entry.setBizType(method);
        entry.setTraceId(traceId);
        entry.setExtObj(extObj);
        return entry;
    }


    /**
     * Returns null, after printing the error, when content is not valid JSON. optString gives ""
     * for a missing key, so absent fields come back as empty strings rather than null, which
     * matches how toJson writes null fields. opt gives null for a missing "extObj".
     */
    public static LogEntry fromJson(String content) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject == null) {
            return null;
        }
        LogEntry entry = new LogEntry();
        entry.logTime = TimeParser.parse(jsonObject.optString("logtime"));
        entry.traceId = jsonObject.optString("trace_id");
        entry.osVersion = jsonObject.optString("ov");
        entry.platform = jsonObject.optString("pf");
        entry.appVersion = jsonObject.optString("av");
        entry.userId = jsonObject.optString("uid");
        entry.clientIp = jsonObject.optString("cip");
        entry.serverIp = jsonObject.optString("sip");
        entry.sessionId = jsonObject.optString("sid");
        entry.operation = jsonObject.optString("op");
        entry.network = jsonObject.optString("net");
        entry.bizType = jsonObject.optString("bt");
        entry.logType = jsonObject.optString("lt");
        entry.packageName = jsonObject.optString("pn");
        entry.deviceId = jsonObject.optString("did");
        entry.ext = jsonObject.optString("ext");
        entry.extObj = jsonObject.opt("extObj");
        return entry;
    }


    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        putField(jsonObject, "logtime", TimeParser.format(logTime));
        putField(jsonObject, "trace_id", traceId);
        putField(jsonObject, "ov", osVersion);
        putField(jsonObject, "pf", platform);
        putField(jsonObject, "av", appVersion);
        putField(jsonObject, "uid", userId);
        putField(jsonObject, "cip", clientIp);
        putField(jsonObject, "sip", serverIp);
        putField(jsonObject, "sid", sessionId);
        putField(jsonObject, "op", operation);
        putField(jsonObject, "net", network);
        putField(jsonObject, "bt", bizType);
        putField(jsonObject, "lt", logType);
        putField(jsonObject, "pn", packageName);
        putField(jsonObject, "did", deviceId);
        putField(jsonObject, "ext", ext);
        if (extObj != null) {
            putField(jsonObject, "extObj", extObj);
        }
        return jsonObject.toString();
    }

    @Override
    public void copyFrom(AppInfoConfig commonConfig) {
        if (commonConfig instanceof LogCommonInfo) {
            LogCommonInfo logCommonInfo = (LogCommonInfo) commonConfig;
            setPlatform(logCommonInfo.getPlatform());
            setOsVersion(logCommonInfo.getOsVersion());
            setAppVersion(logCommonInfo.getAppVersion());
            setClientIp(logCommonInfo.getClientIp());
            setOperation(logCommonInfo.getOperation());
            setNetwork(logCommonInfo.getNetwork());
            setPackageName(logCommonInfo.getPackageName());
            setDeviceId(logCommonInfo.getDeviceId());
            setServerIp(logCommonInfo.getServerIp());
            setSessionId(logCommonInfo.getSessionId());
            setUserId(logCommonInfo.getUserId());
        }
    }

    /**
     * A JSONException from put is printed and only that key is left out; the rest of the object is
     * still built.
     */
    private void putField(JSONObject jsonObject, String key, Object value) {
        try {
            jsonObject.put(key, value == null ? "" : value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

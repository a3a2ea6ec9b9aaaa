/*
 * Static logging front end. Most level methods first offer the message to the floating log window
 * through postLogMessage. When the master logEnabled switch is on, they then write to logcat and
 * usually append a line to LogCacheManager's cache. Public static flags gate the extra channels
 * (speed, stuff-data, communication, remote, handler), and the two toggles save their flag through
 * SharedPrefs. The floating path opens only after LogFloatWindow.show sets handlerLogEnabled;
 * messages then travel as LogEntry objects to LogFloatManager's main-thread Handler.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;

@SuppressLint("androidLog")
public class AppLog {

    /**
     * 日志开关
     */
    public static boolean logEnabled = false;
    /**
     * Read only by logSpeed; toggleSpeedLog and setSpeedLogEnabled change it.
     */
    public static boolean speedLogEnabled = false; // 日志速度测试
    private static final String LOG_KEY_SPEED_IS_OPEN = "log_key_speed_is_open";
    /**
     * Matters only while logEnabled is on: it lets the four stuff* tags reach logcat. Whatever its
     * value, those tags are kept out of the LogCacheManager cache.
     */
    public static boolean stuffLogEnabled = false;

    /**
     * Takes effect only together with logEnabled, inside logCommunication.
     */
    public static boolean communicationLogEnabled = false;  //通信日志
    /**
     * Either this or logEnabled lets logRemote write to the network log.
     */
    public static boolean remoteLogEnabled = false;


    /**
     * Key under which toggleLog saves logEnabled inside the LOG_OFF_ON_STATE_INFO preference
     * store; toggleSpeedLog uses the same store with LOG_KEY_SPEED_IS_OPEN.
     */
    private static final String LOG_KEY_IS_OPEN = "log_key_is_open";
    private static final String LOG_OFF_ON_STATE_INFO = "log_off_on_state_info";

    /**
     * Passed as the second argument of every appendLog call in this class.
     */
    private static final String LOG_USER_ACTION = "sendlog";
    public static boolean traceEnabled = false;
    public static boolean floatLogEnabled = false;

    /**
     * Set by LogFloatWindow.show and hide through setHandlerLogEnabled; postLogMessage does
     * nothing while it is false.
     */
    public static boolean handlerLogEnabled = false;

    /**
     * Posts to the float window before any check, so the window still gets the message while
     * logEnabled is off. Ordinary tags go to Log.e and to the cache; the four stuff* tags reach
     * logcat only with stuffLogEnabled and never reach the cache. The check uses != on Strings,
     * which compares references, so it singles out callers passing these same literals. The cache
     * line is tag->text, e.g. tag NET with text timeout becomes NET->timeout.
     */
    public static void logError(String tag,String text) {
        postLogMessage(tag,text,"error");
        if (logEnabled){
            if(tag!="stuffTextData"&&tag!="stuffCtrlData"
                    &&tag!="stuffTableData"&&tag!="stuffCurveData"){
                Log.e(tag,text);
            }
            else{
                if (stuffLogEnabled) {
                    Log.e(tag,text);
                }
            }
        }
        if(logEnabled&& tag!="stuffTextData"&&tag!="stuffCtrlData"
                &&tag!="stuffTableData"&&tag!="stuffCurveData")
        {
            LogCacheManager.getInstance().appendLog('E',LOG_USER_ACTION,tag+"->"+text);
        }
    }

    /**
     * Writes the message and the exception's stack trace only to logcat; unlike logError it
     * neither posts to the float window nor touches the cache.
     */
    public static void logErrorException(String tag,String text,Exception e) {
        if (logEnabled){
            Log.e(tag,text,e);
        }
    }

    public static void logWarn(String tag,String text){
        // The type string warm is what LogFloatManager.handleEntry and LogFloatWindow match on, so
        // warnings are coloured and filed only while this spelling matches theirs.
        postLogMessage(tag,text,"warm");
        if (logEnabled){
            if(tag!="stuffTextData"&&tag!="stuffCtrlData"
                    &&tag!="stuffTableData"&&tag!="stuffCurveData"){
                Log.w(tag,text);
            }
            else{
                if (stuffLogEnabled) {
                    Log.w(tag,text);
                }
            }
        }
        if (logEnabled&& tag!="stuffTextData"&&tag!="stuffCtrlData"
                &&tag!="stuffTableData"&&tag!="stuffCurveData")
        {
            LogCacheManager.getInstance().appendLog('W',LOG_USER_ACTION,tag+"->"+text);
        }
    }

    /**
     * Same routing as logError at info level: float window first, then logcat and the cache under
     * logEnabled, with stuff* tags kept out of the cache.
     */
    public static void logInfo(String tag, String text) {
        postLogMessage(tag, text, "info");
        if (logEnabled) {
            if (tag != "stuffTextData" && tag != "stuffCtrlData"
                    && tag != "stuffTableData" && tag != "stuffCurveData") {
                Log.i(tag, text);
            } else {
                if (stuffLogEnabled) {
                    Log.i(tag, text);
                }
            }
        }
        if (logEnabled && tag != "stuffTextData" && tag != "stuffCtrlData"
                && tag != "stuffTableData" && tag != "stuffCurveData")
        {
            LogCacheManager.getInstance().appendLog('I',LOG_USER_ACTION,tag+"->"+text);
        }
    }

    /**
     * 输出日志时，带上调用的类名
     * @param tag
     * @param text
     */
    public static void logInfoWithCaller(String tag, String text){
        // Unlike logInfo, logs to logcat without the stuff* exemption and never appends to the
        // cache.
        postLogMessage(tag, text, "info");
        if(logEnabled){
            // A fresh Throwable's stack holds this method at index 0 and its direct caller at
            // index 1, so element 1 names the calling class and line. Wrapping this call in
            // another helper would shift that index.
            StackTraceElement[] traceInfoArray = (new Throwable()).getStackTrace();
            if(traceInfoArray != null && traceInfoArray.length >= 2){
                StackTraceElement thisElement=traceInfoArray[1];
                String thisClass=thisElement.getClassName();
                // Keeps only the simple class name: com.example.net.Fetcher becomes Fetcher, so
                // tag NET logs as NET_Fetcher with the text prefixed by line:42, . Nested classes
                // keep their $ suffix.
                String[] strs=thisClass.split("\\u002E");//"."号需要进行转义
                if(strs!= null && strs.length>0){
                    String thisClassName=strs[strs.length-1];
                    Log.i(tag+"_"+thisClassName, "line:"+traceInfoArray[1].getLineNumber()+", "+text);
                }
            }
        }
    }

    public static void logDebug(String tag, String text){
        postLogMessage(tag,text,"debug");
        if (logEnabled){
            if(tag!="stuffTextData"&&tag!="stuffCtrlData"
                    &&tag!="stuffTableData"&&tag!="stuffCurveData"){
                Log.d(tag,text);
            }
            else{
                if (stuffLogEnabled) {
                    Log.d(tag,text);
                }
            }
        }
        if (logEnabled&& tag!="stuffTextData"&&tag!="stuffCtrlData"
                &&tag!="stuffTableData"&&tag!="stuffCurveData")
        {
            LogCacheManager.getInstance().appendLog('D',LOG_USER_ACTION,tag+"->"+text);
        }
    }
    /**
     * Routes exactly like logDebug, down to the D level letter in the cache.
     */
    public static void logDebugSend(String tag, String text){
        postLogMessage(tag, text, "debug");
        if (logEnabled){
            if(tag!="stuffTextData"&&tag!="stuffCtrlData"
                    &&tag!="stuffTableData"&&tag!="stuffCurveData"){
                Log.d(tag,text);
            }
            else{
                if (stuffLogEnabled) {
                    Log.d(tag,text);
                }
            }
        }
        if (logEnabled&& tag!="stuffTextData"&&tag!="stuffCtrlData"
                &&tag!="stuffTableData"&&tag!="stuffCurveData")
        {
            LogCacheManager.getInstance().appendLog('D',LOG_USER_ACTION,tag+"->"+text);
        }
    }


    /**
     * Skips postLogMessage, so these messages never reach the float window; that window's verbose
     * filter shows every entry instead.
     */
    public static void logVerbose(String tag, String text){
        if (logEnabled){
            if(tag!="stuffTextData"&&tag!="stuffCtrlData"
                    &&tag!="stuffTableData"&&tag!="stuffCurveData"){
                Log.v(tag,text);
            }
            else{
                if (stuffLogEnabled){
                    Log.v(tag,text);
                }
            }
        }
        if (logEnabled&& tag!="stuffTextData"&&tag!="stuffCtrlData"
                &&tag!="stuffTableData"&&tag!="stuffCurveData")
        {
            LogCacheManager.getInstance().appendLog('V',LOG_USER_ACTION,tag+"->"+text);
        }
    }

    /**
     * 速度日志开关
     */
	@SuppressWarnings("unused")
	public static void toggleSpeedLog() {
        // Flips the flag, then saves the new value under LOG_KEY_SPEED_IS_OPEN so it can be read
        // back later.
        speedLogEnabled = !speedLogEnabled;
        SharedPrefs.saveBoolean(HexinApplication.getHxApplication(),
                LOG_OFF_ON_STATE_INFO, LOG_KEY_SPEED_IS_OPEN,
                speedLogEnabled);
    }
    /**
     * 日志开关
     */
    public static void toggleLog() {
        // Same pattern as toggleSpeedLog, for the master switch under LOG_KEY_IS_OPEN.
        logEnabled = !logEnabled;
        SharedPrefs.saveBoolean(HexinApplication.getHxApplication(),
                LOG_OFF_ON_STATE_INFO, LOG_KEY_IS_OPEN,
                logEnabled);
    }

    public static void toggleFloatLog() {
        // Only flips the flag returned by isFloatLogEnabled; nothing else in this class acts on
        // it.
        floatLogEnabled = !floatLogEnabled;
    }

    public static boolean isFloatLogEnabled() {
        return floatLogEnabled;
    }

    /**
     * 获取日志开关值
     * @return isOpen
     */
    public static boolean isLogEnabled() {
        return logEnabled;
    }

    public static boolean isStuffLogEnabled() {
        return stuffLogEnabled;
    }

    public static void showDebugDialog(String text){
        // Shown only under logEnabled; the text still goes to logcat when MiddlewareProxy returns
        // no UiManager.
        if(logEnabled){
            UiManager um = MiddlewareProxy.getUiManager();
            if(um != null){
                um.showDebugDialog(text);
            }
            Log.e("AM_DEBUGDIALOG_TAG", text);
        }
    }

    public static void logSpeed(int compId, int layoutId, int timestamp,
                                int size, String text) {
        if (speedLogEnabled) {
			// Builds one comma-separated line ending with the local clock, e.g. logSpeed(3, 7,
			// 1000, 256, recv) logs 3,7,1000,256,recv, followed by System.currentTimeMillis().
			StringBuffer sb = new StringBuffer();
			sb.append(compId).append(",");// 框架号
			sb.append(layoutId).append(",");// 组件号
			sb.append(timestamp).append(",");// 时间戳
			sb.append(size).append(",");// 数据长度
			sb.append(text).append(",");
			sb.append(System.currentTimeMillis());// 本地时间
			Log.e("AM_Speed", sb.toString());
		}
	}

    /**
     * 远程日志
     * @param text
     * @param compId 框架号
     * @param layoutId 组件号
     * @param timestamp
     * @param size
     */
    public static void logRemote(String text, int compId, int layoutId, int timestamp,
                                String size){
        // Passes when either switch is on, so remote logging can run with the general log off.
        if (isRemoteOrLogEnabled())
            LogCacheManager.getInstance().writeNetLog(text, compId, layoutId, timestamp,
                    size);
    }
    /**
     * 日志开关或远程日志开关是否打开了
     *
     * @return boolean true or false
     */
    public static boolean isRemoteOrLogEnabled() {
        return logEnabled || remoteLogEnabled;
    }
    /**
     * 通讯过程中的日志
     * @param msg 信息
     * @param type 通讯，接收报文，成功失败：v,d,i,w,e
     */
    public static void logCommunication(String msg,char type){
        // Needs both switches. Any type other than v, d, i or w, including e and unknown letters,
        // is logged at error level.
        if(logEnabled && communicationLogEnabled){
            switch(type){
                case 'v':
                    Log.v("CommunicationManager", msg);
                    break;
                case 'd':
                    Log.d("CommunicationManager", msg);
                    break;
                case 'i':
                    Log.i("CommunicationManager", msg);
                    break;
                case 'w':
                    Log.w("CommunicationManager", msg);
                    break;
                default:
                    Log.e("CommunicationManager", msg);
                    break;
            }
        }
    }

    public static void logInfoConditional(String tag, String text,boolean saveLog){
        // Logs to logcat under logEnabled without the stuff* exemption. saveLog forces the cache
        // append even with logging off. Nothing is posted to the float window.
        if(logEnabled){
            Log.i(tag, text);
        }
        if(saveLog || (logEnabled&& tag!="stuffTextData"&&tag!="stuffCtrlData"
                &&tag!="stuffTableData"&&tag!="stuffCurveData"))
        {
            LogCacheManager.getInstance().appendLog('I',LOG_USER_ACTION,tag+"->"+text);
        }
    }
    /* 1->enable log */
    public static void enableLogByCode(int type){
        // Only type 1 changes anything, and it can only switch logging on; any other value leaves
        // logEnabled as it is.
        if(type==1)
            logEnabled=true;
    }
    /**设置日志开关*/
    public static void setLogEnabled(boolean isLogEnabled){
        logEnabled=isLogEnabled;
    }

    public static void setSpeedLogEnabled(boolean isSpeedLogEnabled){
        speedLogEnabled=isSpeedLogEnabled;
    }

    public static void logThrowable(Throwable throwable){
        // Prints the trace to standard error, and only while logEnabled is on.
        if (logEnabled){
            throwable.printStackTrace();
        }
    }

    public static void setHandlerLogEnabled(boolean isHandlerLogEnable){
        handlerLogEnabled=isHandlerLogEnable;
    }

    public static void postLogMessage(String time,String text,String type){
        // Callers pass the log tag as the first argument. The handler is null until
        // LogFloatManager.toggle has started the window, and then the message is dropped. The time
        // is formatted here, when the message is posted, and the entry then waits on the
        // main-thread handler until it is added to the window.
        if(handlerLogEnabled) {
            Handler handler = LogFloatManager.getInstance(HexinApplication.getHxApplication()).getHandler();
            if(handler!=null) {
                LogEntry entry = new LogEntry(time, text, type, LogFloatManager.formatTime(System.currentTimeMillis()));
                Message msg = handler.obtainMessage();
                msg.obj = entry;
                handler.sendMessage(msg);
            }
        }
    }

    // The names other callers use for the methods above.

    public static void log(String tag, String text) {
        logInfo(tag, text);
    }

    public static void log(String text) {
        // Uses the fixed tag AppLog for messages given without one.
        logInfo("AppLog", text);
    }

    public static void print(String tag, String text) {
        logInfo(tag, text);
    }

    public static void info(String tag, String text) {
        logInfo(tag, text);
    }

    public static void i(String tag, String text) {
        logInfo(tag, text);
    }

    public static void debug(String tag, String text) {
        logDebug(tag, text);
    }

    public static void d(String tag, String text) {
        logDebug(tag, text);
    }

    public static void verbose(String tag, String text) {
        // Like logVerbose, never reaches the float window.
        logVerbose(tag, text);
    }

    /**
     * Goes through logError, so the message is also posted to the float window.
     */
    public static void e(String tag, String text) {
        logError(tag, text);
    }

    public static void enableLog(boolean enabled) {
        setLogEnabled(enabled);
    }

    public static void enableSpeedLog(boolean enabled) {
        setSpeedLogEnabled(enabled);
    }
}

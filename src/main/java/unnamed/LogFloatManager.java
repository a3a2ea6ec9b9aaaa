/*
 * Lazy singleton that owns the floating log window and the main-thread Handler through which
 * AppLog.postLogMessage delivers LogEntry messages. toggle either starts the window with a fresh
 * handler or stops both. Each delivered entry gets a colour resource chosen by its type and is
 * added to the window. stop hides the window without a null check, so it relies on one having been
 * created.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.evtanix.android.futures.R;

import java.text.SimpleDateFormat;

public class LogFloatManager {
    private static LogFloatManager instance;
    private boolean running=false;
    private Context appContext;
    private LogFloatWindow floatWindow;
    private Handler handler;

    private LogFloatManager(Context context){
        // Keeps the application context, so the static instance does not hold on to an Activity.
        appContext=context.getApplicationContext();
    }

    public static LogFloatManager getInstance(Context context){
        if(instance==null){
            instance=new LogFloatManager(context);
        }
        return instance;
    }

    public void toggle(){
        running=!running;
        if(running){
            if(floatWindow==null){
                floatWindow=new LogFloatWindow(appContext);
                floatWindow.show();
            }
            // The handler runs on the main looper, so handleEntry and the window's list updates
            // happen on the UI thread whatever thread posted the message.
            handler=new Handler(Looper.getMainLooper()){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    LogEntry entry=(LogEntry) msg.obj;
                    if(entry!=null){
                        handleEntry(entry);
                    }
                }
            };
        }else{
            stop();
        }
    }

    public void handleEntry(LogEntry entry){
        // TextUtils.equals tolerates a null type. Types outside these four keep whatever colour
        // the entry already has.
        if (TextUtils.equals(entry.getType(),"error")){
            entry.setColor(R.color.mycapital_red);
        }else if (TextUtils.equals(entry.getType(),"info")){
            entry.setColor(R.color.color_f7f7f7_27272c);
        }else if (TextUtils.equals(entry.getType(),"debug")){
            entry.setColor(R.color.color_ffae00_ffae00);
        }else if (TextUtils.equals(entry.getType(),"warm")){
            entry.setColor(R.color.color_168cc4_2496cc);
        }
        if(floatWindow!=null){
            floatWindow.addEntry(entry);
        }
    }

    public void stop(){
        running=false;
        floatWindow.hide();
        floatWindow=null;
        handler=null;
    }

    public Handler getHandler(){
        return handler;
    }

    public static String formatTime(long millis) {
        // A new formatter is made on every call because SimpleDateFormat is not thread-safe and
        // messages are posted from varying threads. The pattern gives
        // month/day-hour:minute:second-millis.
        SimpleDateFormat formator = new SimpleDateFormat("MM/dd-HH:mm:ss-SSS");
        return formator.format(millis);
    }
}

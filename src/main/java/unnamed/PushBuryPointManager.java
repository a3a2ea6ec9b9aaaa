/*
 * Buffers push tracking events as one JSON array in the file future/pushBuryPoint.txt and later
 * replays them into the user behavior recorder. saveEvent runs on ThreadPool and, under fileLock,
 * reads the whole array, appends one event and rewrites the file. flushPendingEvents runs on the
 * caller's thread and, under the same lock, loads every event, records it and deletes the file.
 * Because both hold fileLock, one read-modify-write and one load-then-delete never run at the same
 * time.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送埋点缓存管理
 */

public class PushBuryPointManager {

    private static PushBuryPointManager instance;

    /**
     * Guards every read and write of the cache file in this class.
     */
    private final Object fileLock = new Object();

    public static PushBuryPointManager getInstance() {
        if (instance == null) {
            instance = new PushBuryPointManager();
        }
        return instance;
    }

    static class BuryPointEvent{
        private String actionObj;
        private int actionType;
        private long actionTime;

        public BuryPointEvent(){

        }

        public BuryPointEvent(String actionObj, int actionType, long actionTime) {
            this.actionObj = actionObj;
            this.actionType = actionType;
            this.actionTime = actionTime;

        }
    }

    /**
     * Returns at once; the write happens later on a pool thread. If the event is null, or the
     * existing file holds invalid JSON, appendToFile yields null and the file is left untouched,
     * so this event is dropped.
     */
    public void saveEvent(final BuryPointEvent event){
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (fileLock) {
                    String json =appendToFile(toJson(event));
                    if(!TextUtils.isEmpty(json)){
                        CacheStorage.writeFilesSubdirString("future", "pushBuryPoint.txt", json);
                    }
                }
            }
        });

    }

    public void flushPendingEvents(){
        // The existence check runs outside the lock as a cheap early exit. The file is then read
        // again under the lock.
        if(!hasPendingFile()){
            return;
        }
        synchronized (fileLock) {
            List<BuryPointEvent> events = loadPendingEvents();
            if(events!=null){
                UserBehaviorAnalysis ubbp = MiddlewareProxy.getUserBehaviorInstance();
                // The file is deleted only if at least one event was handed to a non-null
                // recorder. With no recorder, or an empty array, it stays for a later flush.
                boolean needClean=false;
                for(BuryPointEvent event:events){
                    if(ubbp!=null){
                        ubbp.recordBehavior(event.actionObj, event.actionType, event.actionTime);
                        needClean=true;
                    }
                }
                if(needClean){
                    // Deletion happens under the same lock as saving, so no save can land between
                    // the load and the delete.
                    Context context = HexinApplication.getHxApplication();
                    // This is the same path that hasPendingFile checks.
                    String path = context.getFilesDir() + File.separator + "future" + File.separator +"pushBuryPoint.txt";
                    CacheStorage.deleteFileAtPath(path);
                }
            }
        }
    }

    /**
     * Returns null for a missing or empty file and for any parse error, including an array element
     * that is not an object. One bad element therefore discards the whole batch for this flush.
     */
    private List<BuryPointEvent> loadPendingEvents(){
        String json = CacheStorage.readFilesSubdirString("future","pushBuryPoint.txt");
        if(TextUtils.isEmpty(json)){
            return null;
        }else {
            try {
                List<BuryPointEvent> list = new ArrayList<>();
                JSONArray jsonArray =new JSONArray(json);
                for(int i=0;i<jsonArray.length();i++){
                    list.add(fromJson(jsonArray.getJSONObject(i)));
                }
                return list;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    private boolean hasPendingFile(){
        Context context = HexinApplication.getHxApplication();
        String path = context.getFilesDir() + File.separator + "future" + File.separator +"pushBuryPoint.txt";
        File file = new File(path);
        if(file.exists()){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Returns the whole new array text, which the caller writes over the old file. For example, a
     * file holding one event becomes a two-element array after one append.
     */
    private String appendToFile(JSONObject obj){
        if(obj==null){
            return null;
        }
        try {
            String json = CacheStorage.readFilesSubdirString("future","pushBuryPoint.txt");
            JSONArray jsonArray =null;
            if(TextUtils.isEmpty(json)){
                jsonArray = new JSONArray();
            }else {
                jsonArray = new JSONArray(json);
            }
            jsonArray.put(obj);
           return jsonArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private JSONObject toJson(BuryPointEvent event){
        if(event==null){
            return null;
        }else{
            try {
                JSONObject obj = new JSONObject();
                obj.put("actionObj",event.actionObj);
                obj.put("actionType",event.actionType);
                obj.put("actionTime",event.actionTime);
                return obj;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Missing keys fall back to org.json defaults: "" for actionObj and 0 for actionType and
     * actionTime.
     */
    private BuryPointEvent fromJson(JSONObject jsonObj){
        if(jsonObj==null){
            return null;
        }else{
            BuryPointEvent event = new BuryPointEvent();
            event.actionObj=jsonObj.optString("actionObj");
            event.actionType=jsonObj.optInt("actionType");
            event.actionTime = jsonObj.optLong("actionTime");
            return event;
        }
    }

}

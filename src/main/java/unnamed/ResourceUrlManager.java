/*
 * Resolves string resources, mostly URLs, with runtime overrides. putStringResource maps a
 * resource name to its id and stores a replacement string in stringValues. getStringById returns
 * that replacement when one exists and the packaged string otherwise, and the static helpers all
 * forward to it through the lazily created singleton. parseConfig turns a server JSON "hexin"
 * array into UrlItem entries, and refreshItems re-checks them against the current overrides.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;

import com.evtanix.android.futures.R;
import com.evtanix.plat.android.HexinApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公用组件资源资源url管理器
 *
 */
public class ResourceUrlManager {

    private static ResourceUrlManager instance;

   private boolean enabled = false;
   private boolean valid = false;
   private Context context;
   /**
    * Keyed by resource id; an entry here takes precedence over the packaged string.
    */
   private SparseArray<String> stringValues;

    private List<UrlItem> items;


    private ResourceUrlManager() {
        context = HexinApplication.getHxApplication();
        stringValues = new SparseArray<String>();
    }

    public static ResourceUrlManager getInstance() {
        if (instance == null) {
            instance = new ResourceUrlManager();
        }
        return instance;
    }

    /**
     * 更新显示的list
     */
    public List<UrlItem> refreshItems(){
        // Returns null until parseConfig has built items.
        if(items==null){
            return null;
        }
        for(UrlItem item:items){
            int id = context.getResources().getIdentifier(item.name, "string", context.getPackageName());
            // An item stays valid only if it was already valid, its name resolves to a string
            // resource, and that resource has an override. In every other case valid is cleared.
            if(id!=0 && stringValues.indexOfKey(id)>=0 && item.valid){
                item.valid = true;
            }else {
                item.valid = false;
            }
            item.displayText = "";
        }
        return items;
    }

    /**
     * 设置资源id的地址
     * @param name
     * @param url
     */
    public void putStringResource(String name,String url){
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // A name with no matching string resource gets id 0 and is ignored.
        if(id!=0){
            stringValues.put(id,url);
        }
    }

    public void clearStringValues(){
        if(stringValues!=null){
            stringValues.clear();
        }
    }

    /**
     * 根据资源名称获取具体url地址
     * @param name
     * @return
     */
    public String getStringByName(String name){
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if(id==0){
            // An unknown name returns a fixed placeholder text rather than null or "".
            return "无对应地址";
        }
        return getStringById(id);
    }

    public String getStringById(int id){
        // An override wins even when its stored value is null.
        if(stringValues!=null && stringValues.indexOfKey(id)>=0 ){
            return stringValues.get(id);
        }
        String str="";
        try {
            // An id with no packaged string throws here, and the method then returns "".
            str = context.getString(id);
        }catch (Exception e){
            e.printStackTrace();
        }
        return str;
    }

    public static String getStringByIdStatic(int id){
        return getInstance().getStringById(id);
    }

    public static String getUrl(int id){
        return getStringByIdStatic(id);
    }

    public static String getResourceUrlString(int id){
        return getStringByIdStatic(id);
    }

    /**
     * 获取反馈和帮助页面url地址
     * @return
     */
    public static String getFeedbackUrl(){
        // The feedback resource is chosen only by VersionControl.isSourceIdAllowed(). The chosen
        // id still goes through the overrides.
        if(VersionControl.isSourceIdAllowed()){
            return getStringByIdStatic(R.string.feedback_and_help_page_url_examine);
        }else{
            return getStringByIdStatic(R.string.feedback_and_help_page_url);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 解析服务器的配置
     * @param json
     */
    public void parseConfig(String json){
        JSONObject obj = null;
        try {
            obj = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unparsable JSON or a missing "hexin" array leaves items as before. Otherwise items is
        // replaced wholesale, and entries that are not objects are skipped.
        if(obj==null){
            return;
        }
        JSONArray jsonArray = obj.optJSONArray("hexin");
        if(jsonArray==null){
            return;
        }
        items = new ArrayList<UrlItem>();
        int len = jsonArray.length();
        for(int i=0;i<len;i++){
            JSONObject subObj = jsonArray.optJSONObject(i);
            if(subObj!=null){
                UrlItem item = new UrlItem();
                item.name = subObj.optString("name");
                item.cname = subObj.optString("cname");
                item.testUrl = subObj.optString("testurl");
                // localText is resolved once here, so later overrides do not change it until
                // parseConfig runs again.
                item.localText = getStringByName(item.name);
                item.valid = false;
                items.add(item);
            }
        }
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * One entry of the server config. valid starts false here, and refreshItems can only keep it
     * or clear it.
     */
    public static class UrlItem{
        public String name="";
        public String cname="";
        public String localText="";
        public String testUrl ="";
        public String displayText="";
        public boolean valid=false;
    }

}

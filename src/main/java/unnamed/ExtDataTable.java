/*
 * Holds parsed server data as string pairs in a protected Hashtable, filled through putValue or by
 * processors replacing the table outright, and read back by getValue.
 */
package unnamed;

import java.util.Hashtable;

/**
 * 解析服务器端传来的  JSON XML等格式 把数据解析后保存在extData即可
 */
public class ExtDataTable {

    protected Hashtable<String,String> extData = new Hashtable<String,String>();

    protected ExtDataTable() {}

    /**
     * 获取extData中的值
     */
    public String getValue(String key) {
        if(extData != null && extData.size() > 0) {
            Object obj = extData.get(key);
            if(obj instanceof String) {
                return (String)obj;
            }
            else {
                return null;
            }
        }
        else {
            return null;
        }
    }

    protected void putValue(String key, String value) {
        // Hashtable throws on null keys or values, so incomplete pairs are skipped silently
        // instead.
        if(key != null && value != null) {
            extData.put(key, value);
        }
    }


    @Override
    public String toString() {
        return "extDataTable:  " + extData.toString();
    }
}

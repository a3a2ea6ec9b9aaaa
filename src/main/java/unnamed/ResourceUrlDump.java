/*
 * Lists string resources by reflecting over the app's generated R$string class. Each public field
 * is read as a resource id, its string is loaded, and matching entries are appended as
 * "name=value" followed by a blank line. The two methods differ only in the match test. Any
 * reflection or lookup error is logged, and whatever was collected before it is returned, which
 * may be empty.
 */
package unnamed;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * 调试入口 用于展示apk中所有的测试url
 */
public class ResourceUrlDump {

    /**
     * 获取apk中所有内嵌的测试机URL
     */
    public static String getTestUrlResources(Context context) {
        StringBuilder sb = new StringBuilder();
        try {
            // The class name is built from the package name. If no such class exists, the
            // exception is caught below and an empty string is returned.
            Class clazz = Class.forName(context.getPackageName() + ".R$string");
            Field[] fields = clazz.getFields();
            for (Field f : fields) {
                int resId = (Integer) f.get(null);
                String name = f.getName();
                String value = context.getString(resId);
                // A match anywhere in the value counts, not only at the start.
                if (value.contains("devhost.example")) {
                    sb.append(name).append("=").append(value).append("\n").append("\n");
                }
            }
        } catch (Exception e) {
            CommonKt.logException(e);
        }
        return sb.toString();
    }

    /**
     * 获取apk中所有内嵌的http url
     */
    public static String getHttpUrlResources(Context context) {
        StringBuilder sb = new StringBuilder();
        try {
            Class clazz = Class.forName(context.getPackageName() + ".R$string");
            Field[] fields = clazz.getFields();
            for (Field f : fields) {
                int resId = (Integer) f.get(null);
                String name = f.getName();
                String value = context.getString(resId);
                if (value.startsWith("http://")) {
                    sb.append(name).append("=").append(value).append("\n").append("\n");
                }
            }
        } catch (Exception e) {
            CommonKt.logException(e);
        }
        return sb.toString();
    }
}

/*
 * Splits a delimited string into a key/value map and reads values from it with a fallback.
 */
package unnamed;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class MapParser {

    public static Map<String, String> parseMap(String str, String splitTag, String splitKeyValueTag) {
        Map<String, String> param = null;

        // A null or empty input returns null, not an empty map. Both separators are regular
        // expressions, as String.split uses them.
        if (!TextUtils.isEmpty(str)){
            String[] paramTmp = str.split(splitTag);
            param = new HashMap<String, String>();
            for (String pairStr : paramTmp){
                if (TextUtils.isEmpty(pairStr))
                    continue;
                String[] pair = pairStr.split(splitKeyValueTag);
                // Parts without a separator are skipped, keys are trimmed but values are not, and
                // a repeated key keeps its last value. For example "a=1;b=2=3;c" split by ";" and
                // "=" gives {a=1, b=2}.
                if(pair.length>1){
                    param.put(pair[0].trim(), pair[1]);
                }
            }
        }

        return param;
    }

    public static String getOrDefault(Map<String, String> map, String key, String defaultValue) {
        // A null or empty map, or a missing key, yields defaultValue.
        if (map != null && map.size() > 0) {
            String value = map.get(key);
            if (value != null) {
                return value;
            }
        }

        return defaultValue;
    }
}

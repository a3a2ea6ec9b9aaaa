/*
 * Turns stored trigger expressions back into Trigger objects. The static maps link each expression
 * prefix to its class and each "and" part count to an AndCondition class. Parsing strips spaces,
 * picks the class, creates it through its private no-arg constructor by reflection, and keeps the
 * result only if the object's own deserialize accepts the text.
 */
package unnamed;

import android.text.TextUtils;
import android.util.SparseArray;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * 用于解析条件单。
 */
public class TriggerParser {
    /**
     * 触发值的标识到类
     */
    public static final HashMap<String, Class<? extends Trigger>> triggerClasses = new HashMap<>();

    /**
     * 按and分割后的表达式个数到类
     */
    public static final SparseArray<Class<? extends AndCondition>> andClasses = new SparseArray<>();

    static {
        triggerClasses.put("f108(", PriceTrigger108.class);
        triggerClasses.put("f109(", PriceTrigger109.class);
        triggerClasses.put("f181(", MacTrigger181.class);
        triggerClasses.put("f1812(", CompoundTrigger1812.class);
        andClasses.put(2, AndCondition.class);
    }

    /**
     * 尝试解析出一个独立的表达式
     */
    protected static Trigger parseSingle(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        String shrinked = content.replaceAll(" ", "");

        // No prefix starts with another ("f1812(" differs from "f181(" at its fifth character), so
        // the HashMap's unordered iteration cannot pick the wrong class.
        for (Map.Entry<String, Class<? extends Trigger>> entry : triggerClasses.entrySet()) {
            if (shrinked.startsWith(entry.getKey())) {
                try {
                    Constructor<? extends Trigger> ctr = entry.getValue().getDeclaredConstructor();
                    // Needed because the trigger classes declare private constructors.
                    ctr.setAccessible(true);
                    Trigger condition = ctr.newInstance();
                    if (condition.deserialize(shrinked)) {
                        return condition;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only the first matching prefix is tried; a rejected or failing parse ends the
                // search with null.
                break;
            }
        }

        return null;
    }

    /**
     * 尝试从当前的文本里解析出Condition。
     * 包含and的文本按复合表达式解析，否则按独立表达式解析。
     */
    public static Trigger parse(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        String shrinked = content.replaceAll(" ", "");

        if (shrinked.contains("and")) {
            try {
                String[] parts = shrinked.split("and");
                // Only a count of two is registered. "f181(AB)andf108(5)" splits into two parts
                // and uses AndCondition, while three parts find no class and return null. A
                // trailing "and" leaves an empty last part, which split drops, so one part
                // remains.
                Class<? extends AndCondition> clazz = andClasses.get(parts.length);
                if (clazz == null) {
                    return null;
                }
                Constructor<? extends Trigger> ctr = clazz.getDeclaredConstructor();
                ctr.setAccessible(true);
                AndCondition and = (AndCondition) ctr.newInstance();
                if (and.deserialize(shrinked)) {
                    return and;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached when deserialize rejects the text or construction throws.
            return null;
        } else {
            return parseSingle(shrinked);
        }
    }
}

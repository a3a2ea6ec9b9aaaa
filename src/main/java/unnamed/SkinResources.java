/*
 * Resolves resources by name within one package, appends the current theme suffix and caches ids
 * under a "package:type/name" key. Name lookups go through resolveId. Id lookups go through
 * getEntryId, which first reads that id's name and type. Both end in lookupId.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.common.library.skin.SkinAttrType;

import java.util.HashMap;
import java.util.Map;

/**
 * 皮肤包资源读取类
 *
 */

public class SkinResources {
    private Resources resources;
    private String packageName;

    /**
     * null until setSuffix is called; null and "" both leave names unchanged.
     */
    private String suffix;

    public SkinResources(Resources res, String pkg) {
        resources = res;
        packageName = pkg;
        // Field initializers run before the constructor body, so idCache already exists here.
        idCache.clear();
    }


    /**
     * The key holds the name with its suffix, so day and night ids are cached side by side and a
     * theme change needs no clearing.
     */
    private Map<String, Integer> idCache = new HashMap<>();

    public Drawable getDrawable(String attrName) {
        int id = getDrawableId(attrName);
        return resources.getDrawable(id);
    }

    public int getDrawableId(String attrName) {
        return resolveId(attrName, SkinAttrType.AttrType.DRAWABLE);
    }

    public int getColorId(String attrName) {
        return resolveId(attrName, SkinAttrType.AttrType.COLOR);
    }

    /**
     * A color id passed to getDrawable yields a drawable of that color.
     */
    public Drawable getColorDrawable(String attrName) {
        int id = getColorId(attrName);
        return resources.getDrawable(id);
    }

    public int getColor(String attrName) {
        int id = resolveId(attrName, SkinAttrType.AttrType.COLOR);
        return resources.getColor(id);
    }

    public ColorStateList getColorStateList(String attrName) {
        int id = resolveId(attrName, SkinAttrType.AttrType.COLOR);
        return resources.getColorStateList(id);
    }

    /**
     * 通过资源id获取skin_id
     */
    public int getEntryId(int originalId) {
        // For example, at night the id of the color theme_bg resolves to the id of theme_bg_night
        // in packageName.
        String name = resources.getResourceEntryName(originalId);
        String type = resources.getResourceTypeName(originalId);
        return lookupId(name, type);
    }

    /**
     * 通过id直接获取色值
     */
    public int getColorById(int id) {
        return resources.getColor(getEntryId(id));
    }

    private int resolveId(String attrName, SkinAttrType.AttrType attrType) {
        return lookupId(attrName, attrType.getResType());
    }

    private int lookupId(String attrName, String resType) {
        attrName = applySuffix(attrName);
        // For type color, name theme_bg and suffix _night, the key is packageName +
        // ":color/theme_bg_night".
        String key = packageName + ":" + resType + "/" + attrName;
        Integer id = idCache.get(key);
        if (id != null && id > 0) {
            return id;
        }
        id = resources.getIdentifier(attrName, resType, packageName);
        // getIdentifier returns 0 for an unknown name, so a missing themed variant throws instead
        // of returning 0.
        if (id <= 0) {
            throw new RuntimeException("no resource " + attrName);
        }
        idCache.put(key, id);
        return id;
    }

    private String applySuffix(String attrName) {
        if (!TextUtils.isEmpty(suffix)) {
            attrName += suffix;
        }
        return attrName;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }
}

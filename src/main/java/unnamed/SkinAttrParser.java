/*
 * Builds skin entries from a view's XML attributes or from a single resource id. A reference
 * qualifies only when its resource entry name starts with "theme" and a SkinAttrType supports the
 * view and matches the resource type. parseSkinAttrs also requires a matching attribute name. The
 * resulting entries go to SkinApplier and SkinManager.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.common.library.skin.SkinAttrType;

import java.util.ArrayList;
import java.util.List;

public class SkinAttrParser {

    /**
     * The first matching value, in declaration order, wins; returns null when no value matches.
     */
    private static SkinAttrType findSkinAttrType(View view, String attrName, String resTypeName) {
        for (SkinAttrType type : SkinAttrType.values()) {
            if (type.supports(view) && type.getAttrName().equals(attrName) &&
                    type.getResType().equals(resTypeName)) {
                return type;
            }
        }
        return null;
    }

    public static List<SkinApplier.SkinAttrEntry> parseSkinAttrs(View view, AttributeSet attrs, Context context) {
        List<SkinApplier.SkinAttrEntry> skinAttrs = new ArrayList<>();
        // Each attribute is handled in its own try, so a failing lookup, such as an id that
        // Resources does not know, is logged and the loop moves on.
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            try {
                String attrName = attrs.getAttributeName(i);
                String attrValue = attrs.getAttributeValue(i);
                // AttributeSet reports a resource reference as "@" followed by the decimal id, so
                // plain values and "?" theme attributes are skipped.
                if (!attrValue.startsWith("@")) continue;
                int id = CommonKt.parseIntOr(attrValue.substring(1), 0);
                // A parsed id of 0 or below is skipped.
                if (id <= 0) continue;
                String resName = context.getResources().getResourceEntryName(id);
                if(TextUtils.isEmpty("theme") || !resName.startsWith("theme")) {
                    continue;
                }
                SkinAttrType attrType = findSkinAttrType(view, attrName, context.getResources().getResourceTypeName(id));
                if (attrType == null) {
                    continue;
                }

                SkinApplier.SkinAttrEntry attrEntry = new SkinApplier.SkinAttrEntry(resName, attrType);
                // Entries are matched by type, so a later attribute of the same type replaces an
                // earlier one and moves to the end of the list.
                if (skinAttrs.contains(attrEntry)) {
                    skinAttrs.remove(attrEntry);
                }
                skinAttrs.add(attrEntry);
            } catch (Exception e) {
                CommonKt.logException(e);
            }
        }
        return skinAttrs;
    }

    /**
     * 通过SkinAttrType 类型来匹配view属性
     */
    public static SkinApplier.SkinAttrEntry parseSkinAttr(View view, SkinAttrType skinAttrType, int id) {
        // Unlike parseSkinAttrs, this takes the id straight from the caller and does not check the
        // attribute name. An unknown id makes getResourceEntryName throw
        // Resources.NotFoundException out of this method.
        if (view == null) return null;
        Context context = view.getContext();
        String resName = context.getResources().getResourceEntryName(id);
        if(TextUtils.isEmpty("theme") || !resName.startsWith("theme")) {
            return null;
        }
        String resTypeName = context.getResources().getResourceTypeName(id);

        if (skinAttrType.supports(view) && skinAttrType.getResType().equals(resTypeName)) {
            return new SkinApplier.SkinAttrEntry(resName, skinAttrType);
        }

        return null;
    }

}

/*
 * Resolves resources for the current day or night theme, where each night resource is the day
 * resource's entry name plus "_night". On first request, mappingRes looks up both variants and
 * stores them in per-theme SparseIntArray tables. Later lookups read the table for mCurrentTheme:
 * resource ids for drawables and bitmaps, resolved ARGB values for colors. Curve colors and curve
 * text entries come from asset files that the static initializer parses once, when the class
 * loads. changeMode flips the shared mCurrentTheme and notifies registered listeners;
 * switchDayNight also saves the new theme and updates the status bar.
 */
package com.evtanix.android.theme;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.cache.BitmapCacheManager;
import com.evtanix.plat.android.HexinApplication;
import com.ryg.dynamicload.proxy.DLActivityProxy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import unnamed.BitmapDimmer;
import unnamed.CurveText;
import unnamed.SharedPrefs;
import unnamed.ThemeChangeListener;

public class ThemeManager {
    private static final String TAG = "ThemeManager";
    public static final int DAY = 0;// 白天模式
    public static final int NIGHT = 1;// 黑夜模式
    public static final String CURVE_GREEN = "green";
    public static final String CURVE_RED = "red";
    public static final String CURVE_GREY = "grey";

    public static final String STR_DRAWABLE = "drawable"; //资源类型drawable
    public static final String STR_COLOR = "color"; //资源类型color
    public static final String STR_NIGHTRES_END = "_night";
    public static final int COLLECT_COLOR = 1;// color的mapping集合key值
    public static final int COLLECT_BITMAP = 2;// bipmap的mapping集合key值
    public static final int COLLECT_DRAWABLE = 3;// drawable的mapping集合key值
    public static final int COLLECT_CURVE_COLOR_DAY = 4;// 白天模式下曲线颜色表
    public static final int COLLECT_CURVE_COLOR_NIGHT = 5;// 夜间模式下曲线颜色表
    public static final String CURVE_COLOR_DAY_FILENAME = "curvecolor.txt";
    public static final String CURVE_COLOR_NIGHT_FILENAME = "curvecolor_night.txt";
    public static final String CURVE_TEXT_COLOR_FILENAME = "curvetextcolor.txt";
    /**
     * Starts at DAY (0). Every theme-dependent lookup reads it. Values other than DAY or NIGHT
     * make getCacheCollect throw, and curve lookups treat them as night.
     */
    private static int mCurrentTheme;
    private static BitmapDimmer bitmapToneHandler = new BitmapDimmer();

    /**
     * Holds six tables keyed by getKey strings such as "10" (color, day) or "31" (drawable,
     * night). Each table maps a day resource id to that theme's drawable id or resolved color.
     * Entries are always added in day/night pairs by mappingRes.
     */
    private static HashMap<String, SparseIntArray> mappings = new HashMap<String, SparseIntArray>();

    /**
     * Maps curve color names from curvecolor.txt to opaque ARGB ints. getCurveColor reads it in
     * DAY.
     */
    private static HashMap<String, Integer> curveDayMapping = new HashMap<String, Integer>();

    private static HashMap<String, Integer> curveNightMapping = new HashMap<String, Integer>();

    /**
     * Maps integer keys from curvetextcolor.txt to CurveText entries. This one table serves both
     * themes.
     */
    private static SparseArray<CurveText> curveTextMapping = new SparseArray<CurveText>();

    private static List<ThemeChangeListener> onThemeChangeListeners = new ArrayList<ThemeChangeListener>();

    static {
        // initCollections runs first so the tables exist before anything else touches them.
        // initCurveColor reads assets through the application context, so that context must exist
        // when this class is first used.
        initCollections();
        initCurveColor();
    }

    private static void initCollections() {
        mappings.put(getKey(COLLECT_COLOR, DAY), new SparseIntArray());
        mappings.put(getKey(COLLECT_COLOR, NIGHT), new SparseIntArray());
        mappings.put(getKey(COLLECT_BITMAP, DAY), new SparseIntArray());
        mappings.put(getKey(COLLECT_BITMAP, NIGHT), new SparseIntArray());
        mappings.put(getKey(COLLECT_DRAWABLE, DAY), new SparseIntArray());
        mappings.put(getKey(COLLECT_DRAWABLE, NIGHT), new SparseIntArray());
    }

    /**
     * 初始化曲线颜色表
     */
    private static void initCurveColor() {
        // 白天曲线颜色表
        parseCurveColor(CURVE_COLOR_DAY_FILENAME, curveDayMapping);
        // 夜间曲线颜色表
        parseCurveColor(CURVE_COLOR_NIGHT_FILENAME, curveNightMapping);
        // 白天和夜间曲线文字颜色表
        parseCurveTextColor(CURVE_TEXT_COLOR_FILENAME, curveTextMapping);
    }

    /**
     * Reads lines of the form name=hex. Each line must split on "=" into exactly two non-empty
     * parts; other lines are skipped. The alpha byte is forced to ff, so "rise=ff3333" stores
     * 0xffff3333. A value Integer.parseInt cannot read throws, and the catch below ends the whole
     * file, keeping only the entries read before that line. Key and value are not trimmed.
     */
    private static void parseCurveColor(String fileName, HashMap<String, Integer> mapping) {
        if (fileName == null || "".equals(fileName)) {
            throw new NullPointerException("parseCurveColor():fileName is null");
        }
        Context ctx = HexinApplication.getHxApplication();
        BufferedReader reader = null;
        InputStream is = null;
        try {
            is = ctx.getAssets().open(fileName);
            reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
            String line = null;
            String[] result = null;
            while ((line = reader.readLine()) != null) {
                result = line.split("=");
                if (isArrayAvaliable(result) && result.length == 2) {
                    // The alpha OR makes a six-digit value opaque. An eight-digit value above
                    // 7fffffff is out of int range and fails the parse.
                    mapping.put(result[0], 0xff000000 | Integer.parseInt(result[1], 16));
                }
            }

        } catch (Exception e) {
            // A missing asset, a bad encoding or a parse failure all land here. The method then
            // returns with whatever entries it had already added.
            Log.e(TAG, "parseCurveColor():e=" + e.getMessage());
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }

                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads lines of the form int=keys,value, where keys are joined by '&'. For example,
     * "3=up&rise,ff0000" stores key 3 with keys ["up","rise"] and value "ff0000". A right side
     * without exactly two non-empty comma parts is skipped. A key that is not an integer throws,
     * which stops reading the rest of the file.
     */
    private static void parseCurveTextColor(String fileName, SparseArray<CurveText> mapping) {
        if (fileName == null || "".equals(fileName)) {
            throw new NullPointerException("parseCurveColor():fileName is null");
        }
        Context ctx = HexinApplication.getHxApplication();
        BufferedReader reader = null;
        InputStream is = null;
        try {
            is = ctx.getAssets().open(fileName);
            reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
            String line = null;
            String[] result = null;
            String[] keysOrValue = null;
            int key = 0;
            CurveText curveText = null;
            while ((line = reader.readLine()) != null) {
                result = line.split("=");
                if (isArrayAvaliable(result) && result.length == 2) {

                    key = Integer.parseInt(result[0].trim());

                    // Reset for each line so that an entry from a previous line is never stored
                    // again under this line's key.
                    curveText = null;
                    keysOrValue = result[1].split(",");
                    if (isArrayAvaliable(keysOrValue) && keysOrValue.length == 2) {
                        curveText = new CurveText();
                        String s = keysOrValue[0].trim();
                        String[] temp = null;
                        if (s.indexOf('&') >= 0) {
                            temp = s.split("&");
                        } else {
                            temp = new String[1];
                            temp[0] = s;
                        }
                        curveText.setKeys(temp);
                        curveText.setValue(keysOrValue[1].trim());
                    }
                    if (curveText != null) {
                        mapping.put(key, curveText);
                    }
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "parseCurveColor():e=" + e.getMessage());
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }

                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false for a null array or for any null or empty element. Since String.split drops
     * trailing empty strings, "a=" yields one part, which fails the length check. "=b" yields an
     * empty first part, which is rejected here.
     */
    private static boolean isArrayAvaliable(String[] array) {
        if (array == null) {
            return false;
        }
        for (int i = 0; i < array.length; i++) {
            if (array[i] == null || "".equals(array[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * 设置当前主题皮肤
     *
     * @param mode 皮肤模式
     */
    public static void setCurrentTheme(int mode) {
        // Only stores the mode. Unlike changeMode, it does not notify listeners and accepts any
        // int.
        if (mCurrentTheme != mode) {
            mCurrentTheme = mode;
        }
    }


    public static int getCurrentTheme() {
        return mCurrentTheme;
    }

    /**
     * getCurveColor:获取曲线颜色. intcolorInter=Integer.parseInt(curveMap.get(key),
     * 16); int color=0xff000000 | colorInter;
     *
     * @param colorKey 颜色key
     */
    public static int getCurveColor(String colorKey) {
        if (colorKey == null || "".equals(colorKey)) {
            throw new NullPointerException("getCurveColor():your input colorKey=" + colorKey);
        }
        Integer integer = null;
        // Any theme other than DAY reads the night table.
        if (mCurrentTheme == DAY) {
            // 获取白天曲线颜色表中的值
            integer = curveDayMapping.get(colorKey);
        } else {
            // 获取黑夜曲线颜色表中的值
            integer = curveNightMapping.get(colorKey);
        }
        // Unknown keys are an error rather than a default color, so callers must use names present
        // in the asset file.
        if (integer == null) {
            throw new IllegalArgumentException("getCurveColor():No color found by the key="
                    + colorKey);
        }
        return integer;
    }

    /**
     * Same as getCurveColor, but the theme is given by the caller. Any value other than DAY reads
     * the night table.
     */
    public static int getCurveAppointColor(String colorKey, int curTheme) {
        if (colorKey == null || "".equals(colorKey)) {
            throw new NullPointerException("getCurveColor():your input colorKey=" + colorKey);
        }
        Integer integer = null;
        if (curTheme == DAY) {
            // 获取白天曲线颜色表中的值
            integer = curveDayMapping.get(colorKey);
        } else {
            // 获取黑夜曲线颜色表中的值
            integer = curveNightMapping.get(colorKey);
        }
        if (integer == null) {
            throw new IllegalArgumentException("getCurveColor():No color found by the key="
                    + colorKey);
        }
        return integer;
    }

    /**
     * 获取当前皮肤的drawable资源id
     *
     * @param resId
     * @return int
     */
    public static int getDrawableRes(int resId) {
        return getDrawableRes(HexinApplication.getHxApplication(), resId);
    }

    /**
     * 获取当前皮肤的drawable资源id
     *
     * @param content
     * @param resId
     * @return int
     */
    public static int getDrawableRes(Context content, int resId) {
        // A missing entry reads as 0. On a miss, mappingRes fills both the day and night tables
        // for resId, so the second read finds it. In DAY the result is resId itself; in NIGHT it
        // is the id of the resource named with "_night".
        SparseIntArray collects = getCacheCollect(COLLECT_DRAWABLE);
        Integer resDrawableId = collects.get(resId);
        if (resDrawableId == null || resDrawableId == 0) {
            mappingRes(content, STR_DRAWABLE, COLLECT_DRAWABLE, resId);
            resDrawableId = collects.get(resId);
        }
        return resDrawableId;
    }

    /**
     * 获取指定皮肤的drawable资源id
     *
     * @param content
     * @param resId
     * @return int
     */
    public static int getDrawableRes(Context content, int resId, int resTheme) {
        // A resTheme of -1 means the current theme; otherwise it must be DAY or NIGHT, or
        // getCacheCollect throws. Because mappingRes fills both themes, the re-read succeeds for
        // either theme.
        SparseIntArray collects = getCacheCollect(COLLECT_DRAWABLE, resTheme);
        Integer resDrawableId = collects.get(resId);
        if (resDrawableId == null || resDrawableId == 0) {
            mappingRes(content, STR_DRAWABLE, COLLECT_DRAWABLE, resId);
            resDrawableId = collects.get(resId);
        }
        return resDrawableId;
    }

    /**
     * getColor:获取color. <br/>
     * 资源名加后缀 _night 即为夜间模式对应的资源
     */
    public static int getColor(int resId) {
        return getColor(HexinApplication.getHxApplication(), resId);
    }

    /**
     * getColor:获取color
     *
     * @param resId
     * @return int
     */
    public static int getColor(Context content, int resId) {
        // Returns a resolved ARGB color value, not a resource id. A null context yields 0.
        if (content != null) {

            SparseIntArray collects = getCacheCollect(COLLECT_COLOR);
            if (collects == null) {
                throw new NullPointerException("getColor():cache collect is null");
            }
            int realRes = collects.get(resId);
            // 0 stands for not cached yet. A color whose resolved value is 0 is therefore resolved
            // again on each call, and the result is still 0.
            if (realRes == 0) {
                mappingColorRes(content, resId);
                realRes = collects.get(resId);
            }
            return realRes;
        }
        return 0;
    }

    /**
     * 获取ColorStateList对象
     *
     * @param content
     * @param resId
     * @return ColorStateList
     */
    public static ColorStateList getColorStateList(Context content, int resId) {
        // Resolves the night variant on every call and never uses the mapping tables. Like
        // mappingRes, it throws if no "_night" resource exists, even in DAY.
        if (content == null) {
            throw new NullPointerException("mappingRes():content is null");
        }
        // 判断是否具有转换的必要
        Resources resource = content.getResources();
        String name = resource.getResourceEntryName(resId);
        String type = resource.getResourceTypeName(resId);
        ColorStateList resColorStateList = null;
        if (name == null || "".equals(name)) {
            return ColorStateList.valueOf(resId);
        }
        // 获取夜间模式起资源id
        int res_1 = resource.getIdentifier(name + STR_NIGHTRES_END, type,
                getPackageName(content));
        if (res_1 == 0) {
            throw new IllegalArgumentException("mappingRes():resource name " + name
                    + " is not standard, please fix it!for example:res+'" + STR_NIGHTRES_END + "' ");
        }
        if (mCurrentTheme == DAY) {
            resColorStateList = resource.getColorStateList(resId);
        } else {
            resColorStateList = resource.getColorStateList(res_1);
        }
        if (resColorStateList == null) {
            resColorStateList = ColorStateList.valueOf(resId);
        }
        return resColorStateList;
    }

    /**
     * 取得bitmap
     *
     * @param cacheId 图片的cacheId
     * @return Bitmap
     */
    public static Bitmap getBitmap(Context context, int cacheId, int id) {
        // First maps the day drawable id to the current theme's id, then loads that id from
        // BitmapCacheManager under cacheId. On a cache miss, a null context throws in mappingRes
        // before the null check below is reached.
        SparseIntArray bitmap = getCacheCollect(COLLECT_BITMAP);
        int curId = bitmap.get(id);
        if (curId == 0) {
            mappingBitmapRes(context, id);
            curId = getCacheCollect(COLLECT_BITMAP).get(id);
        }
        if (curId == 0 || context == null) {
            return null;
        }
        return BitmapCacheManager.getInstance().getBitmap(context, cacheId, curId);
    }

    /**
     * 取得色调变换的bitmap
     *
     * @param context
     * @param id
     * @return Bitmap
     */
    public static Bitmap getTransformedBitmap(Context context, int id) {
        // Loads the bitmap as-is, then applies the night tone only when the theme is not DAY.
        Bitmap bmp = BitmapCacheManager.getInstance().getBitmap(context, id);
        return getTransformedBitmap(bmp);
    }


    /**
     * 取得色调变换的bitmap
     *
     * @param cacheId 图片的cacheId
     * @return Bitmap
     */
    public static Bitmap getTransformedBitmap(Context context, int cacheId, int id) {
        Bitmap bmp = BitmapCacheManager.getInstance().getBitmap(context, cacheId, id);
        return getTransformedBitmap(bmp);
    }

    /**
     * 夜间模式下返回色调变换后的bitmap
     *
     * @param bmp
     * @return Bitmap
     */
    public static Bitmap getTransformedBitmap(Bitmap bmp) {
        // In DAY the same instance is returned. In any other theme, the BitmapDimmer result is
        // returned.
        if (bmp == null) {
            return null;
        }
        if (mCurrentTheme == DAY) {
            return bmp;
        }
        return bitmapToneHandler.dim(bmp);
    }

    public static void switchDayNight(Activity activity) {
        // The toggle and the listener callbacks happen first, so listeners run before the new
        // theme is saved. The theme is then stored under "system_theme" in the "_sp_system_theme"
        // preferences.
        changeMode();
        SharedPrefs.putInt("_sp_system_theme", "system_theme",
                getCurrentTheme());
        //皮肤切换 需要做stastu bar translucent处理
        MiddlewareProxy.statusTranslucent(activity);
        //改变statusbar页面背景
        MiddlewareProxy.changeStatusBackgroud(activity, false);
    }

    // 白天，夜间模式切换
    private static void changeMode() {
        // Any value other than DAY, including one set through setCurrentTheme, switches to DAY.
        if (mCurrentTheme == DAY) {
            mCurrentTheme = NIGHT;

        } else {
            mCurrentTheme = DAY;
        }

        notifyThemeChanged();
    }

    /**
     * Releases whatever BitmapCacheManager holds under cacheId. The theme mapping tables are left
     * as they are.
     */
    public static void recycleResource(int cacheId) {
        BitmapCacheManager.getInstance().recycleResource(cacheId);
    }

    private static void mappingColorRes(Context content, int resId) {
        mappingRes(content, STR_COLOR, COLLECT_COLOR, resId);
    }

    private static void mappingBitmapRes(Context content, int resId) {
        mappingRes(content, STR_DRAWABLE, COLLECT_BITMAP, resId);
    }

    /**
     * Fills one pair of entries in the day and night tables of the given collect for resId. It
     * checks, in order: the context is non-null, the collect is known, the resource type matches
     * includedType ignoring case, and a name+"_night" resource of the same type exists. An empty
     * entry name returns without caching, so callers then read 0.
     */
    private static void mappingRes(Context content, String includedType, int collect, int resId) {
        if (content == null) {
            throw new NullPointerException("mappingRes():content is null");
        }
        if (collect != COLLECT_BITMAP && collect != COLLECT_DRAWABLE && collect != COLLECT_COLOR) {
            throw new IllegalArgumentException("mappingRes():collectkey is not correct!");
        }
        // 判断是否具有转换的必要
        Resources resource = content.getResources();
        String name = resource.getResourceEntryName(resId);
        String type = resource.getResourceTypeName(resId);
        if (includedType == null || !includedType.equalsIgnoreCase(type)) {
            throw new IllegalArgumentException("mappingRes():type is not correct,now type is "
                    + type + "，need type=" + includedType);
        }
        if (name == null || "".equals(name)) {
            return;
        }

        // 获取夜间模式起资源id
        int res_1 = resource.getIdentifier(name + STR_NIGHTRES_END, type,
                getPackageName(content));
        if (res_1 == 0) {
            throw new IllegalArgumentException("mappingRes():resource name " + name
                    + " is not standard, please fix it!for example:res+'" + STR_NIGHTRES_END + "' ");
        }

        // Colors are resolved to values now. For example, "title" becomes getColor(title) for day
        // and getColor(title_night) for night. Drawables and bitmaps store ids: resId for day and
        // the "_night" id for night.
        if (collect == COLLECT_COLOR) {
            mappings.get(getKey(collect, DAY)).put(resId, resource.getColor(resId));
            mappings.get(getKey(collect, NIGHT)).put(resId, resource.getColor(res_1));
        } else {
            mappings.get(getKey(collect, DAY)).put(resId, resId);
            mappings.get(getKey(collect, NIGHT)).put(resId, res_1);
        }
    }

    /**
     * A DLActivityProxy reports the plugin package, where the plugin's "_night" resources are
     * defined. Other contexts use their own package.
     */
    private static String getPackageName(Context ctx) {
        if (ctx instanceof DLActivityProxy) {
            return ((DLActivityProxy) ctx).getPluginPackageName();
        } else {
            return ctx.getPackageName();
        }
    }

    /**
     * Builds the same string as getKey but without validation. For example, COLLECT_BITMAP in
     * NIGHT gives "21". An unknown collect or theme finds no table and throws.
     */
    private static SparseIntArray getCacheCollect(int collectcatge) {
        final String key = collectcatge + "" + mCurrentTheme;
        SparseIntArray array = mappings.get(key);

        if (array == null) {
            throw new IllegalArgumentException("your input key is illegal!");
        }
        return array;
    }

    /**
     * A resTheme of -1 falls back to the current theme. Otherwise the given theme is used
     * directly.
     */
    private static SparseIntArray getCacheCollect(int collectcatge, int resTheme) {
        String key = "";
        if (resTheme == -1) {
            key = collectcatge + "" + mCurrentTheme;
        } else {
            key = collectcatge + "" + resTheme;
        }
        SparseIntArray array = mappings.get(key);
        if (array == null) {
            throw new IllegalArgumentException("your input key is illegal!");
        }
        return array;
    }

    /**
     * Rejects unknown collects and themes, so only the six keys made in initCollections can be
     * produced. The key is a plain concatenation, such as 3 and 1 giving "31".
     */
    private static String getKey(int collectcatge, int dayOrNight) {
        if (collectcatge != COLLECT_DRAWABLE && collectcatge != COLLECT_BITMAP
                && collectcatge != COLLECT_COLOR) {
            throw new IllegalArgumentException("your input key is illegal!");
        }

        if ((dayOrNight != DAY) && dayOrNight != NIGHT) {
            throw new IllegalArgumentException("your input dayorNight is illegal!");
        }
        return collectcatge + "" + dayOrNight;
    }

    /**
     * 添加观察者，当皮肤切换时，调用Listener的notifyThemeChanged方法
     *
     * @param l
     */
    public static void addThemeChangeListener(ThemeChangeListener l) {
        // Null is ignored. Duplicates are detected with contains, which compares by equals, so one
        // listener is called once per change however often it is added.
        if (l == null) {
            return;
        }
        if (!onThemeChangeListeners.contains(l)) {
            onThemeChangeListeners.add(l);
        }
    }

    /**
     * 移除观察者
     *
     * @param l
     */
    public static void removeThemeChangeListener(ThemeChangeListener l) {
        // Null is ignored. remove drops the first element equal to l, and nothing happens if l is
        // absent.
        if (l == null) {
            return;
        }
        onThemeChangeListeners.remove(l);
    }

    /**
     * 通知白天黑夜切换
     */
    private static void notifyThemeChanged() {
        if (onThemeChangeListeners != null) {
            // Listeners are called in the order they were added, on the caller's thread. A
            // listener that adds or removes listeners during this loop changes the list, not the
            // snapshot being iterated.
            Iterator<ThemeChangeListener> it =
                    new ArrayList<ThemeChangeListener>(onThemeChangeListeners).iterator();
            while (it.hasNext()) {
                it.next().notifyThemeChanged();
            }
        }
    }

    /**
     * Returns the shared table itself, not a copy, so any change a caller makes is seen by every
     * later caller.
     */
    public static SparseArray<CurveText> getCurveTextMapping() {
        return curveTextMapping;
    }
}

/*
 * Merges the classes of an external dex file into the class loader that loaded this utility, so
 * ordinary lookups through that loader can find them. A DexClassLoader opens the file with the
 * host loader as its parent. Reflection then reads the dexElements array from both loaders'
 * pathList objects, joins the arrays host-first and writes the result back into the host's
 * pathList. A failure inside the merge is reported through a user-behavior action found in
 * ObjectBridge, and the method then returns false.
 */
package com.evtanix.bull.utils;

import android.annotation.SuppressLint;
import android.util.Log;

import com.evtanix.bull.module.ObjectBridge;
import com.evtanix.bull.plugininterface.BullUserBehaviorSaveInterface;

import dalvik.system.DexClassLoader;
import dalvik.system.PathClassLoader;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

public class BullDexLoaderUtil {

    private static final String PACKAGE_NAME = "guangdaExcption";
    
    private static final String SDK_SCHEME = "guangdasdk";
    
    private static final String TAG = "BullDexLoaderUtil";

    // 将外部dex的dexElements合并到当前PathClassLoader中
    @SuppressLint("NewApi")
    public synchronized static Boolean injectAboveEqualApiLevel14(String optDexPath, 
                                                                  String optOutputPath, 
                                                                  String libpath, 
                                                                  String appClassName) {
        Log.i(TAG, "--> injectAboveEqualApiLevel14");
        // The loader of this class must be a PathClassLoader. This cast and the DexClassLoader
        // construction sit outside the try, so failures there are thrown to the caller instead of
        // returning false.
        PathClassLoader pathClassLoader    = (PathClassLoader) BullDexLoaderUtil.class.getClassLoader();
        ClassLoader dexClassLoader         = new DexClassLoader(optDexPath, optOutputPath, libpath, pathClassLoader);
        String      exceptionMsg = "";
        try {    
            // Loading appClassName first makes the method fail before any merge when the external
            // dex cannot supply that class.
            dexClassLoader.loadClass(appClassName);
            
            // exceptionMsg records the stage reached, so the error report shows which reflective
            // step threw.
            exceptionMsg = "pathList";
            Object pathList = getPathList(pathClassLoader);
            
            exceptionMsg = "dexElements";
            Object leftDexElements  = getDexElements(getPathList(pathClassLoader));
            Object rightDexElements = getDexElements(getPathList(dexClassLoader));
            // Host elements come first, so a class present in both dex sets still resolves to the
            // host's copy.
            Object dexElements      = combineArray(leftDexElements, rightDexElements);
            
            exceptionMsg = "setFiled";
            Class clazz = pathList.getClass();
            // Writes into the same pathList object read above, replacing the host loader's element
            // array.
            setField(pathList, clazz, "dexElements", dexElements);
        } catch (Exception e) {
            saveBehaviorGuangdaLoadError((e.getClass().getName() + "+ exceptionMsg = " + exceptionMsg));
            e.printStackTrace();
            return false;
        }
        Log.i(TAG, "<-- injectAboveEqualApiLevel14 End.");
        return true;
    }
    
    private static Object getPathList(Object baseDexClassLoader) 
            throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        
        // pathList is declared on BaseDexClassLoader rather than on the runtime subclass, so the
        // field is looked up on that class by name.
        Class baseDexClassLoaderClass = Class.forName("dalvik.system.BaseDexClassLoader");
        return getField(baseDexClassLoader, baseDexClassLoaderClass, "pathList");
    }
    
    private static Object getDexElements(Object pathList) throws IllegalAccessException, NoSuchFieldException { 
        return getField(pathList, pathList.getClass(), "dexElements");
    }
    
    /**
     * getDeclaredField searches only the given class, not its superclasses, which is why callers
     * pass the class that declares the field.
     */
    private static Object getField(Object obj, Class cl, String field) 
            throws NoSuchFieldException, IllegalAccessException {
        
        Field localField = cl.getDeclaredField(field);
        localField.setAccessible(true);
        return localField.get(obj);
    }
    
    private static void setField(Object obj, Class cl, String field, Object value) 
            throws NoSuchFieldException, IllegalAccessException {
        
        Field localField = cl.getDeclaredField(field);
        localField.setAccessible(true);
        localField.set(obj, value);
    }
    
    /**
     * The result takes the first array's component type and holds the first array's elements
     * followed by the second's. With lengths 2 and 3, slots 0-1 come from the first array and
     * slots 2-4 from the second at index i - 2.
     */
    private static Object combineArray(Object firstArray, Object secondArray) {
        
        Class localClass = firstArray.getClass().getComponentType();
        int firstArrayLength  = Array.getLength(firstArray);
        int secondArrayLength = Array.getLength(secondArray);
        int allLength = firstArrayLength + secondArrayLength;
        Object result = Array.newInstance(localClass, allLength);
        for (int i = 0; i < allLength; ++i) {
            if (i < firstArrayLength) {
                Array.set(result, i, Array.get(firstArray, i));
            } else {
                Array.set(result, i, Array.get(secondArray, i - firstArrayLength));
            }
        }
        return result;
    }
    
    
     /**
     * 保存用户行为报错接口
     */
    public static void saveBehaviorGuangdaLoadError(String errMassage){
        // Does nothing when no object is registered under this key. Otherwise it passes the two
        // constants, an empty third argument and "load_error" as the event.
        BullUserBehaviorSaveInterface action = (BullUserBehaviorSaveInterface) ObjectBridge.getInstance().getObject("action_userbehavior_save");
        if (action != null) {
            action.savePluginLoaderErrorToZZ(PACKAGE_NAME,SDK_SCHEME, "", "load_error", errMassage);
        }
    }
}

/*
 * Static helpers that decide whether the floating watch-list window may run, and that start,
 * refresh or stop it through FloatWindowManager. They also keep the list of stocks the window
 * shows. The on/off switch comes from SpDingPanRecord, the permission from
 * FloatWindowPermissionManager and the live watch list from MiddlewareProxy. The window's own
 * stock list is stored as Gson JSON in AppConfigStore; getSavedModels reconciles it with the live
 * watch list and writes it back, and getMergedModels and containsCode build on it. When
 * MiddlewareProxy reports a temporary user, the list methods return empty results.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.evtanix.android.floatwindow.DataItemModel;
import com.evtanix.android.floatwindow.FloatWindowSmallBaseView;
import com.evtanix.android.futures.sp.SpDingPanRecord;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.Hexin;
import com.evtanix.plat.android.HexinApplication;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class SelfStockFloatManager {

    //是否启动自选股浮窗
    public static boolean isSelfStockEnabled() {
        return SpDingPanRecord.isDingPanOpened();
    }

    //自选股浮窗是否被允许显示
    public static boolean isFloatWindowAllowed() {
        // Both the switch and the permission must be true. &= does not short-circuit, so the
        // permission is checked even when the switch is off.
        boolean ret = true;
        //是否被允许
        ret &= isSelfStockEnabled();
        //无权限等
        boolean isGranted = FloatWindowPermissionManager.getInstance().hasPermission(HexinApplication.getHxApplication());
        ret &= isGranted;
        return ret;
    }

    //自选股浮窗是否被允许显示
    public static boolean isFloatWindowAllowed2() {
        return isFloatWindowAllowed();
    }
    /**
     * The checks run in a fixed order. If the switch is off, nothing changes. A temporary user
     * also turns the switch off, and a missing permission stops any open window. Only after these
     * does it refresh an existing window or show a new small one.
     */
    public static void refreshFloatWindow() {
        //判断是否开启自选浮窗
        boolean isCodeEmpty = !isSelfStockEnabled();
        if (isCodeEmpty) {
            return;
        }
        //检查是否登录，防止未加载用户信息导致的crash
        boolean isOnline = !MiddlewareProxy.isUserInfoTemp();
        if (!isOnline) {
            // Stores the switch as off, so later refreshes return at the first check until it is
            // turned on again.
            SpDingPanRecord.setDingPanOpened(false);
            return;
        }
        if (!isFloatWindowAllowed2()) {
            stopFloatWindowIfIdle();
            return;
        }
        //判断是否开启或关闭自选浮窗
        if (hasFloatWindow()) {
            sendFloatWindowRequest();
        }else{
            startFloatWindow();
        }
    }

    private static void sendFloatWindowRequest() {
        // Only one window gets the request; the big window takes priority when both exist.
        if (FloatWindowManager.getBigWindow() != null) {
            FloatWindowManager.getBigWindow().sendRequest();
        } else if (FloatWindowManager.getSmallWindow() != null) {
            FloatWindowManager.getSmallWindow().sendRequest();
        }
    }

    //无权限或被禁用，则停止已经在运行的窗口
    public static void stopFloatWindowIfIdle() {
        if (!isFloatWindowAllowed2()) {//没有权限/未启动等
            if (hasFloatWindow()) {//拥有浮窗
                stopFloatWindow();
            }
        }
    }

    //回到Hexin界面时重新安排浮窗
    public static void onActivityResumed(Activity activity) {

        boolean canRun = ProcessStatus.canRun();
        // The relayout happens only when ProcessStatus.canRun() is true and the resumed activity
        // is of the type checked here.
        boolean isHexinActivity = activity instanceof Hexin;
        if (canRun && isHexinActivity) {
            FloatWindowManager.scheduleWindowRelayout();
        }
    }

    //自选编辑完成后更新
    public static void onCodesChanged(String codes) {
        FloatWindowSmallBaseView smallWindow = FloatWindowManager.getSmallWindow();
        if (smallWindow != null) {
            smallWindow.onCodesChange(codes);
        }
    }

    //判断浮窗是否存在
    public static boolean hasFloatWindow() {
        return FloatWindowManager.getSmallWindow() != null || FloatWindowManager.getBigWindow() != null;
    }

    //开启浮窗操作
    public static void startFloatWindow() {
        // Hides the big window before showing the small one in its default mode.
        FloatWindowManager.hideBigWindow(HexinApplication
                .getHxApplication());
        FloatWindowManager.showSmallWindowDefault(HexinApplication
                .getHxApplication());
    }

    public static void startFloatWindowMode(int floatMode) {
        FloatWindowManager.hideBigWindow(HexinApplication
                .getHxApplication());
        FloatWindowManager.showSmallWindow(HexinApplication
                .getHxApplication(), floatMode);
    }

    //更新浮窗
    public static void updateFloatWindow() {
        // Dismisses the float windows through FloatWindowManager; nothing is redrawn here.
        FloatWindowManager.dismissFloatWindows(HexinApplication
                .getHxApplication());
    }


    //浮窗关闭操作
    public static void stopFloatWindow() {
        // Stops the real-time data request registered under id 9001 before hiding both windows.
        MiddlewareProxy.requestStopRealTimeData(9001);

        FloatWindowManager.hideBigWindow(HexinApplication.getHxApplication());
        FloatWindowManager.hideSmallWindow(HexinApplication.getHxApplication());
    }




    public static void onNetworkChanged(boolean isConnected) {
        FloatWindowSmallBaseView floatView = FloatWindowManager.getSmallWindow();
        AppLog.logInfo("floatwindow", "onNetworkConnectivityChanged(), smallWindow=" + floatView
                + " ,isHasNetWorkConnectivity=" + isConnected);
        if (floatView != null) {
            floatView.setScrollEnabled(isConnected);
        }
    }


    //获取自选股列表
    public static List<DataItemModel> getSelfStockModels() {
        // Builds models from the live watch list, skipping null entries and empty codes. A
        // temporary user or an empty watch list gives an empty, mutable list.
        List<DataItemModel> models = new ArrayList<>();
        //不为userinfoTemp的时候才显示
        if (!MiddlewareProxy.isUserInfoTemp()) {
            Vector<EQBasicStockInfo> infoVector = MiddlewareProxy.getSelfStockInfoList();
            if (infoVector != null && !infoVector.isEmpty()) {
                int size = infoVector.size();
                for (int i = 0; i < size; i++) {
                    EQBasicStockInfo info = infoVector.get(i);
                    if (info != null && !TextUtils.isEmpty(info.getCode())) {
                        DataItemModel model = new DataItemModel();
                        model.setName(info.getName());
                        model.setCode(info.getCode());
                        model.setMarket(info.getMarket());
                        models.add(model);
                    }
                }
            }
        }
        return models;
    }

    public static void saveModels(List<DataItemModel> models) {
        // A null or empty list is not written, so the previously stored JSON stays in place.
        if (models != null && !models.isEmpty()) {
            Type type = new TypeToken<List<DataItemModel>>() {
            }.getType();
            AppConfigStore.setDingPanCodeBean(new Gson().toJson(models, type));
        }

    }

    private static List<DataItemModel> loadSavedModels() {
        List<DataItemModel> result = new ArrayList<>();

        // Malformed JSON is logged and the method returns an empty list.
        if (!TextUtils.isEmpty(AppConfigStore.getDingPanCodeBean())) {
            Type type = new TypeToken<List<DataItemModel>>() {
            }.getType();
            try {
                result = new Gson().fromJson(AppConfigStore.getDingPanCodeBean(), type);
            } catch (JsonSyntaxException e) {
                AppLog.logThrowable(e);
            }
        }
        return result;
    }

    public static List<DataItemModel> getSavedModels(){
        // Loads before checking the user, so a temporary user gets an immutable empty list while
        // the stored JSON stays untouched.
        List<DataItemModel> savedModels = loadSavedModels();

        if(MiddlewareProxy.isUserInfoTemp()){
            return Collections.emptyList();//注销用户，总是返回空
        }

        //过滤不在自选中的model
        for(Iterator<DataItemModel> ite = savedModels.iterator();ite.hasNext();){
            DataItemModel model = ite.next();
            if(model==null || TextUtils.isEmpty(model.getCode()) || !isSelfStock(model.getCode())){
                ite.remove();
            }
        }
        //为空，则取自选中的第一个作为选中的model
        if(savedModels.isEmpty()){
            List<DataItemModel> models = getSelfStockModels();
            if(models.isEmpty()){
                saveModels(savedModels);//持久化
                return Collections.emptyList();//无自选
            }
            DataItemModel model = models.get(0);
            model.setSelected(true);
            model.markTimestampNow();
            savedModels.add(model);
        }
        //按逆序排序
        Collections.sort(savedModels, Collections.<DataItemModel>reverseOrder());
        saveModels(savedModels);//持久化
        return savedModels;
    }
    //当前自选股列表是否为空
    public static boolean isSelfStockEmpty() {
        return getSelfStockModels().isEmpty();
    }


    //获取已保存的股票列表，加上自选股列表中不在该列表中的股票
    public static List<DataItemModel> getMergedModels() {
        List<DataItemModel> selfStockModels = getSelfStockModels();
        if(selfStockModels.isEmpty()){
            return Collections.emptyList();//当前无自选，则没必要加历史记录
        }
        // Saved models come first, in their sorted order, and watch-list stocks not already saved
        // are appended after them. Each containsCode call reloads, filters and rewrites the saved
        // list.
        List<DataItemModel> modelsHasOffsetData = getSavedModels();
        List<DataItemModel> finalModels = new ArrayList<>(modelsHasOffsetData.size());
        finalModels.addAll(modelsHasOffsetData);
        for(DataItemModel model:selfStockModels){
            if(model!=null && !containsCode(model.getCode())){
                finalModels.add(model);
            }
        }
        return finalModels;
    }


    public static boolean containsCode(String code) {

        if (TextUtils.isEmpty(code)) {
            return false;
        }
        for (DataItemModel model : getSavedModels()) {
            if (model != null && TextUtils.equals(model.getCode(), code)) {
                return true;
            }
        }
        return false;
    }

    //已保存的列表是否为空
    public static boolean isModelsEmpty() {
        return getSavedModels().isEmpty();
    }

    private static boolean isSelfStock(String code) {
        if (TextUtils.isEmpty(code)) {
            return false;
        }
        // Scans the live watch list for an exact code match; a null or empty code returns false
        // before the scan.
        Vector<EQBasicStockInfo> infoVector =  MiddlewareProxy.getSelfStockInfoList();
        if (infoVector != null && !infoVector.isEmpty()) {
            for (int i = 0; i <infoVector.size(); i++) {
                EQBasicStockInfo info = infoVector.get(i);
                if (TextUtils.equals(code, info.getCode())) {
                    return true;
                }
            }
        }
        return false;
    }


}

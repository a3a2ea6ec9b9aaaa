package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The app's scene: the start data and the managers every page reaches through ManagerRegistry and
 * MiddlewareProxy. initRes (the launcher's worker thread) loads the start data: the menu tree of
 * pages and tabs (asset menutree.dat, in NodeParser's format), the trade data store, the frame
 * groups, the page factory, the managers and the function settings (asset function.properties).
 * init (the main activity) hands them to MiddlewareProxy with the activity's UI manager; actions
 * and events then go to that UI manager.
 */
public class AppState extends BaseScene {

    public static final String MENU_TREE_FILE = "menutree.dat";

    private static final String SP_NOTICE = "sp_name_notice_record";
    private static final String SP_KEY_LAST_USER = "last_user";
    private static final String SEPARATOR = "\u0001";

    /** a jump asked for by another app, handled once the main screen is up */
    public static JumpParam jumpParam;

    private boolean dataReady;
    private final ArrayList<OnAppExitListener> appExitListeners = new ArrayList<>();
    private FunctionPropertiesLoader functionPropertiesLoader;

    /**
     * Loads the start data. Throws when the menu tree cannot be read: the launcher then finishes.
     */
    public void initRes() {
        NodeManager tree = new NodeManager();
        InputStream in = null;
        try {
            in = HexinApplication.getHxApplication().getAssets().open(MENU_TREE_FILE);
            tree.load(new DataInputStream(in));
        } catch (IOException e) {
            throw new IllegalStateException("menu tree " + MENU_TREE_FILE + " not readable", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (tree.getTabNode() == null) {
            throw new IllegalStateException("menu tree has no tab group " + MenuTree.TAB_NODE_ID);
        }
        nodeManager = tree;
        tradeData = new ByteCipher(HexinApplication.getHxApplication());
        frameIdGroupManager = new FrameIdGroupManager();
        quoteManager = new MenuItemResolver(this);
        sceneManager = new TabPageFactory();
        runtimeDataManager = new RuntimeDataManager();
        controller = new UpdateManager();
        pageManager = new ScreenOrientationManager();
        chargeFunctionManager = new CodeComparator();
        eventHandler = new PageJumpManager();
        dialogManager = new SelfStockManager();
        Context context = HexinApplication.getHxApplication();
        messageCenter = new StockDatabaseService(new AndroidDatabaseAdapter(context, "hexin.db"), new RecordDatabase(context));
        messageCenter.open();
        accountStore = TechDataManager.getInstance();
        pushManager = StockNameCache.getInstance();
        functionPropertiesLoader = new FunctionPropertiesLoader();
        functionPropertiesLoader.loadProperties();
        dataReady = true;
    }

    public boolean isDataReady() {
        return dataReady;
    }

    /**
     * The main screen's UI manager takes the actions from now on.
     */
    public void attachTabManager(TabUIManager tabUIManager) {
        setUiManager(tabUIManager);
    }

    public void setUiManager(UiManager manager) {
        uiManager = manager;
        MiddlewareProxy.setUIManager(manager);
    }

    @Override
    public void init() {
        MiddlewareProxy.init(tradeData, (NodeManager) nodeManager, uiManager, chargeFunctionManager,
                frameIdGroupManager, frameManager, pageManager, runtimeDataManager, controller, eventHandler,
                messageCenter, sceneManager, dialogManager, functionPropertiesLoader, pushManager);
    }

    @Override
    public void handleMessage(StockAction action) {
        if (uiManager != null) {
            uiManager.handleAction(action);
        }
    }

    @Override
    public void handleEvent(StockInfoHolder event) {
        if (uiManager != null) {
            uiManager.onForeground(event);
        }
    }

    @Override
    public boolean isReady() {
        return dataReady && uiManager != null;
    }

    @Override
    public void onEnter() {
    }

    @Override
    public void onExit() {
        if (uiManager != null) {
            uiManager.onBackground();
        }
    }

    @Override
    public void onStart() {
    }

    /**
     * The exit (MiddlewareProxy.exitApp): the pages go to the background and the main activity's
     * handler finishes it (its message 7), whose onDestroy then ends the process.
     */
    @Override
    public void onPause() {
        if (uiManager != null) {
            uiManager.onBackground();
            uiManager.getHandler().sendEmptyMessage(7);
        }
    }

    @Override
    public void onResume() {
        if (uiManager != null) {
            uiManager.onForeground((StockInfoHolder) null);
        }
    }

    public void addAppExitListener(OnAppExitListener listener) {
        if (listener != null && !appExitListeners.contains(listener)) {
            appExitListeners.add(listener);
        }
    }

    @Override
    public void onDestroy() {
        for (OnAppExitListener listener : new ArrayList<>(appExitListeners)) {
            listener.onAppExit();
        }
        appExitListeners.clear();
        if (uiManager != null) {
            uiManager.releaseTabs();
        }
        uiManager = null;
    }

    /**
     * The back key: the UI manager goes back one page.
     */
    public void goBack() {
        if (uiManager != null) {
            uiManager.requestGoBack();
        }
    }

    private static SharedPreferences records() {
        return HexinApplication.getHxApplication().getSharedPreferences(SP_NOTICE, Context.MODE_PRIVATE);
    }

    /**
     * The last server notice recorded for the user: code, time, shown ("true"/"false") and text;
     * null when there is none.
     */
    public ArrayList<String> loadRecord(String userName) {
        String value = records().getString(userName == null ? "" : userName, null);
        if (value == null) {
            return null;
        }
        ArrayList<String> record = new ArrayList<>();
        for (String part : value.split(SEPARATOR, -1)) {
            record.add(part);
        }
        return record;
    }

    /**
     * Replaces the notice record of the last user a notice was recorded for.
     */
    public void saveRecord(String code, String time, String shown, String text) {
        String user = records().getString(SP_KEY_LAST_USER, "");
        records().edit().putString(user, TextUtils.join(SEPARATOR,
                new String[]{code, time, shown, text})).apply();
    }

    /**
     * Records the notice with the given id as the user's last one.
     */
    public void recordNoticeShown(String id, String userName, String shown, String text) {
        String user = userName == null ? "" : userName;
        records().edit().putString(SP_KEY_LAST_USER, user).apply();
        saveRecord(id, String.valueOf(System.currentTimeMillis()), shown, text);
    }

    /**
     * @return true when the notice is new to the session's user, so it is to be shown
     */
    public boolean checkNoticeState(String id, UserInfoManager2 session) {
        ArrayList<String> record = loadRecord(session != null ? session.getUserName() : "");
        return record == null || record.isEmpty() || !TextUtils.equals(record.get(0), id);
    }

    public StockJumper getStockJumper() {
        return new StockJumper();
    }

    /**
     * Opens a stock's quote page (2351), as a tap on a quote list does.
     */
    public static class StockJumper {
        public void jumpToStock(com.evtanix.app.event.struct.EQBasicStockInfo stockInfo) {
            GotoUnknownFrameAction action = new GotoUnknownFrameAction(1, 2351, (byte) 1, null);
            action.setData(new PendingAction(1, stockInfo));
            MiddlewareProxy.executorAction(action);
        }
    }
}

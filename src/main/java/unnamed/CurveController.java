package unnamed;

import com.evtanix.android.component.curve.view.CurveSurfaceView;
import com.evtanix.app.event.struct.EQBasicStockInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * The curve request controller: a curve page (CurveSurfaceView) attaches to it and gets a curve
 * key (its contract's code); the page's units register under that key and add the requests of
 * their charts; starting the key hands its requests to CurveDataManager2 (one CurveDataManager per
 * key), whose replies come back through each request's callback; toolbar and unit events sent for
 * the key reach the units and the page's listener.
 */
public class CurveController implements CurveDataListener {

    /** Event of a period change, sent to the key's units with the new period as index. */
    public static final int EVENT_PERIOD = 4;
    /** Event of an ex-rights (cfq) status change, with the status as index. */
    public static final int EVENT_CFQ = 5;

    private static CurveController instance;

    private final HashMap<String, ArrayList<CurveRequestStruct>> requests = new HashMap<>();
    private final HashMap<String, List<OnStructDataListener>> units = new HashMap<>();
    private final HashMap<String, OnStructDataListener> callbacks = new HashMap<>();
    private final HashMap<String, List<CurveSurfaceView>> views = new HashMap<>();
    private String currentKey;
    private int currentState = 1;

    public static synchronized CurveController getInstance() {
        if (instance == null) {
            instance = new CurveController();
            CurveDataManager2.getInstance().setListener(instance);
        }
        return instance;
    }

    /** The main screen is up: the current key's requests (if a page attached one) are asked. */
    public void start() {
        if (currentKey != null) {
            startRequest(currentKey);
        }
    }

    /** A touch on a page: the controller holds no delayed requests, so nothing waits on it. */
    public void notifyTouchAction(int action) {
    }

    /** The ex-rights status chosen on a web page, for the current key (1 on, 2 off). */
    public void setCfxfStatus(int status) {
        if (currentKey != null) {
            changeCfqStatus(currentKey, status, null);
        }
    }

    // ---- pages ----

    /** Gives the page its key (its contract's code); the page binds its units and starts. */
    public void attachView(CurveSurfaceView view) {
        EQBasicStockInfo stockInfo = view.getStockInfo();
        if (stockInfo == null || stockInfo.getCode() == null) {
            return;
        }
        String key = stockInfo.getCode();
        // A page of another curve type over the same contract (the history time-share over its
        // K-line) keeps its requests and units apart under the code and its rid.
        List<CurveSurfaceView> shown = views.get(key);
        if (shown != null && !shown.isEmpty() && !shown.contains(view) && shown.get(0).getmRid() != view.getmRid()) {
            key = key + "/" + view.getmRid();
        }
        List<CurveSurfaceView> list = views.get(key);
        if (list == null) {
            list = new ArrayList<>();
            views.put(key, list);
        }
        boolean register = !list.contains(view);
        if (register) {
            list.add(view);
        }
        view.notifyCurveCtrlInitComplete(key, this, register);
    }

    public void detachView(String key, CurveSurfaceView view) {
        List<CurveSurfaceView> list = views.get(key);
        if (list != null) {
            list.remove(view);
            if (list.isEmpty()) {
                views.remove(key);
            }
        }
    }

    public void registerCallback(String key, OnStructDataListener listener) {
        callbacks.put(key, listener);
    }

    // ---- units and their requests ----

    private void register(String key, OnStructDataListener unit) {
        currentKey = key;
        List<OnStructDataListener> list = units.get(key);
        if (list == null) {
            list = new ArrayList<>();
            units.put(key, list);
        }
        if (!list.contains(unit)) {
            list.add(unit);
        }
    }

    public void registerPrimary(String key, CurveUnit unit) {
        register(key, unit);
    }

    public void registerSecondary(String key, CurveUnit unit) {
        register(key, unit);
    }

    public void registerExtra(String key, CurveUnit unit) {
        register(key, unit);
    }

    public void registerListener(String key, TechCurveUnit unit) {
        register(key, unit);
    }

    public void registerCurve(String key, HistoryFenshiUnit unit) {
        register(key, unit);
    }

    public void addRequest(String key, CurveRequestStruct request) {
        ArrayList<CurveRequestStruct> list = requests.get(key);
        if (list == null) {
            list = new ArrayList<>();
            requests.put(key, list);
        }
        if (!list.contains(request)) {
            list.add(request);
        }
    }

    /** Adds a request of the unit registered last (a tech unit in this window mode). */
    public void addRequest(int windowMode, CurveRequestStruct request) {
        if (currentKey != null) {
            addRequest(currentKey, request);
        }
    }

    /** The key's requests become this one alone. */
    public void setRequest(String key, CurveRequestStruct request) {
        ArrayList<CurveRequestStruct> list = new ArrayList<>();
        list.add(request);
        requests.put(key, list);
    }

    /** Tech ids by tech key and period, as the tech settings give them. */
    public HashMap<Integer, HashMap<Integer, ArrayList<Integer>>> getTechMap() {
        return CurveDataManager2.getInstance().getRequestParams();
    }

    // ---- requesting ----

    public void startRequest(String key) {
        ArrayList<CurveRequestStruct> list = requests.get(key);
        if (list == null || list.isEmpty()) {
            return;
        }
        currentState = 0;
        CurveDataManager2.getInstance().queryPage(key, new ArrayList<>(list));
    }

    public void stopRequest(String key) {
        currentState = 1;
    }

    public void loadData(String key) {
        startRequest(key);
    }

    /** Drops the key's requests, units and its data manager. */
    public void clearRequest(String key) {
        requests.remove(key);
        units.remove(key);
        callbacks.remove(key);
        CurveDataManager2.getInstance().removePage(key);
    }

    /** 0 while a key's requests run, 1 when stopped. */
    public int getCurrentState() {
        return currentState;
    }

    /** Each request of the key asks for the new period, and the key is asked again. */
    public void changePeriod(String key, int period) {
        ArrayList<CurveRequestStruct> list = requests.get(key);
        if (list != null) {
            for (CurveRequestStruct request : list) {
                if (request.getParams() != null && request.getParams().containsKey("period")) {
                    request.getParams().put("period", String.valueOf(period));
                }
            }
        }
        BundleIntHolder event = new BundleIntHolder(EVENT_PERIOD);
        event.index = period;
        sendEvent(key, EVENT_PERIOD, event);
        stopRequest(key);
        startRequest(key);
    }

    /** The K-line is asked again with the new ex-rights status. */
    public void changeCfqStatus(String key, int status, CurveLineSet model) {
        BundleIntHolder event = new BundleIntHolder(EVENT_CFQ);
        event.index = status;
        sendEvent(key, EVENT_CFQ, event);
        stopRequest(key);
        startRequest(key);
    }

    // ---- replies of CurveDataManager2, handed to the callback of the request with that data id ----

    private StructDataCallback callbackOf(int dataId) {
        for (ArrayList<CurveRequestStruct> list : requests.values()) {
            for (CurveRequestStruct request : list) {
                if (request.getDataId() == dataId && request.getCallback() != null) {
                    return request.getCallback();
                }
            }
        }
        return null;
    }

    @Override
    public void onDataChanged(int requestId, CurveSettings result) {
        StructDataCallback callback = callbackOf(requestId);
        if (callback != null) {
            callback.onStructUpdate(result);
        }
    }

    @Override
    public void onSelectionChanged(int techDataId, Set<Integer> result) {
        StructDataCallback callback = callbackOf(techDataId);
        if (callback != null) {
            callback.onSelectionUpdate(result);
        }
    }

    @Override
    public void onBatchChanged(ArrayList<Integer> techDataIds, ArrayList<CurveSettings> results) {
        for (int i = 0; i < techDataIds.size() && i < results.size(); i++) {
            onDataChanged(techDataIds.get(i), results.get(i));
        }
    }

    // ---- events ----

    /** Hands an event (e.g. 11 a toolbar move or zoom) to the key's units and the page. */
    public void sendEvent(String key, int event, BundleIntHolder data) {
        List<OnStructDataListener> list = units.get(key);
        if (list != null) {
            for (OnStructDataListener unit : new ArrayList<>(list)) {
                unit.onStructData(event, data);
            }
        }
        OnStructDataListener callback = callbacks.get(key);
        if (callback != null) {
            callback.onStructData(event, data);
        }
    }

    public void request(String key, int event, BundleIntHolder data) {
        sendEvent(key, event, data);
    }

    // ---- requests of the units ----

    /** A unit's event for the key (e.g. 5 re-request, 11 a toolbar move), as sendEvent. */
    public void requestData(String key, int event, BundleIntHolder data) {
        sendEvent(key, event, data);
    }

    public void dispatchStructData(String key, int event, BundleIntHolder data) {
        sendEvent(key, event, data);
    }

    public void requestData(String key, CurveRequestStruct request) {
        updateRequest(key, request);
    }

    /** The unit's request replaces its earlier one (same callback) and the key is asked again. */
    public void updateRequest(String key, CurveRequestStruct request) {
        ArrayList<CurveRequestStruct> list = requests.get(key);
        if (list == null) {
            list = new ArrayList<>();
            requests.put(key, list);
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            CurveRequestStruct old = list.get(i);
            if (old == request || (old.getCallback() != null && old.getCallback() == request.getCallback())) {
                list.remove(i);
            }
        }
        list.add(request);
        stopRequest(key);
        startRequest(key);
    }

    /** Asks once for this request alone. */
    public void sendRequest(String key, CurveRequestStruct request) {
        ArrayList<CurveRequestStruct> list = new ArrayList<>();
        list.add(request);
        currentState = 0;
        CurveDataManager2.getInstance().queryPage(key, list);
    }

    /** The K-line requests of the key ask for count bars ending at endTime. */
    public void requestHistoryData(String key, long endTime, int count) {
        ArrayList<CurveRequestStruct> list = requests.get(key);
        if (list == null) {
            return;
        }
        ArrayList<CurveRequestStruct> kline = new ArrayList<>();
        for (CurveRequestStruct request : list) {
            HashMap<String, String> params = request.getParams();
            if (params != null && params.containsKey("klinecount")) {
                params.put("endtime", String.valueOf(endTime));
                params.put("klinecount", String.valueOf(count));
                kline.add(request);
            }
        }
        if (!kline.isEmpty()) {
            currentState = 0;
            CurveDataManager2.getInstance().queryPage(key, kline);
        }
    }

    public void refresh(String key, boolean force) {
        stopRequest(key);
        startRequest(key);
    }

    public void refreshStock(String key, boolean force) {
        refresh(key, force);
    }

    /** The key's requests ask for this data type (e.g. 0 or 10, the ex-rights modes). */
    public void request(String key, int dataType, CurveLineSet model) {
        ArrayList<CurveRequestStruct> list = requests.get(key);
        if (list != null) {
            for (CurveRequestStruct request : list) {
                request.setDataType(dataType);
            }
        }
        refresh(key, true);
    }

    /** The requests of the key in use take this tech and are asked again. */
    public void requestTech(int techId) {
        if (currentKey != null) {
            applyTech(currentKey, techId, null);
        }
    }

    public void requestTechWithPeriod(int techId, int period) {
        if (currentKey != null) {
            applyTech(currentKey, techId, String.valueOf(period));
        }
    }

    /** A tech chosen on a contract's chart (the navigator): its requests take the tech. */
    public void executeAction(int techId, EQBasicStockInfo stockInfo) {
        if (stockInfo != null && stockInfo.getCode() != null) {
            applyTech(stockInfo.getCode(), techId, null);
        }
    }

    private void applyTech(String key, int techId, String period) {
        ArrayList<CurveRequestStruct> list = requests.get(key);
        if (list == null) {
            return;
        }
        for (CurveRequestStruct request : list) {
            request.setPendingTechId(techId);
            request.applyPendingTechId();
            if (period != null && request.getParams() != null) {
                request.getParams().put("period", period);
            }
        }
        refresh(key, true);
    }
}

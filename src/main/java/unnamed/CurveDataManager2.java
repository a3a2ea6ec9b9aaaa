/*
 * Keeps one shared set of curve configurations and per-period tech-id request lists, and routes
 * queries and pushed data to per-page CurveDataManager instances keyed by page key. getInstance
 * builds the singleton, whose constructor runs initSizes to load tech groups and derive a base
 * point count from screen size. reloadCurveData (called by refresh and onJcmToggled) rebuilds
 * configs, requestParams and extraParams, then adjusts period 1 of each key from the runtime
 * on/off status. Page managers are created lazily by getPageManager, are handed configs and
 * requestParams on each query, and are released by removePage.
 */
package unnamed;

import com.evtanix.android.component.curve.CurveTech;
import com.evtanix.android.component.curve.CurveXmlConfig;
import com.evtanix.android.component.curve.TechLine;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CurveDataManager2 implements Refreshable {

	/**
	 * Page key to its data manager; entries are added only by getPageManager and removed only by
	 * removePage.
	 */
	private HashMap<String, CurveDataManager> pageManagers =
        new HashMap<String, CurveDataManager>();
    private IdConvertor runtime;
    private TechDataCallback callback;
    public CurveDataListener listener;// 指标数据监听
    /**
     * 某个key对应的key下的具体参数
     */
    public HashMap<Integer, CurveXmlConfig> configs = new HashMap<Integer, CurveXmlConfig>();
    /**
     * 外层key为指标key，内层key为周期序号，ArrayList为该周期下的techId
     */
    public HashMap<Integer, HashMap<Integer, ArrayList<Integer>>> requestParams = new HashMap<Integer, HashMap<Integer, ArrayList<Integer>>>();
    /**
     * Filled by collectTechIds with the same inner map objects as requestParams, so a put through
     * either outer map's inner map shows in both; fillPeriodParams reads the period-1 list from
     * here.
     */
    public HashMap<Integer, HashMap<Integer, ArrayList<Integer>>> extraParams = new HashMap<Integer, HashMap<Integer, ArrayList<Integer>>>();

	/**
	 * 存放指标数据的容器
	 */
	public List<TechGroup> items = null;

	/**
	 * Static and shared by all callers; nextSequence hands out 0, 1, 2 and so on.
	 */
	private static int counter = 0;

	private static CurveDataManager2 instance = null;

	/**
	 * Parallel to TYPE_ENABLED: cacheCurveData reads both at the same index, so the two arrays
	 * must keep the same length.
	 */
	public static final int[] TYPE_IDS = { 1, 2, 3, 4 };

	public static final boolean[] TYPE_ENABLED = { true, true, true, true };
	/**
	 * Ascending thresholds; initSizes picks one entry as baseSize.
	 */
	public static final int[] WIDTH_BREAKPOINTS = { 100, 200, 300, 500 };

	private static int baseSize = WIDTH_BREAKPOINTS[0];
	/**
	 * Starts equal to baseSize and only grows through raiseCurrentSize until initSizes resets it.
	 */
	private static int currentSize = baseSize;

	public static int nextSequence() {
		return counter++;
	}

	private CurveDataManager2() {
		initSizes();
	}

	/**
	 * Synchronized so concurrent first calls build a single instance.
	 */
	public static synchronized CurveDataManager2 getInstance() {
		if (instance == null) {
			instance = new CurveDataManager2();
		}

		return instance;
	}

	/**
	 * Base size from the longer screen side: for 1920 px, 1920 / 8 = 240 and 240 * 2 / 3 = 160,
	 * which lies in (100, 200], so baseSize becomes 200; a side of 3200 gives 400 and 266, so 300.
	 * Without a UI manager or activity, or when the width quotient is 0, the static sizes keep
	 * their earlier values.
	 */
	public void initSizes() {
		this.items = TechGroupLoader.loadTechGroups();
		this.runtime = IdConvertor.getInstance();
		if (MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager().getActivity() != null) {
			int screenWidth = Math.max(
					MiddlewareProxy.getUiManager().getActivity().getResources().getDisplayMetrics().widthPixels,
					MiddlewareProxy.getUiManager().getActivity().getResources().getDisplayMetrics().heightPixels);
			int baseWidth = screenWidth / 8;
			if (baseWidth <= 0) {
				return;
			}
			int blockWidth = baseWidth * 2 / 3;

			// 经过以下多次判断，最终得到baseSize的值
			if (blockWidth <= WIDTH_BREAKPOINTS[0]) {
				baseSize = WIDTH_BREAKPOINTS[0];
			}
			if (blockWidth > WIDTH_BREAKPOINTS[0] && blockWidth <= WIDTH_BREAKPOINTS[1]) {
				baseSize = WIDTH_BREAKPOINTS[1];
			}
			if (blockWidth > WIDTH_BREAKPOINTS[1] && blockWidth <= WIDTH_BREAKPOINTS[2]) {
				baseSize = WIDTH_BREAKPOINTS[2];
			}
			// Any block width above the third breakpoint maps to the largest one.
			if (blockWidth > WIDTH_BREAKPOINTS[2]) {
				baseSize = WIDTH_BREAKPOINTS[3];
			}
			currentSize = baseSize;
		}
	}

	public static int getBaseSize() {
		return baseSize;
	}

	public static int getCurrentSize() {
		return currentSize;
	}

	/**
	 * Never lowers the size: with currentSize 200, a call with 150 leaves 200 and a call with 350
	 * sets 350.
	 */
	public static void raiseCurrentSize(int totalPoints) {
		currentSize = Math.max(currentSize, totalPoints);
	}

	/**
	 * Order matters: configs and tech-id lists must exist before the status step, and
	 * fillPeriodParams runs last so it merges against the show list that addNewTechsToShow or
	 * removeDeletedTechs just updated.
	 */
	public void reloadCurveData() {
        HashMap<Integer, HashMap<String, String>> mapGuideIndex = CurveDataUtil.buildGuideIndex(
                TechDataManager.getInstance().getShowTechParams(), items);
        Set<Integer> keys = CurveConfigManager.getInstance().getConfigMap().keySet();
        for (Integer key : keys) {
            loadConfigData(key, mapGuideIndex,
                    CurveConfigManager.getInstance().getConfigMap().get(key), this.configs, items);
            collectTechIds(key, configs, this.requestParams, extraParams);
        }
        // With no runtime data manager the status counts as closed; a status other than 1 or 2
        // changes neither show list.
        int status = STATUS_CLOSE;
        if (MiddlewareProxy.getmRuntimeDataManager() != null) {
            status = MiddlewareProxy.getmRuntimeDataManager().getCfxfStatus();
        }
        if (status == STATUS_OPEN) {
            AppLog.logInfo("curvedata", "_______status == EQConstants.STATUS_OPEN");
            TechDataManager.getInstance().addNewTechsToShow();
        } else if (status == STATUS_CLOSE) {
            AppLog.logInfo("curvedata", "_______status == EQConstants.STATUS_CLOSE");
            TechDataManager.getInstance().removeDeletedTechs();
        }
        for (Integer key : keys) {
            fillPeriodParams(key, this.requestParams, extraParams);
        }
	}

	
    
	/**
	 * Same as queryPageWithType with request type 0; a page manager is created on first use.
	 */
	public void queryPage(String pageKey, ArrayList<CurveRequestStruct> requestList) {
        AppLog.logInfo("curvedata", "curvedata_query:pageKey =" + pageKey + " ,requestList.size = " + requestList.size());
        CurveDataManager pageManager = getPageManager(pageKey);
        if (pageManager != null) {
            pageManager.query(requestList, this.configs,
            		this.requestParams, items, 0, runtime);
        }
    }

	
	public void queryPageWithType(String pageKey, ArrayList<CurveRequestStruct> requestList, int curveRequestType) {
	    AppLog.logInfo("curvedata", "curvedata_query:pageKey =" + pageKey + " ,requestList.size = " 
                + requestList.size() + " ,curveRequestType=" + curveRequestType);
        CurveDataManager pageManager = getPageManager(pageKey);
        if (pageManager != null) {
            pageManager.query(requestList, this.configs,
            		this.requestParams, items, curveRequestType, runtime);
        }
	}
	

	
	public void setListener(CurveDataListener listener) {
		this.listener = listener;
	}

	private static final int STATUS_OPEN = 1;
    private static final int STATUS_CLOSE = 2;
	/**
	 * Only the period-1 entry is rewritten. Non-overlay keys get the show tech ids merged with the
	 * collected period-1 ids. Overlay keys that are also type sixteen get a copy of the collected
	 * list with 7033 added once when the status is open, or every 7033 removed when it is closed;
	 * other keys are left as they are.
	 */
	private void fillPeriodParams(int key, HashMap<Integer, HashMap<Integer, ArrayList<Integer>>> requestParams,
			HashMap<Integer, HashMap<Integer, ArrayList<Integer>>> cfgids) {
		if (CurveResourceConfig.isNotOverlayType(key)) {
	        ArrayList<Integer> periodData = CurveDataUtil.mergePeriodParams(TechDataManager.getInstance().getShowTechIds(),
	                cfgids.get(key) != null ? cfgids.get(key).get(1) : null);
			if (requestParams.get(key) != null) requestParams.get(key).put(1, periodData);
		} else if (CurveResourceConfig.isOverlayType(key) && CurveResourceConfig.isTypeSixteen(key)) {
			// 寄图单独处理 先判断开关状态，如果开 则加进去7033
            int status = STATUS_CLOSE;
            if (MiddlewareProxy.getmRuntimeDataManager() != null) {
                status = MiddlewareProxy.getmRuntimeDataManager().getCfxfStatus();
            }
            // Stays empty when no period-1 list was collected, so the key still receives a list.
            ArrayList<Integer> singlePeriodData = new ArrayList<Integer>();
            ArrayList<Integer> originSinglePeriodData = null;
            if (cfgids.get(key) != null) originSinglePeriodData = cfgids.get(key).get(1);
            if (originSinglePeriodData != null) {
                // Works on a copy so the list in the collected-ids map is not modified here.
                singlePeriodData = (ArrayList<Integer>) originSinglePeriodData.clone();
                if (status == STATUS_OPEN) {
                    // 如果不包含则添加
                    if (!singlePeriodData.contains(7033)) singlePeriodData.add(7033);
                } else if (status == STATUS_CLOSE) {// 如果又包含了则删除
                    // 从后往前遍历，删除时下标不会错位
                    for (int k = singlePeriodData.size() - 1; k >= 0; k--) {
                        Integer tmp = singlePeriodData.get(k);
                        if (Integer.valueOf(7033).equals(tmp)) {
                        	singlePeriodData.remove(k);
                        }
                    }
                }
            }
            // Keys with no entry in requestParams get nothing.
            if (requestParams.get(key) != null) {
            	requestParams.get(key).put(1, singlePeriodData);
            }
		}
	}


	
	/**
	 * Drops the page first, then releases the instance ids of its main, sub and jitu requests,
	 * where set, before clearing its data; unknown keys are ignored.
	 */
	public void removePage(String pageKey) {
	    AppLog.logInfo("curvedata", "curvedata_notifyRemoveManage:pageKey ="
                + pageKey);
        if (this.pageManagers != null) {
            CurveDataManager curveDataManager = this.pageManagers.get(pageKey);
            if (curveDataManager != null) {
            		this.pageManagers.remove(pageKey);
                if (curveDataManager.getMainUnitRequest() != null) {
                    ClientInstanceRegistry.releaseInstanceId(curveDataManager.getMainUnitRequest());
                }
                if (curveDataManager.getSubUnitRequest() != null) {
                    ClientInstanceRegistry.releaseInstanceId(curveDataManager.getSubUnitRequest());
                }
                if (curveDataManager.getJituRequest() != null) {
                    ClientInstanceRegistry.releaseInstanceId(curveDataManager.getJituRequest());
                }
                curveDataManager.removeData();
            }
        }
	}
	

	/**
     * 取到每个周期下未隐藏指标的techId，然后放到容器中
     * @param key
     * @param configs
     * @param requestParams
     * @param cfgids
	 */
	private void collectTechIds(int key, HashMap<Integer, CurveXmlConfig> configs,
			HashMap<Integer, HashMap<Integer, ArrayList<Integer>>> requestParams,
			HashMap<Integer, HashMap<Integer, ArrayList<Integer>>> cfgids) {
		int size = configs.get(key) != null ? configs.get(key).getTechMapCount() : 0;
		HashMap<Integer, ArrayList<Integer>> mapPeriodData = new HashMap<Integer, ArrayList<Integer>>();
        for (int j = 0; j < size; j++) {
            HashMap<Integer, CurveTech> techMap = configs.get(key).getTechMap(j);
        		Set<Integer> techKeys = techMap.keySet();
        		ArrayList<Integer> singlePeriodData;
		
		    if (techKeys != null) {
		        Iterator<Integer> iterator = techKeys.iterator();
		        singlePeriodData = new ArrayList<Integer>(techKeys.size());
			    while (iterator.hasNext()) {
			        int next = iterator.next();
			        if (techMap.get(next).isHidden()) {
			        		continue;
		        	    }
			        	singlePeriodData.add(techMap.get(next).getTechId());
			    }
        } else {
        	    singlePeriodData = new ArrayList<Integer>();
        }
        mapPeriodData.put(j, singlePeriodData);
		// Re-put on every pass with the same map object, so both outer maps end up holding one
		// shared inner map per key.
		requestParams.put(key, mapPeriodData);
		cfgids.put(key, mapPeriodData);
        }
	}
    
    /**
     * 加载指标配置参数
     * 
     * @param key
     *            指标key
     * @param mapGuideIndex
     * @param config
     *            指标配置
     * @param cfgids
     * @param items
     */
	private void loadConfigData(int key, HashMap<Integer, HashMap<String, String>> mapGuideIndex,
			CurveXmlConfig config, HashMap<Integer, CurveXmlConfig> cfgids,
			List<TechGroup> items) {
		if (CurveResourceConfig.isNotOverlayType(key) && CurveResourceConfig.isTypeSixteen(key)) {
			CurveDataUtil.loadConfig(key, mapGuideIndex,
					CurveConfigManager.getInstance().getConfigMap().get(key), cfgids, items);
			return;
		}
		if (CurveResourceConfig.isNotOverlayType(key)) {
			CurveDataUtil.loadConfig(key, mapGuideIndex,
					CurveConfigManager.getInstance().getConfigMap().get(key), cfgids, null);
			return;
		}
		if (CurveResourceConfig.isOverlayType(key)) {
			CurveDataUtil.loadConfig(key, null, CurveConfigManager.getInstance().getConfigMap().get(key), cfgids, null);
		}
	}
	
	
    public HashMap<Integer, HashMap<Integer, ArrayList<Integer>>> getRequestParams() {
        return requestParams;
    }
    
    
    /**
     * The callback receives requestParams after each refresh; it is not called if unset.
     */
    public void setCallback(TechDataCallback callback) {
        this.callback = callback;
    }

    /**
     * 重新加载数据并通知监听者
     */
    @Override
    public void refresh() {
        reloadCurveData();
        if (callback != null) {
            // 通知监听者
            callback.onTechDataLoaded(requestParams);
        }

    }
    
    
    /**
     * Lazy creation: a new manager takes the listener current at that moment, so a later
     * setListener does not reach managers that already exist.
     */
    CurveDataManager getPageManager(String pageKey) {
        CurveDataManager manager = this.pageManagers.get(pageKey);
        AppLog.logInfo("curvedata", "curvedata_loadCurrentDataManager:pageKey =" + pageKey + "  ,mCurrentCurveDataManager =" + manager);
        if (manager == null) {
            manager = new CurveDataManager();
            this.pageManagers.put(pageKey, manager);
	    manager.setCallback(listener);
        }
        return manager;
    }
    
    
    /**
     * Sets up one cache group per entry in TYPE_IDS with the matching enabled flag; an exception
     * is printed per group, so one failure does not stop the rest.
     */
    public void cacheCurveData() {
        for (int i = 0; i < TYPE_IDS.length; i++) {
            MobileDataCache mMobileDataCache = MiddlewareProxy.getMobileDataCache();
            if (mMobileDataCache != null) {
                try {
                    mMobileDataCache.initCacheGroup(TYPE_IDS[i], null, 100, TYPE_ENABLED[i]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    
    public void onJcmToggled() {
        AppLog.logInfo("curvedata", "_______setJCMMOpenOrClose");
        reloadCurveData();
    }
    
    
    /**
     * Hands the same byte array to every page manager; null data and an empty page map do nothing.
     */
    public void dispatchData(byte[] data) {
        if (data == null) {
            return;
        }
        if(this.pageManagers != null && !pageManagers.isEmpty()) {
        		for(CurveDataManager m: pageManagers.values()) {
        			m.onJituData(data);
        		}
        }
    }
    
    
    /**
     * 获取指标线组
     * 
     * @param id
     *            指标id
     * @param period 周期
     * @param techId
     * @return 找不到时返回null
     */
    public List<TechLine> getTechLines(int id,int period, int techId) {

    		// Returns null when the id has no config, the period's tech map is null or empty, or
    		// the tech id is absent.
    		CurveXmlConfig curveXmlConfig = this.configs.get(id);
        if (curveXmlConfig == null) {
            return null;
        }
        HashMap<Integer, CurveTech> techMap = curveXmlConfig.getTechMap(period);
        if (techMap != null && techMap.size() > 0) {
            CurveTech curveTech = techMap.get(techId);
            if (curveTech == null) {
                return null;
            }
            return curveTech.getTechLines();
        }
        return null;
    }

	/**
	 * The fuquan type of the runtime kline settings, 10 when there is no runtime data manager.
	 */
	public static int getDefaultQuan() {
		RuntimeDataManager runtime = MiddlewareProxy.getmRuntimeDataManager();
		return runtime != null ? runtime.getSettings().getStartIndex() : 10;
	}
}

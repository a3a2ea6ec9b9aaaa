/*
 * Keeps the home-page entry nodes in one process-wide instance and fills them from three sources:
 * the cached copy of the last downloaded config, the default file in assets, and a remote request.
 * refresh tries the cache, which is accepted only when every entry icon is already on disk, falls
 * back to assets, then starts loading the icons. requestNodes runs on a pool thread, parses the
 * response, skips it when it matches the current nodes, and downloads icons before adopting or
 * caching it, reporting through NodeConfigListener. Every parse also updates serverTime and
 * downloadUrl.
 */
package unnamed;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.evtanix.android.component.firstpage.EntryList;
import com.evtanix.android.component.firstpage.FirstpageBitmapManager;
import com.evtanix.android.futures.R;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能入口管理类
 */
public class FirstpageNodeManager {

	private NodeConfigListener nodeListener;
	/**
	 * 首页功能入口配置
	 */
	public Collection<FirstpageNodeEntity> nodes;
	private static FirstpageNodeManager instance = null;
	private long serverTime = 0;
	/**
	 * Holds the value from whichever config was parsed last, even one later rejected for missing
	 * icons or unchanged content.
	 */
	private String downloadUrl = null;

	private FirstpageNodeManager() {
	}

	public static synchronized FirstpageNodeManager getInstance() {
		if (instance == null) {
			instance = new FirstpageNodeManager();
		}
		return instance;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	/**
	 * 加载配置数据
	 */
	public void refresh() {
		// If both sources fail, the current nodes stay as they were.
		if (!loadFromCache()) {
			loadFromAssets();
		}
		loadEntryIcons();
	}

	/**
	 * 从本地assets加载默认配置
	 */
	private boolean loadFromAssets() {
		AssetManager assetManager = HexinApplication.getHxApplication().getAssets();
		String data = HexinUtils.readStringFromAssets(assetManager,
				"firstpage" + File.separator + "firstpage_nodes.txt");
		if (data != null && !"".equals(data)) {
			Collection<FirstpageNodeEntity> nodeCollection = parseNodes(data);
			if (nodeCollection != null && !nodeCollection.isEmpty()) {
				replaceNodes(nodeCollection);
				return true;
			}
		}
		return false;
	}

	private boolean loadFromCache() {
		if (!HexinApplication.getHxApplication().getCacheDir().exists()) {
			HexinApplication.getHxApplication().getCacheDir().mkdirs();
		}
		String data = HexinUtils.readStringCache(new File(HexinApplication
				.getHxApplication().getCacheDir().getAbsoluteFile()
				+ File.separator + "firstpage" + File.separator + "firstpage_nodes.txt"));
		if (data != null && !"".equals(data)) {
			Collection<FirstpageNodeEntity> nodeCollection = parseNodes(data);
			if (nodeCollection != null && !nodeCollection.isEmpty()) {
				// A cached config whose icons are not all on disk is ignored, so the assets
				// defaults are used instead.
				if(areIconsCached(nodeCollection)){
					replaceNodes(nodeCollection);
					return true;
				}
			}
		}
		return false;
	}
	
	private void loadEntryIcons(){
		// Walks a copy taken under the lock, so a replaceNodes from the request thread cannot
		// change the set mid-loop.
		Collection<FirstpageNodeEntity> collection = copyNodes();
		if(collection != null && !collection.isEmpty()){
			for(FirstpageNodeEntity entity : collection){
				if(entity.tid == 2){
					ArrayList<EntryList.EntryItem> items = EntryList.parseAndFilterItems(entity.data);
					if(items != null && items.size() != 0){
						FirstpageBitmapManager.getInstance().loadEntryListIcon(items);
					}
				}
			}
		}
	}
	
	/**
	 * 任一图标缺失即返回false，否则结果以最后一个功能入口节点为准
	 */
	public boolean areIconsCached(Collection<FirstpageNodeEntity> nodeCollection){
		// Any missing icon yields false; otherwise the result reflects the last tid 2 node; a config
		// with no such node yields false, so it is never used from cache.
		boolean result = false;
		for(FirstpageNodeEntity entity : nodeCollection){
			if(entity.tid == 2){
				ArrayList<EntryList.EntryItem> items = EntryList.parseAndFilterItems(entity.data);
				if(items == null || items.size() == 0){
					result = false;
					continue;
				}
				result = true;
				for(EntryList.EntryItem item : items){
					if(!FirstpageBitmapManager.getInstance().checkLocalBitmapExist(HexinApplication.getHxApplication(), item.imageUrl)){
						return false;
					}
				}
			}
		}
		return result;
	}

	public void requestNodes(final NodeConfigListener listener) {
		requestNodes(listener, false);
	}
	
	public void requestNodes(final NodeConfigListener listener, final boolean remake) {
		// The work and every listener callback happen on the executor's thread, not the caller's.
		ThreadPool.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				String url = buildConfigUrl();
				String data = HexinUtils.requestJsonString(url);
				if (data != null && !"".equals(data)) {
					Collection<FirstpageNodeEntity> nodeCollection = parseNodes(data);
					if (nodeCollection != null && !nodeCollection.isEmpty()) {
						// Unless remake is set, a config equal to the current nodes is reported as
						// false, and nothing is downloaded or written.
						if (!remake) {
							if (isSameNodes(nodeCollection, copyNodes())) {
								if (listener != null) {
									listener.notifyNodeConfigDataArrive(false);
								}
								return;
							}
						}
						try {
							if (listener != null) {
								// With a listener, the new nodes are adopted in memory and
								// announced before the response is written to the cache file.
								if (downloadIcons(nodeCollection, true)) {
									replaceNodes(nodeCollection);
									listener.notifyNodeConfigDataArrive(true);
									HexinUtils.writeStringCache(new File(HexinApplication.getHxApplication()
											.getCacheDir().getAbsolutePath() + File.separator + "firstpage" + File.separator + "firstpage_nodes.txt"), 
											data);
								} else {
									listener.notifyNodeConfigDataArrive(false);
								}
							} else {
								// Without a listener, the nodes in memory stay unchanged; only the
								// cache file is written, so the new config is picked up by a later
								// refresh through loadFromCache.
								if(downloadIcons(nodeCollection, false)){
									HexinUtils.writeStringCache(new File(HexinApplication.getHxApplication()
											.getCacheDir().getAbsolutePath() + File.separator + "firstpage" + File.separator + "firstpage_nodes.txt"), 
											data);
								}
							}
						} catch (Exception e) {
							// Any failure while downloading or caching ends in a false callback
							// instead of escaping the runnable.
							e.printStackTrace();
							if(listener != null){
								listener.notifyNodeConfigDataArrive(false);
							}
						}
					} else if (listener != null) {
						listener.notifyNodeConfigDataArrive(false);
					}
				} else if (listener != null) {
					listener.notifyNodeConfigDataArrive(false);
				}
			}
		});
	}

	/**
	 * 使用已设置的监听重新请求配置
	 */
	public void notifyListener() {
		if (nodeListener != null) {
			requestNodes(nodeListener);
		}
	}

	/**
	 * 拼接首页配置请求url
	 */
	private String buildConfigUrl() {
		// The stored value noSource becomes an empty source parameter.
		String source = TextUtils.equals(UserSourceManager.getInstance().getSourceFromSp(), "noSource") ? "" : UserSourceManager.getInstance()
				.getSourceFromSp();
		String url = String.format(ResourceUrlManager.getStringByIdStatic(R.string.firstpage_config_url_fu), 
				KaihuFlagManager.getInstance().getSavedQsid(), source);
		return url;
	}

	/**
	 * 下载图标
	 */
	public boolean downloadIcons(Collection<FirstpageNodeEntity> nodeCollection, boolean notify) {
		if(nodeCollection != null && !nodeCollection.isEmpty()){
			for(FirstpageNodeEntity entity : nodeCollection){
				if(entity.tid == 2){
					ArrayList<EntryList.EntryItem> items = EntryList.parseAndFilterItems(entity.data);
					if(items != null && items.size() != 0){
						// Returns at the first tid 2 node with a non-empty entry list, giving that
						// download's result; a non-empty collection without such a node gives
						// true, and a null or empty one gives false.
						return FirstpageBitmapManager.getInstance().downloadEntryListIcon(items, notify);
					}
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * 判断两个节点数据是否完全相同
	 */
	private boolean isSameNodes(Collection<FirstpageNodeEntity> nodes, Collection<FirstpageNodeEntity> oldNodes) {
		// When no nodes are held, any response counts as new.
		if (nodes == null || nodes.isEmpty() || oldNodes == null || oldNodes.isEmpty()) {
			return false;
		}
		if (nodes.size() != oldNodes.size()) {
			return false;
		}
		boolean find = true;
		// Equal sizes, plus every old node having a new node with the same toString text, count as
		// equal; for example, three old nodes each matched among three new ones give true.
		for (FirstpageNodeEntity node : oldNodes) {
			find = false;
			for (FirstpageNodeEntity nodeSaved : nodes) {
				if (TextUtils.equals(node.toString(), nodeSaved.toString())) {
					find = true;
					break;
				}
			}
			if (!find) {
				break;
			}
		}
		return find;
	}

	/**
	 * Returns null for empty input, a missing content array or any JSON error; a content array
	 * with no items gives an empty set, which callers treat like a failure.
	 */
	private Collection<FirstpageNodeEntity> parseNodes(String data) {
		if (data != null && !"".equals(data)) {
			try {
				JSONObject jsonObject = new JSONObject(data);
				if (jsonObject.has("time")) {
					serverTime = jsonObject.optLong("time");
				}
				if(jsonObject.has("downloadurl")){
					downloadUrl = jsonObject.getString("downloadurl");
				}
				if (jsonObject.has("content")) {
					JSONArray array = jsonObject.getJSONArray("content");
					// A HashSet keeps no order, so display order has to come from the position
					// field.
					Collection<FirstpageNodeEntity> list = new HashSet<FirstpageNodeEntity>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = array.getJSONObject(i);
						FirstpageNodeEntity node = new FirstpageNodeEntity();
						if (item.has("iconurl")) {
							node.iconUrl = item.getString("iconurl");
						}
						if (item.has("position")) {
							node.position = item.optInt("position");
						}
						if (item.has("data")) {
							node.data = item.getString("data");
						}
						if (item.has("op")) {
							node.op = item.getString("op");
						}
						if (item.has("sid")) {
							node.sid = item.getString("sid");
						}
						if (item.has("tid")) {
							node.tid = item.optInt("tid");
						}
						if (item.has("title")) {
							node.title = item.getString("title");
						}
						if (item.has("subtitle")) {
							node.subtitle = item.getString("subtitle");
						}
						if (item.has("url")) {
							node.url = item.getString("url");
						}
						if (item.has("version")) {
							node.version = item.optInt("version");
						}
						if (item.has("titleurl")) {
							node.titleUrl = item.optString("titleurl");
						}
						if (item.has("startversion")) {
							node.startVersion = item.optInt("startversion");
						}
						if (item.has("endversion")) {
							node.endVersion = item.optInt("endversion");
						}
						if (item.has("runtype")) {
							node.runType = item.optInt("runtype");
						}
						if (item.has("starttime")) {
							node.startTime = item.optLong("starttime");
						}
						if (item.has("endtime")) {
							node.endTime = item.optLong("endtime");
						}
						// Always set, because optString yields an empty string for an absent key;
						// the other fields keep their defaults when absent.
						node.tjId = item.optString("tjid");
						node.webRsId = item.optString("webrsid");
						list.add(node);
					}
					return list;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public synchronized Collection<FirstpageNodeEntity> copyNodes() {
		Collection<FirstpageNodeEntity> copy = new HashSet<FirstpageNodeEntity>();
		// Creates an empty set as a side effect when none exists yet; the returned copy is always
		// a new set that the caller may change.
		if (nodes == null) {
			nodes = new HashSet<FirstpageNodeEntity>();
		} else {
			copy.addAll(nodes);
		}
		return copy;
	}

	public synchronized void replaceNodes(Collection<FirstpageNodeEntity> anotherNodes) {
		// Clearing and refilling happen under the same lock as copyNodes, so a copy never sees a
		// half-replaced set.
		clearNodes();
		for (FirstpageNodeEntity node : anotherNodes) {
			addNode(node);
		}
	}

	private void addNode(FirstpageNodeEntity node) {
		if (node == null) {
			return;
		}
		if (nodes == null) {
			nodes = new HashSet<FirstpageNodeEntity>();
		}
		// contains relies on identity, since the entity defines no equals, so only the very same
		// object is skipped.
		if (!nodes.contains(node)) {
			nodes.add(node);
		}
	}

	public void clearNodes() {
		if (nodes != null) {
			nodes.clear();
		}
	}

	/**
	 * Stored for notifyListener, which reuses it for a fresh request.
	 */
	public void setNodeListener(NodeConfigListener listener) {
		nodeListener = listener;
	}
}

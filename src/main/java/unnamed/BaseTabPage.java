/*
 * Base for pages shown inside tabs. Each page wraps an ActivityContext node and picks its display
 * name from it. It inflates its content view through the middleware UiManager. Lifecycle calls
 * write a state index into mPageState and then pass a state code to the subclass's onStateChanged.
 * Most getters delegate to the node and fall back to 0, false or null when the node is null. A
 * pending action is stored only while no content view exists.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

public abstract class BaseTabPage {

	/**
	 * 页面名称
	 */
	private String	pageName = "";
	/**
	 * 页面的状态持有
	 */
	protected PageIndexHolder mPageState;
	/**
	 * 页面内容View
	 */
	protected ViewGroup			mContentView;

	/**
	 * 页面的节点
	 */
	protected ActivityContext pageNode;

	public BaseTabPage(ActivityContext pageNode) {
		this.pageNode = pageNode;
		// The node's own name is the default; the alternate name replaces it only when the
		// alternate is non-empty and the last logged-in account exists and is YYB-flagged.
		pageName = this.pageNode.getName();
		String nextPageName = this.pageNode.getAlternateName();
		if (!TextUtils.isEmpty(nextPageName)) {
			WeituoAccount weituoAccount = WeituoAccountManager.getInstance().getLastLoginAccount();
			if (weituoAccount != null && weituoAccount.isYYBFlagged()) {
				pageName = nextPageName;
			}
		}
		this.mPageState = new PageIndexHolder();
	}

	/**
	 * Set by trySetPendingAction and read through getPendingAction.
	 */
	private ActionArgs pendingAction;

	/**
	 * Receives code 1 from onShow, 2 from onHide, 3 from onDestroy and 9 from onRecycle, after
	 * mPageState.index has already been updated.
	 */
	public abstract void onStateChanged(int state);

	/**
	 * 方法描述：inflateContentView方法, 生成View内容
	 */
	public void inflateContentView() {
		UiManager uiManager = MiddlewareProxy.getUiManager();
		// Without a UiManager nothing is inflated and mContentView stays null, which also keeps
		// trySetPendingAction storing actions.
		if (uiManager != null) {
			int pageType = pageNode.getPageType();
			int mapingLayoutId = pageType;
			try {
				// The page type is mapped to a layout id. Any RuntimeException from the mapping or
				// the inflation is rethrown as an Error whose message carries the page type and
				// the current page id, with the original exception as its cause.
				mapingLayoutId = FieldAnnotationMap.getValue(pageType);
				this.mContentView = (ViewGroup) uiManager.getActivity().getLayoutInflater().inflate(mapingLayoutId, null);
			} catch (RuntimeException e) {
				Error throwable = new Error(" values-home :" + HexinApplication.getHxApplication().getResources().getString(R.string.values_home) + " mapingLayoutId:" + pageType + "lastpageid:" + MiddlewareProxy.getCurrentPageId());
				throwable.initCause(e);
				throw throwable;
			}
		}
	}

	public int getPageId() {
		return pageNode != null ? pageNode.getNodeId() : 0;
	}

	public int getNextPageId() {
		if (pageNode != null)
			return pageNode.getNextPageId();
		return 0;

	}

	public String getPageName() {
		return pageName;
	}

	public void onShow() {
		HexinUtils.hideSystemSoftInput();

		// Index values differ from the callback codes: show sets 2, hide 3, destroy 4 and recycle
		// 5.
		mPageState.index = 2;
		onStateChanged(1);
	}

	public void onHide() {
		mPageState.index = 3;
		onStateChanged(2);
	}

	public void onDestroy() {
		mPageState.index = 4;
		onStateChanged(3);
	}

	/**
	 * 页面被回收掉资源
	 */
	public void onRecycle() {
		mPageState.index = 5;
		onStateChanged(9);
	}

	public PageIndexHolder getPageState() {
		return mPageState;
	}

	public View getContentView() {
		return mContentView;
	}

	public int getPriority() {
		return pageNode != null ? pageNode.getPriority() : 0;
	}
	
	

	/**
	 * 方法描述：getSortIndex方法, 获得排序的索引.
	 * @return int
	 */
	public int getSortIndex() {
		return pageNode != null ? pageNode.getSortIndex() : 0;
	}

	public boolean isCacheable() {
		return pageNode != null ? pageNode.isCacheable() : false;
	}

	public ActivityContext getPageNode() {
		return pageNode;
	}

	/**
	 * 获取页面中准备带触发的action
	 * @return
	 */
	public ActionArgs getPendingAction() {
		return pendingAction;
	}

	/**
	 * Returns true only for a non-null action once a content view exists, and in that case the
	 * stored action is left unchanged. Otherwise the argument is stored, so passing null clears a
	 * previous pending action. For example, before inflation any action is stored and false is
	 * returned.
	 */
	public boolean trySetPendingAction(ActionArgs pendingAction) {
		boolean handled = false;
		if (pendingAction != null && mContentView != null) {
			handled = true;
		} else {
			this.pendingAction = pendingAction;
		}

		return handled;
	}

	/**
	 * The page node's CBAS (behaviour statistics) id; null without a node.
	 */
	public String getCbasId() {
		return pageNode != null ? pageNode.getCbasId() : null;
	}
}

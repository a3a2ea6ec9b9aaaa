/*
 * Keeps a list of page-jump listeners without duplicates and calls each one, in the order it was
 * added, when notifyPageJump reports a page id. The jump is logged whether or not any listener
 * exists.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面跳转时通知已注册的监听者
 * 
 */
public class PageJumpManager {

	/**
	 * Stays null until the first addListener call, which is why remove and notify check it before
	 * use.
	 */
	List<PageJumpListener> listeners;

	public void addListener(PageJumpListener l) {
		if (listeners == null) {
			listeners = new ArrayList<PageJumpListener>();
		}
		if (!(listeners.contains(l))) {
			listeners.add(l);
		}
	}

	public void removeListener(PageJumpListener l) {
		if (listeners != null) {
			listeners.remove(l);
		}
	}

	public void notifyPageJump(int pageId) {

		if (listeners != null) {
			for (PageJumpListener l : listeners) {
				l.onPageJump(pageId);
			}
		}
		AppLog.logError("PageJumpManager", "------------------->pageJump " + pageId);
	}

	public interface PageJumpListener {
		/**
		 * 页面即将跳转
		 * 
		 * @param pageId
		 */
		void onPageJump(int pageId);
	}
}

/*
 * Keeps a stack of browser pages inside one frame layout and shows only the top one.
 * parseRuntimeParam with action id 19 inflates a new CommonBrowserLayout, backgrounds and detaches
 * the current page, pushes it on layoutStack, then shows the new page. Lifecycle, menu and title
 * calls go only to the visible page. Back presses the page leaves unhandled, and back-stack-clear
 * events from a page's Browser, pop the stack in onBackStackClear. With an empty stack, that
 * method hands a back-key action to the middleware.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;

import unnamed.ActionArgs;
import unnamed.BackKeyAction;
import unnamed.BackPressHandler;
import unnamed.ComponentContainer;
import unnamed.ComponentLifecycle;
import unnamed.PageHeaderConfig;

/**
 * currentLayout is the only stack page attached as a child; layoutStack holds the pages under it
 * with the most recently hidden one last, and never contains currentLayout.
 */
public class BrowserStackLayout extends FrameLayout implements
		ComponentLifecycle, ComponentContainer, BackPressHandler,
		Browser.onBackStackClearListener {

	// 当前的布局
	private CommonBrowserLayout currentLayout = null;
	// 布局栈
	private ArrayList<CommonBrowserLayout> layoutStack = new ArrayList<CommonBrowserLayout>();

	public BrowserStackLayout(Context context) {
		super(context);
	}

	public BrowserStackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void parseRuntimeParam(ActionArgs arg) {
		if (arg == null) {
			return;
		}
		// Other action ids are ignored. The new page is fully set up and receives its parameters
		// before the old page is hidden or it is attached.
		if (arg.getActionId() == 19) {
			int layoutToInflate = R.layout.page_common_browser_theme;
			CommonBrowserLayout pageView = (CommonBrowserLayout) LayoutInflater
					.from(getContext()).inflate(layoutToInflate, this, false);
			pageView.setLayoutParams(new LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			Browser browser = (Browser) pageView.findViewById(R.id.browser);
			// Registering as listener lets the page's Browser ask for a pop through
			// onBackStackClear.
			browser.setBackStackClearListener(this);
			pageView.onPageFinishInflate();
			pageView.parseRuntimeParam(arg);
			// On the first push there is no current page, so nothing goes on the stack.
			if (currentLayout != null) {
				currentLayout.onBackground();
				currentLayout.onComponentContainerBackground();
				removeView(currentLayout);
				layoutStack.add(currentLayout);
			}
			addView(pageView);
			currentLayout = pageView;
		}
	}

	@Override
	public void onPageFinishInflate() {
		if (currentLayout != null) {
			currentLayout.onPageFinishInflate();
		}
	}

	public int OnNotifyProcess(String str) {
		if (currentLayout != null) {
			return currentLayout.OnNotifyProcess(str);
		}
		return 0;
	}

	@Override
	public void onBackground() {
		if (currentLayout != null) {
			currentLayout.onBackground();
		}
	}

	@Override
	public void onForeground() {
		if (currentLayout != null) {
			currentLayout.onForeground();
		}
	}

	@Override
	public void onRemove() {
		if (currentLayout != null) {
			currentLayout.onRemove();
		}
	}

	@Override
	public void onActivity() {
		if (currentLayout != null) {
			currentLayout.onActivity();
		}
	}

	@Override
	public void lock() {
		if (currentLayout != null) {
			currentLayout.lock();
		}
	}

	@Override
	public void unlock() {
		if (currentLayout != null) {
			currentLayout.unlock();
		}
	}

	@Override
	public PageHeaderConfig getTitleStruct() {
		if (currentLayout != null) {
			return currentLayout.getTitleStruct();
		}
		return null;
	}

	@Override
	public boolean getBottomVisiable() {
		if (currentLayout != null) {
			return currentLayout.getBottomVisiable();
		}
		return false;
	}

	@Override
	public boolean onMenuItemSelected(MenuItem item) {
		if (currentLayout != null) {
			return currentLayout.onMenuItemSelected(item);
		}
		return false;
	}

	@Override
	public void onComponentContainerForeground() {
		if (currentLayout != null) {
			currentLayout.onComponentContainerForeground();
		}
	}

	@Override
	public void onComponentContainerBackground() {
		if (currentLayout != null) {
			currentLayout.onComponentContainerBackground();
		}
	}

	@Override
	public void onComponentContainerRemove() {
		if (currentLayout != null) {
			currentLayout.onComponentContainerRemove();
		}
		// Stacked pages were only backgrounded when pushed, so here they get onRemove as well as
		// the container-remove call; the visible page gets only the container-remove call.
		for (CommonBrowserLayout tmpLayout : layoutStack) {
			tmpLayout.onRemove();
			tmpLayout.onComponentContainerRemove();
		}
		layoutStack.clear();
	}

	@Override
	public boolean onBackPressed() {
		// Returns true whenever a page is shown, even when onBackStackClear passes the key to the
		// middleware.
		if (currentLayout != null) {
			// 当前layout未处理返回键时，回退到上一个layout
			if(!currentLayout.onBackPressed()) {
				onBackStackClear();
			}
			return true;
		}
		return false;
	}

	@Override
	public void onBackStackClear() {
		// A pop fully tears down the top page (background, container background, remove, container
		// remove) before restoring the last stacked one; with two stacked pages, one pop leaves
		// one stacked and one visible.
		if (!layoutStack.isEmpty()) {
			// 移除当前组件
			currentLayout.onBackground();
			currentLayout.onComponentContainerBackground();
			currentLayout.onRemove();
			currentLayout.onComponentContainerRemove();
			removeView(currentLayout);

			// 切换到栈顶组件
			currentLayout = layoutStack.remove(layoutStack.size() - 1);
			addView(currentLayout);
			currentLayout.onComponentContainerForeground();
			currentLayout.onForeground();

			// 标题栏改变
			currentLayout.refreshTitleBar();
		} else {
			// Nothing is below the visible page, so the back key is passed on as a BackKeyAction
			// with argument 1.
			MiddlewareProxy
					.executorAction(new BackKeyAction(1));
		}
	}
}

package unnamed;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a tab stack whose layout is one component tree: the layout inflated for the node's page
 * type (FieldAnnotationMap) is the page's view, and every view in it that implements
 * ComponentLifecycle follows the page's life: finish inflate once, the run-time parameter handed
 * with the action, foreground, background and remove. A root that is a ComponentContainer gives the
 * page's title bar settings.
 */
public class StockPageController extends BaseTabPage {

	protected ViewGroup mViewContainer;
	protected PageHeaderConfig mPageTitleConfig;
	private boolean active;
	private boolean inflated;

	public StockPageController(ActivityContext pageNode) {
		super(pageNode);
	}

	@Override
	public void onStateChanged(int state) {
		switch (state) {
			case 1:
				onForeground();
				break;
			case 2:
				onBackground();
				break;
			case 3:
			case 9:
				onRemoveComponents();
				break;
			default:
				break;
		}
	}

	/**
	 * Inflates the page on its first showing, hands it the pending run-time parameter and brings its
	 * components to the foreground.
	 */
	public void onForeground() {
		if (!inflated) {
			inflateContentView();
			mViewContainer = mContentView;
			inflated = true;
			for (ComponentLifecycle component : getNodeIterator()) {
				component.onPageFinishInflate();
			}
			if (mViewContainer instanceof ComponentContainer) {
				mPageTitleConfig = ((ComponentContainer) mViewContainer).getTitleStruct();
			}
		}
		ActionArgs pending = getPendingAction();
		List<ComponentLifecycle> components = getNodeIterator();
		if (pending != null) {
			trySetPendingAction(null);
			for (ComponentLifecycle component : components) {
				component.parseRuntimeParam(pending);
			}
		}
		for (ComponentLifecycle component : components) {
			component.onForeground();
		}
		if (mViewContainer instanceof ComponentContainer) {
			((ComponentContainer) mViewContainer).onComponentContainerForeground();
		}
		active = true;
	}

	public void onBackground() {
		for (ComponentLifecycle component : getNodeIterator()) {
			component.onBackground();
		}
		if (mViewContainer instanceof ComponentContainer) {
			((ComponentContainer) mViewContainer).onComponentContainerBackground();
		}
		active = false;
	}

	private void onRemoveComponents() {
		for (ComponentLifecycle component : getNodeIterator()) {
			component.onRemove();
		}
		if (mViewContainer instanceof ComponentContainer) {
			((ComponentContainer) mViewContainer).onComponentContainerRemove();
		}
		active = false;
	}

	/**
	 * Brings the components back to their state after inflation: each is removed, then told it was
	 * inflated again.
	 */
	public void resetComponents() {
		for (ComponentLifecycle component : getNodeIterator()) {
			component.onRemove();
			component.onPageFinishInflate();
		}
	}

	/**
	 * The components of the page, the root first, in view-tree order.
	 */
	public List<ComponentLifecycle> getNodeIterator() {
		List<ComponentLifecycle> components = new ArrayList<>();
		collect(mViewContainer, components);
		return components;
	}

	private static void collect(View view, List<ComponentLifecycle> out) {
		if (view == null) {
			return;
		}
		if (view instanceof ComponentLifecycle) {
			out.add((ComponentLifecycle) view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	public ViewGroup getContainer() {
		return mViewContainer;
	}

	public View getView() {
		return mViewContainer;
	}

	public int getFrameId() {
		return getPageId();
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}

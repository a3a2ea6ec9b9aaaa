package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;

import com.evtanix.android.futures.R;
import com.evtanix.android.view.TabWidget;
import com.evtanix.android.view.TitleBar;

/**
 * The pages' host on one activity: it gives pages the activity, its handler, title bar, tab bar and
 * root view, and takes the actions that open pages. TabUIManager is the main screen's: one page
 * stack a tab.
 */
public abstract class UiManager {

	protected Activity activity;
	private ProgressDialog progressDialog;
	protected Handler handler;

	public UiManager(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	/**
	 * Opens the page the action names.
	 */
	public abstract void handleAction(StockAction action);

	/**
	 * Hands the action to the UI thread; it is handled there in turn.
	 */
	public void post(final StockAction action) {
		if (handler == null || action == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				handleAction(action);
			}
		});
	}

	public void dispatchAction(StockAction action) {
		handleAction(action);
	}

	public Activity getActivity() {
		return activity;
	}

	public Activity getCurrentActivity() {
		return activity;
	}

	public Activity getHostActivity() {
		return activity;
	}

	public Context getContext() {
		return activity;
	}

	public Handler getHandler() {
		return handler;
	}

	public TitleBar getTitleBar() {
		return activity != null ? (TitleBar) activity.findViewById(R.id.page_title_bar) : null;
	}

	public TabWidget getTabBar() {
		return activity != null ? (TabWidget) activity.findViewById(R.id.tab_widget) : null;
	}

	public View getRootView() {
		return activity != null ? activity.findViewById(android.R.id.content) : null;
	}

	public BaseTabPage getCurrentPage() {
		return null;
	}

	public Page getCurrentPageController() {
		return null;
	}

	public Page getStockPageController() {
		return getCurrentPageController();
	}

	public BaseTabPage getCurrentFrame() {
		return getCurrentPage();
	}

	public void requestGoBack() {
	}

	public void releaseTabs() {
	}

	public void onTabClick(int pageId) {
	}

	/**
	 * Called before the current tab changes: the current page's menu closes.
	 */
	public void beforeSwitchTab() {
		if (activity != null) {
			activity.closeOptionsMenu();
		}
	}

	public void onBackground() {
	}

	public void onForeground(StockInfoHolder holder) {
	}

	/**
	 * A cancelable progress dialog over the activity (one at a time); cancelling it tells the
	 * listener.
	 */
	public void showProgressDialog(DialogInterface.OnCancelListener listener, String title, String message) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		dismissProgressDialog();
		progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(listener);
		progressDialog.show();
	}

	public void dismissProgressDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
	}

	/**
	 * A page asks for its menu: the activity's options menu opens.
	 */
	public void createMenu(int menuId) {
		if (activity != null) {
			activity.openOptionsMenu();
		}
	}

	/**
	 * The menu id the current page handles for the given one; the same id when it has none of its
	 * own.
	 */
	public int resolveMenuId(int menuId) {
		return menuId;
	}

	/**
	 * Hands a menu item to the current page's component container (the one the page found in its
	 * view).
	 */
	public boolean handleMenuItem(int menuId, MenuItem item) {
		Page page = getCurrentPageController();
		ComponentContainer container = page != null ? page.getContainer() : null;
		return container != null && container.onMenuItemSelected(item);
	}

	/** The page told when the login cookie is updated; null when none waits for it. */
	private CookieListener cookieListener;

	public void setCookieListener(CookieListener cookieListener) {
		this.cookieListener = cookieListener;
	}

	public CookieListener getCookieListener() {
		return cookieListener;
	}

	/**
	 * The current page's container, when it follows the component lifecycle; null otherwise.
	 */
	public ComponentLifecycle getContainer() {
		Page page = getCurrentPageController();
		ComponentContainer container = page != null ? page.getContainer() : null;
		return container instanceof ComponentLifecycle ? (ComponentLifecycle) container : null;
	}

	/**
	 * A message dialog with title and content over the activity; its OK button closes it. Shown on
	 * the main thread, whichever thread asks.
	 */
	public void showMessage(final String title, final String content) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showMessage(title, content);
				}
			});
			return;
		}
		final CustomDialog dialog = DialogFactory.createPromptDialog(activity, title == null ? "" : title,
				content, activity.getString(R.string.label_ok_key));
		if (dialog == null) {
			return;
		}
		dialog.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * A notice over the activity with one button that closes it; false when no activity can show
	 * it. The type is the caller's kind of notice.
	 */
	public boolean showConfirmDialog(String title, String message, int type) {
		if (activity == null || activity.isFinishing()) {
			return false;
		}
		new android.app.AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.button_ok, null).show();
		return true;
	}

	/**
	 * A message dialog over the activity with an OK button. With autoDismiss it closes by itself
	 * after three seconds; cancelable lets the back key close it.
	 */
	public void show(String message, boolean autoDismiss, boolean cancelable) {
		if (activity == null || activity.isFinishing() || message == null) {
			return;
		}
		final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(activity)
				.setMessage(message)
				.setCancelable(cancelable)
				.setPositiveButton(android.R.string.ok, null)
				.create();
		dialog.show();
		if (autoDismiss && handler != null) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}, 3000);
		}
	}

	/**
	 * The dialog of a push that arrives while the app is open: the activity's push dialog (message
	 * 25), its text under the app's name, whose view button opens the stored message.
	 */
	public void showPushDialog(String content, int id) {
		if (handler == null || content == null) {
			return;
		}
		android.os.Bundle data = new android.os.Bundle();
		data.putString("pushDialogTitle", com.evtanix.plat.android.HexinApplication.APP_NAME);
		data.putString("pushDialogBody", content);
		data.putInt("push_db_id", id);
		handler.obtainMessage(25, data).sendToTarget();
	}

	/** A trade-report push: the report popup at the top of the screen. */
	public void showPushReport(com.evtanix.android.service.push.TransactionBackReport.ReportData data) {
		com.evtanix.android.service.push.TransactionBackReport.getInstance().showReport(data);
	}

	/**
	 * Asks the activity (message 12) to set the login cookies from cookieUrl for this session.
	 */
	public void openUrl(String cookieUrl, String sessionId, String savedSessionId) {
		if (handler == null) {
			return;
		}
		android.os.Message message = handler.obtainMessage(12);
		android.os.Bundle data = new android.os.Bundle();
		data.putString("zixunCookieUrl", cookieUrl);
		data.putString("cookieSessionid", sessionId);
		data.putString("lastSessionid", savedSessionId);
		message.setData(data);
		handler.sendMessage(message);
	}

	/**
	 * Shows a debug text (AppLog.showDebugDialog, only with logging on) in a plain dialog over the
	 * activity.
	 */
	public void showDebugDialog(final String text) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new android.app.AlertDialog.Builder(activity).setMessage(text)
						.setPositiveButton(android.R.string.ok, null).show();
			}
		});
	}
}

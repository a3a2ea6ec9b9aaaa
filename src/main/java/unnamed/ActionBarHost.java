/*
 * Declares what an action bar host must provide. It covers the title, icon and logo, display flags
 * and navigation mode, and a menu with its listeners and show, hide and dismiss calls. It also
 * covers a tab container and tab preparation, collapsing an expanded view, and attach and detach
 * notifications. Its view state is saved into, and restored from, a SparseArray of Parcelables.
 * Only method signatures appear, so no call order or shared state is fixed here.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.widget.ScrollingTabContainerView;

public abstract interface ActionBarHost
{
  public abstract void setTitle(CharSequence title);
  
  public abstract void setLogoResource(int resId);
  
  public abstract CharSequence getTitle();

  /**
   * The menu and its TradeListener are passed together, so a listener is bound to the menu it
   * arrives with.
   */
  public abstract void setMenu(Menu menu, MenuPanel.TradeListener listener);
  
  public abstract boolean canShowMenu();
  
  public abstract boolean isMenuShowing();
  
  public abstract void setDisplayFlags(int flags);
  
  public abstract void setIconResource(int resId);
  
  public abstract void markMenuPrepared();
  
  public abstract void dismissMenus();
  
  public abstract ViewGroup getViewGroup();
  
  public abstract void setHomeEnabled(boolean enabled);
  
  public abstract void setMenuListeners(MenuPanel.TradeListener listener, ActionMenu.ActionModeListener modeListener);
  
  public abstract boolean hasExpandedView();
  
  public abstract void onAttached();
  
  public abstract void onDetached();
  
  public abstract boolean showMenu();
  
  public abstract boolean isMenuPending();
  
  public abstract void setCollapsible(boolean collapsible);
  
  public abstract boolean hideMenu();
  
  public abstract void setTabContainer(ScrollingTabContainerView tabView);
  
  public abstract void setNavigationMode(int mode);
  
  public abstract int getDisplayFlags();
  
  public abstract void setVisibility(int visibility);
  
  public abstract int getNavigationMode();
  
  public abstract void setIcon(Drawable icon);
  
  public abstract void setWindowCallback(Window.Callback callback);
  
  /**
   * Returns an ActionTab for the given position, with a duration passed as a long.
   */
  public abstract ActionTab prepareTab(int position, long duration);
  
  public abstract Context getContext();
  
  public abstract void collapseView();

  public abstract boolean hasTabs();
  
  public abstract boolean isTitleTruncated();
  
  public abstract Menu getMenu();
  
  /**
   * Pairs with restoreViewState, which receives the same kind of SparseArray that this call fills.
   */
  public abstract void saveViewState(SparseArray<Parcelable> state);
  
  public abstract void restoreViewState(SparseArray<Parcelable> state);
}

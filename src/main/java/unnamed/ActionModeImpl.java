/*
 * Implements an action mode that keeps its title, subtitle and custom view on an
 * ActionBarContextView and forwards lifecycle and menu events to a caller-supplied callback. The
 * constructor builds an ActionMenuModel from the context view's context and registers this object
 * as its callback. Item selections therefore come back through onMenuItemSelected to
 * callback.onActionItemClicked. invalidate() asks the callback to prepare the menu again.
 */
package unnamed;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.WeakReference;

public class ActionModeImpl extends ActionModeBase
  implements ActionMenuModel.Callback
{
  private Context context;
  private ActionBarContextView contextView;
  private ActionModeBase.Callback callback;
  /**
   * Held weakly, so getCustomView() can return null after the view has been garbage-collected,
   * even though it was set.
   */
  private WeakReference<View> customViewRef;
  private boolean finished;
  private boolean closeOnFinish;
  private ActionMenuModel menu;

  public ActionModeImpl(Context context, ActionBarContextView actionBarContextView, ActionModeBase.Callback callback, boolean closeOnFinish)
  {
    this.context = context;
    this.contextView = actionBarContextView;
    this.callback = callback;
    this.menu = new ActionMenuModel(actionBarContextView.getContext()).setDefaultShowAsAction(1);
    this.menu.setCallback(this);
    this.closeOnFinish = closeOnFinish;
  }

  @Override
  public void setTitle(CharSequence text)
  {
    this.contextView.setTitle(text);
  }

  @Override
  public void setSubtitle(CharSequence subtitle)
  {
    this.contextView.setSubtitle(subtitle);
  }

  @Override
  public void setTitle(int resId)
  {
    this.setTitle(this.context.getString(resId));
  }

  @Override
  public void setSubtitle(int resId)
  {
    this.setSubtitle(this.context.getString(resId));
  }

  @Override
  public void setTitleOptionalHint(boolean titleOptional)
  {
    // The hint is recorded in the base class as well as on the view, but isTitleOptional() reads
    // only the view's state.
    super.setTitleOptionalHint(titleOptional);
    this.contextView.setTitleOptional(titleOptional);
  }

  @Override
  public boolean isTitleOptional()
  {
    return this.contextView.isTitleOptional();
  }

  @Override
  public void setCustomView(View view)
  {
    this.contextView.setCustomView(view);
    this.customViewRef = view != null ? new WeakReference<>(view) : null;
  }

  @Override
  public void invalidate()
  {
    this.callback.onPrepareActionMode(this, this.menu);
  }

  @Override
  public void finish()
  {
    // The finished flag makes repeat calls no-ops, so onDestroyActionMode runs at most once per
    // instance; nothing clears the flag.
    if(!this.finished)
    {
      this.finished = true;
      this.contextView.sendAccessibilityEvent(32);
      this.callback.onDestroyActionMode(this);
    }

  }

  @Override
  public Menu getMenu()
  {
    return this.menu;
  }

  @Override
  public CharSequence getTitle()
  {
    return this.contextView.getTitle();
  }

  @Override
  public CharSequence getSubtitle()
  {
    return this.contextView.getSubtitle();
  }

  @Override
  public View getCustomView()
  {
    return this.customViewRef != null ? this.customViewRef.get() : null;
  }

  @Override
  public MenuInflater getMenuInflater()
  {
    // A new inflater is built on each call, bound to the context view's context rather than the
    // constructor's context.
    return new ActionMenuInflater(this.contextView.getContext());
  }

  @Override
  public boolean onMenuItemSelected(ActionMenuModel source, MenuItem item)
  {
    return this.callback.onActionItemClicked(this, item);
  }

  @Override
  public void onMenuModeChange(ActionMenuModel source)
  {
    // Running onPrepareActionMode before the overflow is shown lets the callback update items for
    // the new menu mode.
    this.invalidate();
    this.contextView.showOverflowMenu();
  }
}

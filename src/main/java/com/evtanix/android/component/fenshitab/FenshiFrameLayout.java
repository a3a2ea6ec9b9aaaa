/*
 * A frame layout for the intraday page that wraps a required FenshiOutScrollView. It overlays an
 * extra tab bar and a back-to-top button, both hidden until showTopViewAndBt shows them. It also
 * handles the chart's expand-fold callback: the expand state is saved in SharedPrefs and restored
 * on inflation to show or hide the price panel. On each change the panel slides and fades, while
 * the chart's layout params switch between full window width and sitting left of the panel. While
 * the layout is attached, tab clicks on the overlay bar go to the scroll view.
 */
package com.evtanix.android.component.fenshitab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evtanix.android.component.FenshiPriceGGRight;
import com.evtanix.android.component.curve.view.CurveSurfaceView;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.util.HexinUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import unnamed.BehaviorTracker;
import unnamed.ExpandFoldListener;
import unnamed.SharedPrefs;

public class FenshiFrameLayout extends FrameLayout implements ExpandFoldListener{
	private CurveSurfaceView fenshiCurveView;
	private FenshiOutScrollView fenshiScrollView;
	private ImageView topButton;
	/**
	 * topTabBar is the inflated overlay root; tabBar is the view with id tabbar found inside it,
	 * and it receives the listeners and theming.
	 */
	private TabBar topTabBar,tabBar;
	private FenshiPriceGGRight priceGgRight;
	/**
	 * Looked up only when priceGgRight is absent, so at most one of the two price views is ever
	 * set.
	 */
	private View priceButtonYidang;
	public FenshiFrameLayout(Context context) {
		super(context);
	}

	public FenshiFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FenshiFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Runs after super so the inflated children exist; a missing scroll view fails right here.
		fenshiScrollView = (FenshiOutScrollView) findViewById(R.id.fenshiScroll);
		if(fenshiScrollView == null){
			throw new NullPointerException("FenshiFrameLayout Must contain one FenshiOutScrollView");
		}
		// Inflated with no root, so its layout params come from the explicit ones passed to
		// addView below.
		topTabBar = (TabBar) LayoutInflater.from(getContext()).inflate(R.layout.view_fenshi_tabbar,null);
		if(topTabBar == null){
			throw new NullPointerException("topView is null");
		}
		// Flags the overlay's horizontal scroller so that moves inside it never release the
		// parent's interception.
		topTabBar.getScroll().setComeFromFenshi(true);
		topTabBar.setVisibility(INVISIBLE);

		topTabBar.bringToFront();
		tabBar=(TabBar) topTabBar.findViewById(R.id.tabbar);

		LayoutParams topTabBarLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP);
		addView(topTabBar, topTabBarLp);

		topButton = new ImageView(getContext());
		topButton.bringToFront();
		topButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The nested child and the outer scroll view are both reset to the top, then the
				// click is recorded through BehaviorTracker.
				fenshiScrollView.nestedScrollingChildScrllTo(0, 0);
				fenshiScrollView.smoothScrollTo(0, 0);
				BehaviorTracker.noOpStringB("zhiding");
			}
		});
		topButton.setVisibility(INVISIBLE);

		int height = getResources().getDimensionPixelSize(R.dimen.fenshi_topbtn_height);

		// A square button sized from the dimension resource and anchored bottom right. It is added
		// after the tab bar, so it draws above every child added before it.
		LayoutParams topBtnLp = new LayoutParams(height, height, Gravity.BOTTOM | Gravity.RIGHT);
		topBtnLp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.fenshi_topbtn_margin_bottom);
		topBtnLp.rightMargin = getResources().getDimensionPixelSize(R.dimen.fenshi_topbtn_margin_right);

		this.addView(topButton, topBtnLp);

		fenshiCurveView = (CurveSurfaceView) findViewById(R.id.fenshi);
		// The layout registers itself so that expandFoldFenshi runs whenever the chart toggles.
		fenshiCurveView.setFenshiExpandFoldListener(this);
		priceGgRight = (FenshiPriceGGRight) findViewById(R.id.page_gg_center_right);
		if(priceGgRight==null){
			priceButtonYidang = findViewById(R.id.page_gg_price_button_yidang);
		}
		// Applies the saved state before the first layout, with no animation.
		updatePriceVisibility();

		// Posted so it runs after a layout pass; a height of zero, as before layout, is not passed
		// on.
		post(new Runnable() {

			@Override
			public void run() {
				if (fenshiScrollView != null) {
					int height = getHeight();
					if (height > 0) {
						fenshiScrollView.setScrolledHeightChanged(height);
					}
				}
			}
		});

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(tabBar!=null&&fenshiScrollView!=null){

			// Paired with the removal on detach, so the scroll view stops being a listener of the
			// bar once the layout leaves the window.
			tabBar.addTabClickListener(fenshiScrollView);
		}
	}


	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(tabBar!=null&&fenshiScrollView!=null){
			tabBar.removeTabClickListener(fenshiScrollView);
		}
	}

	private void updatePriceVisibility() {
		// The saved value defaults to false, so with nothing saved the price views are shown.
		boolean expandState = getFenshiExpandState();
		if(expandState){
			if(priceGgRight!=null){
				priceGgRight.setVisibility(View.GONE);
			}
			if(priceButtonYidang != null){
				priceButtonYidang.setVisibility(GONE);
			}
		}else{
			if(priceGgRight!=null){
				priceGgRight.setVisibility(View.VISIBLE);
			}
			if(priceButtonYidang != null){
				priceButtonYidang.setVisibility(View.VISIBLE);
			}
		}
		
	}
	/**
	 * 是否显示topView和回顶按钮
	 */
	public void showTopViewAndBt(boolean isShow) {
		int visibility = INVISIBLE;
		if (isShow) {
			visibility = VISIBLE;
		}
		if (topButton != null) {
			// The image is set again on every call so it follows the current theme.
			topButton.setImageResource(ThemeManager.getDrawableRes(getContext(), R.drawable.drawable_topbt));
			topButton.setVisibility(visibility);
		}

		if (topTabBar != null) {
			topTabBar.setVisibility(visibility);
		}

		View root = getRootView();
		if (root != null) {
			// The divider, which lives outside this layout, is recolored to match whether the
			// overlay is shown.
			View dividerView = root.findViewById(R.id.component_animation_navibar_divider);
			dividerView.setBackgroundColor(ThemeManager.getColor(isShow?
					R.color.theme_fg_ffffff_27272c : R.color.theme_line_eeeeee_1b1b1e));
		}
	}

	public TabBar getTopBar(){
		return this.tabBar;
	}

	public void initTheme(){
		// Uses tabBar and topButton without null checks, so call it only after inflation has
		// finished.
		tabBar.initTheme();
		topButton.setImageResource(ThemeManager.getDrawableRes(getContext(), R.drawable.drawable_topbt));
	}

	/**
	 * 滑动topView模式
	 * 
	 * @param isTopMode
	 */
	public void scroll2TopViewMode(boolean isTopMode) {
		if (fenshiScrollView != null) {
			fenshiScrollView.smoothScrollToTopMode(isTopMode);
		}
	}

	/**
	 * 滑动到PageHeaderView位置
	 */
	public void scroll2PageHeaderView() {
		if (fenshiScrollView != null) {
			fenshiScrollView.smoothScrollTo(0, 0);
		}
	}

	@Override
	public void expandFoldFenshi(boolean isExpand) {
		// Saved first, so a later inflation restores the same state through updatePriceVisibility.
		saveFenshiExpandState(isExpand);//保存状态
		
		if(priceGgRight!=null){
			if (isExpand) {
				// Expanding slides the panel right by its own width while fading it from 1 to 0,
				// and folding slides it back to 0 and fades it in. For a panel 120 px wide,
				// translationX runs from its current value to 120.
				animateIn(priceGgRight, priceGgRight.getWidth(), 1f, 0f);

			} else {
				animateOut(priceGgRight, 0f, 0f, 1f);
			}
		}
		
		if(priceButtonYidang!=null){
			if (isExpand) {
				animateIn(priceButtonYidang, priceButtonYidang.getWidth(), 1f, 0f);

			} else {
				animateOut(priceButtonYidang, 0f, 0f, 1f);
			}
		}
		// fenshiScrollView is non-null here because inflation throws without it.
		fenshiScrollView.changeFenshiHorizontalMargin(isExpand);
		
	}
	/**
	 * 保存分时展开状态
	 * @param isExpand
	 */
	private void saveFenshiExpandState(boolean isExpand){
		SharedPrefs.putBoolean("fenshi", "fenshi_is_expand", isExpand);//保存状态
	}
	/**
	 * 获取分时展开状态
	 * @return
	 */
	private boolean getFenshiExpandState(){
		return SharedPrefs.getBoolean("fenshi", "fenshi_is_expand", false);
	}
	/***
	 * In动画
	 * @param view
	 * @param start
	 * @param startAplha
	 * @param endAlpha
	 */
	private void animateIn(View view, float start, float startAplha, float endAlpha) {
		// Both animations default to 300 ms.
		animateIn(view, start, startAplha, endAlpha, 300);
	}

	private void animateIn(View view, float start, float startAplha, float endAlpha, long time) {
		if (view == null) {
			return;
		}
		// Before the slide, the chart gets the full window width so it covers the space the panel
		// gives up.
		RelativeLayout.LayoutParams enshiLP = new RelativeLayout.LayoutParams(HexinUtils.getWindowWidth(),LayoutParams.MATCH_PARENT);

		fenshiCurveView.setLayoutParams(enshiLP);
		AnimatorSet animatorSet = new AnimatorSet();

		// With a single value, the animator runs from the view's current translation to start.
		ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, "translationX", start);
		ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "alpha", startAplha, endAlpha);

		animatorSet.playTogether(animator1, animator2);
		animatorSet.setDuration(time);
		animatorSet.start();
	}
	/***
	 * Out动画
	 * @param view
	 * @param start
	 * @param startAplha
	 * @param endAlpha
	 */
	private void animateOut(final View view,float start ,float startAplha,float endAlpha){
		animateOut(view,start,startAplha,endAlpha,300);
	}
	private void animateOut(final View view, float start, float startAplha, float endAlpha, long time) {
		if (view == null) {
			return;
		}
		// After a restart in the expanded state the panel is GONE, so the chart is widened and the
		// panel made visible before it slides back in.
		if (view.getVisibility() == View.GONE) {
			RelativeLayout.LayoutParams enshiLP = new RelativeLayout.LayoutParams(HexinUtils.getWindowWidth(),LayoutParams.MATCH_PARENT);
			fenshiCurveView.setLayoutParams(enshiLP);
			view.setVisibility(View.VISIBLE);
		}

		AnimatorSet animatorSet = new AnimatorSet();
		ObjectAnimator animator0 = ObjectAnimator.ofFloat(view, "translationX", start);
		animator0.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// When the slide ends, the chart fills the parent to the left of whichever price
				// view animated, with a left margin, replacing the full-width params.
				RelativeLayout.LayoutParams enshiLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
				if(view instanceof FenshiPriceGGRight){
					enshiLP.addRule( RelativeLayout.LEFT_OF,R.id.page_gg_center_right);
				}else{
					enshiLP.addRule( RelativeLayout.LEFT_OF,R.id.page_gg_price_button_yidang);
				}
				enshiLP.leftMargin = getResources().getDimensionPixelOffset(R.dimen.dimen_8dp);
				fenshiCurveView.setLayoutParams(enshiLP);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, "alpha", startAplha, endAlpha);
		
		animatorSet.playTogether(animator0, animator1);
		animatorSet.setDuration(time);
		animatorSet.start();
	}

}

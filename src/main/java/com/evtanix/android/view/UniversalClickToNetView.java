/*
 * A clickable horizontal strip showing an image, a text, or both, built from XML attributes or
 * added later through the public setters. When clicked, it passes a statistics tag for the current
 * page to BehaviorTracker and then navigates. On LoginAndRegisterActivity it opens that screen's
 * own browser page. Anywhere else it runs a hidden StockAction that carries the title and url.
 * Each new child is appended, and the two fields keep the last image and text made, for the
 * getters.
 */
package com.evtanix.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.component.login.LoginAndRegisterActivity;
import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.ActionArgs;
import unnamed.ActivityContext;
import unnamed.BehaviorTracker;
import unnamed.BrowserEntity;
import unnamed.ColorUtils;
import unnamed.ManagerRegistry;
import unnamed.PendingAction;
import unnamed.StockAction;
import unnamed.WeituoAccountManager;

/**
 * 功能：链接点击跳转控件（现支持文字，图片单个或者并存），支持设置图片宽高，文字宽高
 */
public class UniversalClickToNetView extends LinearLayout {

	//只显示图片
	public static final int SINGLE_IMAGE = 0;
	//只文字显示
	public static final int SINGLE_TEXT = 1;
	//同时显示文字和图片
	public static final int IMAGE_WITH_TEXT = 2;

	/**
	 * Holds the TextView most recently built by createTextView. A later text child replaces it,
	 * and it is null until one is built.
	 */
	private TextView textView;
	/**
	 * Holds the ImageView most recently built by createImageView, under the same rules as
	 * textView.
	 */
	private ImageView imageView;

	public UniversalClickToNetView(Context context) {
		// With null attrs, applyLayoutMode adds no child, so content must come from setText,
		// setImage and setDestinationHtmlUrl.
		this(context, null);
	}

	public UniversalClickToNetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		// Only indexes 0 to 2 are read here, and mode falls back to SINGLE_TEXT when unset. The
		// add methods read the other indexes from their own arrays.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UniversalClickToNetView);
		//模式
		int mode = typedArray.getInteger(2, SINGLE_TEXT);
		//跳转的url
		String url = typedArray.getString(0);
		//标题
		String title = typedArray.getString(1);
		// The add methods obtain fresh arrays from the same attrs, so this array can be recycled
		// first.
		typedArray.recycle();
		init(mode, title, url, attrs);
	}

	private void init(int mode, String title, String url, AttributeSet attrs) {
		setOrientation(LinearLayout.HORIZONTAL);
		// Children are added before the listener is set. In IMAGE_WITH_TEXT the image is added
		// first, so it sits left of the text.
		applyLayoutMode(mode, attrs);
		setClickUrl(title, url);
	}

	/**
	 * A null url leaves no listener at all. A later call with a url replaces the previous
	 * listener.
	 */
	private void setClickUrl(String title, final String url) {
		if (url == null) {
			return;
		}
		setOnClickListener(v -> onUrlClicked(url, title, v));
	}

	private void onUrlClicked(String url, String title, View v) {
		openUrlAction(url, title);
	}

	private void openUrlAction(String url, String title) {
		// The view's context must be an Activity for this cast to succeed.
		Activity activity = (Activity) getContext();
		if(activity instanceof LoginAndRegisterActivity) {
			// On the login/register screen a fixed tag is logged whatever page is showing. The
			// screen then opens its browser page itself, and url and title are not used in this
			// branch.
			String kefuUrl = String.format("%s_%s.%s", "usercenter", "ksdenglu", "kefu");
			openUrl(kefuUrl);
			ActionArgs actionArgs = new ActionArgs(19, 4);
			((LoginAndRegisterActivity)activity).gotoPageWithParam(R.layout.page_register_findpwd_browser, actionArgs, 0);
		} else {
			// Elsewhere the tag depends on MiddlewareProxy's current page id, and it is logged
			// before the action runs.
			int currentPageId = MiddlewareProxy.getCurrentPageId();
			openPageById(currentPageId);
			// BrowserEntity gets title, url and "no". It is wrapped in PendingAction 19 and
			// attached to StockAction(1, 2804), which is hidden and run through MiddlewareProxy.
			PendingAction pendingAction = new PendingAction(19,
					BrowserEntity.create(title, url, "no"));
			StockAction stockAction = new StockAction(1, 2804);
			stockAction.setParam(pendingAction);
			stockAction.setHidden(true);
			MiddlewareProxy.executorAction(stockAction);
		}
	}

	/**
	 * Maps a page id to a tag, and ids not listed here fall to buildPageUrl. For example, 2403
	 * gives "hangqing_market.fankui". An id neither table knows gives null, and nothing is logged.
	 */
	private void openPageById(int currPageId) {
		String url = null;
		switch (currPageId) {
			case 2104:
				url = String.format("%s_%s.%s", "hangqing", "yujing", "fankui");
				break;
			case 2403:
				url = String.format("%s_%s.%s", "hangqing", "market", "fankui");
				break;
			case 2790:
				url = String.format("%s.%s", "shouye", "kefu");
				break;
			case 10002:
				// When isCurrentAccountDisabled returns true, the tag stays
				// "monijiaoyi_guanli.fankui". When it returns false, the tag becomes
				// "jiaoyi_guanli.kefu".
				boolean normal = WeituoAccountManager.getInstance().isCurrentAccountDisabled();
				url = String.format("%s_%s.%s", "monijiaoyi", "guanli", "fankui");
				if (!normal) {
					url = String.format("%s_%s.%s", "jiaoyi", "guanli", "kefu");
				}
				break;
			case 12002:
				// The tag is built from the stat (cbas) id of the page's menu node, so that page id
				// must be in the menu tree.
				url = String.format("%s.%s", ((ActivityContext) ManagerRegistry.getScene().getNodeManager().findNode(currPageId)).getCbasId(), "kefu");
				break;
			case 12038:
				url = String.format("%s_%s.%s", "monijiaoyi", "zhgl", "kefu");
				break;
			default:
				url = buildPageUrl(currPageId);
				break;
		}
		if (url != null) {
			openUrl(url);
		}
	}

	/**
	 * Grouped cases share one tag, and unknown ids return null. Ids 12006, 12030, 2911 and 2912
	 * use the same menu-node lookup as 12002.
	 */
	private String buildPageUrl(int currPageId) {
		String url = null;
		switch (currPageId){
			case 2913:
			case 2916:
				url = String.format("%s_%s.%s", "jiaoyi", "guanli_zhiyingzhisun", "fankui");
				break;
			case 12006:
			case 12030:
				url = String.format("%s.%s", ((ActivityContext) ManagerRegistry.getScene().getNodeManager().findNode(currPageId)).getCbasId(), "kefu");
				break;
			case 12027:
			case 12029:
				url = String.format("%s_%s.%s", "jiaoyi", "guanli_zdcx", "fankui");
				break;
			case 2911:
			case 2912:
				url = String.format("%s.%s", ((ActivityContext) ManagerRegistry.getScene().getNodeManager().findNode(currPageId)).getCbasId(), "fankui");
				break;
			case 12020:
			case 12021:
			case 12022:
			case 12023:
				url = String.format("%s_%s.%s", "monijiaoyi", "guanli_yzq", "fankui");
				// Uses the same account check as page 10002, choosing between the "monijiaoyi" and
				// "jiaoyi" tags.
				boolean normal = WeituoAccountManager.getInstance().isCurrentAccountDisabled();
				if (!normal) {
					url = String.format("%s_%s.%s", "jiaoyi", "guanli_yzq", "kefu");
				}
				break;
			default:
				break;
		}
		return url;
	}

	private void openUrl(String url) {
		// Nothing is opened here; the tag only goes to BehaviorTracker.logPageToggle with false.
		BehaviorTracker.logPageToggle(url, false);
	}

	private void applyLayoutMode(int mode, AttributeSet attrs) {
		// Without attrs no child is added, whatever the mode. A mode outside 0 to 2 also adds
		// nothing.
		if (attrs == null) {
			return;
		}
		switch (mode) {
			case SINGLE_IMAGE:
				addImageFromAttributes(attrs);
				break;
			case SINGLE_TEXT:
				addTextFromAttributes(attrs);
				break;
			case IMAGE_WITH_TEXT:
				setImageWithText(attrs);
				break;
			default:
				break;
		}
	}

	private void setImageWithText(AttributeSet attrs) {
		addImageFromAttributes(attrs);
		addTextFromAttributes(attrs);
	}

	private void addTextFromAttributes(AttributeSet attrs) {
		// getLayoutDimension returns wrap_content and match_parent as negative constants. Those,
		// and a missing value (0), all become 75dp in createTextView.
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.UniversalClickToNetView);

		String text = typedArray.getString(3);
		int width = typedArray.getLayoutDimension(5,
				0);
		int textColor = typedArray.getColor(4,
				ColorUtils.getColor(getContext(), R.color.new_color_4765c4));
		typedArray.recycle();
		// Without a text attribute no TextView is added, and the textView field keeps its previous
		// value.
		if (text == null) {
			return;
		}
		// The 0 text size and -1 height fall back to 14sp and 20dp in createTextView.
		TextView textView = createTextView(text, 0, textColor, width, -1);
		addView(textView);
	}

	private void addImageFromAttributes(AttributeSet attrs) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.UniversalClickToNetView);
		Drawable imgDrawable = typedArray.getDrawable(7);
		// A missing width or height reads as 0, which createImageView turns into 18dp.
		int imgWidth = typedArray.getDimensionPixelOffset(8, 0);
		int imgHeight = typedArray.getDimensionPixelOffset(6, 0);
		typedArray.recycle();
		// Without a drawable attribute no ImageView is added.
		if (imgDrawable == null) {
			return;
		}
		ImageView imageView = createImageView(imgWidth, imgHeight, imgDrawable);
		addView(imageView);
	}

	/**
	 * Sets or replaces the click target after construction. A null url leaves any existing
	 * listener in place.
	 */
	public void setDestinationHtmlUrl(String url, String title) {
		setClickUrl(title, url);
	}

	/**
	 * Each call appends another ImageView, so two calls show two images and getImageView returns
	 * the second.
	 */
	public void setImage(int imageResId, int width, int height) {
		ImageView imageView = createImageViewFromResource(width, height, imageResId);
		addView(imageView);
	}

	public void setImage(int imageResId) {
		// Sizes of 0 give an 18dp by 18dp image.
		setImage(imageResId, 0, 0);
	}

	/**
	 * Always uses the default colour. textSize is in pixels, since createTextView applies it with
	 * COMPLEX_UNIT_PX, and values of 0 or less fall back to the defaults.
	 */
	public void setText(String text, int textSize, int width, int height) {
		TextView textView = createTextView(text, textSize, ColorUtils.getColor(getContext(), R.color.new_color_4765c4), width, height);
		addView(textView);
	}

	public void setText(String text) {
		// Zeros give 14sp text in a 75dp by 20dp box.
		setText(text, 0, 0, 0);
	}


	private ImageView createImageView(int imgWidth, int imgHeight, Drawable imgDrawable) {
		ImageView imageView = new ImageView(getContext());
		LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Centred in the row, with 4dp margins on both sides separating the image from any text.
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.rightMargin = getResources().getDimensionPixelOffset(R.dimen.dimen_4dp);
		layoutParams.leftMargin = getResources().getDimensionPixelOffset(R.dimen.dimen_4dp);
		layoutParams.width = imgWidth;
		layoutParams.height = imgHeight;
		// The WRAP_CONTENT sizes were already overwritten above, so any size of 0 or less becomes
		// 18dp and the image never wraps its drawable.
		if (imgWidth <= 0) {
			layoutParams.width = getResources().getDimensionPixelOffset(R.dimen.dimen_18dp);
		}
		if (imgHeight <= 0) {
			layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.dimen_18dp);
		}
		imageView.setLayoutParams(layoutParams);
		imageView.setImageDrawable(imgDrawable);
		this.imageView = imageView;
		return imageView;
	}

	private ImageView createImageViewFromResource(int imgWidth, int imgHeight, int imgResource) {
		Drawable drawable = ColorUtils.getDrawable(getContext(), imgResource);
		return createImageView(imgWidth, imgHeight, drawable);
	}

	private TextView createTextView(String text, int textSize, int textColor, int width, int height) {
		TextView textView = new TextView(getContext());
		LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		textView.setText(text);
		textView.setTextColor(textColor);
		textView.setGravity(Gravity.CENTER);
		if (textSize <= 0) {
			// The 14sp dimension is read in pixels to match the pixel unit used in setTextSize
			// below.
			textSize = getResources().getDimensionPixelOffset(com.evtanix.hxutils.R.dimen.font_sp_14);
		}
		if (width <= 0) {
			width = getResources().getDimensionPixelOffset(R.dimen.dimen_75dp);
		}
		if (height <= 0) {
			height = getResources().getDimensionPixelOffset(R.dimen.dimen_20dp);
		}
		// These always replace WRAP_CONTENT, so the text is laid out in a fixed box and centred
		// inside it by setGravity.
		layoutParams.width = width;
		layoutParams.height = height;
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		textView.setLayoutParams(layoutParams);
		this.textView = textView;
		return textView;
	}

	/**
	 * Returns null until a TextView has been created, and after that the latest one.
	 */
	public TextView getTextView() {
		return textView;
	}

	/**
	 * Returns null until an ImageView has been created, and after that the latest one.
	 */
	public ImageView getImageView() {
		return imageView;
	}
}

/*
 * An image view that plays the frame animation set as its background while it is attached to a
 * window.
 */
package com.evtanix.android.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evtanix.android.futures.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class RequestWaittingAnimationView extends ImageView {
	private AnimationDrawable waitingAnimation;
	
	private RequestWaittingAnimationView waitingView;
	
	public RequestWaittingAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// An ImageView has no children, so this finds only the view itself, and only if it carries
		// this id. The background must be an AnimationDrawable for the cast to succeed.
		waitingView = (RequestWaittingAnimationView)findViewById(R.id.pufa_chongzhi_wait_view);
		waitingAnimation = (AnimationDrawable)waitingView.getBackground();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Start on attach and stop on detach pair up, so the animation runs only while the view is
		// on screen.
		waitingAnimation.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		waitingAnimation.stop();
	}
	
	
	
}

/*
 * Shows one post in a list: avatar, user name, content text that collapses to three lines behind
 * an expand/collapse toggle, time line and comment area. The layout must be inflated first,
 * because onFinishInflate fills every view field that the other methods use. setPost must come
 * before setContentViewText, which reads the post's expanded flag. The content view reports its
 * line count to onLineCountChanged, which shows or hides the toggle, and a toggle click flips the
 * post's flag so a reused row can restore its state. Avatars come from the current user's cached
 * bitmap, from LgtUtils, or from an asynchronous download whose result is posted back through the
 * handler.
 */
package com.evtanix.android.lgt;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import unnamed.LgtUtils;
import unnamed.PostItem;
import unnamed.UserInfoManager;

public class PostView extends LinearLayout implements View.OnClickListener, GetLineCountTextView.LineCountListener{
	private ImageView headImage;
	private TextView username;
	private GetLineCountTextView contentView;
	private TextView closeExpand;
	private TextView timeAndFrom;
	private PostItem post;
	protected Handler handler;
	private PostClickListener commentBtnListener;
	private ImageView commentBtn;
	private CommentView commentView;
	/**
	 * List index of the post, set by the owner and handed back unchanged to the click listener.
	 */
	private int position;
	/**
	 * Last URL given to setAvatorUrl; the handler's reload case reads it again, so it must stay in
	 * step with the shown post.
	 */
	private String avatorUrl;
	public interface PostClickListener {
		
		void onClick(View v, PostItem item, int position);
	}
	public PostView(Context context) {
		super(context);
		initHandler();
	}
	public PostView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHandler();
	}
	/**
	 * Both constructors call this, so the handler exists before any setter runs and is bound to
	 * the looper of the constructing thread.
	 */
	private void initHandler() {
		handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				// 1: reload the avatar, 23: an image download has finished
				switch (msg.what) {
				case 1:
					// A null or blank URL skips the reload and leaves whatever image is already
					// shown.
					if (avatorUrl!=null && avatorUrl.trim().length()>0) {
						// Same call and code 1 as in setAvatorUrl; a null result falls back to the
						// default header icon.
						Bitmap bitmap=LgtUtils.loadBitmap(handler,1, avatorUrl,avatorUrl,false);
						if (headImage != null) {
							if (bitmap!=null) {
								headImage.setImageBitmap(bitmap);
							}else {
								headImage.setImageResource(R.drawable.default_header_icon);
							}
						}
					}
					break;
				case 23:
					afterImageDownLoadFinish();
					break;
				default:
					break;
				}
				return false;
			}
		});		
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		headImage = (ImageView) findViewById(R.id.headportrait);
		username = (TextView) findViewById(R.id.username);
		contentView = (GetLineCountTextView) findViewById(com.evtanix.android.futures.R.id.content);
		// The line count reported here decides whether the expand/collapse toggle is shown.
		contentView.setLineCountListener(this);
		contentView.setOnClickListener(this);		
		closeExpand = (TextView) findViewById(R.id.closeorexpand);	
		timeAndFrom = (TextView) findViewById(R.id.timeandrfrom);	
		commentView=(CommentView) findViewById(R.id.commentview);
		commentBtn=(ImageView) findViewById(R.id.commentbtn);
		if (commentBtn!=null) {
			commentBtn.setOnClickListener(this);
		}
		closeExpand.setOnClickListener(this);
	}
	
	public void initTheme(){
		username.setTextColor(getResources().getColor(R.color.lgt_name_color));
		contentView.setTextColor(getResources().getColor(R.color.lgt_content_color));
		closeExpand.setTextColor(getResources().getColor(R.color.lgt_blue_4692ee));
		timeAndFrom.setTextColor(getResources().getColor(R.color.lgt_from_color));
		if (commentView!=null) {
			commentView.initTheme();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == closeExpand) {
			// Clicks before setPost are ignored, since the expanded state lives on the post.
			if (post != null) {
				if (!post.isExpanded()) {
					post.setExpanded(true);
					// Integer.MAX_VALUE lifts the limit; the collapsed limit of 3 matches the
					// threshold in onLineCountChanged.
					contentView.setMaxLines(Integer.MAX_VALUE);
					closeExpand.setText(getContext().getString(R.string.lgt_post_content_close));
				} else {
					post.setExpanded(false);
					contentView.setMaxLines(3);
					closeExpand.setText(getContext().getString(R.string.lgt_post_content_expand));
				}
			}
		}else if (v==commentBtn||v==contentView) {
			if (commentBtnListener!=null) {
				// Clicks on the content text are treated like the comment button; post and
				// position are passed as last set, which may be null and 0.
				commentBtnListener.onClick(v, post, position);
			}
		}
	}
	public PostItem getPost() {
		return post;
	}
	public void setPost(PostItem post) {
		this.post = post;
	}
	public TextView getUsername() {
		return username;
	}
	public void setUsername(TextView username) {
		this.username = username;
	}
	
	/**
	 * Drops the bitmap reference and clears the background; resource id 0 means no background.
	 */
	public void recycleHeadImage() {
		if (headImage != null) {
			headImage.setImageBitmap(null);
			headImage.setBackgroundResource(0);
		}
	}

	public void setAvatorUrl(String avtorUrl) {
		this.avatorUrl = avtorUrl;
		// A null or blank URL is stored but changes nothing on screen, so a reused row keeps its
		// old avatar unless setDefaultUserHead is called.
		if (avtorUrl!=null && avtorUrl.trim().length()>0) {
			if (handler!=null) {
				// A URL equal to the logged-in user's avatar cache path means the post is the
				// user's own, so the in-memory avatar is tried first.
				String mAvatarFilePath=UserInfoManager.getAvatarCachePath(MiddlewareProxy.getUserId());
				if (TextUtils.equals(mAvatarFilePath,avtorUrl)) {
					Bitmap bmp=MiddlewareProxy.getUserInfoManager().getAvatar();
					// A recycled bitmap cannot be drawn, so it counts as missing.
					if (bmp!=null && !bmp.isRecycled()) {
						headImage.setImageBitmap(bmp);
						return;
					}else {
						// Only third-party users go to the asynchronous download; other users fall
						// through to loadBitmap with the same path.
						if (MiddlewareProxy.isThirdUser()) {
							loadAvatar(mAvatarFilePath);
							return;
						}
					}
				}
				// A null or recycled result shows the default header icon.
				Bitmap bitmap=LgtUtils.loadBitmap(handler,1, avtorUrl,avtorUrl,false);
				if (bitmap!=null && !bitmap.isRecycled()) {
					headImage.setImageBitmap(bitmap);
				}else {
					headImage.setImageResource(R.drawable.default_header_icon);
				}
			}			
		}
	}
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
	public void setDefaultUserHead(){
		headImage.setImageResource(R.drawable.default_header_icon);
	}
	/**
	 * The listener may be called off the UI thread, so every view change is posted through the
	 * handler.
	 */
	private void loadAvatar(final String fileName) {
		UserInfoManager.BitmapDownloadListener downloadListener = new UserInfoManager.BitmapDownloadListener() {
			
			@Override
			public void onBitmapDownloadComplete(final Bitmap bmp, String arg1, boolean arg2) {
				// A true third argument sends the callback to the fallback branch, the same as a
				// null or recycled bitmap.
				if (bmp!=null && !bmp.isRecycled() && !arg2) {
					String name=HexinUtils.createBitmapName(fileName);
					// Stored under a name derived from the cache path, so it stays tied to that
					// path.
					MiddlewareProxy.getUserInfoManager().saveAvatar(bmp, name);
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							if (headImage != null) {
								headImage.setImageBitmap(bmp);
							}
							
						}
					});
				}else {
					// fall back to the third-party account's avatar
					String avatar=MiddlewareProxy.getThirdAvatarUrl();
					final Bitmap downloadBmp=HexinUtils.downLoadImage(avatar);
					if (downloadBmp!=null && !downloadBmp.isRecycled()) {
						String name=HexinUtils.createBitmapName(fileName);
						MiddlewareProxy.getUserInfoManager().saveAvatar(downloadBmp, name);
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								if (headImage != null) {
									headImage.setImageBitmap(downloadBmp);
								}
								
							}
						});
					}else {
						// Both the requested and the fallback download failed, so the default
						// header icon is shown.
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								if (headImage != null) {
									headImage.setImageResource(R.drawable.default_header_icon);
								}
								
							}
						});
					}
					
				}
				
			}
		};
		MiddlewareProxy.getUserInfoManager().requestAvatarDownload(downloadListener, fileName);
	}
	/**
	 * Dereferences post without a check, so setPost must run first. Max lines and toggle text are
	 * set before the text so a reused row opens in the post's own state.
	 */
	public void setContentViewText(SpannableString spannableString){
		if (contentView!=null) {
			if (post.isExpanded()) {
				contentView.setMaxLines(Integer.MAX_VALUE);
				closeExpand.setText(getContext().getString(R.string.lgt_post_content_close));
			}else {
				contentView.setMaxLines(3);
				closeExpand.setText(getResources().getString(R.string.lgt_post_content_expand));
			}
			// Registers the listener again because onLineCountChanged clears it when the content
			// was short.
			closeExpand.setOnClickListener(this);
			contentView.setText(spannableString);
		}
	}
	public GetLineCountTextView getContentView() {
		return contentView;
	}
	public void setContentView(GetLineCountTextView contentView) {
		this.contentView = contentView;
	}
	public TextView getTimeandfrom() {
		return timeAndFrom;
	}
	public ImageView getHeadImg() {
		return headImage;
	}
	public CommentView getCommentView() {
		return commentView;
	}
	
	public void setCommentBtnListener(PostClickListener listener) {
		this.commentBtnListener = listener;
	}

	@Override
	public void onLineCountChanged(int lineCount) {
		// For example, 5 lines shows the toggle, while 3 or fewer hides it and removes its
		// listener so a hidden toggle cannot change state.
		if (lineCount>3) {
			closeExpand.setVisibility(View.VISIBLE);
			closeExpand.setOnClickListener(this);
		}else {
			closeExpand.setVisibility(View.GONE);
			closeExpand.setOnClickListener(null);
		}		
	}	
	/**
	 * Run for message 23 on the handler's thread; it is empty here, and subclasses can override
	 * it.
	 */
	public void afterImageDownLoadFinish() {
		
	}
}

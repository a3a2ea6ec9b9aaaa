/*
 * Incoming image message item that loads the picture from the fileUrl in the body's ext JSON,
 * sizes it from the width and height given there, picks the sender's avatar and opens a full-size
 * view on tap. The image view's tag holds the URL bound last, and showDefaultImage compares it
 * with the new URL to decide whether to reset to the placeholder.
 */
package com.evtanix.hximclient.common.widget.chat;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evtanix.android.futures.R;
import com.evtanix.hximclient.binding.view.annotations.BindLayout;
import com.evtanix.hximclient.binding.view.annotations.BindView;
import com.evtanix.hximclient.common.utils.ImageLoadUtils;
import com.evtanix.hximclient.manager.HXIMManager;
import com.evtanix.hximclient.presenter.model.Account;
import com.evtanix.hximclient.presenter.model.AlocationInfo;
import com.evtanix.imsdk.msg.model.Message;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

@BindLayout(R.layout.item_chat_left_img_view)
public class ChatLeftImgView extends MessageItemView {

	@BindView(R.id.iv_avatar)
	private ImageView img_avatar;

	@BindView(R.id.iv_image)
	private ImageView img_content;

	private OnImageViewClickListener onImageViewClickListener = null;

	public ChatLeftImgView(Message m, OnImageViewClickListener listener) {
		super(m);
		onImageViewClickListener = listener;
	}

	@Override
	protected void onBindView(View view, Message content) {
		// Messages that are not "img" leave the views as they were.
		if (content.getMtype().equals("img")) {

			try {
				JSONObject jsonObject = new JSONObject(content.getBody().getExt());
				final String url = jsonObject.getString("fileUrl");
				// When the root view's tag equals this item's view type, the view is being bound
				// again; the placeholder then appears only if the image view last held a different
				// URL.
				if(view.getTag()!=null&& TextUtils.equals(getViewType(),view.getTag().toString())){
					showDefaultImage(url);
				}
				img_content.setTag(url);
				// When HXIMManager.ISTEST is set, the host in the URL is swapped before loading.
				ImageLoadUtils.showNewWorkImage(view.getContext(), HXIMManager.ISTEST?url.replace("chat.example","127.0.0.1"):url, new WeakReference<>(img_content), R.drawable.tougu_image_default);
				AlocationInfo info = HXIMManager.get().getAlocationInfo();
				// The sender's avatar comes from the current AlocationInfo when the ids match, and
				// otherwise from Account.getSaleInfoAvatar.
				if (info != null && TextUtils.equals(content.getSid(),info.getUserId() )) {
					ImageLoadUtils.showNewWorkImage(view.getContext(), info.getAvatar(), new WeakReference<>(img_avatar), R.drawable.firstpage_live_headimage_default);
				} else {
					ImageLoadUtils.showNewWorkImage(view.getContext(), Account.getSaleInfoAvatar(content.getSid()), new WeakReference<>(img_avatar), R.drawable.firstpage_live_headimage_default);
				}

				float maxWidth = view.getResources().getDimensionPixelSize(R.dimen.dimen_120dp);
				float defaultWidth = 0;
				float defaultHeigth = 0;

				defaultWidth = jsonObject.optInt("width", 0);
				defaultHeigth = jsonObject.optInt("height", 0);
				// Width is capped at 120dp and height keeps the aspect ratio: with 120dp = 360px,
				// an 800x600 image becomes 360x270 while 200x100 stays as it is; missing sizes
				// keep the current layout params.
				if (defaultHeigth > 0 && defaultWidth > 0) {
					float scaledWidth = Math.min(defaultWidth, maxWidth);
					defaultHeigth = (defaultHeigth / defaultWidth) * scaledWidth;
					defaultWidth = scaledWidth;
					ViewGroup.LayoutParams layoutParams = img_content.getLayoutParams();
					if (layoutParams != null) {
						layoutParams.width = (int) defaultWidth;
						layoutParams.height = (int) defaultHeigth;
						img_content.setLayoutParams(layoutParams);
					}
				}

				img_content.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (onImageViewClickListener != null) {
							onImageViewClickListener.onClick(url);
						}
						// The full-size view opens whether or not a listener is set.
						ImageLoadUtils.gotoShowBigActivity(url);
					}
				});

			} catch (JSONException ex) {
				// On bad ext JSON, a null url never matches a set tag, so the placeholder is
				// shown; clearing the tag and the listener keeps the old URL from being compared
				// against or opened.
				showDefaultImage(null);
				img_content.setTag(null);
				img_content.setOnClickListener(null);
			}
		}

	}

	private void showDefaultImage(String url){
		// Resets to the 80x60dp placeholder only when a tag exists and differs from url, so
		// binding the same image again does not flash the placeholder.
		if(img_content.getTag()!=null&&!TextUtils.equals(url,img_content.getTag().toString())){
			img_content.setImageResource(R.drawable.tougu_image_default);
			ViewGroup.LayoutParams layoutParams = img_content.getLayoutParams();
			if (layoutParams != null) {
				layoutParams.width = img_content.getResources().getDimensionPixelSize(R.dimen.dimen_80dp);
				layoutParams.height = img_content.getResources().getDimensionPixelSize(R.dimen.dimen_60dp);
				img_content.setLayoutParams(layoutParams);
			}
		}
	}
}

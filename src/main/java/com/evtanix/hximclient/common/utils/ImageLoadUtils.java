/*
 * Extends the keyboard library's ImageLoader so that asset images are loaded through Glide, and
 * adds static helpers for chat images. One helper loads a network image into an ImageView held
 * only weakly, so a finished load never keeps the view alive. The other opens a full-screen image
 * page: it builds a JSON description of a single image and hands it to the runtime data manager
 * before starting the activity.
 */
package com.evtanix.hximclient.common.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.evtanix.android.zx.ShowNewsContentPageImageActivity;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sj.keyboard.utils.imageloader.ImageBase;
import sj.keyboard.utils.imageloader.ImageLoader;

import unnamed.RuntimeDataManager;

public class ImageLoadUtils extends ImageLoader {

	private static final String CURRENT_INDEX ="currentIndex";
	private static final String THUMBNAIL_IMG_URL = "originImages";
	private static final String ORIGINAL_IMG_URL = "detailImages";
	public ImageLoadUtils(Context ctx) {
		super(ctx);
	}

	@Override
	protected void displayImageFromFile(String url, final ImageView imageView) {
		WeakReference<ImageView> imageViewWeakReference = new WeakReference<>(imageView);
		if(ImageBase.Scheme.ofUri(url) == ImageBase.Scheme.HTTP){
			ImageBase.Scheme.HTTP.crop(url);
		}else if(ImageBase.Scheme.ofUri(url) == ImageBase.Scheme.HTTPS){
			ImageBase.Scheme.HTTPS.crop(url);
		}
	}

	@Override
	protected void displayImageFromNetwork(String url, Object imageView) {
		// Network loads reuse the file path, so the target passed in must be an ImageView or the
		// cast throws ClassCastException.
		displayImageFromFile(url, (ImageView) imageView);
	}

	@Override
	protected void displayImageFromAssets(String url, ImageView imageView) {
		// The path without its scheme is appended to the android_asset URI root, so Glide reads
		// the image from the APK's assets folder.
		String path = ImageBase.Scheme.cropScheme(url);
		ImageBase.Scheme.ofUri(url).crop(url);
		Glide.with( imageView.getContext() ).load( Uri.parse("file:///android_asset/" + path ) ).into( imageView );
		return;
	}


	/**
	 * Center-crops and cross-fades the image, showing defaultImageId while loading, and accepts
	 * either a Bitmap or a Drawable result.
	 */
	public static void showNewWorkImage(Context context, String imagePath, final WeakReference<ImageView> imageViewRef, int defaultImageId) {
		Glide.with(context).load(imagePath).centerCrop().crossFade().placeholder(defaultImageId).into(new SimpleTarget() {
			@Override
			public void onResourceReady(Object resource, GlideAnimation animation) {
				if (resource != null) {
					if (resource instanceof Bitmap) {
						// The view may have been collected by the time Glide finishes; a null or
						// cleared reference makes the callback do nothing.
						if(imageViewRef == null || imageViewRef.get() == null){
							return ;
						}
						imageViewRef.get().setImageBitmap((Bitmap) resource);
					} else if (resource instanceof Drawable) {
						if(imageViewRef == null || imageViewRef.get() == null){
							return ;
						}
						imageViewRef.get().setImageDrawable((Drawable) resource);
					}
				}
			}
		});
	}

	/**
	 * Does nothing if the JSON is empty or no runtime data manager exists; otherwise the JSON is
	 * stored first so it is already set when the activity starts.
	 */
	public static void gotoShowBigActivity(String url){
		String imageShowMessage = getImageShowMessageObj(url);
		if(TextUtils.isEmpty(imageShowMessage)){
			return;
		}
		Intent intent = new Intent(HexinApplication.getHxApplication(), ShowNewsContentPageImageActivity.class);
		// The application context is not an activity, so the new-task flag is needed for
		// startActivity to accept the intent.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
        if (runtimeDataManager == null) {
            return;
        }
        runtimeDataManager.setImageShowMessage(imageShowMessage);
		HexinApplication.getHxApplication().startActivity(intent);
	}

	/**
	 * 生成大图页面所需的JSON串，缩略图与原图均为同一url
	 *
	 * @param imgUrl
	 * @return
	 */
	private static String getImageShowMessageObj(String imgUrl) {
		// For url "u" the result is {"currentIndex":0,"originImages":["u"],"detailImages":["u"]};
		// each key gets its own JSONArray instance.
		JSONObject imgObj = null;
		try {
			imgObj = new JSONObject();
			imgObj.put(CURRENT_INDEX, 0);
			JSONArray imgArray = new JSONArray();
			imgArray.put(imgUrl);
			imgObj.put(THUMBNAIL_IMG_URL, imgArray);
			imgArray = new JSONArray();
			imgArray.put(imgUrl);
			imgObj.put(ORIGINAL_IMG_URL, imgArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return imgObj == null? "":imgObj.toString();
	}

}

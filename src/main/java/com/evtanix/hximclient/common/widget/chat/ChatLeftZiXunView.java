/*
 * Renders an incoming "cmd" message as a card with a title, text, an image and the sender's
 * avatar. The card is built only when the message's ext payload parses into a ZiXunMsgModel.
 * onBindView parses the payload and sends taps on the whole row to the listener given to the
 * constructor. It then loads the card image as a Bitmap and rescales it with getHXAdBitmap to the
 * image view's width, and picks the avatar source by comparing the sender id with the current
 * allocation info. The base class binding runs last on every path, so the retry indicator is
 * updated even for messages that are not parsable cmd cards.
 */
package com.evtanix.hximclient.common.widget.chat;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.evtanix.android.futures.R;
import com.evtanix.hximclient.binding.view.annotations.BindLayout;
import com.evtanix.hximclient.binding.view.annotations.BindView;
import com.evtanix.hximclient.common.utils.ImageLoadUtils;
import com.evtanix.hximclient.common.utils.MessageUtil;
import com.evtanix.hximclient.manager.HXIMManager;
import com.evtanix.hximclient.presenter.model.Account;
import com.evtanix.hximclient.presenter.model.AlocationInfo;
import com.evtanix.hximclient.presenter.model.ZiXunMsgModel;
import com.evtanix.imsdk.msg.model.Message;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.lang.ref.WeakReference;

import unnamed.LogUtil;

@BindLayout(R.layout.item_chat_left_zixun_view)
public class ChatLeftZiXunView extends MessageItemView {
    /**
     * The listener may be null; the click handler checks it on every tap, so a row built without
     * one ignores taps.
     */
    public ChatLeftZiXunView(Message content , OnCmdViewClickListener listener) {
        super(content);
        mOnCmdViewClickListener = listener;
    }

    @BindView(R.id.iv_avatar)
    private ImageView img_avatar;
    @BindView(com.beldavia.video.R.id.content)
    private TextView mContent;
    @BindView(R.id.zixun_title)
    private TextView mTitle;
    @BindView(R.id.img_content)
    private ImageView mImgContent;
    private OnCmdViewClickListener mOnCmdViewClickListener;

    @Override
    protected void onBindView(View convertView, final Message content) {
        // A null message or any other mtype skips all card binding and goes straight to the base
        // class.
        if(content != null && "cmd".equals(content.getMtype())) {
            // A null model means the ext string did not parse, and title, text, images and the
            // click handler are then left untouched by this bind.
            final ZiXunMsgModel model = MessageUtil.parseCmdZiXunMsg(content.getBody().getExt());
            if(model != null) {
                // The listener is set on each bind, so a reused row reports the message it
                // currently shows.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mOnCmdViewClickListener != null) {
                            mOnCmdViewClickListener.onClick(v , content);
                        }
                    }
                });

                // The image is loaded as a Bitmap into a view target so it can be rescaled before
                // display. When HXIMManager.ISTEST is set, a host name in the URL is swapped for
                // another host.
                Glide.with(convertView.getContext())
                        .load(HXIMManager.ISTEST ? model.getImgUrl().replace("chat.service.example", "127.0.0.1") : model.getImgUrl())
                        .asBitmap()
                        .placeholder(R.drawable.tougu_image_default)
                        .into(new BitmapImageViewTarget(mImgContent) {
                    @Override
                    protected void setResource(Bitmap bitmap) {
                        // The measured width is 0 before the first layout pass; getHXAdBitmap then
                        // estimates the width from the window instead.
                        int width = mImgContent.getMeasuredWidth();
                        mImgContent.setImageBitmap(getHXAdBitmap(width , bitmap));
                    }
                });

                // If the sender sid equals the allocation info's user id, that info's avatar is
                // shown; otherwise the avatar is looked up by sid through Account. A missing
                // allocation info also takes the Account path.
                AlocationInfo manager = HXIMManager.get().getAlocationInfo();
                if(manager != null && TextUtils.equals(content.getSid() , manager.getUserId())) {
                    ImageLoadUtils.showNewWorkImage(convertView.getContext()
                            , manager.getAvatar()
                            , new WeakReference<ImageView>(img_avatar)
                            , R.drawable.firstpage_live_headimage_default);
                }else{
                    ImageLoadUtils.showNewWorkImage(convertView.getContext()
                            , Account.getSaleInfoAvatar(content.getSid())
                            , new WeakReference<ImageView>(img_avatar)
                            , R.drawable.firstpage_live_headimage_default);
                }

                mTitle.setText(model.getTitle());
                mContent.setText(model.getContent());
            }
        }
        // This runs after the card binding, whether or not a card was built, so the retry icon
        // reflects the message status.
        super.onBindView(convertView, content);
    }

    /**
     * Scales the bitmap uniformly so its width matches toWidth, which keeps the aspect ratio. For
     * example, with toWidth 600 a 300x200 bitmap gets scale 2.0 and becomes 600x400. It returns
     * the input unchanged when the widths already match or any size is not positive, and returns
     * null for a null or recycled bitmap.
     */
    private Bitmap getHXAdBitmap(int toWidth, Bitmap bitmap) {
        int calutetowidth;
        if(toWidth <= 0) {
            // view not measured yet: derive the width from the window width minus the item's margins
            Resources resources = HexinApplication.getHxApplication().getResources();
            // On a narrow window this difference can be zero or negative; the check below then
            // returns the bitmap unscaled.
            calutetowidth = HexinUtils.getWindowWidth()
                    -resources.getDimensionPixelSize(R.dimen.dimen_10dp)
                    -resources.getDimensionPixelSize(R.dimen.dimen_36dp)
                    -resources.getDimensionPixelSize(R.dimen.dimen_15dp)
                    -resources.getDimensionPixelSize(R.dimen.dimen_13dp)
                    -resources.getDimensionPixelSize(R.dimen.dimen_5dp)
                    -resources.getDimensionPixelSize(R.dimen.dimen_30dp);
            // Logged only on the fallback path, which shows when the view was still unmeasured.
            LogUtil.e("HXIMManager", "getHXAdBitmap calutetowidth:" + calutetowidth);
        } else {
            calutetowidth = toWidth;
        }

        if(bitmap != null && !bitmap.isRecycled()) {
            if(calutetowidth > 0 && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                // Skipping createBitmap when the widths are equal avoids allocating a second
                // bitmap of the same size.
                if(calutetowidth != bitmap.getWidth()) {
                    // The float cast matters: integer division would give 0 for any narrower
                    // target, for example 300 / 600.
                    float scal = ((float)calutetowidth / bitmap.getWidth());
                    Matrix matrix = new Matrix();
                    matrix.postScale(scal, scal);
                    // Filtering is on for smoother scaling; the new bitmap measures the original
                    // width and height times scal.
                    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                } else {
                    return bitmap;
                }
            } else {
                return bitmap;
            }
        } else {
            return null;
        }
    }
}

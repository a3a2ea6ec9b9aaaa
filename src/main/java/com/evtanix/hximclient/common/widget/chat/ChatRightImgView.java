/*
 * Binds an outgoing image message row: it shows the picture, sizes its view from the image's
 * dimensions, shows the sender avatar, and reflects the send status with a spinner or a resend
 * icon. The ext JSON selects one of two sources. A "localFilePath" is decoded from disk on the
 * calling thread. Otherwise a remote "fileUrl" is loaded through ImageLoadUtils, sized from the
 * JSON width and height. The remote URL is kept as the image view's tag, so when a reused row gets
 * a different URL, showDefaultImage first resets it to a placeholder at a default size. The status
 * handling runs for every message type.
 */
package com.evtanix.hximclient.common.widget.chat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evtanix.android.futures.R;
import com.evtanix.android.view.RotateLoadingView;
import com.evtanix.hximclient.binding.view.annotations.BindLayout;
import com.evtanix.hximclient.binding.view.annotations.BindView;
import com.evtanix.hximclient.common.utils.ImageLoadUtils;
import com.evtanix.hximclient.manager.HXIMManager;
import com.evtanix.imsdk.msg.model.Message;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天的图片
 */
@BindLayout(R.layout.item_chat_right_img_view)
public class ChatRightImgView extends MessageItemView {
    /**
     * With no resend listener, the failure icon can still appear, but this class gives it no click
     * handler.
     */
    public ChatRightImgView(Message content , OnImageViewClickListener onImageViewClickListener) {
        super(content);
        this.onImageViewClickListener = onImageViewClickListener;
    }

    public ChatRightImgView(Message content , OnImageViewClickListener onImageViewClickListener,View.OnClickListener resendlistener) {
        super(content);
        this.onImageViewClickListener = onImageViewClickListener;
        sendFailReSendViewClickListener = resendlistener;
    }

    /**
     * Receives the remote URL when the image is tapped, before the full-screen viewer opens; it
     * may be null.
     */
    private OnImageViewClickListener onImageViewClickListener = null;
    @BindView(R.id.iv_avatar)
    private ImageView img_avatar;
    @BindView(R.id.iv_image)
    private ImageView img_content;
    @BindView(R.id.iv_sending)
    private RotateLoadingView rotateViewSending;
    @BindView(R.id.iv_sendFail_reSend)
    private ImageView sendFailReSendView;
    private View.OnClickListener sendFailReSendViewClickListener;
    /**
     * Prefixed to the local path so the full-screen viewer gets a file URI rather than a bare
     * path.
     */
    private static final String FILE_PROTOCAL_PREFIX = "file://";

    @Override
    protected void onBindView(final View convertView, final Message content) {
        if (content.getMtype().equals("img")) {
            try {
                JSONObject jsonObject = new JSONObject(content.getBody().getExt());
                // When both keys are present, the local file wins over the remote URL.
                if (jsonObject.has("localFilePath")) {
                    final String filePath = jsonObject.optString("localFilePath");
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decoding fills options with the file's dimensions, and those size the view
                    // on the next lines.
                    final Bitmap bm = BitmapFactory.decodeFile(filePath, options);
                    img_content.setImageBitmap(bm);
                    adjustContentImageViewSize(options.outWidth, options.outHeight);
                    img_content.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ImageLoadUtils.gotoShowBigActivity(FILE_PROTOCAL_PREFIX + filePath);
                        }
                    });
                    ImageLoadUtils.showNewWorkImage(convertView.getContext(),
                            HexinUtils.getDownLoadAvatarUrl(content.getSid()),
                            new WeakReference<ImageView>(img_avatar),
                            R.drawable.firstpage_live_headimage_default);

                } else {
                    //显示图片到气泡里面，设置cs头像
                    final String url = jsonObject.optString("fileUrl");
                    // The old URL tag is only compared when convertView is tagged with this
                    // class's view type, that is, when it is a reused row of the same kind.
                    if(convertView.getTag() != null && TextUtils.equals(getViewType(),convertView.getTag().toString())) {
                        showDefaultImage(url);
                    }

                    // The tag is set after the reset check, so that check compares the new URL
                    // against the previous bind's URL.
                    img_content.setTag(url);
                    // When HXIMManager.ISTEST is set, a host name in the URL is swapped for
                    // another host before loading; the tag and the click keep the unswapped URL.
                    ImageLoadUtils.showNewWorkImage(convertView.getContext(),
                            (HXIMManager.ISTEST)? url.replace("chat.service.example", "127.0.0.1") : url,
                            new WeakReference<ImageView>(img_content),
                            R.drawable.tougu_image_default);

                    ImageLoadUtils.showNewWorkImage(convertView.getContext(),
                            HexinUtils.getDownLoadAvatarUrl(content.getSid()),
                            new WeakReference<ImageView>(img_avatar),
                            R.drawable.firstpage_live_headimage_default);

                    // A missing width or height gives 0, which adjustContentImageViewSize ignores,
                    // so the view keeps its current size.
                    int width = jsonObject.optInt("width", 0);
                    int height = jsonObject.optInt("height", 0);
                    adjustContentImageViewSize(width, height);
                    // The listener is notified first, then the full-screen viewer opens regardless
                    // of whether a listener exists.
                    img_content.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onImageViewClickListener != null) {
                                onImageViewClickListener.onClick(url);
                            }
                            ImageLoadUtils.gotoShowBigActivity(url);
                        }
                    });
                }
            } catch (JSONException e) {
                // Malformed ext JSON leaves the image untouched; the status indicators below are
                // still updated.
                e.printStackTrace();
            }
        }

        //状态过滤
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rotateViewSending.getLayoutParams();
        // getDimension returns float pixels and the cast truncates; the negative margin shifts the
        // spinner left by that amount from its laid-out position.
        layoutParams.leftMargin = -(int) HexinApplication.getHxApplication().getResources().getDimension(R.dimen.dimen_23dp);
        rotateViewSending.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParamsSendFailReSend = (RelativeLayout.LayoutParams) sendFailReSendView.getLayoutParams();
        layoutParamsSendFailReSend.leftMargin = -(int) HexinApplication.getHxApplication().getResources().getDimension(R.dimen.dimen_23dp);
        sendFailReSendView.setLayoutParams(layoutParamsSendFailReSend);
        // status 0: sending, 1: sent, -1: failed
        if (content.getStatus() == 0) {
            rotateViewSending.setVisibility(View.VISIBLE);
            rotateViewSending.startRotate();
            sendFailReSendView.setVisibility(View.INVISIBLE);
        } else if (content.getStatus() == 1) {
            rotateViewSending.setVisibility(View.INVISIBLE);
            rotateViewSending.stopRotate();
            sendFailReSendView.setVisibility(View.INVISIBLE);
        } else if (content.getStatus() == -1) {
            rotateViewSending.setVisibility(View.INVISIBLE);
            rotateViewSending.stopRotate();
            sendFailReSendView.setVisibility(View.VISIBLE);
        }
        // With no resend listener, the icon keeps whatever click handler it already had.
        if (sendFailReSendViewClickListener != null) {
            sendFailReSendView.setOnClickListener(sendFailReSendViewClickListener);
        }
    }

    /**
     * 自动调整imageView的宽高
     *
     * @param imgWidth
     * @param imgHeight
     */
    private void adjustContentImageViewSize(int imgWidth, int imgHeight) {
        // This dimension caps the displayed width at 120dp, converted to pixels.
        int maxWidth = HexinApplication.getHxApplication().getResources().getDimensionPixelSize(R.dimen.dimen_120dp);
        //adjust view height
        int heightTotal = imgHeight;
        int widthTotal = imgWidth;
        // Both sizes must be positive. Example: a 400x300 image with a 360px cap gives widthShow
        // 360 and heightShow 360 * 0.75 = 270. A 100x50 image stays 100x50, because images are
        // never enlarged.
        if (heightTotal > 0 && widthTotal > 0) {
            int widthShow = Math.min(widthTotal, maxWidth);
            int heightShow = (int) (widthShow * ((double) heightTotal / (double) widthTotal));
            ViewGroup.LayoutParams vl = img_content.getLayoutParams();
            if (vl != null) {
                vl.width = widthShow;
                vl.height = heightShow;
                img_content.setLayoutParams(vl);
            }

        }
    }

    /**
     * 显示图片默认大小
     * @param url
     */
    private void showDefaultImage(String url){
        // The reset happens only if the view was tagged by an earlier bind with a different URL.
        // For the same URL the current bitmap and size are kept, so nothing flickers; the
        // placeholder is shown at 80dp by 60dp.
        if(img_content.getTag() != null && !TextUtils.equals(url, img_content.getTag().toString())) {
            //显示图片默认大小
            img_content.setImageResource(R.drawable.tougu_image_default);
            ViewGroup.LayoutParams vl = img_content.getLayoutParams();
            if (vl != null) {
                vl.width = img_content.getResources().getDimensionPixelSize(R.dimen.dimen_80dp);
                vl.height = img_content.getResources().getDimensionPixelSize(R.dimen.dimen_60dp);
                img_content.setLayoutParams(vl);
            }
        }
    }
}

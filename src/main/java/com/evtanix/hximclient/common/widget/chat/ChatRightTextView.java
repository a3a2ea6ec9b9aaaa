/*
 * Binds an outgoing text message row: the text with emoticons rendered by SimpleCommonUtils, the
 * sender avatar downloaded by sid, a tip layout shown for messages that MessageUtil flags as
 * sensitive, and send-status indicators. Status 0 shows a spinning loader, status 1 shows neither
 * indicator, and status -1 shows the resend icon, which is wired to the optional listener from the
 * constructor.
 */
package com.evtanix.hximclient.common.widget.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.view.RotateLoadingView;
import com.evtanix.hximclient.binding.view.annotations.BindLayout;
import com.evtanix.hximclient.binding.view.annotations.BindView;
import com.evtanix.hximclient.common.SimpleCommonUtils;
import com.evtanix.hximclient.common.utils.ImageLoadUtils;
import com.evtanix.hximclient.common.utils.MessageUtil;
import com.evtanix.imsdk.msg.model.Message;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.lang.ref.WeakReference;

/**
 * 聊天的文本内容
 */
@BindLayout(R.layout.item_chat_right_txt_view)
public class ChatRightTextView extends MessageItemView {
    /**
     * The resend listener is attached to the failure icon on every bind.
     */
    public ChatRightTextView(Message content , View.OnClickListener resendlistener) {
        super(content);
        sendFailReSendViewClickListener = resendlistener;
    }

    /**
     * Without a listener the failure icon still appears for status -1, but this class attaches no
     * click handler.
     */
    public ChatRightTextView(Message content) {
        super(content);
    }

    @BindView(R.id.iv_avatar)
    private ImageView img_avatar;
    @BindView(R.id.tv_content)
    private TextView tv_content;
    @BindView(R.id.tip_layout)
    private LinearLayout layout_tip;
    @BindView(R.id.iv_sending)
    private RotateLoadingView rotateViewSending;
    @BindView(R.id.iv_sendFail_reSend)
    private ImageView sendFailReSendView;
    private View.OnClickListener sendFailReSendViewClickListener;

    @Override
    protected void onBindView(View convertView, Message content) {
        // The message and its body are read without null checks, so both must be present.
        SimpleCommonUtils.spannableEmoticonFilter(tv_content,content.getBody().getContent());

        ImageLoadUtils.showNewWorkImage(convertView.getContext(),
                HexinUtils.getDownLoadAvatarUrl(content.getSid()),
                new WeakReference<ImageView>(img_avatar),
                R.drawable.firstpage_live_headimage_default);
        // GONE rather than INVISIBLE collapses the tip's space for ordinary messages.
        layout_tip.setVisibility(MessageUtil.isSensitiveMessage(content)?View.VISIBLE:View.GONE);
        //状态过滤
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rotateViewSending.getLayoutParams();
        // The float dimension is truncated to int and negated, which shifts the spinner left by
        // 23dp from its laid-out position.
        layoutParams.leftMargin = -(int) HexinApplication.getHxApplication().getResources().getDimension(R.dimen.dimen_23dp);
        rotateViewSending.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParamsSendFailReSend = (RelativeLayout.LayoutParams) sendFailReSendView.getLayoutParams();
        layoutParamsSendFailReSend.leftMargin = -(int) HexinApplication.getHxApplication().getResources().getDimension(R.dimen.dimen_23dp);
        sendFailReSendView.setLayoutParams(layoutParamsSendFailReSend);
        // status 0: sending, 1: sent, -1: failed
        if(content.getStatus() == 0){
            rotateViewSending.setVisibility(View.VISIBLE);
            rotateViewSending.startRotate();
            sendFailReSendView.setVisibility(View.INVISIBLE);

        }else if(content.getStatus() == 1){
            rotateViewSending.setVisibility(View.INVISIBLE);
            rotateViewSending.stopRotate();
            sendFailReSendView.setVisibility(View.INVISIBLE);

        }else if(content.getStatus() == -1){
            rotateViewSending.setVisibility(View.INVISIBLE);
            rotateViewSending.stopRotate();
            sendFailReSendView.setVisibility(View.VISIBLE);
        }
        // If no listener was given, the icon keeps whatever click handler it already had.
        if(sendFailReSendViewClickListener != null){
            sendFailReSendView.setOnClickListener(sendFailReSendViewClickListener);
        }
    }
}

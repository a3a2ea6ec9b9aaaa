/*
 * Incoming text message item that renders the body through the emoticon filter, loads the sender's
 * avatar, and shows a tip row for messages that MessageUtil treats as sensitive.
 */
package com.evtanix.hximclient.common.widget.chat;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.hximclient.binding.view.annotations.BindLayout;
import com.evtanix.hximclient.binding.view.annotations.BindView;
import com.evtanix.hximclient.common.SimpleCommonUtils;
import com.evtanix.hximclient.common.utils.ImageLoadUtils;
import com.evtanix.hximclient.common.utils.MessageUtil;
import com.evtanix.hximclient.manager.HXIMManager;
import com.evtanix.hximclient.presenter.model.Account;
import com.evtanix.hximclient.presenter.model.AlocationInfo;
import com.evtanix.imsdk.msg.model.Message;

import java.lang.ref.WeakReference;

@BindLayout(R.layout.item_chat_left_txt_view)
public class ChatLeftTextView extends MessageItemView {
    @BindView(R.id.iv_avatar)
    private ImageView img_avatar;

    @BindView(R.id.tv_content)
    private TextView tv_content;

    @BindView(R.id.tip_layout)
    private LinearLayout layout_tip;

    public ChatLeftTextView(Message m) {
        super(m);
    }

    @Override
    protected void onBindView(View view, Message content) {
        // The helper sets tv_content's text itself, so no separate setText follows.
        SimpleCommonUtils.spannableEmoticonFilter(tv_content, content.getBody().getContent());
        AlocationInfo info = HXIMManager.get().getAlocationInfo();
        // When the sender id matches the current AlocationInfo user, that info's avatar is used;
        // any other sender gets Account.getSaleInfoAvatar, with firstpage_live_headimage_default
        // passed as the default drawable.
        if (info != null && TextUtils.equals(content.getSid(), info.getUserId())) {
            ImageLoadUtils.showNewWorkImage(view.getContext(), info.getAvatar(), new WeakReference<>(img_avatar), R.drawable.firstpage_live_headimage_default);
        } else {
            ImageLoadUtils.showNewWorkImage(view.getContext(), Account.getSaleInfoAvatar(content.getSid()), new WeakReference<>(img_avatar), R.drawable.firstpage_live_headimage_default);
        }
        // Visibility is set both ways on every bind, so no state from an earlier bind remains.
        layout_tip.setVisibility(MessageUtil.isSensitiveMessage(content) ? View.VISIBLE : View.GONE);
    }
}

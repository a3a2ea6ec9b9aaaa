/*
 * Shows which push channel the device has registered and lets the user choose bind or unbind, then
 * exposes the channel type, token and that choice through getters. After inflation the child views
 * are looked up, the labels are filled once from push storage, and a radio listener keeps the
 * binding flag in step with the selection. The getters only return the state those two steps leave
 * behind.
 */
package com.evtanix.android.component.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.PushConnectManager;
import unnamed.PushStorage;

/**
 * 推送切换开关
 * 
 */
public class GadgetPushSwitch extends RelativeLayout {
    // 推送随新消息变更后的开关状态 1:华为推送 0:小米推送 -1:新消息推送
    private int pushType = -1;
    // token
    private String token;
    // 是否是绑定状态
    private boolean binding = true;
    private TextView titleText;
    private TextView userText;
    private TextView tokenText;
    private RadioGroup pushGroup;

    public GadgetPushSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleText = (TextView) this.findViewById(R.id.title_text);
        userText = (TextView) this.findViewById(R.id.user_text);
        tokenText = (TextView) this.findViewById(R.id.token_text);
        pushGroup = (RadioGroup) findViewById(R.id.rg_push);
        // Must run after the lookups above because it writes into those views and the radio group.
        updateDisplay();
        pushGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id leaves binding unchanged, so it keeps its default of true
                // until the unbind option is picked.
                if (checkedId == R.id.jiebang) {
                    binding = false;
                } else if (checkedId == R.id.bangding) {
                    binding = true;
                }
            }
        });
    }

    private void updateDisplay() {
        // These defaults stay when neither check below matches: token then stays null, pushType
        // stays -1 and the radio group keeps whatever visibility the layout gave it.
        String type = "Hexin";
        String tokenString = getResources().getString(R.string.debug_push_hexin);

        PushStorage pushStorage = PushConnectManager.getInstance().getPushPrefs();

        // The checks are tried in order, so if both hold only the first branch runs and the second
        // is never consulted.
        if (PushStorage.hasPushRegistration(getContext())) {
            // 小米
            type = "Xiaomi";
            token = pushStorage.readXiaomiRegId(getContext());
            pushType = 0;
            // The token is appended after a space to the label; a null token from storage would
            // show as the text "null".
            tokenString = getResources().getString(R.string.debug_push_xiaomi) + " " + token;
            pushGroup.setVisibility(View.VISIBLE);
        } else if (PushStorage.hasXiaomiUserId(getContext())) {
            // 华为
            type = "Huawei";
            token = pushStorage.readHuaweiToken(getContext());
            pushType = 1;
            tokenString = getResources().getString(R.string.debug_push_huawei) + " " + token;
            pushGroup.setVisibility(View.VISIBLE);
        }
        // The title is the resource prefix followed by whichever of the three type names was
        // chosen above.
        titleText.setText(getResources().getString(R.string.debug_push_title) + type);
        userText.setText(getResources().getString(R.string.debug_push_userid) + MiddlewareProxy.getUserId());
        tokenText.setText(tokenString);
    }

    /**
     * @return 分别是需要通知的类型 false 是解绑 true是绑定
     */
    public boolean getIsBinding() {
        return binding;
    }

    /**
     * @return 切换成哪个推送
     */
    public int getPushType() {
        return pushType;
    }

    /**
     * @return token
     */
    public String getToken() {
        return token;
    }
}

/*
 * Renders one row of the technical-indicator settings list. onFinishInflate caches the child views
 * and must run before setData. setData then sets the name, subtitle, VIP badge, remove flag and
 * setting icon from the indicator id and the row position, and finally calls doSomthingForMACD,
 * which can override the remove flag and drag handle on big screens. The id and name bound last
 * are kept so that a tap on the VIP badge can log which indicator it came from and open the VIP
 * page as a hidden browser action.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import unnamed.BehaviorTracker;
import unnamed.BrowserEntity;
import unnamed.IndicatorConfig;
import unnamed.PendingAction;
import unnamed.ResourceUrlManager;
import unnamed.StockAction;
import unnamed.VipLimitManager;

/**
 * 技术指标设置列表中的一项视图
 */
public class MyTechSettingItemView extends RelativeLayout implements View.OnClickListener {

    /**
     * Shown only for rows that may be removed; both setData and doSomthingForMACD set its
     * visibility.
     */
    private ImageView removeFlagView;

    private ImageView settingImage;

    private ImageView dragImage;

    private TextView vipPrivilege;

    /**
     * Set by setData and read by onClick to build the tracking key. Before any bind, techName is
     * null, and the key then ends in "null".
     */
    private int techId;

    private String techName;

    public MyTechSettingItemView(Context context) {
        super(context);
    }

    public MyTechSettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTechSettingItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        removeFlagView = (ImageView) findViewById(R.id.view_touchinterceptor_removeflag);

        settingImage = (ImageView) findViewById(R.id.image_setting);

        dragImage = (ImageView) findViewById(R.id.dragImageView);

        vipPrivilege = (TextView) findViewById(R.id.vip_privilege);
        // Only the VIP badge is wired to onClick, so taps elsewhere on the row never reach it.
        vipPrivilege.setOnClickListener(this);
    }

    /**
     * 技术指标设置ITEM
     * 
     * @param info
     *            指标信息
     * @param index
     *            在列表中的位置
     */
    public void setData(MyTechSetting.TechSettingItem info, int index) {
        // A null item leaves the row showing whatever was bound last.
        if (info == null) {
            return;
        }
        TextView textview = (TextView) findViewById(R.id.view_touchinterceptor_techname);
        TextView tvIntro = (TextView) findViewById(R.id.sub_introduction);

        textview.setText(info.getTechName());

        int techId = info.getTechId();
        this.techId = techId;
        this.techName = info.getTechName();
        // The badge is chosen by id: id 7170 always shows the fixed VIP text, id 7171 is handled
        // by the next branch, and every other id hides the badge with GONE so it takes no space.
        if (7170 == techId) {
            vipPrivilege.setVisibility(View.VISIBLE);
            String tempString = getResources().getString(R.string.setting_vip_tech);
            vipPrivilege.setText(tempString);
        } else if (7171 == techId
                && !(VipLimitManager.getInstance().getLimit() != null && VipLimitManager
                        .getInstance().getLimit().getLevel() == 0)) {
            // Reached for id 7171 when the VIP limit is missing or its level is not 0. A limit
            // with level 0 falls through to GONE.
            vipPrivilege.setVisibility(View.VISIBLE);
            vipPrivilege.setText(HexinUtils.getVipLimit());
        } else {
            vipPrivilege.setVisibility(View.GONE);
        }

        // Ids in volumeFieldIds and the first three positions (0 to 2) never show the flag. For
        // example, index 3 with an id outside that set shows it, and index 2 hides it. INVISIBLE
        // still reserves the flag's space.
        if (!(IndicatorConfig.volumeFieldIds.contains(techId)) && index > 2) {
            removeFlagView.setVisibility(View.VISIBLE);
        } else {
            removeFlagView.setVisibility(View.INVISIBLE);
        }
        // Ids in detailFieldIds get the help icon and all others get the settings icon. Both are
        // resolved through ThemeManager so the drawable matches the current theme.
        if (IndicatorConfig.detailFieldIds.contains(techId)) {
            settingImage.setBackgroundResource(ThemeManager.getDrawableRes(R.drawable.theme_help));
        } else {
            settingImage.setBackgroundResource(ThemeManager.getDrawableRes(R.drawable.theme_shezhi));
        }

        // 该指标无需设置时隐藏设置图标
        if (techId == 7102) {
            settingImage.setVisibility(View.INVISIBLE);
        } else {
            settingImage.setVisibility(View.VISIBLE);
        }
        // 增加副标题
        if (7133 == techId) {
            // Only id 7133 has a subtitle. Every other row hides it with GONE so the row height
            // collapses.
            tvIntro.setVisibility(View.VISIBLE);
            tvIntro.setText(R.string.zlmm_introduction);
        } else {
            tvIntro.setVisibility(View.GONE);
        }
        // Runs last so that its big-screen visibility choices win over the remove flag set above.
        doSomthingForMACD(techId);
    }

    /**
     * MACD
     * 
     * <p>
     * 用于宽屏适配设置
     * </p>
     * 
     * @param techId
     *            指标id
     */
    public void doSomthingForMACD(int techId) {
        // On other screens, setData's remove-flag choice stands and the drag handle is left as
        // inflated.
        if (!HexinUtils.isBigScreen()) {
            return;
        }

        View layout_dragger_replace = findViewById(R.id.layout_dragger_replace);

        View layout_setting = findViewById(R.id.layout_setting);

        android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // Id 7103 removes the flag entirely and hides the drag handle. Any other id shows both,
        // even rows at positions 0 to 2 that setData had hidden.
        if (7103 == techId) {
            removeFlagView.setVisibility(View.GONE);
            dragImage.setVisibility(View.INVISIBLE);

        } else {
            removeFlagView.setVisibility(View.VISIBLE);
            dragImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // The event key joins a fixed prefix with the indicator name bound by setData.
        BehaviorTracker.logStockAction(1, "kxian_setkxian." + techName, null, false);
        StockAction action = new StockAction(1, 2804, false);
        String title = getContext().getResources().getString(R.string.vip_page_title);
        String url = ResourceUrlManager.getStringByIdStatic(R.string.liejin_vip_url);
        // The browser entity carries the VIP page title and URL, and the pending action rides on
        // the StockAction, which is hidden before execution.
        PendingAction pendingAction = new PendingAction(19,
                BrowserEntity.create(title, url, "no"));
        action.setParam(pendingAction);
        action.setHidden(true);
        MiddlewareProxy.executorAction(action);
    }
}

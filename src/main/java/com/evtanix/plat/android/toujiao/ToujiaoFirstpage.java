/*
 * Runs the investor-education questionnaire overlay. The first page offers three level buttons;
 * picking one hides that page, shows the matching sub-page, saves the level through ToujiaoStore
 * and logs a tracking event. The middle and senior pages each hold six checkable items. Their
 * start buttons stay locked until at least one item on the visible page is checked. Start and
 * open-account clicks save the selections, log one event per checked item, may open a browser page
 * through MiddlewareProxy, and then call the hide listener. All child views are looked up in
 * onFinishInflate, so the class must be inflated from a layout that contains every id it reads.
 */
package com.evtanix.plat.android.toujiao;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.library.SuperTextView;
import com.evtanix.android.component.Browser;
import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionParam;
import unnamed.ActionRequest;
import unnamed.StockAction;
import unnamed.BrowserEntity;
import unnamed.OnHideListener;
import unnamed.BehaviorTracker;
import unnamed.ResourceUrlManager;
import unnamed.ToujiaoStore;
import unnamed.VersionControl;

/**
 * @category 投教引导界面.
 */
public class ToujiaoFirstpage extends RelativeLayout implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Level values passed as the first argument of ToujiaoStore.buildRequestJson, one per level
     * button.
     */
    public static final String LEVEL_PRIMARY = "primary";
    public static final String LEVEL_MIDDLE = "middle";
    public static final String LEVEL_SENIOR = "senior";

    /**
     * Values that getMiddleValues reports for checked middle items, kept in item order 1 to 6.
     */
    public static final String MIDDLE_ITEM_1 = "jichuzhishi";
    public static final String MIDDLE_ITEM_2 = "jibenmianfenxi";
    public static final String MIDDLE_ITEM_3 = "hangqingjiedu";
    public static final String MIDDLE_ITEM_4 = "jishufenxi";
    public static final String MIDDLE_ITEM_5 = "jiaoyifangfa";
    public static final String MIDDLE_ITEM_6 = "jiaoyixinde";

    /**
     * Values that getSeniorValues reports for checked senior items, kept in item order 1 to 6.
     */
    public static final String SENIOR_ITEM_1 = "yousejinshu";
    public static final String SENIOR_ITEM_2 = "heise";
    public static final String SENIOR_ITEM_3 = "guijinshu";
    public static final String SENIOR_ITEM_4 = "jinrongqihuo";
    public static final String SENIOR_ITEM_5 = "nongchanpin";
    public static final String SENIOR_ITEM_6 = "nengyuanhuagong";

    /**
     * 点击关闭后的监听
     */
    private OnHideListener hideListener;

    /**
     * Root of the level-choice page; it is set to GONE as soon as any level button is clicked.
     */
    private LinearLayout firstPageLayout;// 投教引导界面
    private RelativeLayout primaryUserLayout;// 初级用户引导界面
    private RelativeLayout middleUserLayout;// 中级用户引导界面
    private RelativeLayout seniorUserLayout;// 高级用户引导界面
    private RelativeLayout primaryLevelButton;// 初级投资者
    private RelativeLayout middleLevelButton;// 中级投资者
    private RelativeLayout seniorLevelButton;// 高级投资者
    private SuperTextView primaryStartButton;// 初级开始学习按钮
    private TextView primaryOpenAccountButton;// 开户按钮
    private Browser primaryWebView;//初级引导Webview
    private ImageView firstCloseButton;// 首页点击X关闭按钮
    private SuperTextView middleStartButton;// 中级开始按钮
    private TextView middleOpenAccountButton;// 中级开户
    private ImageView middleCloseButton;// 中级投资者点击X关闭按钮
    private SuperTextView seniorStartButton;// 高级投资者点击开始按钮
    private ImageView seniorCloseButton;// 高级投资者点击X关闭按钮
    private ToujiaoMiddleItemView middleItem1;// 中级用户第一项
    private ToujiaoMiddleItemView middleItem2;
    private ToujiaoMiddleItemView middleItem3;
    private ToujiaoMiddleItemView middleItem4;
    private ToujiaoMiddleItemView middleItem5;
    private ToujiaoMiddleItemView middleItem6;
    private ToujiaoSeniorItemView seniorItem1;// 高级用户第一项
    private ToujiaoSeniorItemView seniorItem2;
    private ToujiaoSeniorItemView seniorItem3;
    private ToujiaoSeniorItemView seniorItem4;
    private ToujiaoSeniorItemView seniorItem5;
    private ToujiaoSeniorItemView seniorItem6;

    /**
     * The listener may stay null; every close, start and open-account click then still saves and
     * tracks but nothing is hidden.
     */
    public void setOnHideListener(OnHideListener onHideListener) {
        hideListener = onHideListener;
    }

    public ToujiaoFirstpage(Context context) {
        super(context);
    }

    public ToujiaoFirstpage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Children exist only after super.onFinishInflate, so every lookup below must follow it.
        super.onFinishInflate();

        findFirstPageViews();
        findLevelButtons();
        findPrimaryPageViews();
        findMiddlePageViews();
        findSeniorPageViews();

        // Must run after findPrimaryPageViews and findMiddlePageViews, because it changes the
        // visibility of the open-account buttons they look up.
        findKaiHuStatus();
    }

    private void findFirstPageViews() {
        firstPageLayout = (LinearLayout) findViewById(R.id.first_page);
        primaryUserLayout = (RelativeLayout) findViewById(R.id.primary_user);
        middleUserLayout = (RelativeLayout) findViewById(R.id.middle_user);
        seniorUserLayout = (RelativeLayout) findViewById(R.id.senior_user);
    }

    private void findLevelButtons() {
        // Every clickable view registers this instance, and onClick tells them apart by view id;
        // the id name is used as it stands in the layout.
        primaryLevelButton = (RelativeLayout) findViewById(R.id.primany_level);
        primaryLevelButton.setOnClickListener(this);

        middleLevelButton = (RelativeLayout) findViewById(R.id.middle_level);
        middleLevelButton.setOnClickListener(this);

        seniorLevelButton = (RelativeLayout) findViewById(R.id.senior_level);
        seniorLevelButton.setOnClickListener(this);

        firstCloseButton = (ImageView) findViewById(R.id.toujiao_first_close);
        firstCloseButton.setOnClickListener(this);
    }

    private void findPrimaryPageViews() {
        primaryStartButton = (SuperTextView) findViewById(R.id.toujiao_primary_start_btn);
        primaryWebView = (Browser)findViewById(R.id.toujiao_primary_web);
        primaryStartButton.setOnClickListener(this);
        primaryOpenAccountButton = (TextView) findViewById(R.id.toujiao_primary_kaihu_btn);
        primaryOpenAccountButton.setOnClickListener(this);
        // The primary page URL loads during inflation, before the user has chosen any level.
        String url = ResourceUrlManager.getStringByIdStatic(R.string.toujiao_primary_page_url);
        primaryWebView.safeLoadUrl(url);// 加载页面
    }

    private void findMiddlePageViews() {
        middleItem1 = (ToujiaoMiddleItemView) findViewById(R.id.middle_item1);
        // Each item registers this instance for checked changes, so one callback serves all twelve
        // items on both pages.
        middleItem1.setOnCheckedChangeListener(this);
        middleItem2 = (ToujiaoMiddleItemView) findViewById(R.id.middle_item2);
        middleItem2.setOnCheckedChangeListener(this);
        middleItem3 = (ToujiaoMiddleItemView) findViewById(R.id.middle_item3);
        middleItem3.setOnCheckedChangeListener(this);
        middleItem4 = (ToujiaoMiddleItemView) findViewById(R.id.middle_item4);
        middleItem4.setOnCheckedChangeListener(this);
        middleItem5 = (ToujiaoMiddleItemView) findViewById(R.id.middle_item5);
        middleItem5.setOnCheckedChangeListener(this);
        middleItem6 = (ToujiaoMiddleItemView) findViewById(R.id.middle_item6);
        middleItem6.setOnCheckedChangeListener(this);
        middleStartButton = (SuperTextView) findViewById(R.id.toujiao_middle_start_btn);
        middleStartButton.setOnClickListener(this);
        // The button starts locked. The items applied their XML checked state in their
        // constructors, before this listener was attached, so a box checked from XML does not
        // unlock the button.
        middleStartButton.lock();
        middleOpenAccountButton = (TextView) findViewById(R.id.toujiao_middle_kaihu_btn);
        middleOpenAccountButton.setOnClickListener(this);
        middleCloseButton = (ImageView) findViewById(R.id.toujiao_middle_close);
        middleCloseButton.setOnClickListener(this);
    }

    /**
     * The senior page has a start and a close button but no open-account button, so
     * findKaiHuStatus leaves it alone.
     */
    private void findSeniorPageViews() {
        seniorItem1 = (ToujiaoSeniorItemView) findViewById(R.id.senior_item1);
        seniorItem1.setOnCheckedChangeListener(this);
        seniorItem2 = (ToujiaoSeniorItemView) findViewById(R.id.senior_item2);
        seniorItem2.setOnCheckedChangeListener(this);
        seniorItem3 = (ToujiaoSeniorItemView) findViewById(R.id.senior_item3);
        seniorItem3.setOnCheckedChangeListener(this);
        seniorItem4 = (ToujiaoSeniorItemView) findViewById(R.id.senior_item4);
        seniorItem4.setOnCheckedChangeListener(this);
        seniorItem5 = (ToujiaoSeniorItemView) findViewById(R.id.senior_item5);
        seniorItem5.setOnCheckedChangeListener(this);
        seniorItem6 = (ToujiaoSeniorItemView) findViewById(R.id.senior_item6);
        seniorItem6.setOnCheckedChangeListener(this);
        seniorStartButton = (SuperTextView) findViewById(R.id.toujiao_senior_start_btn);
        seniorStartButton.setOnClickListener(this);
        seniorCloseButton = (ImageView) findViewById(R.id.toujiao_senior_close);
        seniorCloseButton.setOnClickListener(this);
        seniorStartButton.lock();
    }

    private void findKaiHuStatus() {
        // When VersionControl.isSourceIdAllowed returns true, both open-account buttons are
        // hidden; otherwise both are shown.
        if (VersionControl.isSourceIdAllowed()) {
            primaryOpenAccountButton.setVisibility(View.GONE);// 隐藏开户按钮
            middleOpenAccountButton.setVisibility(View.GONE);
        } else {
            primaryOpenAccountButton.setVisibility(View.VISIBLE);
            middleOpenAccountButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.primany_level:// 初级
                // The null checks guard only the page swap; the save and the tracking event below
                // run even if a layout is missing.
                if (firstPageLayout != null && primaryUserLayout != null) {
                    firstPageLayout.setVisibility(View.GONE);
                    primaryUserLayout.setVisibility(View.VISIBLE);
                }
                // No selections exist yet at the level choice, so both selection arguments are
                // null. The middle and senior start buttons save again, this time with the checked
                // items.
                ToujiaoStore.saveResult(ToujiaoStore.buildRequestJson(LEVEL_PRIMARY, null, null));
                trackEvent("wenjuan_diyiye.lingjichu");
                break;
            case R.id.middle_level:// 中级
                if (firstPageLayout != null && middleUserLayout != null) {
                    firstPageLayout.setVisibility(View.GONE);
                    middleUserLayout.setVisibility(View.VISIBLE);
                }
                ToujiaoStore.saveResult(ToujiaoStore.buildRequestJson(LEVEL_MIDDLE, null, null));
                trackEvent("wenjuan_diyiye.youdianliaojie");
                break;
            case R.id.senior_level:// 高级
                if (firstPageLayout != null && seniorUserLayout != null) {
                    firstPageLayout.setVisibility(View.GONE);
                    seniorUserLayout.setVisibility(View.VISIBLE);
                }
                ToujiaoStore.saveResult(ToujiaoStore.buildRequestJson(LEVEL_SENIOR, null, null));
                trackEvent("wenjuan_diyiye.jingyanfengfu");
                break;
            // Close clicks only log an event and hide; they save nothing.
            case R.id.toujiao_first_close:// 第一页关闭
                trackEvent("wenjuan_diyiye.guanbi");
                notifyHide();
                break;
            case R.id.toujiao_middle_close:// 第二页关闭
                trackEvent("wenjuan_youdianliaojieer.guanbi");
                notifyHide();
                break;
            case R.id.toujiao_middle_start_btn:
                // Selections are read before notifyHide runs, while the items still hold their
                // state. The order is: save, log the click, log each checked item, open the video
                // page, hide.
                ToujiaoStore.saveResult(ToujiaoStore.buildRequestJson(
                        LEVEL_MIDDLE, getMiddleValues(), null));
                trackEvent("wenjuan_youdianliaojieer.kaiqikecheng");
                trackMiddleSelections();// 中级客户选择追踪
                openPage(getResources().getString(R.string.toujiao_video_title),
                        ResourceUrlManager.getStringByIdStatic(R.string.toujiao_video_url));
                notifyHide();
                break;
            case R.id.toujiao_middle_kaihu_btn:// 转至开户页
                // Saves the same middle request as the start button; only the tracking event and
                // the page opened differ.
                ToujiaoStore.saveResult(ToujiaoStore.buildRequestJson(
                        LEVEL_MIDDLE, getMiddleValues(), null));
                trackEvent("wenjuan_youdianliaojieer.qihuokaihu");
                trackMiddleSelections();// 中级客户选择追踪
                openPage(getResources().getString(R.string.toujiao_kaihu_tv),
                        ResourceUrlManager.getStringByIdStatic(R.string.open_account_url));
                notifyHide();
                break;
            case R.id.toujiao_senior_start_btn:
                // Senior selections go in the third argument and the middle slot is null. No page
                // is opened; the overlay is only hidden.
                ToujiaoStore.saveResult(ToujiaoStore.buildRequestJson(
                        LEVEL_SENIOR, null, getSeniorValues()));
                trackEvent("wenjuan_jingyanfengfuer.shouye");
                trackSeniorSelections();// 高级客户选择追踪
                notifyHide();
                break;
            case R.id.toujiao_senior_close:// 第三页关闭
                trackEvent("wenjuan_jingyanfengfuer.guanbi");
                notifyHide();
                break;
            case R.id.toujiao_primary_start_btn:
                // Unlike the middle start button, the primary buttons save nothing to ToujiaoStore
                // before opening a page.
                trackEvent("wenjuan_lingjichuer.ljgbxb");
                openPage(getResources().getString(R.string.toujiao_video_title),
                        ResourceUrlManager.getStringByIdStatic(R.string.toujiao_video_url));
                notifyHide();
                break;
            case R.id.toujiao_primary_kaihu_btn:
                trackEvent("wenjuan_lingjichuer.qihuokaihu");
                openPage(getResources().getString(R.string.toujiao_kaihu_tv),
                        ResourceUrlManager.getStringByIdStatic(R.string.open_account_url));
                notifyHide();
                break;
            default:
                break;
        }
    }

    private void notifyHide() {
        // Every exit path funnels through here, so a missing listener simply means nothing is
        // hidden.
        if (null != hideListener) {
            hideListener.onHide();
        }
    }

    /**
     * 打开二级页面
     *
     * @param title 二级页面标题
     * @param url   二级页面链接
     */
    private void openPage(String title, String url) {
        // Builds a StockAction from the fixed values 1 and 2804. It attaches parameter 19, which
        // wraps a BrowserEntity made from the title, the URL and "no", marks the request hidden,
        // and hands it to MiddlewareProxy to run.
        ActionRequest actionRequest = new StockAction(1, 2804);
        actionRequest.setParam(new ActionParam(19, BrowserEntity.create(title, url, "no")));
        actionRequest.setHidden(true);
        MiddlewareProxy.executorAction(actionRequest);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // 中级客户选择逻辑
        if (null != middleUserLayout && middleUserLayout.getVisibility() == View.VISIBLE) {
            // True only when none of the six middle boxes is checked.
            boolean middleFlag = false;
            if (!middleItem1.isChecked() && !middleItem2.isChecked() && !middleItem3.isChecked()
                    && !middleItem4.isChecked() && !middleItem5.isChecked()
                    && !middleItem6.isChecked()) {
                middleFlag = true;
            }
            if (middleFlag) {
                middleStartButton.lock();
            } else {
                middleStartButton.unlock();
            }
            // 高级客户选择逻辑
        } else if (null != seniorUserLayout
                && seniorUserLayout.getVisibility() == View.VISIBLE) {
            // Same rule for the senior page: the button stays locked while all six senior boxes
            // are unchecked.
            boolean seniorFlag = false;
            if (!seniorItem1.isChecked() && !seniorItem2.isChecked() && !seniorItem3.isChecked()
                    && !seniorItem4.isChecked() && !seniorItem5.isChecked()
                    && !seniorItem6.isChecked()) {
                seniorFlag = true;
            }
            if (seniorFlag) {
                seniorStartButton.lock();
            } else {
                seniorStartButton.unlock();
            }
        }
    }

    /**
     * 获得中级客户的选择
     */
    public String[] getMiddleValues() {
        // Adds one constant per checked item, in item order. With items 2 and 5 checked the result
        // is {MIDDLE_ITEM_2, MIDDLE_ITEM_5}; with none checked it is an empty array, never null.
        List<String> values = new ArrayList<String>();

        if (middleItem1.isChecked()) {
            values.add(MIDDLE_ITEM_1);
        }
        if (middleItem2.isChecked()) {
            values.add(MIDDLE_ITEM_2);
        }
        if (middleItem3.isChecked()) {
            values.add(MIDDLE_ITEM_3);
        }
        if (middleItem4.isChecked()) {
            values.add(MIDDLE_ITEM_4);
        }
        if (middleItem5.isChecked()) {
            values.add(MIDDLE_ITEM_5);
        }
        if (middleItem6.isChecked()) {
            values.add(MIDDLE_ITEM_6);
        }
        return values.toArray(new String[values.size()]);
    }

    /**
     * 获得高级用户的选择
     */
    public String[] getSeniorValues() {
        // Same pattern for the senior items. With only item 6 checked the result is
        // {SENIOR_ITEM_6}; with none checked it is an empty array.
        List<String> values = new ArrayList<String>();

        if (seniorItem1.isChecked()) {
            values.add(SENIOR_ITEM_1);
        }
        if (seniorItem2.isChecked()) {
            values.add(SENIOR_ITEM_2);
        }
        if (seniorItem3.isChecked()) {
            values.add(SENIOR_ITEM_3);
        }
        if (seniorItem4.isChecked()) {
            values.add(SENIOR_ITEM_4);
        }
        if (seniorItem5.isChecked()) {
            values.add(SENIOR_ITEM_5);
        }
        if (seniorItem6.isChecked()) {
            values.add(SENIOR_ITEM_6);
        }

        return values.toArray(new String[values.size()]);
    }

    /**
     * 埋点统计
     */
    private void trackEvent(String event) {
        // Every event in this class goes through here with the fixed arguments 1, null and false.
        BehaviorTracker.logStockAction(1, event, null, false);
    }

    /**
     * 投教中级客户各个选项选择情况统计
     */
    private void trackMiddleSelections() {
        // Logs one event per checked middle item, in item order, after the click event itself;
        // nothing is logged when no box is checked.
        if (middleItem1.isChecked()) {
            trackEvent("wenjuan_youdianliaojieer.jichuzhishi");
        }
        if (middleItem2.isChecked()) {
            trackEvent("wenjuan_youdianliaojieer.jibenmian");
        }
        if (middleItem3.isChecked()) {
            trackEvent("wenjuan_youdianliaojieer.hangqingjiedu");
        }
        if (middleItem4.isChecked()) {
            trackEvent("wenjuan_youdianliaojieer.jishufenxi");
        }
        if (middleItem5.isChecked()) {
            trackEvent("wenjuan_youdianliaojieer.jiaoyifangfa");
        }
        if (middleItem6.isChecked()) {
            trackEvent("wenjuan_youdianliaojieer.jiaoyixinde");
        }
    }

    /**
     * 投教高级客户各个选项选择情况统计
     */
    private void trackSeniorSelections() {
        // Logs one event per checked senior item, in item order; nothing is logged when no box is
        // checked.
        if (seniorItem1.isChecked()) {
            trackEvent("wenjuan_jingyanfengfuer.yousejinshu");
        }
        if (seniorItem2.isChecked()) {
            trackEvent("wenjuan_jingyanfengfuer.heise");
        }
        if (seniorItem3.isChecked()) {
            trackEvent("wenjuan_jingyanfengfuer.guijinshu");
        }
        if (seniorItem4.isChecked()) {
            trackEvent("wenjuan_jingyanfengfuer.jinrongqihuo");
        }
        if (seniorItem5.isChecked()) {
            trackEvent("wenjuan_jingyanfengfuer.nongchanpin");
        }
        if (seniorItem6.isChecked()) {
            trackEvent("wenjuan_jingyanfengfuer.nengyuanhuagong");
        }
    }
}

/*
 * Hosts an embedded Browser inside a one-key login activity. An integer payload on action 61
 * chooses the web page to load, the title to show and whether the help button appears. The title
 * bar then follows the browser's navigation. initViews runs on inflation and wires listeners that
 * read pageType and title, which parseRuntimeParam sets later. onForeground reapplies colours and
 * help-button visibility, and onRemove tears the browser down on the activity's handler.
 */
package com.evtanix.android.component.login;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.component.Browser;
import com.evtanix.android.component.RegisterAndForgetpwdBrowserLayout;
import com.evtanix.android.futures.R;
import com.evtanix.plat.android.LoginOneKeyActivity;

import unnamed.ComponentContainer;
import unnamed.ComponentLifecycle;
import unnamed.OnLoadFinishedListener;
import unnamed.PageHeaderConfig;
import unnamed.ResourceUrlManager;
import unnamed.ActionArgs;

/**
 * 登录一键通注册页面
 */
public class LoginOnekeyBrowserLayout extends LinearLayout implements ComponentLifecycle, ComponentContainer {

    /**
     * Set in initViews and cleared to null by the task posted in onRemove; the other methods
     * dereference it without a null check, so they depend on running before removal completes.
     */
    private Browser browser;// 浏览器
    private ImageView backButton;// 返回按钮
    private TextView titleView;// 标题栏
    private TextView helpButton;// 帮助按钮

    /**
     * Stays -1 until parseRuntimeParam matches payload 1 to 4. The listeners compare it with 2 to
     * swap the title and with 3 to finish the activity.
     */
    private int pageType = -1;// 注册页面类型

    private LoginOneKeyActivity activity;// 一键通Activity

    /**
     * Title chosen by parseRuntimeParam, written back to the title bar on back navigation so the
     * temporary set-password text from onLoadFinished is undone.
     */
    private String title;// 标题栏

    /**
     * Page types 3 and 4 set it false. It reaches the button only when onForeground calls
     * updateHelpVisibility, so a change from parseRuntimeParam shows on the next foreground call.
     */
    private boolean helpVisible = true; // 是否显示帮助按钮

    public LoginOnekeyBrowserLayout(Context context) {
        super(context);
    }

    public LoginOnekeyBrowserLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Child views from the layout exist only once inflation finishes, so the lookups and
        // listener wiring are done here rather than in the constructors.
        initViews();
    }

    @Override
    public void onForeground() {
        // Both calls dereference views bound in initViews, so onFinishInflate must have run first.
        applyTheme();
        updateHelpVisibility();
    }

    /**
     * 更新帮助按钮是否可见。
     */
    private void updateHelpVisibility() {
        if (helpVisible) {
            helpButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the title bar.
            helpButton.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onRemove() {
        // The null check runs now, but the teardown is posted to the activity's handler and runs
        // later. Listeners are detached before destroy so no page callback reaches this layout
        // afterwards.
        if (browser != null) {
            activity.handler.post(new Runnable() {

                @Override
                public void run() {
                    browser.setLoadFinishedListener(null);
                    browser.setOnBrowserGoBackListener(null);
                    browser.destroy();
                    browser = null;
                }
            });
        }
    }


    /**
     * 根据页面类型（action 61）加载对应的网页并设置标题
     */

    @Override
    public void parseRuntimeParam(ActionArgs args) {
        // A null argument leaves the page unloaded and the title unset.
        if (args == null) {
            return;
        }

        if (args != null && args.getActionId() == 61) {
            Object obj = args.getPayload();
            // Payloads that are not Integers are ignored. Payload 1 loads the find-password URL
            // with the forget-password title and keeps help visible. Payload 5 matches no branch,
            // so address stays empty, nothing loads, and pageType and helpVisible keep their
            // earlier values.
            if (obj instanceof Integer) {
                Integer pageId = ((Integer) obj).intValue();

                String temtitle = "";
                String address = "";
                // 注册
                if (pageId == 2) {
                    temtitle = getResources().getString(R.string.btn_kszc_str);
                    address = ResourceUrlManager.getStringByIdStatic(R.string.register_page_url);
                    pageType = 2;

                    helpVisible = true;
                }
                // 忘记密码
                else if (pageId == 1) {
                    temtitle = getResources().getString(R.string.btn_forget_password_str);
                    address = ResourceUrlManager.getStringByIdStatic(R.string.find_pwd_page_url);
                    pageType = 1;

                    helpVisible = true;
                }
                // 绑定手机
                else if (pageId == 3) {
                    temtitle = getResources().getString(R.string.mobile_bind_title);
                    address = ResourceUrlManager.getStringByIdStatic(R.string.zone_url_bindMobile);
                    pageType = 3;

                    helpVisible = false;
                }
                else if (pageId == 4) {
                    address = ResourceUrlManager.getStringByIdStatic(R.string.phone_register_bound);
                    temtitle = getResources().getString(R.string.feedback_and_help);
                    pageType = 4;

                    helpVisible = false;
                }

                // Loads only when both the URL and the title resolved to non-empty strings;
                // otherwise the title bar and the stored title stay unchanged.
                if (!"".equals(address) && !"".equals(temtitle)) {
                    browser.loadCustomerUrl(address);
                    titleView.setText(temtitle);
                    title = temtitle;
                }
            }
        }
    }

    private void initViews() {
        // The cast requires a LoginOneKeyActivity context; any other context throws
        // ClassCastException here.
        activity = (LoginOneKeyActivity) getContext();

        browser = (Browser) findViewById(R.id.browserlist);
        browser.setLoadFinishedListener(new OnLoadFinishedListener() {
            @Override
            public void onLoadFinished(String url, String pageUrl) {
                // Only on the register page (pageType 2), once the loaded URL contains the
                // register path with the platform query, the title bar switches to the
                // set-password text. The title field keeps the first title for restoring.
                if (pageUrl != null && !"".equals(pageUrl)) {
                    // 注册页面加载完成的时候，标题栏显示“设置密码”
                    if (pageUrl.contains("register.php?platform=gphone")
                            && pageType == 2) {
                        titleView.setText("设置密码");
                    }
                }

            }
        });

        browser.setOnBrowserGoBackListener(new RegisterAndForgetpwdBrowserLayout.OnBrowserGoBackListener() {
            @Override
            public void onBrowserGoBack(boolean isBackList) {
                // Going back through the browser history on the register page undoes the
                // set-password title.
                if (isBackList && pageType == 2) {
                    titleView.setText(title);
                }
            }
        });

        browser.setBackStackClearListener(new Browser.onBackStackClearListener() {
            @Override
            public void onBackStackClear() {
                // Only the bind-mobile page closes the whole activity when the browser history is
                // emptied.
                if (pageType == 3) {
                    activity.finish();
                }
            }
        });

        backButton = (ImageView) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.navi_title);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == backButton) {
                    // 点击返回按钮，回到标题栏原始文案
                    titleView.setText(title);
                    // The title is restored first. The tap then steps back through browser
                    // history, or hands back to the activity once no history is left.
                    if (browser.canGoBack()) {
                        browser.goBack();
                    } else {
                        activity.back();
                    }
                }
            }
        });
        helpButton = (TextView) findViewById(R.id.title_help);
        helpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == helpButton) {
                    // 跳到帮助页面
                    activity.gotoPage(R.layout.page_loginonekey_register_help, 0);
                }
            }
        });

    }

    private void applyTheme() {
        // Colours are read from resources on each foreground call, so theme resources are
        // reapplied every time the page returns.
        setBackgroundColor(getResources().getColor(R.color.global_bg));
        findViewById(com.evtanix.android.futures.R.id.title).setBackgroundResource(R.drawable.titlebar_normal_bg_img);
        titleView.setTextColor(getResources().getColor(R.color.titlebar_title_color));

        ImageView imghx_title_line = (ImageView) findViewById(R.id.title_bar_dividerline_iv);
        imghx_title_line.setBackgroundResource(R.drawable.title_bar_fenline);

        helpButton.setTextColor(getResources().getColor(R.color.titlebar_title_color));
        browser.setBackgroundColor(getResources().getColor(R.color.global_bg));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the register page gets its title reset on back. Both paths return the superclass
        // result, so this view never consumes the key itself.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (pageType == 2) {
                titleView.setText(title);
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * No notification is handled; the result is always 0.
     */
    public int OnNotifyProcess(String newIntent) {
        return 0;
    }

    @Override
    public PageHeaderConfig getTitleStruct() {
        // No header configuration is supplied; the title bar comes from this layout's own views.
        return null;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    /**
     * These lifecycle and container callbacks leave state untouched. Colours and help visibility
     * are refreshed only in onForeground.
     */
    @Override
    public void onBackground() {
    }

    @Override
    public void lock() {
    }

    @Override
    public void unlock() {
    }

    @Override
    public void onComponentContainerForeground() {
    }

    @Override
    public void onComponentContainerBackground() {
    }

    @Override
    public void onComponentContainerRemove() {
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    @Override
    public void onActivity() {
    }

    @Override
    public void onPageFinishInflate() {
    }

}

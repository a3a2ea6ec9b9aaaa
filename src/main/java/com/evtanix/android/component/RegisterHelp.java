/*
 * Builds a themed help screen for the login and registration flow once its layout is inflated:
 * onFinishInflate looks up the title bar, back button and right-hand text, wires their clicks to
 * this view, then colours the background, titles and the question and answer text through
 * ThemeManager. Clicks go to the hosting LoginAndRegisterActivity, which is found only by checking
 * whether the view's context is that activity; the back button calls back() and the right-hand
 * text calls close(false).
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.component.login.LoginAndRegisterActivity;
import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

public class RegisterHelp extends LinearLayout implements View.OnClickListener {

    /**
     * The three views below are looked up in initViews and must exist in the inflated layout,
     * because each one is used right after its lookup without a null check.
     */
    private ImageView     backButton;
    private TextView      closeText;
    private RelativeLayout titleBar;
    /**
     * Stays null when the view is hosted by any other context, which turns every click into a
     * no-op.
     */
    private LoginAndRegisterActivity loginActivity;

    public RegisterHelp(Context context) {
        super(context);

    }

    public RegisterHelp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(View v) {
        if (loginActivity == null) {
            return;
        }
        // Views are matched by identity against the fields set in initViews, so only these two
        // registered views trigger navigation.
        if (v == backButton) {
            loginActivity.back();
        } else if (v == closeText) {
            loginActivity.close(false);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initViews must run first, because applyTheme uses closeText and backButton, which are
        // null until initViews assigns them.
        initViews();
        applyTheme();
    }

    private void initViews() {
        if (getContext() instanceof LoginAndRegisterActivity) {
            loginActivity = (LoginAndRegisterActivity) getContext();
        }
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        closeText = (TextView) findViewById(R.id.titlebar_rightview_text);
        closeText.setOnClickListener(this);
        titleBar = (RelativeLayout) findViewById(R.id.page_title);
        // The title bar colour is set here rather than in applyTheme, so calling applyTheme alone
        // would not recolour it.
        titleBar.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.color_3d3d42_27272c));
    }

    /**
     * Every colour is read through ThemeManager with the current context; the seven question and
     * answer pairs share one text colour resource, while the close text and the page title use
     * white, and the title divider goes through ThemeManager.getDrawableRes.
     */
    private void applyTheme() {
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.guijinshu_global_bg));
        closeText.setTextColor(ThemeManager.getColor(getContext(), R.color.color_white));
        backButton.setImageResource(R.drawable.titlebar_back_normal_img);
        ((TextView) findViewById(R.id.ask_one_title)).setTextColor(ThemeManager.getColor(getContext(), R.color.register_help_textcolor));
        ((TextView) findViewById(R.id.ask_one_ans)).setTextColor(ThemeManager.getColor(getContext(), R.color.register_help_textcolor));
        ((TextView) findViewById(R.id.ask_two_title)).setTextColor(ThemeManager.getColor(getContext(), R.color.register_help_textcolor));
        ((TextView) findViewById(R.id.ask_two_ans)).setTextColor(ThemeManager.getColor(getContext(), R.color.register_help_textcolor));
        ((TextView) findViewById(R.id.ask_three_title)).setTextColor(ThemeManager.getColor(getContext(), R.color.register_help_textcolor));
        ((TextView) findViewById(R.id.ask_three_ans)).setTextColor(ThemeManager.getColor(getContext(), R.color.register_help_textcolor));
        ((TextView) findViewById(R.id.ask_four_title)).setTextColor(ThemeManager.getColor(getContext(), R.color.register_help_textcolor));
        ((TextView) findViewById(R.id.ask_four_ans)).setTextColor(ThemeManager.getColor(getContext(), R.color.register_help_textcolor));
        ((TextView) findViewById(R.id.ask_five_title)).setTextColor(ThemeManager.getColor(getContext(), R.color.register_help_textcolor));
        ((TextView) findViewById(R.id.ask_five_ans)).setTextColor(ThemeManager.getColor(getContext(), R.color.register_help_textcolor));
        ((TextView) findViewById(R.id.ask_six_title)).setTextColor(ThemeManager.getColor(getContext(), R.color.register_help_textcolor));
        ((TextView) findViewById(R.id.ask_six_ans)).setTextColor(ThemeManager.getColor(getContext(), R.color.register_help_textcolor));
        ((TextView) findViewById(R.id.ask_seven_title)).setTextColor(ThemeManager.getColor(getContext(), R.color.register_help_textcolor));
        ((TextView) findViewById(R.id.ask_seven_ans)).setTextColor(ThemeManager.getColor(getContext(), R.color.register_help_textcolor));
        ((TextView) findViewById(R.id.login_tittle)).setTextColor(ThemeManager.getColor(getContext(), R.color.color_white));
        ((ImageView) findViewById(R.id.title_bar_dividerline_iv)).setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
                R.drawable.title_bar_fenline));
    }
}

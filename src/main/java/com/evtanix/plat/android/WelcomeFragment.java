/*
 * Welcome page fragment: onCreateView inflates the layout, and initViews themes the title bar,
 * fills the title and body from string resources formatted with splashArg, colors them from
 * ThemeManager, snapshots the selected stock and posts WelcomeDelayTask on the fragment's Handler.
 * The back button finishes the hosting activity, and onDestroy removes the pending task.
 */
package com.evtanix.plat.android;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import unnamed.RuntimeDataManager;

public class WelcomeFragment extends Fragment implements View.OnClickListener {

    private RelativeLayout contentLayout;
    private TextView titleView;
    private TextView contentView;
    private ImageView backButton;
    private String titleText;
    private String contentText;
    private Bundle arguments;
    private String splashArg;
    private View titleBar;
    /**
     * Created with the fragment, so it posts to the looper of the thread that constructs it,
     * normally the main thread.
     */
    private Handler handler = new Handler();
    private WelcomeDelayTask delayTask;
    /**
     * Defaults kept when no runtime data or stock is available: empty code and name, and market
     * type -1.
     */
    private String stockCode = "";
    private String stockName = "";
    private int marketType = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_transition_welcome, null);
        initViews(view);
        return view;
    }

    /**
     * Views come from the inflated root passed in; the title bar background and back icon are
     * resolved against the application context, while the colors use the activity.
     */
    private void initViews(View view) {
        titleBar = view.findViewById(R.id.page_title_bar);
        titleBar.setBackgroundResource(ThemeManager.getDrawableRes(HexinApplication.getHxApplication(),
                R.drawable.titlebar_vip_bg_img));
        contentLayout = (RelativeLayout) view.findViewById(com.beldavia.video.R.id.content);
        backButton = (ImageView) view.findViewById(com.evtanix.lib.photo.R.id.back);
        backButton.setOnClickListener(this);
        backButton.setImageBitmap(ThemeManager.getBitmap(HexinApplication.getHxApplication(), 0, R.drawable.titlebar_back_normal_img));
        backButton.setOnClickListener(this);
        titleView = (TextView) view.findViewById(R.id.titlename);
        contentView = (TextView) view.findViewById(R.id.transitiontr);

        titleText = getResources().getString(R.string.qs_splashtitle);
        // splashArg is the format argument for both the title and the body text.
        titleText = HexinUtils.formatString(titleText, splashArg);
        titleView.setText(titleText);
        contentText = getResources().getString(R.string.qs_splashcontent);
        contentText = HexinUtils.formatString(contentText, splashArg);
        contentView.setText(contentText);

        contentLayout.setBackgroundColor(ThemeManager.getColor(getActivity(),
                R.color.global_bg));
        contentView.setTextColor(ThemeManager.getColor(getActivity(),
                R.color.text_dark_color));
        titleView.setTextColor(ThemeManager.getColor(getActivity(),
                R.color.titlebar_title_color));

        loadStockInfo();

        delayTask = new WelcomeDelayTask();
        // The task runs 1500 ms after the view is built unless onDestroy removes it first.
        handler.postDelayed(delayTask, 1500);
    }

    private void loadStockInfo() {
        // Fields are set one by one: marketType comes from the manager whenever it exists, while
        // code and name are each copied only when the selected stock and that value are non-null,
        // so a missing name leaves stockName as "" even if the code was filled.
        RuntimeDataManager rdm = MiddlewareProxy.getmRuntimeDataManager();
        if (rdm != null) {
            marketType = rdm.getMarketType();
            EQBasicStockInfo info = rdm.getSelectedStock();
            if (info != null && info.getCode() != null) {
                stockCode = info.getCode();
            }
            if (info != null && info.getName() != null) {
                stockName = info.getName();
            }
        }
    }

    // Posted with a delay after the welcome page is shown; currently does nothing.
    class WelcomeDelayTask implements Runnable {

        @Override
        public void run() {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes delayTask if it is still queued, so it can't run after the fragment is
        // destroyed.
        handler.removeCallbacks(delayTask);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            // Finishes the whole host activity, not just this fragment.
            getActivity().finish();
        }
    }
}

/*
 * Hosts the first-run guide: initPager inflates each layout in guideLayouts into a ViewPager
 * through GuidePagerAdapter. Any page that is a GuideView gets this activity as its JumpListener,
 * so its buttons call back into onSkip or onOpenAccount. Back presses go through a two-step exit
 * kept in the static exitPending flag.
 */
package com.evtanix.plat.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evtanix.android.futures.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import com.beldavia.app.sjkh.ths.KhQiBaoUtils;

public class GuideActivity extends Activity implements GuideView.JumpListener {
    private static final int[] guideLayouts = {
            R.layout.layout_guid_view1
    };

    /**
     * Static, so the pending-exit state is shared by every instance and survives the activity
     * being recreated within the same process.
     */
    private static Boolean exitPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guide);
        initPager();
    }

    private void initPager() {
        List<View> list = new ArrayList<>();

        for (int i = 0; i < guideLayouts.length; i++) {
            View view = LayoutInflater.from(this).inflate(guideLayouts[i], null);
            // Only GuideView pages can report clicks; any other inflated layout is added as a
            // passive page.
            if (view instanceof GuideView) {
                ((GuideView) view).setJumpInterface(this);
            }
            list.add(view);
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_guide);
        GuidePagerAdapter adapter = new GuidePagerAdapter(list);
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onSkip() {
        startActivity(new Intent(this, Hexin.class));
        // Zero resources suppress the transition animation; finish drops the guide from the back
        // stack.
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    public void onOpenAccount() {
        KhQiBaoUtils.launch(this,
                HexinApplication.getResString(R.string.kh_broker_id),
                HexinApplication.getResString(R.string.kh_channel),
                null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Timer timer = new Timer();
            // The first Back press arms exitPending, shows a toast and schedules a reset after
            // 2000 ms; a second press within that window finishes the activity. Every key returns
            // false.
            if (!exitPending) {
                exitPending = true;
                Toast.makeText(this, "再按一次返回键退出程序", Toast.LENGTH_SHORT).show();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2000L);
            } else {
                finish();
            }
        }
        return false;
    }

    /**
     * Hands out the pre-inflated views: instantiateItem attaches the stored view and returns it as
     * the page key, isViewFromObject compares by identity, and destroyItem detaches it so it can
     * be attached again later.
     */
    class GuidePagerAdapter extends PagerAdapter {
        private List<View> views;

        public GuidePagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views != null ? views.size() : 0;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}

/*
 * Shows a swipeable guide screen built from the layouts in layoutIds, and links each inflated page
 * that is a GuideView back to this activity so its buttons can leave the guide. jumpMain opens
 * Hexin and finishes this activity. jumpKaihu calls KhQiBaoUtils.launch with broker and channel
 * strings from resources and leaves the guide open. The back key must be pressed twice within two
 * seconds to finish, tracked by a static flag that a Timer thread clears.
 */
package com.evtanix.oem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.beldavia.app.sjkh.ths.KhQiBaoUtils;
import com.evtanix.android.futures.R;
import com.evtanix.plat.android.Hexin;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.PagerAdapterBase;
import unnamed.ResourceUrlManager;

public class GuideActivity extends Activity implements GuideView.JumpListener {
    /**
     * Holds one layout, so the pager shows a single page; each id added here becomes a further
     * page, in array order.
     */
    private static final int[] layoutIds = new int[]{
            R.layout.layout_guid_view1,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guide);
        setupPages();
    }

    private void setupPages() {
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < layoutIds.length; i++) {
            // Inflated with a null parent, so each page stays detached until the adapter adds it
            // to the ViewPager.
            final View page = LayoutInflater.from(this).inflate(layoutIds[i], null);
            // Only a GuideView root gets this activity as its listener; any other page is added as
            // a plain view.
            if (page instanceof GuideView) {
                ((GuideView) page).setJumpInterface(this);
            }
            pages.add(page);
        }

        ViewPager viewPager = findViewById(R.id.vp_guide);
        viewPager.setAdapter(new GuidePagerAdapter(pages));
    }

    @Override
    public void jumpMain() {
        Intent intent = new Intent(this, Hexin.class);
        startActivity(intent);
        // Zero animation ids turn off the transition animation for this switch.
        overridePendingTransition(0, 0);
        // Finishing removes the guide, so going back from Hexin does not return here.
        finish();
    }

    @Override
    public void jumpKaihu() {
        KhQiBaoUtils.launch(GuideActivity.this,
                ResourceUrlManager.getStringByIdStatic(R.string.kh_broker_id),
                ResourceUrlManager.getStringByIdStatic(R.string.kh_channel), null);
    }

    static class GuidePagerAdapter extends PagerAdapterBase {

        private List<View> pages;

        public GuidePagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            if (pages != null) {
                return pages.size();
            }
            return 0;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page list is never changed after construction, so a position always maps to the
            // same view that instantiateItem added.
            container.removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the page at child index 0 and returns the view itself as the page key, which
            // isViewFromObject then matches by identity.
            container.addView(pages.get(position), 0);
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * Static, so it is shared by all instances; it is set on the main thread and cleared on the
     * Timer's own thread.
     */
    private static Boolean backPressedOnce = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(backPressedOnce == false) {
                // A new Timer is made on each first press; the task cancels it after resetting the
                // flag, so its thread ends.
                final Timer timer = new Timer();
                backPressedOnce = true;
                Toast.makeText(this, "再按一次返回键退出程序", Toast.LENGTH_SHORT).show();
                TimerTask task = new TimerTask(){
                    public void run() {
                        backPressedOnce = false;
                        timer.cancel();
                    }
                };
                timer.schedule(task, 2000); //2秒后重置标记
            }else{
                // Reached only by a second back press before the timer resets the flag.
                finish();
            }
        }
        // Returns false for every key, reporting the event as not handled here.
        return false;
    }
}

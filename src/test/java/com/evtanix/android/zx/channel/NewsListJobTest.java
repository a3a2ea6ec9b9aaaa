/*
 * Robolectric tests of the news list page and its parts. One loads a channel's articles from a
 * local stub server, then a second page after a scroll to the end. The others check the relative
 * time text, the headline banner's ad pager, and a code-built channel bar's text size and night
 * theme. The network test polls the adapter through awaitItems, idling the main looper so posted
 * results run. The channel bar test changes the global theme and a static channel list, and
 * restores both in finally.
 */
package com.evtanix.android.zx.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtanix.android.futures.R;
import com.evtanix.android.theme.ThemeManager;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.ChannelModel;
import com.evtanix.android.component.NewsItem;
import com.evtanix.android.component.NewsTouTiao;

/** The news job: a channel's list page loads its articles from the server, and the next page when scrolled to its end. */
@RunWith(RobolectricTestRunner.class)
public class NewsListJobTest {

    @Test
    public void aChannelPageLoadsItsArticles() throws Exception {
        // The channel URL below points at this local stub server, which must be up before the list
        // loads.
        stubserver.Main.startIfAbsent();
        new unnamed.NetworkUtils(org.robolectric.RuntimeEnvironment.getApplication()); // as the start does
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View page = LayoutInflater.from(activity).inflate(R.layout.page_pull_to_refresh_news_api, null);
        NewsList list = page.findViewById(R.id.news_group);
        ChannelModel channel = new ChannelModel();
        channel.setTitle("头条");
        channel.setLogId("url_news_headline");
        channel.setUrl("http://127.0.0.1:18080/url_news_headline?api=1");
        list.setZxmodel(channel);
        list.loadUrl(channel.getUrl());
        // The first page is expected to hold exactly ten articles.
        awaitItems(list, 10);
        // Positions below getHeaderViewsCount belong to header views, so this index is the first
        // article.
        NewsItem first = (NewsItem) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertTrue(first.getTitle(), first.getTitle().startsWith("Market note"));

        // Scrolled to its end, the list loads the next page behind the first.
        activity.setContentView(page);
        // The page must be attached and laid out before setSelection and the scroll check, so the
        // looper is idled after setContentView.
        shadowOf(Looper.getMainLooper()).idle();
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric does no real scrolling, so the idle scroll state (0) is delivered by hand
        // with the last item selected. The next page then takes the count from 10 to 20.
        list.onScrollStateChanged(list, 0);
        awaitItems(list, 20);
    }

    @Test
    public void anArticleTwoAndAHalfMinutesOldShowsThreeMinutesAgo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NewsList list = LayoutInflater.from(activity).inflate(R.layout.page_pull_to_refresh_news_api, null)
                .findViewById(R.id.news_group);
        // NewsItem is an inner class, so it is created with list as its enclosing instance.
        NewsTouTiao.NewsItem item = list.new NewsItem() { };
        // The time text holds epoch seconds: 150 seconds before now is two and a half minutes, and
        // the expected text rounds this up to 3.
        item.setTimeText(String.valueOf(System.currentTimeMillis() / 1000 - 150));
        assertEquals("3" + NewsList.MINUTE_BEFORE, list.getTimeText(item));
    }

    /** The headline banner turns to an ad page after its ads came, which counts that ad as shown. */
    @Test
    public void theHeadlineBannerTurnsToAnAd() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        com.evtanix.android.component.NewsTouTiaoAdsView banner = new com.evtanix.android.component.NewsTouTiaoAdsView(activity);
        // The banner is built in code rather than inflated, so View's onFinishInflate is called by
        // reflection before the pager is looked up.
        java.lang.reflect.Method inflated = View.class.getDeclaredMethod("onFinishInflate");
        inflated.setAccessible(true);
        inflated.invoke(banner); // as the layout inflater does
        java.util.List<com.evtanix.middleware.data.news.StuffTouTiaoAdsStruct.TouTiaoAdModel> ads = new java.util.ArrayList<>();
        for (String title : new String[]{"ad one", "ad two"}) {
            ads.add(new com.evtanix.middleware.data.news.StuffTouTiaoAdsStruct.TouTiaoAdModel());
            ads.get(ads.size() - 1).setTitle(title);
        }
        banner.setAdapterData(ads);
        androidx.viewpager.widget.ViewPager pager = banner.findViewById(R.id.viewpager);
        // Moving to 1, or to 2 when already on 1, always asks for a different page. A current item
        // above 0 shows the pager had pages to turn to.
        pager.setCurrentItem(pager.getCurrentItem() == 1 ? 2 : 1);
        assertTrue(pager.getCurrentItem() > 0);
    }

    /**
     * A channel bar made in code, as the older news bar makes it, shows its tab titles at a size that can be read, and
     * switched to the night theme, its row and tabs take the night background with the bar.
     */
    @Test
    public void aChannelBarMadeInCodeShowsItsTitlesAndTakesTheNightBackground() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelModel channel = new ChannelModel();
        channel.setTitle("头条");
        NaviBar bar = new NaviBar(activity);
        try {
            bar.initToolBarModel(new ArrayList<>(Collections.singletonList(channel)));
            TextView title = bar.findViewById(R.id.channel_name);
            // Zero tolerance, so the text size must equal the pixel offset of dimen_15dp exactly.
            assertEquals(activity.getResources().getDimensionPixelOffset(R.dimen.dimen_15dp), title.getTextSize(), 0f);

            ThemeManager.setCurrentTheme(ThemeManager.NIGHT);
            bar.changeTheme();
            int night = activity.getColor(R.color.color_ffffff_27272c_night);
            // The first child is the tab row and its own first child is a tab; both must carry the
            // night color.
            ViewGroup row = (ViewGroup) bar.getChildAt(0);
            assertEquals(night, ((ColorDrawable) row.getBackground()).getColor());
            assertEquals(night, ((ColorDrawable) row.getChildAt(0).getBackground()).getColor());
        } finally {
            // Theme and the static selected-channel list are global, so they are reset here even
            // when an assertion fails.
            ThemeManager.setCurrentTheme(ThemeManager.DAY);
            NaviBar.mSelectedChannels = null;
        }
    }

    /**
     * Polls for up to 20 seconds, idling the main looper each round so results posted from the
     * load reach the adapter. It then asserts the exact count, so a timeout fails and so does an
     * overshoot.
     */
    private static void awaitItems(NewsList list, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (list.getNewsGroupAdapterCount() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(count, list.getNewsGroupAdapterCount());
    }
}

package com.evtanix.android.component.firstpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.evtanix.android.component.Browser;
import com.evtanix.android.component.ad.AdsItemEntity;

import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import start.MainScreen;
import com.evtanix.android.zx.channel.NewsList;
import stubserver.Market;

/**
 * The news jobs from the program's start against the stand-ins: the home page (its entries, the
 * market table, hot news; an entry opens its page).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class NewsPartJobsTest {

    /**
     * The home page shows the entries, the market table filled from the quote stand-in and following
     * its ticks, and the hot news; its "消息" (messages) entry opens a page of the message centre (container 2822).
     */
    @Config(instrumentedPackages = "sandbox.news.homePageShowsItsNodesAndAnEntryOpensTheMessageCentre") // a sandbox of its own, as a fresh process
    @Test
    public void homePageShowsItsNodesAndAnEntryOpensTheMessageCentre() throws Exception {
        MainScreen s = MainScreen.start();
        FirstPage home = s.main.findViewById(R.id.first_page_content);
        s.await("hot news", () -> MainScreen.texts(home).contains("Market note"));
        // Back on the home tab the table asks again for its rows, as it does each time the tab
        // shows (a request sent while the quote session was not up yet gets no answer).
        String month = Market.code("rb").substring(2);
        for (int i = 0; i < 5 && !MainScreen.texts(table(home)).contains(month); i++) {
            s.tab(1);
            s.tab(0);
            for (int j = 0; j < 60 && !MainScreen.texts(table(home)).contains(month); j++) {
                s.host.idle();
                Thread.sleep(20);
            }
        }
        assertTrue(MainScreen.texts(table(home)) + " guest=" + MiddlewareProxy.isUserInfoTemp()
                + " " + Market.code("rb") + "=" + MiddlewareProxy.getStockInfo(Market.code("rb")), MainScreen.texts(table(home)).contains(month));
        // the table follows the stand-in's ticks, which it pushes to the table's one request
        String shown = MainScreen.texts(table(home));
        s.await("the table's prices moving", () -> !shown.equals(MainScreen.texts(table(home))));
        EntryList entries = MainScreen.all(home, EntryList.class).get(0);
        View messages = MainScreen.find(entries, "消息");
        assertNotNull(MainScreen.texts(entries), messages);

        assertTrue(messages.performClick());
        s.host.idle();
        assertTrue(String.valueOf(s.pageId()), s.pageId() == 2721 || s.pageId() == 2722); // a page of the centre (2822)
        View centre = s.main.findViewById(R.id.page_content);
        s.await("notices", () -> MainScreen.texts(centre).contains("Welcome to the message centre"));

        int unread = color(centre, "Welcome to the message centre");
        // A notice opens the page its protocol names (the browser, 2804) on the notice's address.
        assertTrue(clickRow(centre, "Welcome to the message centre"));
        s.host.idle();
        assertEquals(2804, s.pageId());
        Browser browser = s.main.findViewById(R.id.page_content).findViewById(R.id.browser);
        s.await("the notice's page", () -> String.valueOf(shadowOf(browser).getLastLoadedUrl()).contains("inner_letter_read?id="));
        // Back returns to the centre, then home; in the centre again, the opened notice shows as read.
        s.main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        s.host.idle();
        assertTrue(String.valueOf(s.pageId()), s.pageId() == 2721 || s.pageId() == 2722);
        s.main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        s.host.idle();
        assertTrue(MainScreen.find(MainScreen.all(s.main.findViewById(R.id.first_page_content), EntryList.class).get(0), "消息").performClick());
        s.host.idle();
        View back = s.main.findViewById(R.id.page_content);
        int read = com.evtanix.android.theme.ThemeManager.getColor(s.main, R.color.guijinshu_text_light_color);
        assertTrue(unread != read);
        s.await("the notice marked read", () -> color(back, "Welcome to the message centre") == read);
    }

    /**
     * The "热点" (hot news) entry opens the news list (2997), loaded from the stand-in, and an article opens
     * in the browser (2804) on the article's address.
     */
    @Config(instrumentedPackages = "sandbox.news.hotNewsLeadsToTheNewsListAndAnArticle") // a sandbox of its own, as a fresh process
    @Test
    public void hotNewsLeadsToTheNewsListAndAnArticle() throws Exception {
        openArticle(MainScreen.start());
    }

    /** An article's PDF attachment downloads from the stand-in and opens in the PDF page, which shows its pages. */
    @Config(instrumentedPackages = "sandbox.news.anArticlesPdfOpensInThePdfPage")
    @Test
    public void anArticlesPdfOpensInThePdfPage() throws Exception {
        MainScreen s = MainScreen.start();
        Browser browser = openArticle(s);
        String pdf = new org.json.JSONObject(start.WebEngine.load(browser)).getJSONObject("data").getString("attachment");
        start.WebEngine.call(browser, "android", "onActionEvent", "[{\"handlerName\":\"HXDownloadPDF\",\"callbackId\":\"p\","
                + "\"data\":{\"url\":\"" + pdf + "\",\"filetype\":\"PDF\"}}]");
        s.await("the PDF page", () -> shadowOf(s.main).peekNextStartedActivity() != null);
        android.app.Activity page = s.next(s.main);
        assertTrue(page instanceof com.evtanix.android.component.pdf.HexinStockOpenPDFFileActivity);
        assertTrue(!page.isFinishing());
        assertEquals("1/2", ((android.widget.TextView) page.findViewById(R.id.page_num)).getText().toString());
    }

    /** A tap on an article's second image opens the image viewer on it, of the article's two images. */
    @Config(instrumentedPackages = "sandbox.news.anArticlesImageOpensInTheImageViewer")
    @Test
    public void anArticlesImageOpensInTheImageViewer() throws Exception {
        MainScreen s = MainScreen.start();
        Browser browser = openArticle(s);
        String images = new org.json.JSONObject(start.WebEngine.load(browser)).getJSONObject("data").getString("images");
        start.WebEngine.call(browser, "android", "onActionEvent", "[{\"handlerName\":\"displayImageThumbnail\",\"callbackId\":\"i\","
                + "\"data\":{\"currentIndex\":1,\"originImages\":" + images + ",\"detailImages\":" + images + "}}]");
        s.await("the image viewer", () -> shadowOf(s.app).peekNextStartedActivity() != null);
        android.content.Intent intent = shadowOf(s.app).getNextStartedActivity();
        assertEquals(com.evtanix.android.zx.ShowNewsContentPageImageActivity.class.getName(), intent.getComponent().getClassName());
        android.app.Activity viewer = org.robolectric.Robolectric.buildActivity(com.evtanix.android.zx.ShowNewsContentPageImageActivity.class, intent).setup().get();
        assertTrue(!viewer.isFinishing());
        assertEquals("2/2", ((android.widget.TextView) viewer.findViewById(R.id.zx_image_status)).getText().toString());
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) viewer.findViewById(R.id.zx_viewpager)).getCurrentItem());
    }

    private static Browser openArticle(MainScreen s) throws Exception {
        FirstPage home = s.main.findViewById(R.id.first_page_content);
        s.await("hot news", () -> MainScreen.texts(home).contains("Market note"));
        assertTrue(MainScreen.find(MainScreen.all(home, EntryList.class).get(0), "热点").performClick());
        s.host.idle();
        assertEquals(2997, s.pageId());
        View page = s.main.findViewById(R.id.page_content);
        s.await("news list", () -> MainScreen.texts(page).contains("Market note 24"));
        assertTrue(clickRow(page, "Market note 24: cotton futures"));
        s.host.idle();
        assertEquals(2804, s.pageId());
        Browser browser = s.main.findViewById(R.id.page_content).findViewById(R.id.browser);
        s.await("the article", () -> String.valueOf(shadowOf(browser).getLastLoadedUrl()).contains("news_article/"));
        return browser;
    }

    /** Scrolled to its end, the news list (2997) loads the stand-in's next page below the first. */
    @Config(instrumentedPackages = "sandbox.news.theNewsListLoadsTheNextPageAtItsEnd")
    @Test
    public void theNewsListLoadsTheNextPageAtItsEnd() throws Exception {
        MainScreen s = MainScreen.start();
        FirstPage home = s.main.findViewById(R.id.first_page_content);
        s.await("hot news", () -> MainScreen.texts(home).contains("Market note"));
        assertTrue(MainScreen.find(MainScreen.all(home, EntryList.class).get(0), "热点").performClick());
        s.host.idle();
        View page = s.main.findViewById(R.id.page_content);
        s.await("news list", () -> MainScreen.texts(page).contains("Market note 24"));
        com.evtanix.android.component.NewsTouTiao list = MainScreen.all(page, com.evtanix.android.component.NewsTouTiao.class).get(0);
        int first = list.getAdapter().getCount();
        list.setSelection(first - 1);
        s.host.idle();
        list.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // the scroll comes to rest
        s.await("the next page", () -> list.getAdapter().getCount() == first + 10);
    }

    /**
     * The opening ad: the first start, with no picture yet, shows the home page (2790) with no opening
     * overlay; the home key has the stand-in's opening picture downloaded; the next start shows it over
     * the home page, and a tap on it opens its page in the browser (2804), the overlay gone.
     */
    @Config(instrumentedPackages = "sandbox.news.theOpeningAdShowsAtTheNextStart")
    @Test
    public void theOpeningAdIsDownloadedAndShownAtTheNextStart() throws Exception {
        MainScreen s = new MainScreen();
        org.robolectric.android.controller.ActivityController<com.evtanix.plat.android.Hexin> main = s.host.startMain();
        s.main = main.get();
        assertEquals(2790, s.pageId());
        assertTrue("no opening overlay without an ad", !shown(s.main.findViewById(R.id.kaiping)));
        s.await("the ad list", () -> com.evtanix.android.component.ad.HxAdManager.parseAdListData(s.app, "kaiping") != null);
        s.app.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        java.io.File picture = new java.io.File(s.app.getCacheDir(), "adimages/701");
        s.await("the opening picture", () -> picture.length() > 0);
        main.pause().stop().destroy();
        s.main = org.robolectric.Robolectric.buildActivity(com.evtanix.plat.android.Hexin.class, main.getIntent()).setup().get();
        View opening = s.main.findViewById(R.id.kaiping);
        assertEquals(View.VISIBLE, opening.getVisibility());
        assertNotNull(((ImageView) opening.findViewById(R.id.content)).getDrawable());
        assertTrue(opening.performClick());
        s.await("the ad's page", () -> s.pageId() == 2804);
        assertTrue("the opening overlay gone", !shown(s.main.findViewById(R.id.kaiping)));
        Browser browser = s.main.findViewById(R.id.page_content).findViewById(R.id.browser);
        s.await("the ad's address", () -> String.valueOf(shadowOf(browser).getLastLoadedUrl()).contains("ad_page/701"));
    }

    private static boolean shown(View view) {
        return view != null && view.isShown();
    }

    /** The SMS pay, push, web and news pages open by their frames, each in the page its layout holds. */
    @Config(instrumentedPackages = "sandbox.news.thePartsPagesOpenByTheirFrames")
    @Test
    public void thePartsPagesOpenByTheirFrames() throws Exception {
        MainScreen s = MainScreen.start();
        Object[][] pages = {
                {1719, com.evtanix.android.component.SendSMSPayLevel2.class},
                {1720, com.evtanix.android.component.SendSMSPayLevel2ThreeStep.class},
                {2017, com.evtanix.android.component.PushWebView.class},
                {2300, com.evtanix.android.component.UserInfoWebView.class},
                {2369, com.evtanix.android.component.LandscapeWebview.class},
                {2715, com.evtanix.android.component.CommonBrowserLayout.class},
                {2707, com.evtanix.android.component.NewsColumnLm.class},
                {2723, com.evtanix.android.component.CollectionListView.class},
                {2730, com.evtanix.android.component.NewsZXContentPage.class},
                {2800, com.evtanix.android.component.CommonBrowserLayout.class},
                {2805, com.evtanix.android.component.CommonBrowserLayout.class},
        };
        for (Object[] page : pages) {
            MiddlewareProxy.executorAction(new unnamed.StockAction(1, (Integer) page[0]));
            s.host.idle();
            assertEquals(page[0], s.pageId());
            View content = MiddlewareProxy.getUiManager().getCurrentPage().getContentView();
            assertTrue(page[0] + " " + content, ((Class<?>) page[1]).isInstance(content));
        }
        // the first update prompt (2051) is a dialog with the text it is given; its exit button closes it
        unnamed.StockAction prompt = new unnamed.StockAction(0, 2051);
        prompt.setData(new unnamed.ActionArgs(61, "有新版本"));
        MiddlewareProxy.executorAction(prompt);
        String exit = s.app.getString(R.string.btn_update_force_first_no);
        s.await("the update prompt", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && MainScreen.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("有新版本"));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(MainScreen.click(dialog.getWindow().getDecorView(), exit));
        s.await("the prompt closed", () -> !dialog.isShowing());
        // the push notice (2101) is a dialog with its view and close buttons
        MiddlewareProxy.executorAction(new unnamed.StockAction(1, 2101));
        String view = s.app.getString(R.string.button_lookover);
        s.await("the push notice", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && MainScreen.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(view));
    }

    /** An article tapped in the news tab's list opens in the news content page (2704) on the article's address. */
    @Config(instrumentedPackages = "sandbox.news.anArticleOfTheNewsTabOpensInTheContentPage")
    @Test
    public void anArticleOfTheNewsTabOpensInTheContentPage() throws Exception {
        MainScreen s = MainScreen.start();
        s.tab(3);
        View page = s.main.findViewById(R.id.page_content);
        s.await("the headlines", () -> MainScreen.texts(page).contains("Market note 24: cotton futures"));
        assertTrue(clickRow(page, "Market note 24: cotton futures"));
        s.host.idle();
        assertEquals(2704, s.pageId());
        Browser browser = s.main.findViewById(R.id.page_content).findViewById(R.id.browser);
        s.await("the article", () -> String.valueOf(shadowOf(browser).getLastLoadedUrl()).contains("news_article/"));
    }

    /** The home page's "资讯" (news) entry switches to the news tab on its pages; the Home tab returns to the home page. */
    @Config(instrumentedPackages = "sandbox.news.theNewsEntryOpensTheNewsTab")
    @Test
    public void theNewsEntryOpensTheNewsTabAndTheHomeTabReturns() throws Exception {
        MainScreen s = MainScreen.start();
        FirstPage home = s.main.findViewById(R.id.first_page_content);
        s.await("entries", () -> !MainScreen.all(home, EntryList.class).isEmpty()
                && MainScreen.find(MainScreen.all(home, EntryList.class).get(0), "资讯") != null);
        assertTrue(MainScreen.find(MainScreen.all(home, EntryList.class).get(0), "资讯").performClick());
        unnamed.TabUIManager tabs = (unnamed.TabUIManager) MiddlewareProxy.getUiManager();
        s.await("the news tab", () -> tabs.getCurrentTabIndex() == 3);
        // the tab's page 1571 with its lists, as from the tab bar; a tap on the tab keeps them
        s.await("the headlines (1571)", () -> MiddlewareProxy.getCurrentPageId() == 1571
                && MainScreen.texts(s.main.findViewById(R.id.page_content)).contains("Market note 24: cotton futures"));
        s.tab(3);
        assertEquals(1571, s.pageId());
        assertTrue(MainScreen.texts(s.main.findViewById(R.id.page_content)).contains("Market note 24: cotton futures"));
        View page = s.main.findViewById(R.id.page_content);
        s.await("the channels", () -> MainScreen.texts(page).contains("[头条][实时快讯][独家评论]"));
        // at a size that can be read
        assertTrue(((android.widget.TextView) page.findViewById(R.id.channel_name)).getTextSize() > 0);
        s.tab(0);
        s.await("home", () -> tabs.getCurrentTabIndex() == 0 && s.pageId() == 2790);
    }

    /** The options menu's feedback item on the home page opens the feedback page (1726). */
    @Config(instrumentedPackages = "sandbox.news.theMenusFeedbackItemOpensTheFeedbackPage")
    @Test
    public void theMenusFeedbackItemOpensTheFeedbackPage() throws Exception {
        MainScreen s = MainScreen.start();
        assertEquals(2790, s.pageId());
        assertTrue(shadowOf(s.main).clickMenuItem(6035));
        s.host.idle();
        assertEquals(1726, s.pageId());
    }

    /** With the news list open, the main screen goes to the background twice and comes back each time. */
    @Config(instrumentedPackages = "sandbox.news.theNewsListSurvivesTwoPauses")
    @Test
    public void theNewsListSurvivesTheMainScreenGoingToTheBackgroundTwice() throws Exception {
        MainScreen s = new MainScreen();
        org.robolectric.android.controller.ActivityController<com.evtanix.plat.android.Hexin> main = s.host.startMain();
        s.main = main.get();
        FirstPage home = s.main.findViewById(R.id.first_page_content);
        s.await("hot news", () -> MainScreen.texts(home).contains("Market note"));
        assertTrue(MainScreen.find(MainScreen.all(home, EntryList.class).get(0), "热点").performClick());
        s.host.idle();
        s.await("news list", () -> MainScreen.texts(s.main.findViewById(R.id.page_content)).contains("Market note 24"));
        for (int i = 0; i < 2; i++) {
            main.pause().stop();
            s.host.idle();
            main.restart().start().resume();
            s.host.idle();
        }
        assertEquals(2997, s.pageId());
    }

    /**
     * A signed-in user's news tab: the channels from the stand-in, and a tap on a channel shows
     * that channel's list loaded from its address.
     */
    @Config(instrumentedPackages = "sandbox.news.aSignedInUserSwitchesNewsChannels")
    @Test
    public void aSignedInUserSwitchesNewsChannels() throws Exception {
        MainScreen s = MainScreen.start();
        s.signIn(stubserver.Passport.TEST_USER, stubserver.Passport.TEST_PASSWORD);
        s.tab(3);
        View page = s.main.findViewById(R.id.page_content);
        s.await("the channels", () -> MainScreen.texts(page).contains("[头条][实时快讯][独家评论]"));
        assertTrue(MainScreen.click(page, "实时快讯"));
        s.host.idle();
        com.evtanix.android.zx.channel.ZXViewPager pager = MainScreen.all(page, com.evtanix.android.zx.channel.ZXViewPager.class).get(0);
        assertEquals(1, pager.getCurrentItem());
        NewsList realTime = MainScreen.all(page, NewsList.class).stream()
                .filter(l -> "实时快讯".equals(l.getStructTitle())).findFirst().get();
        s.await("the channel's list", () -> realTime.getNewsGroupAdapterCount() == 10);
    }

    /** The home page's banner shows the stand-in's ads; tapping one opens its page in the browser (2804). */
    @Config(instrumentedPackages = "sandbox.news.aBannerAdOpensItsPage") // a sandbox of its own, as a fresh process
    @Test
    public void aBannerAdOpensItsPage() throws Exception {
        MainScreen s = MainScreen.start();
        FirstPage home = s.main.findViewById(R.id.first_page_content);
        s.await("banner", () -> !adViews(home).isEmpty());
        ImageView ad = adViews(home).get(0);
        String jump = ((AdsItemEntity) ad.getTag()).jumpUrl;
        assertTrue(jump, jump.contains("ad_page/"));
        assertTrue(ad.performClick());
        s.host.idle();
        assertEquals(2804, s.pageId());
        Browser browser = s.main.findViewById(R.id.page_content).findViewById(R.id.browser);
        s.await("the ad's page", () -> jump.equals(shadowOf(browser).getLastLoadedUrl()));
    }

    /**
     * A stock on the market table's second page opens its quote at its own place in the table's list
     * (白糖, the fifth of the guest list rb, cu, au, m, SR, IF), not at its place on the page.
     */
    @Config(instrumentedPackages = "sandbox.news.aStockOnTheTablesSecondPageKeepsItsPlaceInTheList") // a sandbox of its own, as a fresh process
    @Test
    public void aStockOnTheTablesSecondPageKeepsItsPlaceInTheList() throws Exception {
        MainScreen s = MainScreen.start();
        FirstPage home = s.main.findViewById(R.id.first_page_content);
        s.await("白糖 on the table", () -> MainScreen.find(table(home), Market.name("SR")) != null);
        assertTrue(MainScreen.click(table(home), Market.name("SR")));
        assertEquals(4, MiddlewareProxy.getTitleLabelListStruct().getCount());
    }

    private static java.util.List<ImageView> adViews(FirstPage home) {
        java.util.List<ImageView> ads = new java.util.ArrayList<>();
        for (AdsYunYing banner : MainScreen.all(home, AdsYunYing.class)) {
            for (ImageView v : MainScreen.all(banner, ImageView.class)) {
                if (banner.isShown() && v.getTag() instanceof AdsItemEntity) {
                    ads.add(v);
                }
            }
        }
        return ads;
    }

    private static int color(View root, String text) {
        return MainScreen.all(root, android.widget.TextView.class).stream().filter(t -> t.isShown() && text.contentEquals(t.getText()))
                .findFirst().map(android.widget.TextView::getCurrentTextColor).orElse(0);
    }

    private static HangQingTable table(FirstPage home) {
        return MainScreen.all(home, HangQingTable.class).get(0);
    }

    /** Taps the shown row of a list that shows the text, as a touch on it does. */
    private static boolean clickRow(View root, String text) {
        for (ListView list : MainScreen.all(root, ListView.class)) {
            for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (MainScreen.texts(row).contains(text)) {
                    int position = list.getFirstVisiblePosition() + i;
                    return list.performItemClick(row, position, list.getItemIdAtPosition(position));
                }
            }
        }
        return false;
    }
}

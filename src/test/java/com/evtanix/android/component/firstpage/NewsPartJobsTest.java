package com.evtanix.android.component.firstpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evtanix.android.futures.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import start.MainScreen;

/**
 * The jobs of part 14 from the program's start against the stand-ins: the home page (its entries, the
 * market table, hot news; an entry opens its page).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsPartJobsTest {

    /**
     * The home page shows the entries, the market table filled from the quote stand-in and the hot
     * news; its "Messages" entry opens a page of the message centre (container 2822).
     */
    @Test
    public void homePageShowsItsNodesAndAnEntryOpensTheMessageCentre() throws Exception {
        MainScreen s = MainScreen.start();
        FirstPage home = s.main.findViewById(R.id.first_page_content);
        s.await("hot news", () -> MainScreen.texts(home).contains("Market note"));
        // Back on the home tab, once the quote session is up, the table asks again for its rows (a
        // request sent before the session was up gets no answer).
        s.await("quote session", () -> com.evtanix.plat.android.CommunicationService.getInstance() != null
                && com.evtanix.plat.android.CommunicationService.getInstance().isConnected());
        s.tab(1);
        s.tab(0);
        s.await("market table", () -> MainScreen.texts(MainScreen.all(home, HangQingTable.class).get(0)).contains("2605"));
        EntryList entries = MainScreen.all(home, EntryList.class).get(0);
        View messages = MainScreen.find(entries, "Messages");
        assertNotNull(MainScreen.texts(entries), messages);

        assertTrue(messages.performClick());
        s.host.idle();
        assertTrue(String.valueOf(s.pageId()), s.pageId() == 2721 || s.pageId() == 2722); // a page of the centre (2822)
        View centre = s.main.findViewById(R.id.page_content);
        s.await("notices", () -> MainScreen.texts(centre).contains("Welcome to the message centre"));
    }
}

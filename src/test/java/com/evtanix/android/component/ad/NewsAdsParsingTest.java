/*
 * Checks how the ad, news and letter parsers read JSON answers and which ones they turn down. Each
 * test feeds a literal JSON string to a parser and asserts on the returned list or table. Within
 * one test, a refused answer comes back as null, while an empty answer comes back as an empty
 * banner list. No state is shared between tests.
 */
package com.evtanix.android.component.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.InnerLetterProcessor;
import unnamed.JsonNewsProcessor;
import unnamed.StringArrayDataTable;

/** The rules the news, ad and letter jobs rest on: how their answers are read and what is refused. */
@RunWith(RobolectricTestRunner.class)
public class NewsAdsParsingTest {

    /**
     * The processors' parse takes an InputStream, so each JSON literal is wrapped as UTF-8 bytes.
     */
    private static ByteArrayInputStream in(String s) {
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void theBannerListRefusesAMissingPositionOrAnEntryThatIsNoObject() {
        assertTrue(HxAdManager.parseYunyingAdListData("", HxAdManager.TYPE_FIRST_PAGE).isEmpty());
        // The answer holds only a "kapian" position, with no "yunying", so the result is null
        // rather than an empty list.
        assertNull(HxAdManager.parseYunyingAdListData("{\"adlist\":{\"kapian\":{\"ad\":{}}}}",
                HxAdManager.TYPE_FIRST_PAGE));
        // Entry "1" is valid, but entry "2" is the number 3, and that one entry makes the whole
        // list null.
        assertNull(HxAdManager.parseYunyingAdListData("{\"adlist\":{\"yunying\":{\"ad\":{\"1\":{\"imgurl\":\"a\"},\"2\":3}}}}",
                HxAdManager.TYPE_FIRST_PAGE));
        // The ad's id is read from its key "7", not from a field.
        AdsItemEntity ad = HxAdManager.parseYunyingAdListData(
                "{\"adlist\":{\"yunying\":{\"ad\":{\"7\":{\"imgurl\":\"a\",\"jumpurl\":\"b\"}}}}}", HxAdManager.TYPE_FIRST_PAGE).get(0);
        assertEquals("7", ad.adId);
        assertTrue(ad.isOpenInnerWebView);
        assertEquals(0, ad.position);
    }

    @Test
    public void aNewsPageIsReadUnderDataOrAtTheTopWithItsNextPage() {
        String page = "{\"pages\":\"3\",\"currentPage\":\"1\",\"nextpage\":\"n2\",\"pageItems\":[{\"seq\":\"1\","
                + "\"title\":\"t\",\"ctime\":\"c\",\"url\":\"u\",\"source\":\"s\",\"imgurl\":\"\",\"tags\":[]}]}";
        StringArrayDataTable wrapped = (StringArrayDataTable) new JsonNewsProcessor().parse(in("{\"data\":" + page + "}"));
        StringArrayDataTable top = (StringArrayDataTable) new JsonNewsProcessor().parse(in(page));
        // The same page must read identically whether it is nested under "data" or sits at the top
        // level.
        for (StringArrayDataTable t : new StringArrayDataTable[] {wrapped, top}) {
            assertEquals("n2", t.getValue("nextpage"));
            assertEquals(1, t.getItemCount());
            assertEquals("t", t.getValues("title")[0]);
        }
    }

    @Test
    public void aLetterListWithALetterLackingAFieldIsRefused() {
        // This letter lacks "url" and the list is refused; the next call adds it and gets one row.
        assertNull(new InnerLetterProcessor().parse(in("{\"item\":[{\"id\":\"1\",\"title\":\"a\",\"stime\":\"s\"}]}")));
        StringArrayDataTable ok = (StringArrayDataTable) new InnerLetterProcessor().parse(
                in("{\"item\":[{\"id\":\"1\",\"title\":\"a\",\"stime\":\"s\",\"url\":\"u\"}]}"));
        assertEquals(1, ok.getRowCount());
    }
}

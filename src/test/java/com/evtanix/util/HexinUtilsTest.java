/*
 * Checks the static helpers of HexinUtils under Robolectric. These cover text splitting, URL and
 * number formatting, cache files written, read and zipped under the app's cache dir, and a text
 * message handed to the shadow SmsManager. They also cover the sid permission flags and the
 * per-type list of last user names kept through HexinApplication.
 */
package com.evtanix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.telephony.SmsManager;

import com.evtanix.plat.android.app.SMSReceiver;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Text rules and cache files of HexinUtils (staged until HexinApplication, which it names, is in
 * the build).
 */
@RunWith(RobolectricTestRunner.class)
public class HexinUtilsTest {

    @Test
    public void textRulesOfUrlsAndNumbers() {
        // Two separators in a row keep the empty field between them, and a null text gives null
        // rather than an empty array.
        assertArrayEquals(new String[] {"a", "", "b"}, HexinUtils.split("a^^b", "^"));
        assertNull(HexinUtils.split(null, "^"));
        String once = HexinUtils.formatString("account=%s&userid=%s", null);
        // Taken together, the two calls must yield an empty account and userid 7, so the null call
        // leaves the second %s open for the later "7".
        assertEquals("account=&userid=7", HexinUtils.formatString(once, "7"));
        // A key not yet in the query is appended with &, while a key already there has its value
        // replaced in place: a=1 becomes a=3 and c=1 stays.
        assertEquals("http://h/p?a=1&b=2", HexinUtils.formatGphoneURL("http://h/p?a=1", "b=", "2"));
        assertEquals("http://h/p?a=3&c=1", HexinUtils.formatGphoneURL("http://h/p?a=1&c=1", "a=", "3"));
        // 1.005 at two places is expected as 1.01.
        assertEquals("1.01", HexinUtils.formatDouble(1.005, 2));
    }

    @Test
    public void cacheFilesRoundTripUnderStableNames() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = HexinUtils.makeCacheDirIfNotExist(context);
        File file = new File(dir, "news/" + HexinUtils.createFileName("http://h/a.pdf", ".pdf"));
        // The same URL and suffix must give the same name on each call, so a cached file can be
        // found again.
        assertEquals(HexinUtils.createFileName("http://h/a.pdf", ".pdf"), file.getName());
        assertTrue(HexinUtils.writeStringCache(file, "text"));
        assertEquals("text", HexinUtils.readStringCache(file));
        // A file that was never written reads as null, not as an empty string.
        assertNull(HexinUtils.readStringCache(new File(dir, "missing.txt")));
        File zip = new File(dir, "news.zip");
        HexinUtils.zip(file.getParent(), zip.getPath());
        try (ZipFile packed = new ZipFile(zip)) {
            // The entry carries the bare file name without the news folder, so entries are stored
            // relative to the folder being zipped.
            assertTrue(packed.getEntry(file.getName()) != null);
        }
    }
    @Test
    public void aTextMessageGoesToTheNumberWithItsOutcomeBroadcastToTheSmsReceiver() {
        Context context = RuntimeEnvironment.getApplication();
        HexinUtils.sendMessageForResult(context, "10655", HexinUtils.formatSMSCMD(" KT L2 "), 0);
        ShadowSmsManager.TextSmsParams sent = Shadows.shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("10655", sent.getDestinationAddress());
        // formatSMSCMD must trim the spaces around the command.
        assertEquals("KT L2", sent.getText());
        assertEquals(SMSReceiver.smsSendAction, Shadows.shadowOf(sent.getSentIntent()).getSavedIntent().getAction());
    }

    @Test
    public void sidFlagsAndLastUserNames() {
        // character n of the sid is permission n; 12 is the paid level-2 flag that makes a VIP
        String sid = "0000000000001";
        assertTrue(HexinUtils.isUserHasPermission(sid, 12));
        assertFalse(HexinUtils.isUserHasPermission(sid, 11));
        assertFalse(HexinUtils.isUserHasPermission(sid, 13));
        assertTrue(HexinUtils.isUserVIP(sid));
        assertFalse(HexinUtils.isUserVIP(null));

        com.evtanix.plat.android.HexinApplication app = com.evtanix.plat.android.HexinApplication.getHxApplication();
        for (String name : new String[] {"a", "b", "c", "d", "e", "f", "b"}) {
            HexinUtils.saveTHSLastUserName(name, app, 1);
        }
        // Seven saves under type 1 keep the five newest, newest first. After a to f the list is f
        // e d c b, with a dropped. Saving b again moves it to the front instead of adding a second
        // b.
        assertArrayEquals(new String[] {"b", "f", "e", "d", "c"}, HexinUtils.getTHSLastUserNames(app, 1));
        // Type 0 holds a separate list, which is empty because nothing was saved under it.
        assertEquals(0, HexinUtils.getTHSLastUserNames(app, 0).length);
        assertTrue(HexinUtils.deleteTHSLastUserName(app, "f"));
        // A second delete of the same name finds nothing and returns false.
        assertFalse(HexinUtils.deleteTHSLastUserName(app, "f"));
        assertArrayEquals(new String[] {"b", "e", "d", "c"}, HexinUtils.getTHSLastUserNames(app, 1));
    }
}

/*
 * Requests the inner letter list twice from the shared stub server. The first request uses id 0
 * and gets every letter. The second passes the newest id seen and expects nothing newer. The
 * request helper blocks until the requester reports a final status and then returns the table it
 * was given.
 */
package com.evtanix.android.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evtanix.android.futures.R;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ExtDataTable;
import unnamed.InnerLetterProcessor;
import unnamed.LetterRequester;
import unnamed.ResourceUrlManager;
import unnamed.StringArrayDataTable;

/** The inner letters: the letter list the message centre's view requests, newer than the last id seen. */
@RunWith(RobolectricTestRunner.class)
public class InnerLetterJobTest {

    private static StringArrayDataTable request(LetterRequester requester, String url) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The anonymous listener cannot assign a local variable, so it stores its result in this
        // one-slot array.
        StringArrayDataTable[] table = new StringArrayDataTable[1];
        requester.setListener(new LetterRequester.RequestListener2() {
            @Override
            public void changeInfoStatus(int status) {
                // Any status other than STATUS_REQUESTING counts as the end of the request, so the
                // wait ends whatever the outcome.
                if (status != LetterRequester.STATUS_REQUESTING) {
                    done.countDown();
                }
            }

            @Override
            public void handleStruct(ExtDataTable data) {
                table[0] = (StringArrayDataTable) data;
            }
        });
        requester.request(url, new InnerLetterProcessor());
        // The test fails if no final status arrives within 20 seconds.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // This is whatever handleStruct last delivered, cast to a string-array table.
        return table[0];
    }

    @Test
    public void theLetterListGivesTheLettersNewerThanTheLastSeen() throws Exception {
        stubserver.Main.startIfAbsent();
        new unnamed.NetworkUtils(RuntimeEnvironment.getApplication()); // as the start does
        String url = ResourceUrlManager.getStringByIdStatic(R.string.inner_letter_request_url)
                + "&username=u1&userid=1&platform=gphone&id=";
        StringArrayDataTable all = request(new LetterRequester(RuntimeEnvironment.getApplication(), "t"), url + 0);
        assertTrue(all.getRowCount() >= 2);
        // The id of the first row is taken as the newest one. It then becomes the last-seen id for
        // the second request.
        String newest = all.getColumnData("id")[0];
        StringArrayDataTable none = request(new LetterRequester(RuntimeEnvironment.getApplication(), "t"), url + newest);
        // With the newest id as the last one seen, the list has no rows left.
        assertEquals(0, none.getRowCount());
    }
}

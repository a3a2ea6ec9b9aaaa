/*
 * Drives ChinaTelecomAuthClient's number prefetch under Robolectric, recording each callback's
 * type and prefetched number in two lists that are checked after the call returns.
 */
package com.zenvivo.android.b2c.securityauth.third.client.onekey;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AuthConfig;
import unnamed.AuthSession;

@RunWith(RobolectricTestRunner.class)
public class ChinaTelecomAuthClientTest {

    private final List<Integer> types = new ArrayList<>();
    private final List<String> numbers = new ArrayList<>();

    private ChinaTelecomAuthClient client() {
        ChinaTelecomAuthClient client = new ChinaTelecomAuthClient(RuntimeEnvironment.getApplication(),
                new AuthConfig.AppCredential(13, "ct-app", "ct-key"));
        client.setPreFetchPhoneNumberCallback((type, result) -> {
            types.add(type);
            // A null result is recorded as null, so a failed prefetch still shows up in numbers.
            numbers.add(result == null ? null : result.getPreNumber());
        });
        return client;
    }

    /** The number prefetch of the telecom client is reported as telecom's (13). */
    @Test
    public void aPrefetchIsReportedAsTelecoms() {
        AuthSession.saveToken("", false);
        client().preFetchNumber();
        // Exactly one callback is expected, carrying the 13 given in the credential.
        assertEquals(List.of(13), types);
    }

    /** A prelogin answer stored moments ago, as a prefetch stores it, is used, not asked for again. */
    @Test
    public void aFreshStoredPreloginIsUsed() {
        // The stored answer's data.number is the value getPreNumber must return, and the callback
        // must have run by the time preFetchNumber returns, since the list is read right after.
        AuthSession.saveToken("{\"result\":0,\"msg\":\"ok\",\"data\":{\"number\":\"189****0001\"}}", true);
        client().preFetchNumber();
        assertEquals(List.of("189****0001"), numbers);
    }
}

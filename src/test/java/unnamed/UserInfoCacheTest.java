package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The server user info the sign-in stores (user_info.dat) read back from the cache.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoCacheTest {

    @Test
    public void readsTheUserInfoTheSignInSaved() {
        Context context = RuntimeEnvironment.getApplication();
        new UserInfoManager2("uname=user8&userid=10008&sid=s8", context);
        assertEquals("uname=user8&userid=10008&sid=s8", new UserInfoCache().readServerUserInfo(context));
    }
}

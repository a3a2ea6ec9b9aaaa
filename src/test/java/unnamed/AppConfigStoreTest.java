package unnamed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The file-backed settings: a value written under a property is read back from its file. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigStoreTest {

    @Test
    public void aWrittenSettingIsReadBackFromItsFile() {
        AppConfigStore.INSTANCE.setCustomFutureList("[\"au2412\"]");
        assertEquals("[\"au2412\"]", AppConfigStore.INSTANCE.getCustomFutureList());
    }
}

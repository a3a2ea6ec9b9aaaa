package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/**
 * The self-selected list (SelfStockManager): contracts added and removed are written to the user's
 * list file and read back by the next start, their markets found in the contract database.
 * Staged until SelfStockManager and its database classes are in the build.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SelfSelectedListTest {

    private StockDatabaseService db;

    @Before
    public void openContractDatabase() {
        Context context = RuntimeEnvironment.getApplication();
        db = new StockDatabaseService(new AndroidDatabaseAdapter(context, "hexin.db"), new RecordDatabase(context));
        db.open();
        // the quote server's clock (its session reply) in January 2026, so the 2605/2609 contracts are live
        ServerTimeManager.INSTANCE.parseServerResponse("{\"srvTime\":\"1767225600\"}");
    }

    /** A fresh start: the manager the program hands to MiddlewareProxy, with the stored list loaded. */
    private SelfStockManager start() {
        SelfStockManager manager = new SelfStockManager();
        MiddlewareProxy.init(null, null, null, null, null, null, null, null, null, null, db, null, manager, null,
                StockNameCache.getInstance());
        manager.initialize();
        return manager;
    }

    /** The stored list as a start would read it, leaving the running manager in place. */
    private static SelfStockManager stored() {
        SelfStockManager manager = new SelfStockManager();
        manager.initialize();
        return manager;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void addedAndRemovedContractsSurviveARestart() throws Exception {
        SelfStockManager first = start();
        first.addStocks(new ArrayList<>(Arrays.asList(new EQBasicStockInfo("螺纹钢2605", "rb2605", "65"),
                new EQBasicStockInfo("豆粕2609", "m2609", "66"))));
        await(() -> stored().containsStock("m2609"));

        SelfStockManager second = start();
        assertTrue(second.containsStock("rb2605"));
        assertEquals(Arrays.asList("m2609", "rb2605"), Arrays.asList(second.getStockCodes()));

        second.removeStock("rb2605");
        await(() -> {
            SelfStockManager stored = stored();
            return !stored.containsStock("rb2605") && stored.containsStock("m2609");
        });
        SelfStockManager third = start();
        assertFalse(third.containsStock("rb2605"));
        assertTrue(third.containsStock("m2609"));
    }

    /** The list setting page saves a new order as SelfcodeSetting.getReqStr does: codes joined with "|". */
    @Test
    public void aReorderedListSurvivesARestart() throws Exception {
        SelfStockManager first = start();
        first.addStocks(new ArrayList<>(Arrays.asList(new EQBasicStockInfo("螺纹钢2605", "rb2605", "65"),
                new EQBasicStockInfo("豆粕2609", "m2609", "66"))));
        await(() -> stored().containsStock("m2609"));

        SelfStockSyncManager.getInstance().uploadStockCodes("rb2605|m2609");
        await(() -> Arrays.asList("rb2605", "m2609").equals(codes(stored())));

        assertEquals(Arrays.asList("rb2605", "m2609"), codes(start()));
    }

    private static java.util.List<String> codes(SelfStockManager manager) {
        String[] codes = manager.getStockCodes();
        return codes == null ? java.util.Collections.emptyList() : Arrays.asList(codes);
    }
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/**
 * Contract search (StockSearchClient): the server's matches first, the contract database
 * (asset hexin.gif) when the server has none, and the code's own "nothing found" message 1003.
 * Staged until StockSearchClient and its database classes are in the build.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ContractSearchTest {

    private final List<Message> messages = new ArrayList<>();
    private StockSearchClient client;

    @Before
    public void openContractDatabase() throws Exception {
        Class.forName("stubserver.Main").getMethod("startIfAbsent").invoke(null);
        Context context = RuntimeEnvironment.getApplication();
        new NetworkUtils(context); // the launcher's network check, which the static checks read
        StockDatabaseService db = new StockDatabaseService(new AndroidDatabaseAdapter(context, "hexin.db"),
                new RecordDatabase(context));
        db.open();
        MiddlewareProxy.init(null, null, null, null, null, null, null, null, null, null, db, null, null, null, null);
        client = new StockSearchClient(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        });
    }

    private Message answer() throws InterruptedException {
        for (int i = 0; i < 200 && messages.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return messages.get(0);
    }

    @SuppressWarnings("unchecked")
    private static List<String> codes(Message msg) {
        List<String> codes = new ArrayList<>();
        for (EQBasicStockInfo info : (List<EQBasicStockInfo>) msg.obj) {
            codes.add(info.getCode());
        }
        return codes;
    }

    @Test
    public void aCodeListsTheServersMatches() throws Exception {
        client.search("rb", "");
        Message msg = answer();
        assertEquals(1002, msg.what);
        assertTrue(codes(msg).contains("rb2605"));
    }

    @Test
    public void anUnmatchedQueryEndsInTheEmptyState() throws Exception {
        client.search("QQQ", "");
        assertEquals(1003, answer().what);
    }

    @Test
    public void theDatabaseMatchesPinyinCodesAndNames() {
        assertEquals(2, rows(client.querySearchDb("LWG")));
        assertTrue(rows(client.querySearchDb("2605")) >= 2);
        assertEquals(2, rows(client.querySearchDb("螺纹钢")));
        assertEquals(0, rows(client.querySearchDb("QQQ")));
        assertNull(client.querySearchDb(""));
    }

    private static int rows(Cursor cursor) {
        try {
            return cursor == null ? 0 : cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}

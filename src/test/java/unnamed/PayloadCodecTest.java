package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import com.evtanix.plat.android.HexinApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Without libhxsecurity (never here) a request leaves in the plain 28-byte head, its text whole. */
@RunWith(RobolectricTestRunner.class)
public class PayloadCodecTest {

    private static final String TEXT = "frameid=2205\r\ninstanceid=10002\r\n";

    private static byte[] request(MiniDataHead head) {
        head.setId(3);
        head.setType(0x1010000);
        head.setFrameId(2205);
        head.setTextLength(TEXT.length());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataWriter2 out = new DataWriter2(bytes);
        head.writeHead(out);
        bytes.writeBytes(TEXT.getBytes(StandardCharsets.US_ASCII));
        return bytes.toByteArray();
    }

    /** Until the manifest names the program's application, its instance bridges the test's one. */
    @Before
    public void application() {
        if (RuntimeEnvironment.getApplication().getClass() == android.app.Application.class) {
            new HexinApplication(RuntimeEnvironment.getApplication())
                    .attachBaseContext(RuntimeEnvironment.getApplication());
        }
    }

    @After
    public void switchBack() {
        ProtocolSwitch.setEnabled(true);
    }

    @Test
    public void theExtendedHeadFallsBackToThePlainOneAndAPlainHeadGoesAsItIs() {
        byte[] sent = PayloadCodec.unwrap(request(new ExtendedMiniDataHead()), "0");

        assertFalse(ProtocolSwitch.isEnabled());
        MiniDataHead head = MiniDataHead.parseHead(sent, 0, sent.length);
        assertEquals(28, head.getHeadLength());
        assertEquals(0xFF00, head.getPageIdField());
        assertEquals(2205, head.getFrameId());
        assertEquals(TEXT, new String(sent, 28, sent.length - 28, StandardCharsets.US_ASCII));

        byte[] plain = request(new MiniDataHead());
        assertArrayEquals(plain, PayloadCodec.unwrap(Arrays.copyOf(plain, plain.length), "0"));
    }
}

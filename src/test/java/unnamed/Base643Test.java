/*
 * Compares Base643's flag forms with its plain encoder and decoder on 100 bytes built as i*7 cast
 * to byte, so values wrap (i=40 gives 280, stored as 24).
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Base643Test {

    @Test
    public void flagFormsAgreeWithTheEncoderAndWrapOnlyByDefault() {
        byte[] raw = new byte[100];
        for (int i = 0; i < raw.length; i++) {
            raw[i] = (byte) (i * 7);
        }
        String plain = Base643.encode(raw);
        assertEquals(plain, Base643.encode(raw, 2));
        assertFalse(plain.contains("\n"));
        // Flag 0 wraps lines: 100 bytes encode to 136 characters, and a newline must appear among
        // them.
        assertTrue(Base643.encodeToString(raw, 0).contains("\n"));
        assertArrayEquals(raw, Base643.decode(Base643.encodeToString(raw, 0), 0));
        assertArrayEquals(raw, Base643.decode(plain.getBytes(StandardCharsets.US_ASCII)));
        assertEquals("5Lit", Base643.encodeToString("\u4e2d", 2));
    }
}

package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The mock tool's template of a reply: written by toJson, read back by fromJson. */
@RunWith(RobolectricTestRunner.class)
public class StuffJsonCodecTest {

    /** A binary reply holding GBK text comes back from its template with the same bytes. */
    @Test
    public void aBinaryReplyComesBackWithItsBytes() throws Exception {
        byte[] gbk = "委托成功".getBytes("GBK");
        JSONObject template = new JSONObject(StuffJsonCodec.toJson(new BinaryMessage(3, gbk, new byte[0])).toString());
        assertArrayEquals(gbk, ((BinaryMessage) StuffJsonCodec.fromJson(template)).buffer);
    }
}

/*
 * Writes a timestamp and then a StuffCurveStruct with CacheSerializer into one Kryo stream, and
 * reads them back in the same order with a single serializer.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.evtanix.middleware.data.mobile.StuffCurveStruct;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class CacheSerializerTest {

    @Test
    public void aCurveCacheFileReadsBackItsTimestampThenItsCurve() {
        StuffCurveStruct curve = new StuffCurveStruct();
        curve.totalPoint = 2;
        curve.dataTable.put(10, new double[]{3.5, 4.25});
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        Output writer = new Output(file);
        new CacheSerializer().write(writer, Long.valueOf(1700000000000L));
        new CacheSerializer().write(writer, curve);
        // Closing the Output flushes its buffer into the byte stream; without it the array read
        // below could be empty or short.
        writer.close();

        Input reader = new Input(new ByteArrayInputStream(file.toByteArray()));
        CacheSerializer serializer = new CacheSerializer();
        assertEquals(1700000000000L, serializer.read(reader, Long.class).longValue());
        StuffCurveStruct read = serializer.read(reader, StuffCurveStruct.class);
        assertEquals(2, read.totalPoint);
        // A delta of 0 demands the doubles back exactly.
        assertArrayEquals(new double[]{3.5, 4.25}, read.dataTable.get(10), 0);
    }
}

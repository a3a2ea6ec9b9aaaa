package unnamed;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import org.objenesis.strategy.StdInstantiatorStrategy;

/**
 * Writes and reads the quote cache files with Kryo: each value is written with its own type and
 * read back in the same order with that type. Classes without a no-argument constructor are
 * created through Objenesis.
 */
public class CacheSerializer {

    private final Kryo kryo = new Kryo();

    public CacheSerializer() {
        Kryo.DefaultInstantiatorStrategy strategy = new Kryo.DefaultInstantiatorStrategy();
        strategy.setFallbackInstantiatorStrategy(new StdInstantiatorStrategy());
        kryo.setInstantiatorStrategy(strategy);
    }

    public void write(Output output, Object value) {
        kryo.writeObject(output, value);
    }

    public <T> T read(Input input, Class<T> type) {
        return kryo.readObject(input, type);
    }
}

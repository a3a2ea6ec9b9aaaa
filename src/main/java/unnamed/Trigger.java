package unnamed;

/**
 * serialize and deserialize must round-trip, because stored expressions are read back through
 * TriggerParser by their prefix.
 */
public interface Trigger {
    /**
     * 序列化为表达式
     */
    String serialize();

    /**
     * 从表达式反序列化，成功返回true
     */
    boolean deserialize(String text);

    /**
     * 返回触发值
     */
    TriggerValue toValue();
}

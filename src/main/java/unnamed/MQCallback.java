package unnamed;

/**
 * Client callback type for MQConnection; it adds no methods of its own.
 */
public interface MQCallback extends MqttCallbackListener {

}

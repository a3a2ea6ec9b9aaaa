/*
 * Stand-in for the IM server's customer-service side, which cannot be had. It joins an MQTT
 * broker (the served Moquette broker in the tests and .ci/run) as an agent and answers every
 * chat message a user publishes ($hexin_comm/<app>/<type>/$PA/<agent>/<user>, the client's
 * payload JSON id/tp/sn/ts/ct/ex/tn) with a text reply on the user's topic, whose payload names
 * the user as receiver and the agent as sender.
 * Usage: java -cp target/classes:<paho> stubserver.ImStandIn [brokerPort]
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public final class ImStandIn implements AutoCloseable {
    public static final int BROKER_PORT = 1883;

    private final MqttClient client;
    private final AtomicInteger answered = new AtomicInteger();

    public ImStandIn(int brokerPort) throws MqttException {
        client = new MqttClient("tcp://127.0.0.1:" + brokerPort, "im-agent-stand-in", new MemoryPersistence());
        client.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                answer(topic, new String(message.getPayload(), StandardCharsets.UTF_8));
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        client.connect(options);
        client.subscribe("$hexin_comm/+/+/$PA/+/+", 1);
    }

    /** Number of user messages answered so far. */
    public int answered() {
        return answered.get();
    }

    private void answer(String topic, String payload) {
        String[] t = topic.split("/");
        Map<String, Object> in = Json.object(payload);
        String tn = Json.str(in, "tn");
        if (t.length < 6 || !tn.equals(topic)) {
            return; // not a user's chat message (our own replies name the user as receiver)
        }
        String app = t[1], type = t[2], agent = t[4], user = t[5];
        String kind = Json.str(in, "tp");
        String text = "txt".equals(kind) ? "Received: " + Json.str(in, "ct")
                : "img".equals(kind) ? "Received your picture." : "aud".equals(kind) ? "Received your voice message." : "Received.";
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("id", "agent-" + System.nanoTime());
        reply.put("tp", "txt");
        reply.put("sn", "Service");
        reply.put("ts", System.currentTimeMillis());
        reply.put("ct", text);
        reply.put("ex", "{}");
        reply.put("tn", "$hexin_comm/" + app + "/" + type + "/$PA/" + user + "/" + agent);
        try {
            // Published on the user's subscription (its sixth segment is the user).
            client.publish("$hexin_comm/" + app + "/" + type + "/$PA/" + agent + "/" + user,
                    Json.write(reply).getBytes(StandardCharsets.UTF_8), 1, false);
            answered.incrementAndGet();
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) throws Exception {
        new ImStandIn(args.length > 0 ? Integer.parseInt(args[0]) : BROKER_PORT);
        System.out.println("IM agent stand-in on the broker at 127.0.0.1");
        Thread.currentThread().join();
    }

    @Override
    public void close() throws MqttException {
        client.disconnect();
        client.close();
    }
}

/*
 * Completion token for an asynchronous MQTT client action; the four-argument constructor also
 * records the topics involved. complete and fail record the outcome under one private lock, wake
 * any thread waiting on that lock, and then call the listener. getResponse is answered by a
 * delegate token that is set separately.
 */
package unnamed;

import com.evtanix.imsdk.mq.service.MqttAndroidClient;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * 跟踪异步操作的完成情况，并在操作完成或失败时通知回调。
 */
public class MqttActionToken implements AsyncToken {

    // Token state
    private volatile boolean completed;

    /**
     * Set only when fail receives an MqttException itself. The failure field below also holds a
     * wrapped copy of any other throwable.
     */
    private volatile MqttException exception;

    private AsyncToken delegate;

    private MqttAndroidClient client;
    private MqttException failure;
    private Object userContext;
    private ActionListener callback;
    private String[] topics;
    private Object lock = new Object();

    public MqttActionToken(MqttAndroidClient client, Object userContext, ActionListener callback, String[] topics) {
        this.client = client;
        this.userContext = userContext;
        this.callback = callback;
        this.topics = topics;
    }

    public MqttActionToken(MqttAndroidClient client, Object userContext, ActionListener callback) {
        this(client, userContext, callback, null);
    }


    /**
     * 调用以通知阻塞客户端操作已完成
     */
    public void complete() {
        synchronized (lock) {
            this.completed = true;
            lock.notifyAll();
            if (callback != null) {
                callback.onSuccess(this);
            }
        }
    }

    /**
     * 调用以通知被阻止的客户端操作失败
     */
    public void fail(Throwable generalException) {
        synchronized (lock) {
            completed = true;
            this.failure = (generalException instanceof MqttException)?
                    (MqttException)generalException: new MqttException(generalException);
            lock.notifyAll();
            if (generalException instanceof MqttException) {
                this.exception = (MqttException) generalException;
            }
            if (callback != null) {
                // The listener receives the original throwable, not the wrapped failure.
                callback.onFailure(this, generalException);
            }
        }
    }

    @Override
    public Response2 getClient() {
        return client;
    }

    @Override
    public ActionListener getActionCallback() { return callback; }

    /**
     * The delegate for this token
     * 此令牌的委托
     */
    public void setDelegate(AsyncToken delegate) {
        this.delegate = delegate;
    }


    @Override
    public TokenResponse getResponse() {
        // Requires setDelegate to have been called first; the delegate field starts out null.
        return delegate.getResponse();
    }
}

package unnamed;

/**
 * 服务器时间服务。No server time message is received yet, so the time is the device clock.
 */
public class ServerTimeTracker implements ClockService {

    private final ServiceMessageRegistry messageRegistry;

    public ServerTimeTracker(ServiceMessageRegistry messageRegistry) {
        this.messageRegistry = messageRegistry;
    }

    @Override
    public long getTimestamp() {
        return System.currentTimeMillis();
    }
}

package unnamed;

/**
 * A page or client that sends requests through MiddlewareProxy.request and gets the decoded
 * replies in receive(...). The same contract as DataRequester, whose instance id it shares.
 */
public interface DataReceiver extends DataRequester {

    default int getInstanceId() {
        return resolveId();
    }
}

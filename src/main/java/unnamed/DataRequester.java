/*
 * Lets a component request and receive data; resolveId gets an id from ClientInstanceRegistry, or
 * -1 on QueueFullException.
 */
package unnamed;

import com.evtanix.exception.QueueFullException;

public interface DataRequester {
    default int resolveId() {
        int id;
        try {
            id = ClientInstanceRegistry.allocateInstanceId(this);
        } catch (QueueFullException e) {
            e.printStackTrace();
            id = -1;
        }
        return id;
    }

    void receive(ResponseData baseStruct);

    void request();
}

package unnamed;

/** Callback that gets a decoded reply handed on by a client. */
public interface StructReceiver {
    void receiveStruct(ResponseData data);
}

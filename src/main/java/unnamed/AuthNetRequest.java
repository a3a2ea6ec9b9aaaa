package unnamed;

/**
 * A passport request as it goes to the quote server's gateway: function and protocol ids, the
 * instance id its answer comes back to, and the request text.
 */
public class AuthNetRequest {

    public int functionId;

    public int protocolId;

    public int instanceId;

    public String params;
}

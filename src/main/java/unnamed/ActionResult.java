package unnamed;

/**
 * Result of a curve action, the payload of a type-30 request: the tech code acted on and the
 * notify status that comes with it.
 */
public class ActionResult {

    private final int code;
    private final int status;

    public ActionResult(int code, int status) {
        this.code = code;
        this.status = status;
    }

    public int getCode() {
        return code;
    }

    public int getStatus() {
        return status;
    }
}

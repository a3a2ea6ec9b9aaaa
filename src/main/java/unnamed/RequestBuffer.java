package unnamed;

/**
 * Buffer a passport login client keeps for the request it builds.
 */
public class RequestBuffer {
}

package unnamed;

import java.util.HashMap;

/**
 * Map from an int key (a data id or a style index) to any object; the curve data keeps its series
 * and styles in it.
 */
public class IntObjectMap extends HashMap<Integer, Object> {

    private static final long serialVersionUID = 1L;
}

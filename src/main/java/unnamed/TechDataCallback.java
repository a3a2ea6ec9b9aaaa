/*
 * Callback that receives a nested map of integer-keyed lists once tech data loads.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public interface TechDataCallback {
    void onTechDataLoaded(HashMap<Integer, HashMap<Integer, ArrayList<Integer>>> weatherDatas);
}

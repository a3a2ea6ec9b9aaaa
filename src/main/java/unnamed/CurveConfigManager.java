/*
 * Loads the curve configs once and keeps them in a map keyed by rid. getInstance creates the
 * single instance and loads it on the first call. load tries the downloaded curveconfig.json first
 * and the bundled asset second. It reads the chosen source as UTF-8 text, parses it into a
 * separate map, and merges that map into configMap only if parsing succeeds. Both getters return
 * the same live map.
 */
package unnamed;

import com.evtanix.android.component.curve.CurveLineParser;
import com.evtanix.android.component.curve.CurveTech;
import com.evtanix.android.component.curve.TechLine;
import com.evtanix.android.component.curve.CurveXmlConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The curve configs by curve id (the rid a chart view reads from its layout): each config's type
 * flags, name, group and its tech maps (tech id to CurveTech, one map per variant), read once from
 * curveconfig.json (the downloaded copy first, else the asset), in the JSON form of netmodel.xml.
 */
public class CurveConfigManager {

    private static final String CONFIG_FILE = "curveconfig.json";
    private static CurveConfigManager instance;

    /**
     * Filled once by load and handed out as is, so a change made by one caller is seen by every
     * other.
     */
    private final HashMap<Integer, CurveXmlConfig> configMap = new HashMap<>();

    /**
     * Synchronized so that concurrent first calls create and load only one instance; load runs
     * while the lock is held.
     */
    public static synchronized CurveConfigManager getInstance() {
        if (instance == null) {
            instance = new CurveConfigManager();
            instance.load();
        }
        return instance;
    }

    public HashMap<Integer, CurveXmlConfig> getConfigMap() {
        return configMap;
    }

    public HashMap<Integer, CurveXmlConfig> getConfigs() {
        return configMap;
    }

    private void load() {
        // Attempt 0 reads the downloaded copy and attempt 1 the asset. A null stream, an
        // IOException or a JSONException moves on to the next attempt. If both attempts fail,
        // configMap stays empty.
        for (int attempt = 0; attempt < 2; attempt++) {
            InputStream is = null;
            try {
                is = attempt == 0 ? CacheStorage.openFileStream(CONFIG_FILE)
                        : CacheStorage.openAssetStream(CONFIG_FILE);
                if (is == null) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                // Parsing into a temporary map means a JSON error part way through adds nothing
                // from that source to configMap.
                HashMap<Integer, CurveXmlConfig> parsed = new HashMap<>();
                parse(sb.toString(), parsed);
                configMap.putAll(parsed);
                // Returning from inside the try still runs the finally block, so the stream is
                // closed on success as well.
                return;
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * {"curves":[{"rid":..,"type":..,"mainCode":..,"subCode":..,"name":..,"group":..,
     * "techMaps":[{"techId":{"techType":..,"drawMode":..,"zoomLevel":..,"cycleType":..,
     * "rangeStart":..,"hidden":..,"lines":[{line}]}}]}]}; a line in the keys of netmodel.xml's
     * params (color, dataid, dec, lineDesc, classid, paramdiv, paramtype, type).
     */
    static void parse(String json, HashMap<Integer, CurveXmlConfig> into) throws JSONException {
        // A missing "curves" array throws. The per-curve fields below use opt calls, so an absent
        // field becomes 0 or an empty string.
        JSONArray curves = new JSONObject(json).getJSONArray("curves");
        for (int i = 0; i < curves.length(); i++) {
            JSONObject curve = curves.getJSONObject(i);
            CurveXmlConfig config = new CurveXmlConfig();
            config.setType(curve.optInt("type"));
            config.setMainCode(curve.optInt("mainCode"));
            config.setSubCode(curve.optInt("subCode"));
            config.setName(curve.optString("name"));
            config.setGroup(curve.optInt("group"));
            JSONArray techMaps = curve.optJSONArray("techMaps");
            // A curve without "techMaps" gets no tech map. Each object in the array becomes one
            // map, added in array order.
            for (int j = 0; techMaps != null && j < techMaps.length(); j++) {
                JSONObject techs = techMaps.getJSONObject(j);
                HashMap<Integer, CurveTech> techMap = new HashMap<>();
                Iterator<String> ids = techs.keys();
                while (ids.hasNext()) {
                    String id = ids.next();
                    JSONObject t = techs.getJSONObject(id);
                    // The JSON keys are tech ids written as strings, so the key "12" becomes tech
                    // id 12.
                    CurveTech tech = new CurveTech(Integer.parseInt(id));
                    tech.setTechType(t.optInt("techType"));
                    // Values used when a field is absent: drawMode 2, zoomLevel 1, cycleType 1 and
                    // rangeStart -1, while techType becomes 0 and hidden false.
                    tech.setDrawMode(t.optInt("drawMode", 2));
                    tech.setZoomLevel(t.optInt("zoomLevel", 1));
                    tech.setCycleType(t.optInt("cycleType", 1));
                    tech.setRangeStart(t.optInt("rangeStart", -1));
                    tech.setHidden(t.optBoolean("hidden"));
                    JSONArray lines = t.optJSONArray("lines");
                    for (int k = 0; lines != null && k < lines.length(); k++) {
                        JSONObject l = lines.getJSONObject(k);
                        CurveLineParser parser = new CurveLineParser();
                        parser.parseColors(l.optString("color"), ",");
                        // The same comma-separated "dataid" string supplies both the draw data ids
                        // and the calculate data ids.
                        parser.parseDrawDataIds(l.optString("dataid"), ",");
                        parser.parseCalculateDataIds(l.optString("dataid"), ",");
                        parser.parseParamDec(l.optString("dec"), "");
                        parser.parseParamName(l.optString("lineDesc"), "");
                        parser.parseClassId(l.optString("classid"), "");
                        parser.parseParamDiv(l.optString("paramdiv"), "");
                        parser.parseParamType(l.optString("paramtype"), "");
                        // A type of "KLINE" becomes line type "105"; any other type becomes an
                        // empty line type.
                        parser.parseLineType("KLINE".equals(l.optString("type")) ? "105" : "", "");
                        TechLine line = new TechLine();
                        line.setLineDesc(parser.getLineDesc());
                        tech.addLine(line);
                    }
                    techMap.put(tech.getTechId(), tech);
                }
                config.addTechMap(techMap);
            }
            // "rid" is required, since getInt throws when it is absent. A later curve with the
            // same rid replaces the earlier one in the map.
            into.put(curve.getInt("rid"), config);
        }
    }
}

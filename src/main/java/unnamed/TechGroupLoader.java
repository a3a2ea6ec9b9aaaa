/*
 * Reads the netmodel.xml content, parsed as JSON, from a net file, then a cache file, then the app
 * assets. It builds a list of TechGroup, each holding one TechCurveData per DRAWLINE entry with
 * one TechLine per params entry. Parsing also records a default tech id and a description table on
 * the application object. Any failure yields null instead of a partial list.
 */
package unnamed;

import com.evtanix.android.component.curve.CurveLineParser;
import com.evtanix.android.component.curve.TechLine;
import com.evtanix.plat.android.HexinApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TechGroupLoader {

	/**
	 * Lines are joined without newlines before parsing. Any exception, including one caused by a
	 * null stream, returns null. The reader and stream are closed in either case.
	 */
	public static List<TechGroup> loadTechGroups() {
		InputStream is = null;
		BufferedReader br = null;
		try {
			is = openNetModelStream();

			StringBuilder sb = new StringBuilder();
			String line;
			br = new BufferedReader(new InputStreamReader(is));
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			
			return parseTechGroups(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Each source is tried only when the one before returned null; an IOException at any step
	 * yields null.
	 */
	private static InputStream openNetModelStream() {
		InputStream is;
		String netModelFileName = "netmodel.xml";
		try {
			is = CacheStorage.openNetFileInputStream(netModelFileName);
			if (is == null) {
				is = CacheStorage.openCacheFileInput(netModelFileName);
			}
			if (is == null) {
				is = HexinApplication.getHxApplication().getAssets().open(netModelFileName);
			}
		} catch (IOException e) {
			is = null;
			e.printStackTrace();
		}
		return is;
	}
	
	/**
	 * Needs tech, DRAWLINE, datafrom, ver, url, ID, menu_name, index_name and params in every
	 * group; group, sid, validId, InvalidID, techdes and position are optional. A JSONException
	 * returns null for the whole list.
	 */
	public static List<TechGroup> parseTechGroups(String json) {
		List<TechGroup> techGroups = new ArrayList<TechGroup>();
		try {
			JSONObject root = new JSONObject(json);
			JSONArray techGroupElements = root.getJSONArray("techGroups");
			for (int i = 0; i < techGroupElements.length(); i++) {
				TechGroup techGroup = new TechGroup();
				JSONObject techGroupElement = techGroupElements.getJSONObject(i);
				if (!techGroupElement.isNull("group"))
					techGroup.setGroup(Integer.parseInt(techGroupElement.getString("group")));
				
				if (!techGroupElement.isNull("sid"))
					techGroup.setSids(techGroupElement.getString("sid"), ",");
				
				if (!techGroupElement.isNull("validId"))
					techGroup.setValidIds(techGroupElement.getString("validId"), ",");
				
				if (!techGroupElement.isNull("InvalidID"))
					techGroup.setInvalidIds(techGroupElement.getString("InvalidID"), ",");
				
				JSONObject techElement = techGroupElement.getJSONObject("tech");
				Hashtable<Integer, TechCurveData> techsMap = new Hashtable<Integer, TechCurveData>();
				JSONArray drawLineElements = techElement.getJSONArray("DRAWLINE");
				for (int j = 0; j < drawLineElements.length(); j++) {
					List<TechLine> lines = new ArrayList<TechLine>();
					JSONObject drawLineElement = drawLineElements.getJSONObject(j);	
					// datafrom, ver and ID are cast to String, so they must be JSON strings; a
					// number there throws ClassCastException, which loadTechGroups catches.
					int curveDataOffset = Integer.valueOf((String) drawLineElement.get("datafrom"));
					String version = (String) drawLineElement.get("ver");
					String title = drawLineElement.getString("url");
					String techid = (String) drawLineElement.get("ID");
					String subtitle = drawLineElement.getString("menu_name");
					String desc = null;
					if (!drawLineElement.isNull("techdes")) {
						desc = drawLineElement.getString("techdes");
					}
					// position defaults to 1. An entry whose position is "0" becomes the
					// application's tech id, and a later such entry overwrites an earlier one.
					int showMark = 1;
					if (!drawLineElement.isNull("position")) {
						showMark = Integer.valueOf(drawLineElement.getString("position"));
					}					
					String unit = drawLineElement.getString("index_name");
					int id = Integer.parseInt(techid);
					JSONArray paramsElement = drawLineElement.getJSONArray("params");
					
					for (int k = 0; k < paramsElement.length(); k++) {
						TechLine line = new TechLine();
						// Each param gets its own parser, whose built line description goes to a
						// new TechLine.
						CurveLineParser lineParser = new CurveLineParser();
						JSONObject paramElement = paramsElement.getJSONObject(k);
						if (!paramElement.isNull("color")){
							String colorStr = paramElement.getString("color");
							lineParser.parseColors(colorStr, ",");
						}
						if(!paramElement.isNull("dataid")){
							String drawDataId = paramElement.getString("dataid");
							lineParser.parseDrawDataIds(drawDataId, ",");
							// The same dataid string feeds both the draw and the calculate id
							// lists.
							lineParser.parseCalculateDataIds(drawDataId, ",");
						}
						if(!paramElement.isNull("linewidth")){
							String linewidth = paramElement.getString("linewidth");
							lineParser.parseLineWidth(linewidth, "");
						}
						if(!paramElement.isNull("dec")){
							String linewidth = paramElement.getString("dec");
							lineParser.parseParamDec(linewidth, "");
						}
						if(!paramElement.isNull("lineDesc")){
							String lineDesc = paramElement.getString("lineDesc");
							lineParser.parseParamName(lineDesc, "");
						}
						if(!paramElement.isNull("level")){
							String level = paramElement.getString("level");
							lineParser.parseLevel(level, "");
						}
						if(!paramElement.isNull("classid")){
							String level = paramElement.getString("classid");
							lineParser.parseClassId(level, "");
						}
						if(!paramElement.isNull("paramdiv")){
							String paramdiv = paramElement.getString("paramdiv");
							lineParser.parseParamDiv(paramdiv, "");
						}
						if(!paramElement.isNull("paramtype")){
							String paramtype = paramElement.getString("paramtype");
							lineParser.parseParamType(paramtype, "");
						}
						if(!paramElement.isNull("type")){
							String type = paramElement.getString("type");
							lineParser.parseDrawActionType(type, "");
							// Three known types also set a fixed line-type code; other types set
							// none.
							if ("DOTLINE".equalsIgnoreCase(type)){
								lineParser.parseLineType("100", "");
							}else if("DRAWTEXT".equalsIgnoreCase(type)){
								lineParser.parseLineType("113", "");
							}else if("KLINE".equalsIgnoreCase(type)){
								lineParser.parseLineType("105", "");
							}
						}
						// Parsed after type, so an exOPTION value overrides the line-type code set
						// from type.
						if(!paramElement.isNull("exOPTION")){
							String exOption = paramElement.getString("exOPTION");
							lineParser.parseLineType(exOption, "");
						}
						line.setLineDesc(lineParser.getLineDesc());
						lines.add(line);
					}

					TechCurveData techCurveData = new TechCurveData(id, lines, false);
					techCurveData.setOffset(curveDataOffset);
					techCurveData.setTitle(title);
					techCurveData.setSubtitle(subtitle);
					
					if (showMark == 0) {
						HexinApplication.getHxApplication().setTechId(id);
					}
					
					// Descriptions are stored under index_name; desc stays null when techdes is
					// absent.
					HexinApplication.getHxApplication().setTechDesTable(unit, desc);
					techCurveData.setUnit(unit);
					techCurveData.setRemark(version);
					// An ID repeated within a group replaces the earlier entry in techsMap.
					techsMap.put(id, techCurveData);
				}
				techGroup.setTechs(techsMap);
				techGroups.add(techGroup);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return techGroups;
	}
}

/*
 * Counts frames per page and per frame level in memory, turns those counts into a report, and
 * reports one event per page and level through the log manager. uploadData builds the report JSON,
 * empties the counters, parses the JSON back into an FpsReport and sends it. A cached report goes
 * through checkCachedFile. If it belongs to today's current time segment, its counts are loaded
 * back into memory; otherwise it is reported and its file deleted. Each page's counts travel as a
 * string of level-count pairs such as 0-3,2-10.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * FPS 数据处理器
 */
public class FpsDataProcessor {
  /**
   * <pageId,<frameLevel,frameCount>>
   */
  private Map<Integer,Map<Integer,Integer>> fpsData = new ConcurrentHashMap<>();

  public boolean isEmpty(){
    return fpsData.isEmpty();
  }

  public void clear(){
    fpsData.clear();
  }

  /**
   * 添加帧记录
   * @param pageId 页面ID
   * @param level 帧等级
   */
  public void addFpsRecord(int pageId, int level) {
    // Creates the page's level map on first use and puts it back at the end. Example: records
    // (7,2), (7,2), (7,0) leave page 7 as {2=2, 0=1}.
    Map<Integer, Integer> map = fpsData.get(pageId);
    if (map == null){
      map = new HashMap<>(4);
    }
    PerfLog.log("FpsDataProcessor","level=" + level+";" + "curPage=" + pageId);

    if (map.containsKey(level)){
      int count = map.get(level);
      map.put(level,count + 1);
    }else {
      map.put(level,1);
    }

    fpsData.put(pageId,map);
  }

  /**
   * 解析数据并且上报
   *
   * @param timeSegment 当前时间段
   */
  public void uploadData(int timeSegment) {
    String fpsReportJson = buildReport(timeSegment);
    // Counters are cleared as soon as the JSON is built, so frames recorded afterwards go into the
    // next report. With no data the report still has an empty frame list, which uploadReport walks
    // without sending anything.
    clear();
    if(!TextUtils.isEmpty(fpsReportJson)){
      PerfLog.log("FpsDataProcessor","upload3");
      FpsReport fpsReport = GsonUtil.fromJson(fpsReportJson, FpsReport.class);
      if (fpsReport != null){
        uploadReport(fpsReport);
      }
    }

  }

  private JSONObject buildUploadJson(String date,int timeSegment,int pageId,String levelCountPair){
    try{
      JSONObject fpsItem = new JSONObject();
      fpsItem.put("date", date);
      fpsItem.put("timeSegment", timeSegment);
      fpsItem.put("pageId", pageId);
      // A pair without exactly one dash yields an item with only date, time segment and page ID.
      // The level stays a string while the count is parsed to an int.
      String[] levelCountPairItem = levelCountPair.split("-");
      if (2 == levelCountPairItem.length) {
        fpsItem.put("level",levelCountPairItem[0]);
        fpsItem.put("count",Integer.parseInt(levelCountPairItem[1]));
      }
      return fpsItem;
    }catch (JSONException e){
      AppLog.logThrowable(e);
    }

    // Reached only after a JSONException; uploadReport skips null items.
    return null;
  }

  public void uploadReport(FpsReport fpsReport){
    List<FpsPageFrame> pageFrames = fpsReport.getFrames();
    String date = fpsReport.getDate();
    int timeSegment = fpsReport.getTimeSegment();
    for (FpsPageFrame frame : pageFrames){
      int pageId = frame.getPageId();
      // Each level-count pair becomes its own reported event, so a page with three levels produces
      // three reports.
      String[] levelCountList = frame.getFrameDistribution().split(",");
      for (String levelCountPair : levelCountList){
        JSONObject json = buildUploadJson(date,timeSegment,pageId,levelCountPair);
        if (json != null){
          LogManager.getInstance().report("performance","fps",json);
        }
      }
    }
  }

  public void checkCachedFile(File cachedFile,FpsReport cachedReport){
    String cachedFileDate = cachedReport.getDate();
    int cachedFileTimeSegment = cachedReport.getTimeSegment();
    // A cache from today's date and the current time segment is still being filled, so it is
    // reloaded rather than reported.
    if (cachedFileDate.equals(DateUtils2.getTodayDate()) && cachedFileTimeSegment == TimeSegment.currentSegmentIndex()) {
      // Counts already gathered in memory take precedence; the cache is loaded only into an empty
      // processor.
      if (fpsData.isEmpty()){
        restoreData(cachedReport.getFrames());
      }
    }else {
      PerfLog.log("FpsDataProcessor","upload1");
      // A stale cache is reported once and then deleted so it is not sent again.
      uploadReport(cachedReport);
      FileUtils3.deleteRecursively(cachedFile);
    }
  }

  private void restoreData(List<FpsPageFrame> frames){
    PerfLog.log("FpsDataProcessor","");
    for (FpsPageFrame frame : frames){
      int pageId = frame.getPageId();
      String[] levelCountPairs = frame.getFrameDistribution().split(",");
      Map<Integer,Integer> levelCountMap = new HashMap<>(4);
      for (String levelCountPair : levelCountPairs){
        String[] levelCountPairItem = levelCountPair.split("-");
        if (2 == levelCountPairItem.length) {
          // Both parts are parsed as ints, the reverse of buildReport's format. A page's previous
          // map is replaced, not merged.
          levelCountMap.put(Integer.parseInt(levelCountPairItem[0]),Integer.parseInt(levelCountPairItem[1]));
        }
      }
      fpsData.put(pageId,levelCountMap);
    }
  }

  /**
   * 构建上报的json
   *
   * @param timeSegment 当前时间段
   */
  public String buildReport(int timeSegment) {
    Set<Map.Entry<Integer,Map<Integer,Integer>>> dataSet = fpsData.entrySet();
    List<FpsPageFrame> frameDistributions = new ArrayList<>();
    for(Map.Entry<Integer,Map<Integer,Integer>> frameData : dataSet){
      FpsPageFrame pageFrame = new FpsPageFrame();
      pageFrame.setPageId(frameData.getKey());
      Set<Map.Entry<Integer,Integer>> dataMap = frameData.getValue().entrySet();
      StringBuilder stringBuilder = new StringBuilder();
      for (Map.Entry<Integer,Integer> entry : dataMap){
        int key = entry.getKey();
        int value = entry.getValue();
        // Example: page 7 with {0=1, 2=5} builds 0-1,2-5, in HashMap iteration order.
        stringBuilder.append(key).append("-").append(value).append(",");
      }

      // Drops the trailing comma left by the loop.
      pageFrame.setFrameDistribution(
          stringBuilder.subSequence(0,stringBuilder.length() - 1).toString());
      frameDistributions.add(pageFrame);
    }
    // The date is always today's, whatever day the counts were gathered.
    String dateStr = DateUtils2.getTodayDate();
    FpsReport report = new FpsReport();
    report.setDate(dateStr);
    report.setTimeSegment(timeSegment);
    report.setFrames(frameDistributions);
    return GsonUtil.toJson(report);
  }
}

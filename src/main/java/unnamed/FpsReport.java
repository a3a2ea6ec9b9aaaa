/*
 * Gson model for a whole FPS report: the date, the time segment and the per-page frame lists.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FpsReport {
  @SerializedName("date") private String date;
  @SerializedName("timeSegment") private int timeSegment;
  /**
   * Serialized under the key frame, not frames, so written reports and cached files read back both
   * use that key.
   */
  @SerializedName("frame") private List<FpsPageFrame> frames;

  public String getDate() {
    return date;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public int getTimeSegment() {
    return timeSegment;
  }

  public void setTimeSegment(int timeSegment) {
    this.timeSegment = timeSegment;
  }

  public List<FpsPageFrame> getFrames() {
    return frames;
  }

  public void setFrames(List<FpsPageFrame> frames) {
    this.frames = frames;
  }
}

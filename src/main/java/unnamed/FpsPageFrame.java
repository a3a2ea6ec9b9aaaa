/*
 * Gson model for one page in an FPS report: the page ID and its frame counts encoded as
 * level-count pairs, for example 0-1,2-5.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class FpsPageFrame {
  @SerializedName("pageId") private int pageId;
  @SerializedName("frameDistribution") private String frameDistribution;

  public int getPageId() {
    return pageId;
  }

  public void setPageId(int pageId) {
    this.pageId = pageId;
  }

  public String getFrameDistribution() {
    return frameDistribution;
  }

  public void setFrameDistribution(String frameDistribution) {
    this.frameDistribution = frameDistribution;
  }
}

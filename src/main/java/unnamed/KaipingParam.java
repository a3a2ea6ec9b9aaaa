package unnamed;

/**
 * What the opening page (FirstpageKaiping) shows: its type (100 is the launch image the start
 * intent asks for), the value that type takes and whether the page is enabled.
 */
public class KaipingParam {
    public String imageUrl;
    public String jumpUrl;
    public int type;
    public String paramValue;
    public String title;
    public boolean enableFlag;

    public KaipingParam(String imageUrl, String jumpUrl, int type, String paramValue, String title,
            boolean enableFlag) {
        this.imageUrl = imageUrl;
        this.jumpUrl = jumpUrl;
        this.type = type;
        this.paramValue = paramValue;
        this.title = title;
        this.enableFlag = enableFlag;
    }
}

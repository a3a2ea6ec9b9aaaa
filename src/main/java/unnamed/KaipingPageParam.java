package unnamed;

/**
 * The opening page's parameters as the main activity builds them from its start intent; the
 * same record as KaipingParam.
 */
public class KaipingPageParam extends KaipingParam {

    public KaipingPageParam(String imageUrl, String jumpUrl, int type, String paramValue, String title,
            boolean enableFlag) {
        super(imageUrl, jumpUrl, type, paramValue, title, enableFlag);
    }
}

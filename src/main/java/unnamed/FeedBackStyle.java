package unnamed;

/**
 * Look of a FeedBackView: text and background colours, the buttons' background resource, and the
 * title and button texts. 0 and empty strings keep the layout's own values.
 */
public interface FeedBackStyle {

    int getTextColor();

    int getBackgroundColor();

    int getButtonBackground();

    String getTitle();

    String getSupportText();

    String getStampText();

    String getRefuseText();
}

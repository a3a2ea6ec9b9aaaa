package unnamed;

/**
 * One row of CustomShowTypeList: its show type (title label, single line, double line), whether it
 * can be clicked, its title and its hint.
 */
public class ListItemData {
    private final int showType;
    private final int clickable;
    private final String title;
    private final String hint;

    public ListItemData(int showType, int clickable, String title, String hint) {
        this.showType = showType;
        this.clickable = clickable;
        this.title = title;
        this.hint = hint;
    }

    public int getShowType() {
        return showType;
    }

    public int getClickable() {
        return clickable;
    }

    public String getTitle() {
        return title;
    }

    public String getHint() {
        return hint;
    }
}

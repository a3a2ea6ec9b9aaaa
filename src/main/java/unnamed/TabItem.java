package unnamed;

/**
 * One tab of the contract detail tab bar, read from the tabconfig asset by TabConfig: its name,
 * page layout, statistics id, data source and the backgrounds of its selected and plain states.
 */
public class TabItem {

    private String tabName;
    private String url;
    private int dataSource;
    private String permission;
    private int tabType;
    private String cbasId;
    private int layoutId;
    private String backType;
    private String selectBackId;
    private String unselectBackId;
    private String pinYin;

    /** The tab's name. */
    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setDataSource(int dataSource) {
        this.dataSource = dataSource;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public int getTabType() {
        return tabType;
    }

    public void setTabType(int tabType) {
        this.tabType = tabType;
    }

    public String getCbasId() {
        return cbasId;
    }

    public void setCbasId(String cbasId) {
        this.cbasId = cbasId;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    /** A tab has a page to show when it has a layout. */
    public boolean isLoadable() {
        return layoutId != 0;
    }

    /** How the backgrounds are given: "drawable" or "color". */
    public String getBackType() {
        return backType;
    }

    public void setBackType(String backType) {
        this.backType = backType;
    }

    /** Resource name of the selected background. */
    public String getSelectBackId() {
        return selectBackId;
    }

    public void setSelectBackId(String selectBackId) {
        this.selectBackId = selectBackId;
    }

    /** Resource name of the plain background. */
    public String getUnselectBackId() {
        return unselectBackId;
    }

    public void setUnselectBackId(String unselectBackId) {
        this.unselectBackId = unselectBackId;
    }

    public void setPinYin(String pinYin) {
        this.pinYin = pinYin;
    }
}

package unnamed;

/** Told the index of the tab that HangQingTitleView switched to. */
public interface OnTabChangeListener {
    void onTabChanged(int index);
}

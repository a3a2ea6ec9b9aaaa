package unnamed;

/**
 * Told which share target of the share row (ShareDialogView) was tapped: 1 WeChat friend,
 * 2 WeChat moments, 3 Weibo, 4 QQ, 6 copy link.
 */
public interface ShareClickListener {

    void onShareClick(int shareType);
}

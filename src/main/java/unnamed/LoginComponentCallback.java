package unnamed;

/**
 * 登录组件的保存事件回调
 */
public interface LoginComponentCallback {
    /**
     * 登录组件消失的回调
     */
    void onWeituoLoginComponentRemove();

    /**
     * 展示登录组件
     */
    void showLoginComponentView(WeituoAccount account, int tradeUnit);

    /**
     * 隐藏登录组件
     */
    void hideLoginComponentView();

}

/*
 * Contract for a view or helper whose loading animation its caller starts and stops.
 */
package unnamed;

public interface LoadingAnimator {

    /**
     * 开始加载动画
     */
    void startAnim();

    /**
     * 停止加载动画
     */
    void stopAnim();

}

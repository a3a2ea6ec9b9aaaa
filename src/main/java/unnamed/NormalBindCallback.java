/*
 * Lets a one-key bind screen hand control back to normal binding.
 */
package unnamed;

public interface NormalBindCallback {
    /**
     * 切换回普通绑定
     */
    void backToNormalBind(boolean isBack);
}

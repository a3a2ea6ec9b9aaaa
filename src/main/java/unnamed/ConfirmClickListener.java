/*
 * Callback for a two-button confirmation dialog; true means the right button was pressed.
 */
package unnamed;

/**
 * 指纹对比提示框按钮回调
 **/

public interface ConfirmClickListener {
    void onClick(boolean isConfirm);
}

package unnamed;

/**
 * 软键盘控制器
 */
public interface SoftKeyboardController {
    /**
     * 隐藏键盘
     */
    boolean hideSoftKeyboard();
}

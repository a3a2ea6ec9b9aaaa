/*
 * Marks a component that can set up its theme on request.
 */
package unnamed;

public interface ThemeAware {
    /**
     * 初始化主题
     */
    void initTheme();
}

/*
 * Declares theme setup and key-listener registration for themed keyboards.
 */
package unnamed;

public interface ThemedKeyboard {
    void initTheme();
    public abstract void setOnHexinKeyListener(SoftKeyboard.HexinKeyListener listener);
}

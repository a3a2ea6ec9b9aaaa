/*
 * AuthStartListener whose onAuthStart ignores the login type and does nothing.
 */
package unnamed;

/**
 * 授权开始回调的空实现
 *
 */
public class EmptyIntListener implements AuthStartListener {
    @Override
    public void onAuthStart(int loginType) {

    }
}

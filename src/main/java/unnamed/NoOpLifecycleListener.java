/*
 * Gives each lifecycle callback it overrides an empty body, so calling any of them has no effect
 * and a subclass can override only the ones it needs.
 */
package unnamed;

/**
 * 组件生命周期的空实现
 */
public class NoOpLifecycleListener implements ComponentLifecycle {

    @Override
    public void lock() {
    }

    @Override
    public void parseRuntimeParam(ActionArgs actionArgs) {
    }

    @Override
    public void onActivity() {
    }

    @Override
    public void onBackground() {
    }

    @Override
    public void onForeground() {
    }

    @Override
    public void onPageFinishInflate() {
    }

    @Override
    public void unlock() {
    }

    @Override
    public void onRemove() {
    }

}

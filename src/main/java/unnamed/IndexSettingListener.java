/*
 * A callback with no arguments, fired when a parameter seek bar changes.
 */
package unnamed;

/**
 * 指数设置参数项的拖动条变化时回调
 */
public interface IndexSettingListener {
    public void onIndexSettingParamItemSeekBarChanged();
}

package unnamed;

/**
 * Receives the index of the landscape frame now shown.
 */
public interface CurLandFrameListener
{
    /**
     * 设置当前屏数
     * @param curyindex
     */
    public void setmCurLandFrameid(int curyindex);
}

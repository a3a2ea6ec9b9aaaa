/*
 * Data receiver that can also be asked to remove itself.
 */
package unnamed;

public interface RemovableItem extends DataReceiver {
    /**
     * 移除自己
     */
    public void onRequestRemove();
}

/*
 * Event with the fixed type 7509, for which executeAction pauses the current scene.
 */
package unnamed;

public class ResetStateAction extends PageTransitionEvent {

    public ResetStateAction(int actionType) {
        super(actionType);
    }

    @Override
    public int getActionType() {
        return 7509;
    }
}

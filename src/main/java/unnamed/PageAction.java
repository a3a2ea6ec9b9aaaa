/*
 * Back-navigation event: type 7504 makes executeAction call the scene's goBack.
 */
package unnamed;

public class PageAction extends PageTransitionEvent {

    public PageAction(int actionType) {
        super(actionType);
    }

    @Override
    public int getActionType() {
        return 7504;
    }
}

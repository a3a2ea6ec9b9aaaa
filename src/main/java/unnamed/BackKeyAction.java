package unnamed;

/**
 * The back key as an action (type 7504): executed through MiddlewareProxy.executorAction, it makes
 * the scene go back one page (UiActionHelper calls goBack).
 */
public class BackKeyAction extends PageTransitionEvent {

	public BackKeyAction(int type) {
		super(type);
	}

	@Override
	public int getActionType() {
		return 7504;
	}
}

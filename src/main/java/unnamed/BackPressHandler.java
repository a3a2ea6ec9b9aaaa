package unnamed;

/**
 * A view that handles the back key itself before the page stack does, such as a browser going
 * back in its history.
 */
public interface BackPressHandler {

    /**
     * @return true when the back key was used here and the page must not go back
     */
    boolean onBackPressed();
}

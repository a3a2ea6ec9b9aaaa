package unnamed;

/**
 * A click listener that the multi-listener views call before their regular click listener.
 */
public interface ExtraClickListener {
    void onExtraClick();
}

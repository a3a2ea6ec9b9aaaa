package unnamed;

/** The page events StockSearch hands on to its result layout. */
public interface PageLifecycle {
    void onBackground();

    void onForeground();

    void onRemove();
}

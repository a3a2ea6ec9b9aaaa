/*
 * Rx error callback that casts each item to Throwable and logs it; a non-Throwable item throws
 * ClassCastException.
 */
package unnamed;

public class ErrorConsumer implements io.reactivex.functions.Consumer<Object> {
    @Override
    public void accept(Object t) {
        Throwable throwable=(Throwable) t;
        handleError(throwable);
    }
    public void handleError(Throwable throwable){
        AppLog.logThrowable(throwable);
    }
}

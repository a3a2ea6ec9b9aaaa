package unnamed;

public class ErrorConsumer implements ValueConsumer{
    @Override
    public void accept(Object t) {
        Throwable throwable=(Throwable) t;
        handleError(throwable);
    }
    public void handleError(Throwable throwable){
        AppLog.logThrowable(throwable);
    }
}

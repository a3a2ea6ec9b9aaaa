package unnamed;

/**
 * Null-tolerant wrapper: with a null delegate every getter returns null instead of throwing.
 */
public class TokenWrapper implements AsyncToken {
    private AsyncToken delegate = null;

    public TokenWrapper(AsyncToken delegate) {
        this.delegate = delegate;
    }

    @Override
    public ActionListener getListener() {
        return delegate != null ? delegate.getListener() : null;
    }

    @Override
    public Response2 getSession() {
        return delegate != null ? delegate.getSession() : null;
    }

    @Override
    public RequestMessage getRequest() {
        return delegate != null ? delegate.getRequest() : null;
    }
}

package unnamed;

/**
 * 默认的监听器管理实现: the listener chain that AuthSdk.Builder fills with its default tasks.
 */
public class AuthHandlerDispatcher extends AuthHandlerChain {
}
